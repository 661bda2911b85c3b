package com.draratro.snei.np.gateway;

/**
 * The gateway refused the call's credentials or token; the code is a ReasonCode value.
 */
public class AuthGatewayException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public AuthGatewayException(final int code) {
		super(ReasonCode.getReasonCode(code).getMessage());
		this.code = code;
	}

	public ReasonCode getReasonCode() {
		return ReasonCode.getReasonCode(this.code);
	}
}
