package com.draratro.snei.np.nativeclient.exception;

/**
 * Input fields the server can reject, by their id in InputErrorTLV.
 */
public enum InputFieldId {
	UNKNOWN(0),
	LOGIN_ID(1),
	PASSWORD(2),
	ONLINE_ID(3),
	CONSOLE_ID(4),
	COUNTRY(5),
	LANGUAGE(6),
	BIRTH_DATE(7),
	FIRST_NAME(8),
	LAST_NAME(9),
	ADDRESS(10),
	CITY(11),
	PROVINCE(12),
	POSTAL_CODE(13),
	CREDIT_CARD_NUMBER(14),
	CARD_HOLDER_NAME(15),
	EXPIRATION_DATE(16),
	SECURITY_CODE(17),
	VOUCHER_CODE(18),
	SECURITY_ANSWER(19),
	PRODUCT_ID(20),
	SKU_ID(21);

	private final int id;

	InputFieldId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * @return the field for the id; UNKNOWN when none has it
	 */
	public static InputFieldId fromId(int id) {
		for (InputFieldId f : values()) {
			if (f.id == id) {
				return f;
			}
		}
		return UNKNOWN;
	}
}
