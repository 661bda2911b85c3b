package com.draratro.snei.np.nativeclient.api;

/**
 * Kind of device, sent as the consoleType parameter.
 */
public enum ConsoleType {
	PS3("ps3"),
	PSP("psp"),
	PC("pc"),
	MOBILE("mobile");

	private final String value;

	ConsoleType(String value) {
		this.value = value;
	}

	public String getType() {
		return value;
	}
}
