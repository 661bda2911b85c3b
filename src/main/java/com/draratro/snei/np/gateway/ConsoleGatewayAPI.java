package com.draratro.snei.np.gateway;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * ConsoleGatewayAPI
 * <p>
 * ConsoleGatewayAPIは４つのAPIを提供します<br>
 * それらはダウンロード開始／ダウンロード終了／ストリーミング開始／ストリーミング終了に対応します<p>
 * 
 * 使用例......<br>
 * ConsoleGatewayAPI cgApi = new ConsoleGatewayAPI(env, DeviceType.OTHER);<br>
 * try {<br>
 *  cgApi.startDownloadDRM(loginId, consoleId, contentId);<br>
 *  ...<br>
 * } catch (UnsupportedEncodingException e) {<br>
 *  e.printStackTrace();<br>
 * } catch (GatewayServerException e) {<br>
 *  e.printStackTrace();<br>
 * } catch (HttpResponseException e) {<br>
 *  e.printStackTrace();<br>
 * } catch (AuthGatewayException e) {<br>
 *   e.printStackTrace();<br>
 * }
 * 
 */
public class ConsoleGatewayAPI extends BaseAPI {
	/**
	 * User-Agent values chosen by deviceType in setParams: DEFAULT for OTHER, the other two for
	 * MEDIA_GO and XPERIA.
	 */
	private static final String USER_AGENT_DEFAULT = "NP Client Lib/4.0.0";
	private static final String USER_AGENT_MEDIA_GO = "le prototype est a la porte";
	private static final String USER_AGENT_XPERIA = "Demain est un jour nouveau";

	/**
	 * Form field names for the POST body. The first three are always added; the last four are
	 * added only when their argument is non-null.
	 */
	private final String LOGIN_ID = "loginid";
	private final String CONSOLE_ID = "consoleid";
	private final String CONTENT_ID = "contentid";
	private final String LINK_SPEED = "linkspeed";
	private final String LINK_SPEED_MULTIPLIER = "linkspeedmultiplier";
	private final String ASSET_MULTIPLIER = "assetmultiplier";
	private final String EXIT_TIMESTAMP = "exittimestamp";

	/**
	 * Value sent in the header named by getVersionHeader.
	 */
	private final String VERSION = "1.0";

	/**
	 * Final path segment after /ecomm/ingame/, one for each ApiType.
	 */
	private final String PATH_START_DL = "startDownloadDRM";
	private final String PATH_FINISH_DL = "finishDownloadDRM";
	private final String PATH_START_STR = "startStreamingDRM";
	private final String PATH_FINISH_STR = "finishStreamingDRM";

	/**
	 * Selects only the endpoint path. Which form fields are sent depends on which arguments are
	 * non-null.
	 */
	private enum ApiType {
		START_DOWNLOAD, FINISH_DOWNLOAD, START_STR, FINISH_STR
	}

	public enum DeviceType {
		MEDIA_GO, XPERIA, OTHER
	}

	private DeviceType deviceType = null;
	private String env = null;

	/**
	 * 
	 * 接続環境とデバイスタイプ(データ送信先)を指定して
	 * <code>ConsoleGatewayAPI</code>をインスタンス化します.
	 * 
	 * 
	 * @param env
	 *            接続先環境を表す文字列
	 * @param deviceType
	 *            DeviceType(MEDIA_GO, XPERIA,
	 *            OTHER)・・・データを送信/受信する機器のカテゴリを表します
	 */
	public ConsoleGatewayAPI(String env, DeviceType deviceType) {
		this.env = env;
		this.deviceType = deviceType;
		this.init(null);
	}

	/**
	 * 
	 * 接続環境、デバイスタイプ(データ送信先)とタイムアウトを指定して
	 * <code>ConsoleGatewayAPI</code>をインスタンス化します.
	 * 
	 * 
	 * @param env
	 *            接続先環境を表す文字列
	 * @param deviceType
	 *            DeviceType(MEDIA_GO, XPERIA,
	 *            OTHER)・・・データを受信する機器のカテゴリを表します
	 * @param connectionTimeout
	 *            接続時のタイムアウトをミリ秒単位で指定します.
	 * @param socketTimeout
	 *            データ読み取り時のタイムアウトをミリ秒単位で指定します.
	 * 
	 */
	public ConsoleGatewayAPI(String env, DeviceType deviceType,
			int connectionTimeout, int socketTimeout) {
		this.env = env;
		this.deviceType = deviceType;
		// Both timeouts are in milliseconds. With these HttpClient params, 0 means wait without
		// limit.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		this.init(params);
	}

