/*
 * Wraps an Apache HttpClient 4.x DefaultHttpClient to send form-encoded POST requests to a
 * configured host and return the raw response body. Every constructor ends in init, which stores
 * the host, port and scheme choice, registers http and https schemes on a thread-safe connection
 * manager and picks the X-MediaInformation header from the platform type. Each doPost builds the
 * URL from useHttps, the host and the port. It attaches the platform header, a User-Agent made
 * from version and service_type, an optional Accept-Language header and optional basic
 * credentials, and returns the body only for status 200. Callers must set a version present in
 * UserAgentMap before posting, and connectionClose shuts the connection manager down.
 */
package com.draratro.snei.np.nativeclient;

import com.draratro.snei.np.nativeclient.exception.HttpResponseException;
import com.draratro.snei.np.nativeclient.exception.UndefinedServerException;
import com.draratro.snei.np.nativeclient.net.CustomSSLSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * PSNサーバーとのHTTP(S)通信を提供する。
 * リクエストにはプラットフォームに応じたX-MediaInformationヘッダーを付与する。
 */
public class NativeClient {

	/**
	 * Maps protocol version to the User-Agent prefix; one map is shared by all instances and
	 * filled once in the static block. Versions with no entry, including 13, 14 and the default 0,
	 * make getDefaultUserAgent throw.
	 */
	private static final HashMap<Integer, String> UserAgentMap = new HashMap<Integer, String>();

	/*
	 * バージョンが上がるごとにマップに追加して下さい。
	 * キーをProtocolVersion、値をそのバージョンでのUserAgentにして下さい。
	 */
	static {
		// Versions 16 and 15 map to the same string, so either one selects it.
		UserAgentMap.put(16, "NP Client Lib/4.4.1");
		UserAgentMap.put(15, "NP Client Lib/4.4.1");
		UserAgentMap.put(12, "NP Client Lib/4.2.2");
		UserAgentMap.put(11, "NP Client Lib/4.2.0");
		UserAgentMap.put(10, "NP Client Lib/4.1.1");
		UserAgentMap.put(9, "NP Client Lib/4.1.0");
		UserAgentMap.put(8, "NP Client Lib/4.0.0");
	}

	/**
	 * Built once in init; its connection manager holds the scheme registry that
	 * ignoreSslCertificationVerification and connectionClose change.
	 */
	HttpClient client = null;

	String hostname = null;

	/**
	 * Chooses the URL scheme in doPost; several constructors set it to false after init when the
	 * port is 80 or 8080.
	 */
	boolean useHttps = true;

	/**
	 * Serves as the default port of each registered scheme and, unless it is 80 or 443, as an
	 * explicit port in the request URL.
	 */
	int port = 0;

	/**
	 * Starts at 0, which has no UserAgentMap entry, so every doPost throws NativeClientException
	 * until setVersion stores a mapped value such as 8 to 12, 15 or 16.
	 */
	public int version = 0;

	/**
	 * One fixed header per PlatformType; init and setPlatformType choose among them, so all
	 * clients share these instances.
	 */
	public static final Header X_MEDIA_INFORMATION_PS3 = new BasicHeader(
			"X-MediaInformation", "PS3/1920x1080");

	public static final Header X_MEDIA_INFORMATION_PSP = new BasicHeader(
			"X-MediaInformation", "PSP/480x272");

	public static final Header X_MEDIA_INFORMATION_PC = new BasicHeader(
			"X-MediaInformation", "PC/800x600");

	public static final Header X_MEDIA_INFORMATION_MG = new BasicHeader(
			"X-MediaInformation", "MG/800x600");

	public static final Header X_MEDIA_INFORMATION_XPERIA = new BasicHeader(
			"X-MediaInformation", "XPERIA/480x854");

	public static final Header X_MEDIA_INFORMATION_PSP2 = new BasicHeader(
			"X-MediaInformation", "PSP2/480x272");

	/**
	 * S1 and S2 both use the ST prefix and differ only in the resolution part.
	 */
	public static final Header X_MEDIA_INFORMATION_SONYTABLET_S1 = new BasicHeader(
			"X-MediaInformation", "ST/1280x800");

	public static final Header X_MEDIA_INFORMATION_SONYTABLET_S2 = new BasicHeader(
			"X-MediaInformation", "ST/1024x960");
        
