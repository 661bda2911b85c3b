package com.draratro.snei.np.nativeclient;

/**
 * 	NativeClientが処理可能な範囲を超えたときにしようする例外
 */
public class NativeClientException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = -7629535618048078015L;

	/**
	 * 初期化
	 */
	public NativeClientException() { }

	/**
	 * @param e 原因となった例外処理
	 * @see  java.lang.Throwable
	 */
	public NativeClientException(Throwable e) {
		super(e);
	}
	
	/**
	 * @param message 例外の詳細
	 */
	public NativeClientException(String message) {
        super(message);
    }
}
