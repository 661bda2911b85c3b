package com.draratro.snei.np.nativeclient.exception;

/**
 * Status codes of the second byte of a native response header. Only some of them carry a TLV
 * body after the header.
 */
public enum NativeServerSpec {
	OK(0, true),
	BAD_REQUEST(1, true),
	UPGRADE_REQUIRED(2, true),
	INVALID_LOGIN(3, false),
	INVALID_BIRTHDATE(4, false),
	INVALID_COUNTRY(5, false),
	INACTIVE_ACCOUNT(6, false),
	SESSION_EXPIRED(7, false),
	VERSION_NOT_SUPPORTED(8, false),
	SERVER_ERROR(9, false);

	private final int code;

	private final boolean responseBody;

	NativeServerSpec(int code, boolean responseBody) {
		this.code = code;
		this.responseBody = responseBody;
	}

	public int getCode() {
		return code;
	}

	public boolean hasResponseBody() {
		return responseBody;
	}

	/**
	 * @return the spec for the code, or null when none has it
	 */
	public static NativeServerSpec fromCode(int code) {
		for (NativeServerSpec spec : values()) {
			if (spec.code == code) {
				return spec;
			}
		}
		return null;
	}
}
