package com.draratro.snei.np.nativeclient.api;

/**
 * How recommended products are chosen, sent as the recommendationType parameter.
 */
public enum RecommendationType {
	C2CCF("c2ccf");

	private final String value;

	RecommendationType(String value) {
		this.value = value;
	}

	public String getType() {
		return value;
	}
}