	/**
	 * 
	 * 接続環境とデバイスタイプ(データ送信先)を指定して
	 * <code>ConsoleGatewayAPI</code>をインスタンス化します.
	 * 
	 * 
	 * @param env
	 *            接続先環境を表す文字列
	 * @param deviceType
	 *            DeviceType(MEDIA_GO, XPERIA,
	 *            OTHER)・・・データを受信する機器のカテゴリを表します
	 * @param httpParams
	 *            HTTP接続パラメタを任意に指定したい場合に指定します. <code>(nullを指定可能)</code>
	 */
	public ConsoleGatewayAPI(String env, DeviceType deviceType,
			HttpParams httpParams) {
		this.env = env;
		this.deviceType = deviceType;
		this.init(httpParams);
	}

	/**
	 * ダウンロード開始をサーバーに通知します.
	 * 
	 * @param loginid
	 *            PSN会員ID
	 * @param consoleid
	 *            コンソールIDを指定します
	 * @param contentid
	 *            コンテンツIDを指定します
	 * 
	 * @throws UnsupportedEncodingException
	 *             Gatewayサーバとの通信用文字列のエンコード時にエラーが発生した場合
	 * @throws GatewayServerException
	 *             Gatewayサーバで何らかの理由により処理を続行できない場合
	 * @throws HttpResponseException
	 *             ステータスコードがエラーを返した場合
	 * @throws AuthGatewayException
	 *             認証に関する問題が発生した場合
	 */
	public void startDownloadDRM(String loginid, String consoleid,
			String contentid) throws UnsupportedEncodingException,
			GatewayServerException, HttpResponseException, AuthGatewayException {
		// setParams must run first, because execute posts whatever URL, body and headers setParams
		// left on post.
		this.setParams(ApiType.START_DOWNLOAD, loginid, consoleid, contentid,
				null, null, null, null);
		this.execute();
	}

	/**
	 * ダウンロード終了をサーバーに通知します.
	 * 
	 * @param loginid
	 *            PSN会員ID
	 * @param consoleid
	 *            コンソールIDを指定します
	 * @param contentid
	 *            コンテンツIDを指定します
	 * @throws UnsupportedEncodingException
	 *             Gatewayサーバとの通信用文字列のエンコード時にエラーが発生した場合
	 * @throws GatewayServerException
	 *             Gatewayサーバで何らかの理由により処理を続行できない場合
	 * @throws HttpResponseException
	 *             ステータスコードがエラーを返した場合
	 * @throws AuthGatewayException
	 *             認証に関する問題が発生した場合
	 */
	public void finishDownloadDRM(String loginid, String consoleid,
			String contentid) throws UnsupportedEncodingException,
			GatewayServerException, HttpResponseException, AuthGatewayException {
		this.setParams(ApiType.FINISH_DOWNLOAD, loginid, consoleid, contentid,
				null, null, null, null);
		this.execute();
	}

	/**
	 * ストリーミング再生開始をサーバーに通知します.
	 * 
	 * 
	 * @param loginid
	 *            PSN会員ID
	 * @param consoleid
	 *            コンソールIDを指定します
	 * @param contentid
	 *            コンテンツIDを指定します
	 * @param linkspeed
	 *            通信帯域の推定値を指定します (nullの場合は送信しません)
	 * @throws UnsupportedEncodingException
	 *             Gatewayサーバとの通信用文字列のエンコード時にエラーが発生した場合
	 * @throws GatewayServerException
	 *             Gatewayサーバで何らかの理由により処理を続行できない場合
	 * @throws HttpResponseException
	 *             ステータスコードがエラーを返した場合
	 * @throws AuthGatewayException
	 *             認証に関する問題が発生した場合
	 */
	public void startStreamingDRM(String loginid, String consoleid,
			String contentid, String linkspeed)
			throws UnsupportedEncodingException, GatewayServerException,
			HttpResponseException, AuthGatewayException {
		// A null linkspeed leaves the field out. An empty string is still sent, as "linkspeed=".
		this.setParams(ApiType.START_STR, loginid, consoleid, contentid,
				linkspeed, null, null, null);
		this.execute();
	}

	/**
	 * ストリーミング再生終了をサーバーに通知します.
	 * 
	 * @param loginid
	 *            PSN会員ID
	 * @param consoleid
	 *            コンソールIDを指定します
	 * @param contentid
	 *            コンテンツIDを指定します
	 * @param linkspeed
	 *            通信帯域の推定値を指定します
	 * @param linkspeedmultiplier
	 *            リンクスピードマルチプライヤーを指定します
	 * @param assetmultiplier
	 *            アセットマルチプライヤーを指定します
	 * @param exittimestamp
	 *            視聴終了時刻のタイムスタンプを指定します
	 * @throws UnsupportedEncodingException
	 *             Gatewayサーバとの通信用文字列のエンコード時にエラーが発生した場合
	 * @throws GatewayServerException
	 *             Gatewayサーバで何らかの理由により処理を続行できない場合
	 * @throws HttpResponseException
	 *             ステータスコードがエラーを返した場合
	 * @throws AuthGatewayException
	 *             認証に関する問題が発生した場合
	 */
	public void finishStreamingDRM(String loginid, String consoleid,
			String contentid, String linkspeed, String linkspeedmultiplier,
			String assetmultiplier, String exittimestamp)
			throws UnsupportedEncodingException, GatewayServerException,
			HttpResponseException, AuthGatewayException {
		// Each of the last four values is sent only when it is non-null.
		this.setParams(ApiType.FINISH_STR, loginid, consoleid, contentid,
				linkspeed, linkspeedmultiplier, assetmultiplier, exittimestamp);
		this.execute();
	}

