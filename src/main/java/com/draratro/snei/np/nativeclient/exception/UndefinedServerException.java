package com.draratro.snei.np.nativeclient.exception;

/**
 * The server answered with a status that NativeServerSpec does not define.
 */
public class UndefinedServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public UndefinedServerException(int code) {
		super("Undefined server status: " + code);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
