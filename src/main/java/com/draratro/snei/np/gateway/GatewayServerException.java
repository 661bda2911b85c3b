/*
 * Carries a gateway server's numeric result as a ReasonCode. The int constructor resolves the
 * number through ReasonCode's lookup table, and the no-argument constructor sets
 * REASON_CODE_UNKNOWN directly.
 */
package com.draratro.snei.np.gateway;

/**
 * Gateway系サーバでエラーが発生するとステータスヘッダに数値で結果が
 * 収められてくるので必要に応じてエラーコードから詳細を知ることができます.
 * 
 */
public class GatewayServerException extends Exception {
	private static final long serialVersionUID = -126210584949128949L;
	private ReasonCode code = null;

	/**
	 * Gateway系サーバがエラーを返した時のステータスコードを指定可能 インスタンス生成時にReasonCodeに変換します
	 * 
	 * @param errorCode
	 *            エラーコード
	 */
	public GatewayServerException(final int errorCode) {
		// Numbers with no constant, such as 0x25, resolve to REASON_CODE_UNKNOWN, so getReasonCode
		// never returns null.
		this.code = ReasonCode.getReasonCode(errorCode);
		System.out.println("####code is " + this.code);
	}

	/**
	 * エラーコードを知らない場合 ReasonCode.REASON_CODE_UNKNOWN が設定されます.
	 */
	public GatewayServerException() {
		this.code = ReasonCode.REASON_CODE_UNKNOWN;
	}

	public ReasonCode getReasonCode() {
		return this.code;
	}
}
