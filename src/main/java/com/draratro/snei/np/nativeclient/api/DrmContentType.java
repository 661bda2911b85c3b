package com.draratro.snei.np.nativeclient.api;

/**
 * Kind of DRM content asked for, sent as the drmContentType parameter.
 */
public enum DrmContentType {
	ALL("0"),
	GAME("1"),
	VIDEO("2"),
	COMIC("3");

	private final String value;

	DrmContentType(String value) {
		this.value = value;
	}

	public String getId() {
		return value;
	}
}