        /**
         * Sent as Accept-Language on every request when non-null; null leaves the header out.
         */
        private String acceptLanguage = null;
	
	/**
	 * NativeClient初期化 acceptLangはAccept-Languageヘッダーに設定する。
	 * ポートが80または8080の場合はHTTPを使用する。
	 */
	public NativeClient(String hostname, int port, ApiType type,
			PlatformType pType, int connectionTimeout, int socketTimeout, String acceptLang) {
		// The timeouts go into fresh params, which init passes to both the connection manager and
		// the client.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		init(hostname, port, true, type, pType, params,acceptLang);
		// init has already registered the https scheme; this only makes doPost build http URLs, so
		// port 8080 gives http, the host, :8080 and the path.
		if (port == 80 || port == 8080) {
			useHttps = false;
		}
	}
        
        public NativeClient(String hostname, int port, ApiType type,
			PlatformType pType, int connectionTimeout, int socketTimeout,
			KeyStore trustStore, String acceptLang) throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		// The trust store builds an SSLSocketFactory, which init registers for https in place of
		// the library's default socket factory.
		init(hostname, port, true, type, pType, params, new SSLSocketFactory(
				trustStore), acceptLang);
		if (port == 80 || port == 8080) {
			useHttps = false;
		}
	}

	/**
	 * @param hostname
	 *            サーバーのホスト名
	 * @param port
	 *            サーバーのポート番号
	 * @param https
	 *            HTTPSを使用する場合はtrue, HTTPを使用するfalse
	 * @param type
	 *            APIの種類
	 * @param pType
	 *            PlatformTypeを指定
	 * @param acceptLang
	 *            Accept-Languageヘッダーに設定する値
	 */
	public NativeClient(String hostname, int port, boolean https,
			ApiType type, PlatformType pType, int connectionTimeout,
			int socketTimeout,String acceptLang) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		// This constructor never checks the port, so https stays as passed, even for port 80.
		init(hostname, port, https, type, pType, params,acceptLang);
	}

	/**
	 * 
	 * @param hostname
	 *            サーバーのホスト名
	 * @param port
	 *            サーバーのポート番号
	 * @param https
	 *            HTTPSを使用する場合はtrue, HTTPを使用するfalse
	 * @param params
	 *            HTTPパラメータ（nullの場合はNativeClientが初期化する）
	 * @param acceptLang
	 *            Accept-Languageヘッダーに設定する値
	 */
	public NativeClient(String hostname, int port, boolean https,
			ApiType type, PlatformType pType, HttpParams params,String acceptLang) {
		// A null params is replaced inside init by empty BasicHttpParams, which leaves the
		// library's default timeouts.
		init(hostname, port, https, type, pType, params,acceptLang);
	}

        /* version (ProtocolVersion) に対応したUserAgentを文字列で返します。
         * 戻り値はsetServiceType()とのcatが含まれています。
         * @throws NativeClientException 対応していないバージョンの場合
        */
	private String getDefaultUserAgent(int version) throws NativeClientException {
		// The key is checked first, so an unmapped version raises NativeClientException instead of
		// producing a User-Agent that begins with null.
		if(!UserAgentMap.containsKey(version)){
			throw new NativeClientException("UnSupported Protocol Version.");
		}
		
		// Example: version 15 with service type svc gives NP Client Lib/4.4.1 svc; with no service
		// type, the map value is returned alone.
		return (service_type!=null)?UserAgentMap.get(version) + " " + service_type:UserAgentMap.get(version);
	}
	
	public NativeClient(String hostname, int port, String acceptLang) {
		this(hostname, port, ApiType.STORE,acceptLang);
	}

	public NativeClient(String hostname, int port, ApiType type,String acceptLang) {
		// Uses PS3 and null params by default; the port check afterwards turns off HTTPS for ports
		// 80 and 8080.
		this(hostname, port, true, type, PlatformType.PS3, null,acceptLang);
		if (port == 80 || port == 8080) {
			useHttps = false;
		}
	}

	public NativeClient(String hostname, int port, ApiType type,
			PlatformType pType,String acceptLang) {
		this(hostname, port, true, type, pType, null,acceptLang);
		if (port == 80 || port == 8080) {
			useHttps = false;
		}
	}

	public NativeClient(String hostname, int port, ApiType type,
			PlatformType pType, HttpParams params,String acceptLang) {
		this(hostname, port, true, type, pType, params,acceptLang);
		if (port == 80 || port == 8080) {
			useHttps = false;
		}
	}

	public NativeClient(String hostname, int port, boolean https,String acceptLang) {
		// Uses the STORE and PS3 defaults with the given https flag and no port check.
		this(hostname, port, https, ApiType.STORE, PlatformType.PS3, null,acceptLang);
	}

	public NativeClient(String hostname, int port, boolean https,
			ApiType type, PlatformType pType,String acceptLang) {
		this(hostname, port, https, type, pType, null,acceptLang);
	}

	private void init(String hostname, int port, boolean https,
			ApiType type, PlatformType pType, HttpParams params,String acceptLang) {
		init(hostname, port, https, type, pType, params, null,acceptLang);
	}

	/**
	 * A null slf selects the library's default SSL socket factory for the https scheme.
	 */
	private void init(String hostname, int port, boolean https,
			ApiType type, PlatformType pType, HttpParams params,
			SSLSocketFactory slf, String acceptLang) {
		this.hostname = hostname;
		this.port = port;
		this.useHttps = https;
                this.acceptLanguage = acceptLang;
		final SchemeRegistry schreg = new SchemeRegistry();
		if (params == null) {
			params = new BasicHttpParams();
		}
		// The https scheme is registered only when https is true; the http scheme is always
		// registered; both use the given port as default.
		if (https) {
			if (slf != null) {
				schreg.register(new Scheme("https", slf, port));
			} else {
				schreg.register(new Scheme("https", SSLSocketFactory
						.getSocketFactory(), port));
			}
		}
		schreg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), port));
		// ThreadSafeClientConnManager lets one client serve concurrent doPost calls; a connection
		// goes back to its pool once the response entity is fully read or consumed.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schreg);
		this.client = new DefaultHttpClient(cm, params);
		this.type = type;

		// A null pType throws NullPointerException at this switch; the default branch is only a
		// fallback, because each declared constant has its own case.
		switch (pType) {
		case PS3:
			this.requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		case PSP:
			this.requestHeader = X_MEDIA_INFORMATION_PSP;
			break;
		case PC:
			this.requestHeader = X_MEDIA_INFORMATION_PC;
			break;
		case MG:
			this.requestHeader = X_MEDIA_INFORMATION_MG;
			break;
		case XPERIA:
			this.requestHeader = X_MEDIA_INFORMATION_XPERIA;
			break;
		case PSP2:
			this.requestHeader = X_MEDIA_INFORMATION_PSP2;
			break;
		case S1:
			this.requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S1;
			break;
		case S2:
			this.requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S2;
			break;
		default:
			// set PS3
			this.requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		}
	}

	public byte[] doPost(String path, Map<String, String> params)
			throws NativeClientException, UndefinedServerException,
			HttpResponseException {
		// Posts to the host given at construction.
		return doPost(hostname, path, params);
	}

	public byte[] doPost(String host, String path, Map<String, String> params)
			throws NativeClientException, UndefinedServerException,
			HttpResponseException {
		// Passes a null body; the four-argument doPost never reads body.
		return doPost(host, path, params,null);
	}

	/**
	 * HTTP認証情報
	 */
	private String realm = null;

	private String username = null;

	private String password = null;

	/**
	 * Only stores the values; doPost installs them on the client when both username and password
	 * are non-null.
	 */
	public void setHttpAuthCredential(String realm, String username,
			String password) {
		this.realm = realm;
		this.username = username;
		this.password = password;
	}

	
	/**
	 * Post方式のリクエストを送信 json param に 渡すパラメータのkeyとParmeter
	 *
	 * @param host            host部
	 * @param path            ApiまでのPath
	 * @param params          postするmap
	 * @param body            未使用
	 * @return 
	 * @throws NativeClientException            一般的例外
	 * @throws UndefinedServerException            UndefindServer検出時例外
	 * @throws HttpResponseException            Httpステータスコード200以外
	 */
	public byte[] doPost(String host, String path, Map<String, String> params,String body)
			throws NativeClientException, UndefinedServerException,
			HttpResponseException {
		String url = null;
		if (useHttps) {
			url = "https://" + host;
		} else {
			url = "http://" + host;
		}
		// Ports 80 and 443 are left out of the URL whatever the scheme. For example, https with
		// port 8443 gives https, the host, :8443 and the path, while port 443 gives https, the
		// host and the path.
		if (port != 80 && port != 443) {
			url += ":" + port;
		}
		url += path;

		HttpPost post = new HttpPost(url);

		// Each call replaces the client's credentials provider with one scoped to this host, port
		// and realm; once installed, it stays on the shared client even if the fields are later
		// cleared.
		if (username != null && password != null) {
			BasicCredentialsProvider bcp = new BasicCredentialsProvider();
			bcp.setCredentials(new AuthScope(host, port, realm),
					new UsernamePasswordCredentials(username, password));
			((DefaultHttpClient) client).setCredentialsProvider(bcp);
		}
		try {
			post.setHeader(requestHeader);
			post.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			// An unmapped version throws NativeClientException here; it is not an IOException, so
			// it leaves the method without being wrapped.
			post.setHeader(USER_AGENT, getDefaultUserAgent(version));
			
			if (acceptLanguage != null) {
				post
						.setHeader("Accept-Language",
								acceptLanguage);
			}

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// params must be non-null; entries with null values are left out of the form but are
			// still logged.
			for (String key : params.keySet()) {
				if (params.get(key) != null) {
					parameters
							.add(new BasicNameValuePair(key, params.get(key)));
				}
				printDebug("Post param " + key + ":" + params.get(key));
			}
			// The form is URL-encoded in UTF-8, matching the charset declared in the Content-Type
			// header.
			post.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			// HTTP Request execute
			HttpResponse httpResponse = client.execute(post);

			// Only status 200 counts as success; other 2xx codes such as 204 take the error
			// branch.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header[] headers = post.getAllHeaders();
				for (Header header : headers) {
					printDebug("Request Header " + header.getName() + ":"
							+ header.getValue());
				}
				headers = httpResponse.getAllHeaders();
				for (Header header : headers) {
					printDebug("Response Header " + header.getName() + ":"
							+ header.getValue());
				}
				// Reading the whole entity into a byte array also frees the connection for reuse.
				return EntityUtils.toByteArray(httpResponse.getEntity());
			} else {
				printDebug("HTTP Error "
						+ httpResponse.getStatusLine().getStatusCode());
				if (httpResponse.getEntity() != null) {
					// Consuming the body releases the pooled connection before the exception is
					// thrown.
					httpResponse.getEntity().consumeContent();
				}
				throw new HttpResponseException("HTTPSTATUS", httpResponse
						.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			// Network and encoding failures, including timeouts from the configured params,
			// surface as NativeClientException with the cause kept.
			throw new NativeClientException(e);
		}
	}



	private ApiType type = null;

	protected final String USER_AGENT = "User-Agent";

	/**
	 * Set by init or setPlatformType and sent on every request; the most recent setter call wins.
	 */
	private Header requestHeader = null;

	public enum PlatformType {
		PS3, PSP, PC, MG, XPERIA, PSP2,S1,S2
	}

	public enum ApiType {
		STORE, REG, CAM, UPGRADE, STORE_LEGACY, S2S,S2SRECOG,PWD
	}

        /**
         * Pairs each service entity with its URN string, which getUrn returns.
         */
        public enum ServiceEntity {
		NP ("urn:service-entity:np"),
                PSN ("urn:service-entity:psn"),
                BIVL_VIDEO ("urn:service-entity:bivlvideo"),
                MUSIC ("urn:service-entity:music"),
                MOBILE_VIDEO ("urn:service-entity:mobilevideo");
                
                String urn;
                
                ServiceEntity (String urn) {
                    this.urn = urn;
                }
                
                public String getUrn() {
                    return urn;
                }
		
	}        
	public ApiType getType() {
		return type;
	}
		
	/**
	 * プラットフォームに対応するX-MediaInformationヘッダーを設定
	 * 
	 * @param platformType
	 *            Platformの種類
	 */
	public void setPlatformType(PlatformType platformType) {
		// Uses the same mapping as init; a null platformType throws NullPointerException.
		switch (platformType) {
		case PS3:
			this.requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		case PSP:
			this.requestHeader = X_MEDIA_INFORMATION_PSP;
			break;
		case PC:
			this.requestHeader = X_MEDIA_INFORMATION_PC;
			break;
		case MG:
			this.requestHeader = X_MEDIA_INFORMATION_MG;
			break;
		case XPERIA:
			this.requestHeader = X_MEDIA_INFORMATION_XPERIA;
			break;
		case PSP2:
			this.requestHeader = X_MEDIA_INFORMATION_PSP2;
			break;
		case S1:
			this.requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S1;
			break;
		case S2:
			this.requestHeader = X_MEDIA_INFORMATION_SONYTABLET_S2;
			break;

		default:
			// set PS3
			this.requestHeader = X_MEDIA_INFORMATION_PS3;
			break;
		}
	}

	/**
	 * 任意の値でX-MediaInformationヘッダーを設定
	 * 
	 * 標準の機能でサポートされていないプラットフォームを送信するとき時に利用する。
	 * 
	 * @param xMediaInformation
	 *            X-MediaInformationヘッダーの値
	 */
	public void setPlatformType(String xMediaInformation) {
		// Replaces the header with a caller-supplied value, for platforms that PlatformType does
		// not cover.
		this.requestHeader = new BasicHeader("X-MediaInformation",
				xMediaInformation);
	}

	//サービスタイプ
	//これは、UserAgentの後ろにつく変数
	//最大64文字まで
	private String service_type = null;

	public void setServiceType(String service) throws NativeClientException{
		// A null service throws NullPointerException here; a 64-character value is accepted, and a
		// 65-character one is rejected, leaving the previous service type in place.
		if(service.length() > 64 ){
			throw new NativeClientException("Out of length Error at setServiceType.(limit 64bit)");
		}
		
		service_type = service;
	}
	
	/**
	 * バージョンを取得
	 * @return　バージョン 
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * バージョンを設定
	 * 
	 * @param Version バージョン
	 */
	public void setVersion(int Version) {
		// The value is not checked here; it must be a key of UserAgentMap for doPost to succeed.
		this.version = Version;
	}

	/**
	 * ロガーを設定
	 * 
	 * @param log
	 * 			設定するログ
	 */
	public void setLog(Log log) {
		this.log = log;
	}
	
	/**
	 * ロガーを取得
	 * @return　ロガー
	 */
	public Log getLog() {
		return this.log;
	}

	private Log log = null;

	/**
	 * When no logger is set, debug messages are dropped without any output.
	 */
	public void printDebug(String message) {
		if (this.log != null)
			this.log.debug(message);
	}

	/**
	 * Builds a TLS context with null key and trust managers, so SSLContext falls back to the
	 * platform defaults. It wraps the context in CustomSSLSocketFactory with the
	 * browser-compatible hostname verifier and registers it as the https scheme on port 443, in
	 * place of any https scheme that init registered.
	 */
	public void ignoreSslCertificationVerification() throws NoSuchAlgorithmException, KeyManagementException {
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = null;

		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers, trustManagers, null);
		LayeredSocketFactory sf;
		try {
			sf = new CustomSSLSocketFactory(context);
			((CustomSSLSocketFactory)sf).setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (KeyStoreException e) {
			// The custom factory's checked exceptions are rethrown as KeyManagementException to
			// stay within the declared throws list.
			throw new KeyManagementException(e);
		} catch (UnrecoverableKeyException e) {
			throw new KeyManagementException(e);
		}
        Scheme sch = new Scheme("https", sf, 443);
        client.getConnectionManager().getSchemeRegistry().register(sch);
	}
	
	/**
	 * Unregisters each scheme name, then shuts the connection manager down, which closes its
	 * connections.
	 */
	public void connectionClose() {
		ClientConnectionManager mgr = client.getConnectionManager();
		if(mgr != null) {
			SchemeRegistry reg = mgr.getSchemeRegistry();
			if(reg != null) {
				if(reg.getSchemeNames().size() > 0) {
					List<String> regs = reg.getSchemeNames();
					for(int i = 0; i<regs.size(); i++) {
						reg.unregister(regs.get(i));
					}
				}
			}
			mgr.shutdown();
		}
	}
	
	
	
}
