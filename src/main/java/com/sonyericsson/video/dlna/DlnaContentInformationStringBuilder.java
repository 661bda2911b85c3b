package com.sonyericsson.video.dlna;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.R;

/**
 * A final class defines behavior to create context list string for DLNA Information.
 */
public final class DlnaContentInformationStringBuilder {

    /**
     * Lines are joined with the platform separator, not a fixed "\n".
     */
    private static final String LINE_BREAK = System.getProperty("line.separator");

    /**
     * Creates a string for the DLNA information.
     *
     * @param context The context
     * @param dlnaInformationParams The DLNA information parameters
     * @param extraInfo The DLNA content extra information, may be null.
     * @return The string for the DLNA information
     */
    static String build(final Context context,
            final DlnaInformationParams dlnaInformationParams,
            final DlnaContentExtraInfo extraInfo) {
        StringBuilder builder = new StringBuilder();

        // When content is DTCP-IP
        if (dlnaInformationParams.isDtcpIp()) {

            // When content is Live content
            if (dlnaInformationParams.isLive()) {
                // Live DTCP-IP content shows only station and channel. It skips genre, duration,
                // size and download count, even when extraInfo is given.
                return createLiveContentInfoString(context, dlnaInformationParams);
            }

            // When content is recorded content
            builder.append(context.getString(
                    R.string.mv_context_list_information_recorded_time_txt,
                    dlnaInformationParams.getRecordedTime()));
            builder.append(LINE_BREAK);
            builder.append(context.getString(
                    R.string.mv_context_list_information_tv_station_txt,
                    dlnaInformationParams.getTVStation()));
            builder.append(LINE_BREAK);
            builder.append(context.getString(
                    R.string.mv_context_list_information_channel_num_txt,
                    dlnaInformationParams.getChannelNumber()));
            builder.append(LINE_BREAK);
        }

        // When extraInfo is not null
        if (extraInfo != null) {
            builder.append(context.getString(
                    R.string.mv_context_list_information_genre_txt,
                    extraInfo.getGenreForView()));
            builder.append(LINE_BREAK);
        }

        String dlnaDuration = dlnaInformationParams.getDuration();
        // A null or empty duration is shown with the default video title string in its place.
        if (TextUtils.isEmpty(dlnaDuration)) {
            dlnaDuration = context.getString(
                    R.string.mv_default_video_title_txt);
        }

        builder.append(context.getString(
                R.string.mv_context_list_information_duration_txt, dlnaDuration));
        // When extraInfo is null, the text ends with this line break. Otherwise the download-count
        // line is last and has no trailing break.
        builder.append(LINE_BREAK);

        // When extraInfo is not null
        if (extraInfo != null) {
            builder.append(context.getString(
                    R.string.mv_context_list_information_size_txt,
                    extraInfo.getSizeForView()));
            builder.append(LINE_BREAK);
            builder.append(context.getString(
                    R.string.mv_context_list_information_dl_available_time_txt,
                    extraInfo.getDownloadableCountForView()));
        }

        return builder.toString();
    }

    /**
     * Create information text for Live (DTCP-IP) content.
     *
     * @param context The context
     * @param params The DLNA information parameters
     * @return The created text
     */
    private static String createLiveContentInfoString(final Context context,
            final DlnaInformationParams params) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(context.getString(
                R.string.mv_context_list_information_tv_station_txt,
                params.getTVStation()));
        buffer.append(LINE_BREAK);
        buffer.append(context.getString(
                R.string.mv_context_list_information_channel_num_txt,
                params.getChannelNumber()));
        return buffer.toString();
    }
}
