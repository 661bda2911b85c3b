/*
 * Maps the numeric result codes a gateway server reports to fixed English messages. A static block
 * fills a lookup table from each constant's code once, when the class loads. getReasonCode then
 * resolves a number with one hash lookup, and any number without a constant resolves to
 * REASON_CODE_UNKNOWN (code -1).
 */
package com.draratro.snei.np.gateway;

import java.util.HashMap;
import java.util.Map;

/**
 * エラーコードとメッセージの対応を管理します
 * 
 */
public enum ReasonCode {
	/**
	 * Codes are written in hex and listed by their high digit. The messages show 0x1x for request
	 * format problems and 0x3x for account state, and gaps such as 0x25 have no constant.
	 */
	REASON_CODE_00(0x00, "Service has been ended."),
	REASON_CODE_01(0x01, "Service is unavailable temporarily."),
	REASON_CODE_02(0x02, "Service is busy."),
	REASON_CODE_03(0x03, "Service is unavailable due to maintenance."),
	REASON_CODE_10(0x10, "Invalid data length."),
	REASON_CODE_11(0x11, "Invalid user-agent"),
	REASON_CODE_12(0x12, "Unsupported version."),
	REASON_CODE_13(0x13, "Invalid content-type."),
	REASON_CODE_20(0x20, "Invalid Service ID."),
	REASON_CODE_21(0x21, "Invalid user' credentials."),
	REASON_CODE_22(0x22, "Invalid entitlement ID."),
	REASON_CODE_23(0x23, "Invalid consumed count."),
	REASON_CODE_24(0x24, "Invalid console id."),
	REASON_CODE_26(0x26, "Invalid session ID."),
	REASON_CODE_27(0x27, "Console id suspended."),
	REASON_CODE_28(0x28, "Invalid service entity"),
	REASON_CODE_30(0x30, "The account is closed."),
	REASON_CODE_31(0x31, "The account is suspended."),
	REASON_CODE_32(0x32, "The account needs re-approval of EULA (DEPRECATED)."),
	REASON_CODE_35(0x35, "The account information is incomplete."),
	REASON_CODE_40(0x40, "The account needs reacceptance of EULA."),
	REASON_CODE_41(0x41, "The account needs upgrade."),
	REASON_CODE_4f(0x4f,
			"The account needs reacceptance of EULA, but it's a sub-account."),
	REASON_CODE_51(0x51, "The console has not been activated yet."),
	REASON_CODE_52(0x52, "The primary console cannot be changed."),
	REASON_CODE_53(
			0x53,
			"The console cannot get the content because the content has been already bound to other console."),
	REASON_CODE_60(0x60, "Passowd expired"),
	REASON_CODE_80(0x80, "Unknown server error"),
	/**
	 * The -1 code is indexed too, so getReasonCode(-1) returns this constant through the table
	 * itself.
	 */
	REASON_CODE_UNKNOWN(-1, "Unkwon error");

	/**
	 * Keyed by the boxed code; every constant's code is distinct, so no put overwrites another
	 * entry.
	 */
	private static Map<Integer, ReasonCode> map = new HashMap<Integer, ReasonCode>();

	// Populate the map
	static {
		for (ReasonCode type : ReasonCode.values()) {
			map.put(type.getCode(), type);
		}
	}

	private int code = 0;
	private String message = null;

	ReasonCode(int code, String msg) {
		this.code = code;
		this.message = msg;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * For example, 0x24 returns REASON_CODE_24, while 0x25 finds no entry and falls back to
	 * REASON_CODE_UNKNOWN instead of null.
	 */
	public static ReasonCode getReasonCode(final int errorCode) {
		ReasonCode rc = map.get(errorCode);
		if (rc == null) {
			rc = REASON_CODE_UNKNOWN;
		}
		return rc;
	}

	public String getMessage() {
		return this.message;
	}

}
