package com.draratro.snei.np.nativeclient.api;

/**
 * Store a product belongs to, sent as the storeType parameter.
 */
public enum StoreType {
	GAME("1"),
	VIDEO("2"),
	COMIC("3");

	private final String value;

	StoreType(String value) {
		this.value = value;
	}

	public String getId() {
		return value;
	}
}
