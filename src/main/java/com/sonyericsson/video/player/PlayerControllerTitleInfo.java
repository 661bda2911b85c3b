package com.sonyericsson.video.player;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoMetadata;

import java.util.Date;
import java.util.Locale;

/**
 * Controller title information to TitleView
 */
class PlayerControllerTitleInfo {
    private final Context mContext;
    /**
     * When true, getTitle() never returns an empty title.
     */
    private boolean mIsOnline;

    public PlayerControllerTitleInfo(Context context, boolean isOnline) {
        mContext = context;
        mIsOnline = isOnline;
    }
    /**
     * Returns whether extra title is available or not.
     * @return Extra title availability.
     */
    public boolean isExtraTitleAvailable() {
        return false;
    }

    /**
     * Returns whether VUIcon is available or not.
     * @return  VUIcon availability.
     */
    public boolean isVUIconAvailable() {
        return true;
    }

    /**
     * Returns the title to show.
     *
     * @param videoMetadata  VideoMetadata
     * @param extra      IntentExtraMetadata
     * @return the title
     */
    public String getTitle(VideoMetadata videoMetadata, IntentExtraMetadata extra) {
        // Title precedence, from lowest to highest: intent extra title, then database title, then
        // camera date-taken. The generic streaming text is a last resort when online.
        String title = extra != null ? extra.getTitle() : null;

        if (videoMetadata != null) {
            // If the content is DTCP-IP or the intent metadata is empty,
            // then set the database metadata, e.g. file name.
            if (TextUtils.isEmpty(title)
                    || VideoTypeChecker.isDtcpIpContent(videoMetadata.getMimeType())
                    && !TextUtils.isEmpty(videoMetadata.getTitle())) {
                title = videoMetadata.getTitle();
            }
            if (videoMetadata.isCameraContent()) {
                long dateTaken = videoMetadata.getDateTaken();
                // A date taken of 0 or less keeps the title chosen above; a positive value always
                // overrides it.
                if (dateTaken > 0) {
                    title = DateFormatter.formatDateAndTime(getContext(), new Date(dateTaken));
                }
            } else if (videoMetadata.isLiveContent()) {
                if (TextUtils.isEmpty(title)) {
                    title = getResources().getText(R.string.streaming_live).toString()
                            .toUpperCase(Locale.getDefault());
                }
            }
        }

        // When offline with no title, the result may be null or empty.
        if (mIsOnline && TextUtils.isEmpty(title)) {
            // Make sure that we have a title if streaming and title is empty.
            title = getResources().getText(R.string.streaming).toString().toUpperCase(
                    Locale.getDefault());
        }
        return title;
    }

    /**
     * Returns extra title information to TitleView.
     * @param extra IntentExtraMetadata
     */
    public String getExtraTitle(IntentExtraMetadata extra) {
        // Extra title is not needed yet.
        return "";
    }

    private Context getContext() {
        return mContext;
    }

    private Resources getResources() {
        return getContext().getResources();
    }
}