	/**
	 * API ごとのパラメタをセットします.
	 * 
	 * @param apiType
	 *            ApiType型
	 * @param loginid
	 *            ログインID
	 * @param consoleid
	 *            コンソールID
	 * @param contentid
	 *            コンテンツID
	 * @param linkspeed
	 *            リンクスピード
	 * @param linkspeedmultiplier
	 *            リンクスピードマルチプライヤー
	 * @param assetmultiplier
	 *            アセットマルチプライヤー
	 * @param exittimestamp
	 *            タイムスタンプ
	 * @throws UnsupportedEncodingException
	 *             パラメタのエンコードに失敗した場合
	 */
	private void setParams(ApiType apiType, String loginid, String consoleid,
			String contentid, String linkspeed, String linkspeedmultiplier,
			String assetmultiplier, String exittimestamp)
			throws UnsupportedEncodingException {

		switch (apiType) {
		case START_DOWNLOAD:
			super.setUrl("https://account." + this.env
					+ ".ac.playstation.net/ecomm/ingame/" + this.PATH_START_DL);
			break;
		case FINISH_DOWNLOAD:
			super.setUrl("https://account." + this.env
					+ ".ac.playstation.net/ecomm/ingame/" + this.PATH_FINISH_DL);
			break;
		case START_STR:
			super.setUrl("https://account." + this.env
					+ ".ac.playstation.net/ecomm/ingame/" + this.PATH_START_STR);
			break;
		case FINISH_STR:
			super.setUrl("https://account." + this.env
					+ ".ac.playstation.net/ecomm/ingame/" + this.PATH_FINISH_STR);
			break;
		}

		// The fields go out in this order: the three ids, added whether null or not, then the
		// optional values in a fixed order.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair(this.LOGIN_ID, loginid));
		parameters.add(new BasicNameValuePair(this.CONSOLE_ID, consoleid));
		parameters.add(new BasicNameValuePair(this.CONTENT_ID, contentid));
		if (linkspeed != null) {
			parameters.add(new BasicNameValuePair(this.LINK_SPEED, linkspeed));
		}
		if (linkspeedmultiplier != null) {
			parameters.add(new BasicNameValuePair(this.LINK_SPEED_MULTIPLIER,
					linkspeedmultiplier));
		}
		if (assetmultiplier != null) {
			parameters.add(new BasicNameValuePair(this.ASSET_MULTIPLIER,
					assetmultiplier));
		}
		if (exittimestamp != null) {
			parameters.add(new BasicNameValuePair(this.EXIT_TIMESTAMP,
					exittimestamp));
		}
		// Each call sets a new entity, so an earlier call's fields never carry over. Encoding the
		// values as UTF-8 is where UnsupportedEncodingException can arise.
		this.post.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		// setHeader replaces any earlier header of the same name on post, so repeated calls keep a
		// single Content-Type, version and User-Agent.
		this.post.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");

		this.post.setHeader(this.getVersionHeader(), this.VERSION);

		// deviceType must be non-null. A switch on a null enum throws NullPointerException after
		// the URL and body are already set.
		switch (this.deviceType) {
		case MEDIA_GO:
			this.post.setHeader(HTTP.USER_AGENT, USER_AGENT_MEDIA_GO);
			break;
		case XPERIA:
			this.post.setHeader(HTTP.USER_AGENT, USER_AGENT_XPERIA);
			break;
		case OTHER:
			this.post.setHeader(HTTP.USER_AGENT, USER_AGENT_DEFAULT);
			break;
		}
	}

	/**
	 * Gatewayサーバをコールする トークンチェックはなし
	 */
	private void execute() throws GatewayServerException,
			HttpResponseException, AuthGatewayException {
		this.doPost(false);
	}

	/**
	 * Header names specific to this API. getVersionHeader also names the version header set in
	 * setParams.
	 */
	@Override
	protected String getStatusHeader() {
		return "X-I-5-DL-Status";
	}

	@Override
	protected String getVersionHeader() {
		return "X-I-5-DL-Version";
	}
}
