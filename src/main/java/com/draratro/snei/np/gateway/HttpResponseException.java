package com.draratro.snei.np.gateway;

/**
 * GatewayAPIの処理中にHttpレスポンスがエラーコードを返した場合の例外です.
 * 
 */
public class HttpResponseException extends Exception {

	private static final long serialVersionUID = -7926564791311113374L;
	private StatusCode code = null;

	/**
	 * GatewayAPIの処理中にHttpレスポンスがエラーコードを返した場合の例外です.
	 * 
	 * @param type
	 *            レスポンスメッセージ
	 * @param errorCode
	 *            レスポンスコード
	 */
	public HttpResponseException(final String type, final int errorCode) {
		// Codes not listed in StatusCode, including 200, become STATUS_CODE_UNKNOWN. The type
		// argument is not stored.
		this.code = StatusCode.getReasonCode(errorCode);
	}

	/**
	 * エラーコードを知らない場合は StatusCode.STATUS_CODE_UNKNOWN が設定されます.
	 */
	public HttpResponseException() {
		this.code = StatusCode.STATUS_CODE_UNKNOWN;
	}

	/**
	 * @return ステータスコードを <code>StatusCode</code> 型で返します
	 */
	public StatusCode getReasonCode() {
		return this.code;
	}
}
