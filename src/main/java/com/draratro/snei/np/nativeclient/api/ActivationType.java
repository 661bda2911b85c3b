package com.draratro.snei.np.nativeclient.api;

/**
 * Device activation asked for, sent as the activationType parameter.
 */
public enum ActivationType {
	ACTIVATE("1"),
	DEACTIVATE("2");

	private final String value;

	ActivationType(String value) {
		this.value = value;
	}

	public String getType() {
		return value;
	}
}
