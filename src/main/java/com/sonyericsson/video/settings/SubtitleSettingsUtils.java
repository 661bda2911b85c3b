package com.sonyericsson.video.settings;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.metadata.common.StreamMetadata;

/**
 * Utility class for Subtitle Settings.
 */
public class SubtitleSettingsUtils {

    /**
     * Get Subtitle Settings ActionBar title.
     *
     * @return resource id.
     */
    public static int getTitleStringId() {
        // Returns a resource id, not the text itself.
        return R.string.mv_settings_subtitle_settings_txt;
    }

    /**
     * Get "Use custom subtitle settings" summary string id.
     *
     * @return resource id.
     */
    public static int getUseCustomSummaryStringId() {
        return R.string.mv_settings_sbt_enable_custom_sub_txt;
    }

    /**
     * Get confirmation dialog message.
     *
     * @param context Application context.
     * @return Confirmation string.
     */
    public static String getUseCustomConfirmationString(final Context context) {
        return context.getString(R.string.mv_dialog_body_custom_value_not_reflect_txt);
    }

    /**
     * Check whether to enable custom settings based on contents.
     *
     * @param metadata Metadata of content.
     * @return true if enabled custom settings, otherwise false.
     */
    public static boolean isAvailableCustomSettings(final StreamMetadata metadata) {
        // Null metadata gives false; any one of closed caption file, SRT or ABS content is enough.
        return metadata != null
                && (metadata.hasClosedCaptionFile()
                        || metadata.hasSrt()
                        || metadata.isAbsContent());
    }

    /**
     * Check whether to show custom settings.
     *
     * @param activity Activity instance.
     * @return true if show custom settings, otherwise false.
     */
    public static boolean isVisibleCustomSettings(final Activity activity) {
        // Always true; the activity is not used.
        return true;
    }

    /**
     * Update list padding. Does nothing here.
     *
     * @param listView Subtitle setting item list view.
     */
    public static void updateListPadding(final ListView listView) {
    }

    /**
     * Get Subtitle sample message text.
     *
     * @param context Application context.
     * @return Sample message text.
     */
    public static String getPreviewString(final Context context) {
        final StringBuilder builder = new StringBuilder();
        // A null context yields an empty string.
        if (context != null) {
            builder.append(context
                    .getString(R.string.mv_settings_sbt_sample_message_hello_txt));
            // The sample is two lines: the greeting, then the sample message.
            builder.append("\n");
            builder.append(context
                    .getString(R.string.mv_settings_sbt_sample_message_txt));
        }
        return builder.toString();
    }

    /**
     * Update item text color and background color. Does nothing here.
     *
     * @param listView SubtitleSettingsList of ListView.
     */
    public static void updateCustomSettingsDisabledText(final View listView) {
    }

    /**
     * Set title in ActionBar.
     *
     * @param activity Activity instance.
     * @param resourceId Resource Id.
     */
    public static void setActionBarTitle(final Activity activity, final int resourceId) {
        // With no activity or no action bar wrapper, the title is silently left unchanged.
        if (activity != null) {
            String title = activity.getString(resourceId);
            ActionBarWrapper actionBarWrapper = ActionBarWrapper.get(activity);
            if (actionBarWrapper != null) {
                actionBarWrapper.setTitle(title);
            }
        }
    }
}
