package com.draratro.snei.np.nativeclient.exception;

/**
 * Why the server rejected an input field, by its code in InputErrorTLV.
 */
public enum InputErrorReason {
	UNKNOWN(0),
	REQUIRED(1),
	INVALID_FORMAT(2),
	TOO_SHORT(3),
	TOO_LONG(4),
	INVALID_VALUE(5),
	ALREADY_IN_USE(6),
	NOT_FOUND(7),
	MISMATCH(8),
	EXPIRED(9);

	private final int code;

	InputErrorReason(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * @return the reason for the code; UNKNOWN when none has it
	 */
	public static InputErrorReason fromCode(int code) {
		for (InputErrorReason r : values()) {
			if (r.code == code) {
				return r;
			}
		}
		return UNKNOWN;
	}
}
