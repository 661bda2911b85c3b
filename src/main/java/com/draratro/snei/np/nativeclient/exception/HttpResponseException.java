package com.draratro.snei.np.nativeclient.exception;

/**
 * The native server answered with an HTTP status other than 200.
 */
public class HttpResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpResponseException(String type, int statusCode) {
		super(type + " " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
