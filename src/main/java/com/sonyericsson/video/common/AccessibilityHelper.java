package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Helper class to fetch localized popup button content description and navigate button content
 * description defined in Android framework.
 */
public class AccessibilityHelper {

    /**
     * Resource name of the popup button description string.
     */
    private static final String POPUP_BUTTON_DESCRIPTION = "action_menu_overflow_description";

    /**
     * Resource name of the navigate button description string.
     */
    private static final String NAVIGATE_BUTTON_DESCRIPTION = "action_bar_up_description";
    /**
     * Resource type and package used to look up framework strings by name.
     */
    private static final String STRING = "string";
    private static final String ANDROID = "android";

    /**
     * Cached for the life of the process. A null or empty value makes the next call look it up
     * again, so a failed lookup is retried, but a cached string does not change later.
     */
    private static String sPopupButtonDescription;
    private static String sNavigateButtonDescription;

    /**
     * Do not allow initialization.
     */
    private AccessibilityHelper() {
    }

    /**
     * Fetch String for the localized popup button content description.
     *
     * @param context A context to get resource id
     * @return String for localized popup button content description
     */
    public static String getPopupButtonDescription(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context should not be null.");
        }

        if (!TextUtils.isEmpty(sPopupButtonDescription)) {
            return sPopupButtonDescription;
        }

        try {
            // getIdentifier returns 0 when no resource has that name. The id comes from the
            // context, but the text is read from Resources.getSystem(), not from the context's
            // resources.
            int id = context.getResources()
                    .getIdentifier(POPUP_BUTTON_DESCRIPTION,
                            STRING, ANDROID);
            if (id > 0) {
                sPopupButtonDescription = Resources
                        .getSystem().getString(id);
            }
        } catch (Resources.NotFoundException e) {
            Logger.e("Popup button description id is not found.");
        }

        // May be null when the framework resource is not found.
        return sPopupButtonDescription;
    }

    /**
     * Fetch String for the localized navigate button content description.
     *
     * @param context A context to get resource id
     * @return String for localized navigate button content description
     */
    public static String getNavigateButtonDescription(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context should not be null.");
        }

        if (!TextUtils.isEmpty(sNavigateButtonDescription)) {
            return sNavigateButtonDescription;
        }

        try {
            int id = context.getResources()
                    .getIdentifier(NAVIGATE_BUTTON_DESCRIPTION,
                            STRING, ANDROID);
            if (id > 0) {
                // Same lookup as the popup description; null is returned when not found.
                sNavigateButtonDescription = Resources
                        .getSystem().getString(id);

            }
        } catch (Resources.NotFoundException e) {
            Logger.e("Navigate button description id is not found.");
        }

        return sNavigateButtonDescription;
    }
}
