/*
 * Immutable record of one service provider's id, name, city and type, with values stored as given
 * and no checks.
 */
package com.sonyericsson.video.csx.metafront;

public class MetaFrontServiceProviderInfo {

    private final String mServiceProviderId;
    private final String mServiceProviderName;
    private final String mCity;
    private final String mType;

    /**
     * Arguments are stored unchanged, so null values come back as null from the getters.
     */
    public MetaFrontServiceProviderInfo(final String serviceProviderId,
            final String serviceProviderName,
            final String city,
            final String type) {
        mServiceProviderId = serviceProviderId;
        mServiceProviderName = serviceProviderName;
        mCity = city;
        mType = type;
    }

    public String getServiceProviderId() {
        return mServiceProviderId;
    }

    public String getServiceProviderName() {
        return mServiceProviderName;
    }

    public String getCity() {
        return mCity;
    }

    public String getType() {
        return mType;
    }
}
