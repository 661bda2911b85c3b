package com.sonyericsson.video.player.abs;

import java.util.ArrayList;
import java.util.List;

final class RoleAndAccessibility {

    private final List<String> mRoleValueList;

    private final List<String> mAccessibilityValueList;

    private final String mAudioChannelConfigurationValue;

    /**
     * Create RoleAndAccessibility object.
     *
     * @param roleList role list
     * @param accessibilityList accessibility list
     * @param audioChannelConfigurationValue Audio Channel Configuration value
     */
    RoleAndAccessibility(List<String> roleList, List<String> accessibilityList,
            String audioChannelConfigurationValue) {
        if (roleList == null || accessibilityList == null) {
            throw new IllegalArgumentException("input param cannot be null!");
        }

        // Both lists are copied, so later changes to the caller's lists do not show here. The
        // audio channel configuration value may be null.
        mRoleValueList = new ArrayList<String>(roleList);
        mAccessibilityValueList = new ArrayList<String>(accessibilityList);
        mAudioChannelConfigurationValue = audioChannelConfigurationValue;
    }

    /**
     * Get role list.
     *
     * @return role list
     */
    List<String> getRoleValue() {
        // A fresh copy on each call, so callers cannot change the stored list.
        return new ArrayList<String>(mRoleValueList);
    }

    /**
     * Get accessibility value list.
     *
     * @return accessibility list
     */
    List<String> getAccessibilityValue() {
        return new ArrayList<String>(mAccessibilityValueList);
    }

    /**
     * Get Audio Channel Configuration value.
     *
     * @return Audio Channel Configuration value
     */
    String getAudioChannelConfigurationValue() {
        return mAudioChannelConfigurationValue;
    }

}
