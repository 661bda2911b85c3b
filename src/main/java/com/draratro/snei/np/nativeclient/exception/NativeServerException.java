/*
 * Wraps one NativeServerSpec status so callers can read its numeric code and whether the answer
 * carries a TLV body.
 */
package com.draratro.snei.np.nativeclient.exception;

/**
 * The server answered with a status of NativeServerSpec.
 */
public class NativeServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final NativeServerSpec spec;

	public NativeServerException(NativeServerSpec spec) {
		// The message reads like "BAD_REQUEST(1)"; a null spec throws NullPointerException here.
		super(spec.name() + "(" + spec.getCode() + ")");
		this.spec = spec;
	}

	public int getCode() {
		return spec.getCode();
	}

	public boolean hasResponseBody() {
		return spec.hasResponseBody();
	}
}
