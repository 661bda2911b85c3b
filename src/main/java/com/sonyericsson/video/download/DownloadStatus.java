package com.sonyericsson.video.download;

import android.content.Intent;
import android.text.TextUtils;

import com.sonyericsson.video.common.ImageResource;

/**
 * DownloadStatus represents fields and methods of the download status info.
 */
public class DownloadStatus {
    /**
     * When not set to change the color, set this value to text color, background color or brightness.
     */
    public static final int NOT_CHANGE_COLOR = 0;
    /**
     * Only the private constructor sets these fields, and the class has no setters, so a status
     * does not change after creation. Instances come from the static factories, one group per
     * State.
     */
    private State mState;
    private String mUri;
    private int mIndicatorIcon;
    private ImageResource mOverLayIcon;
    private Intent mCancelIntent;
    private Intent mProgDLIntent;
    private long mDownloadedSize;
    private long mTotalSize;
    private boolean mIsReadyToPlay;
    private CharSequence mStatusText;
    private int mTitleColor;
    private int mSubText1Color;
    private int mSubText2Color;

    /**
     * gets new instance of DownloadStatus in STARTED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param cancelIntent cancel intent
     * @return new instance of {@link DownloadStatus} in STARTED state
     */
    public static DownloadStatus createStartedStatus(String uri, int indicatorIconId,
            Intent cancelIntent) {
        // An overlay id of -1 means no overlay, and the scale rate is then ignored. Colors of 0
        // equal NOT_CHANGE_COLOR.
        return createStartedStatus(uri, indicatorIconId, -1, 0, cancelIntent, null, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in STARTED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param cancelIntent cancel intent
     * @param statusText status text
     * @return new instance of {@link DownloadStatus} in STARTED state
     */
    public static DownloadStatus createStartedStatus(String uri, int indicatorIconId,
            int overLayIconId, float scaleRate, Intent cancelIntent, CharSequence statusText) {
        return createStartedStatus(uri, indicatorIconId, overLayIconId, scaleRate, cancelIntent, statusText, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in STARTED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param cancelIntent cancel intent
     * @param statusText status text
     * @param titleColor set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText1Color set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText2Color set value when chang default color or brightness, or {@code NOT_CHANGE_COLOR}.
     * @return new instance of {@link DownloadStatus} in STARTED state
     */
    public static DownloadStatus createStartedStatus(String uri, int indicatorIconId,
            int overLayIconId, float scaleRate, Intent cancelIntent, CharSequence statusText,
            int titleColor, int subText1Color, int subText2Color) {
        ImageResource overLayIcon = null;
        // -1 is the only id that means no overlay. Any other id, 0 included, builds an
        // ImageResource.
        if (overLayIconId != -1) {
            overLayIcon = new ImageResource.Builder().setImageResId(overLayIconId)
                    .setScaleRate(scaleRate).build();
        }
        // A STARTED status has no progressive download intent, zero sizes, and is never ready to
        // play.
        return new DownloadStatus(State.STARTED, uri, indicatorIconId, overLayIcon,
                statusText, cancelIntent, null, 00, 0, false,
                titleColor, subText1Color, subText2Color);
    }

    /**
     * gets new instance of DownloadStatus in PROGRESS state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param downloadedSize download size
     * @param totalSize total size to download
     * @param cancelIntent cancel intent
     * @return new instance of {@link DownloadStatus} in PROGRESS state
     */
    public static DownloadStatus createProgressStatus(String uri, int indicatorIconId,
            long downloadedSize, long totalSize, Intent cancelIntent) {
        // This variant leaves the status text and the overlay unset and is never ready to play.
        return createProgressStatus(uri, indicatorIconId, downloadedSize, totalSize, null,
                cancelIntent, false);
    }

    /**
     * gets new instance of DownloadStatus in PROGRESS state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param downloadedSize download size
     * @param totalSize total size to download
     * @param progressDL progressive DL play intent
     * @param cancelIntent cancel intent
     * @param isReadyToPlay if the content is readily playable
     * @return new instance of {@link DownloadStatus} in PROGRESS state
     */
    public static DownloadStatus createProgressStatus(String uri, int indicatorIconId,
            long downloadedSize, long totalSize, Intent progressDL, Intent cancelIntent,
            boolean isReadyToPlay) {

        // The only factory that can set a progressive download intent or the ready-to-play flag.
        // It sets no overlay, no status text and no custom colors.
        return new DownloadStatus(State.PROGRESS, uri, indicatorIconId, null, null, cancelIntent,
                progressDL, downloadedSize, totalSize, isReadyToPlay, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in PROGRESS state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param downloadedSize download size
     * @param totalSize total size to download
     * @param cancelIntent cancel intent
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param statusText status text
     * @return new instance of {@link DownloadStatus} in PROGRESS state
     */
    public static DownloadStatus createProgressStatus(String uri, int indicatorIconId,
            long downloadedSize, long totalSize, Intent cancelIntent, int overLayIconId,
            float scaleRate, CharSequence statusText) {
        return createProgressStatus(uri, indicatorIconId, downloadedSize, totalSize, cancelIntent, overLayIconId, scaleRate, statusText, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in PROGRESS state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param downloadedSize download size
     * @param totalSize total size to download
     * @param cancelIntent cancel intent
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param statusText status text
     * @param titleColor set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText1Color set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText2Color set value when chang default color or brightness, or {@code NOT_CHANGE_COLOR}.
     * @return new instance of {@link DownloadStatus} in PROGRESS state
     */
    public static DownloadStatus createProgressStatus(String uri, int indicatorIconId,
            long downloadedSize, long totalSize, Intent cancelIntent, int overLayIconId,
            float scaleRate, CharSequence statusText, int titleColor, int subText1Color, int subText2Color) {

        ImageResource overLayIcon = null;
        if (overLayIconId != -1) {
            overLayIcon = new ImageResource.Builder().setImageResId(overLayIconId)
                    .setScaleRate(scaleRate).build();
        }
        // The overlay variant never sets a progressive download intent and always reports not
        // ready to play.
        return new DownloadStatus(State.PROGRESS, uri, indicatorIconId, overLayIcon,
                statusText, cancelIntent, null, downloadedSize, totalSize,
                false, titleColor, subText1Color, subText2Color);
    }

    /**
     * gets new instance of DownloadStatus in COMPLETED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param statusText completed message
     * @return new instance of {@link DownloadStatus} in COMPLETED state
     */
    public static DownloadStatus createCompletedStatus(String uri, int indicatorIconId,
            CharSequence statusText) {
        return createCompletedStatus(uri, indicatorIconId, -1, 0, statusText, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in COMPLETED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param statusText completed message
     * @return new instance of {@link DownloadStatus} in COMPLETED state
     */
    public static DownloadStatus createCompletedStatus(String uri, int indicatorIconId,
            int overLayIconId, float scaleRate, CharSequence statusText) {
        return createCompletedStatus(uri, indicatorIconId, overLayIconId, scaleRate, statusText, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in COMPLETED state.
     * @param uri download uri
     * @param indicatorIconId resource id of indicator icon
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param statusText completed message
     * @param titleColor set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText1Color set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText2Color set value when chang default color or brightness, or {@code NOT_CHANGE_COLOR}.
     * @return new instance of {@link DownloadStatus} in COMPLETED state
     */
    public static DownloadStatus createCompletedStatus(String uri, int indicatorIconId,
            int overLayIconId, float scaleRate, CharSequence statusText, int titleColor, int subText1Color, int subText2Color) {
        ImageResource overLayIcon = null;
        if (overLayIconId != -1) {
            overLayIcon = new ImageResource.Builder().setImageResId(overLayIconId)
                    .setScaleRate(scaleRate).build();
        }
        // A COMPLETED status has no cancel or progressive download intent, and both sizes are
        // zero.
        return new DownloadStatus(State.COMPLETED, uri, indicatorIconId, overLayIcon,
                statusText, null, null, 0, 0, false, titleColor, subText1Color, subText2Color);
    }

    /**
     * gets new instance of DownloadStatus in ERROR state.
     * @param uri download uri
     * @param statusText error message
     * @return new instance of {@link DownloadStatus} in ERROR state
     */
    public static DownloadStatus createErrorStatus(String uri, CharSequence statusText) {
        return createErrorStatus(uri, statusText, -1, 0);
    }

    /**
     * gets new instance of DownloadStatus in ERROR state.
     * @param uri download uri
     * @param statusText error message
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @return new instance of {@link DownloadStatus} in ERROR state
     */
    public static DownloadStatus createErrorStatus(String uri, CharSequence statusText,
            int overLayIconId, float scaleRate) {
        return createErrorStatus(uri, statusText, overLayIconId, scaleRate, 0, 0, 0);
    }

    /**
     * gets new instance of DownloadStatus in ERROR state.
     * @param uri download uri
     * @param statusText error message
     * @param overLayIconId resource id of overlay icon
     * @param scaleRate scale rate of overlay icon
     * @param titleColor set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param SubText1Color set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText2Color set value when chang default color or brightness, or {@code NOT_CHANGE_COLOR}.
     * @return new instance of {@link DownloadStatus} in ERROR state
     */
    public static DownloadStatus createErrorStatus(String uri, CharSequence statusText,
            int overLayIconId, float scaleRate, int titleColor, int SubText1Color, int subText2Color) {
        ImageResource overLayIcon = null;
        if (overLayIconId != -1) {
            overLayIcon = new ImageResource.Builder().setImageResId(overLayIconId)
                    .setScaleRate(scaleRate).build();
        }
        // ERROR takes no indicator icon; -1 is stored in its place.
        return new DownloadStatus(State.ERROR, uri, -1, overLayIcon, statusText, null, null, 0, 0,
                false, titleColor, SubText1Color, subText2Color);
    }

    /**
     * gets new instance of DownloadStatus in CANCEL state.
     * @param uri download uri
     * @return new instance of {@link DownloadStatus} in CANCEL state
     */
    public static DownloadStatus createCancelStatus(String uri) {
        // CANCEL carries only the uri. All other fields are -1, null, zero or false.
        return new DownloadStatus(State.CANCEL, uri, -1, null, null, null, null, 0, 0, false, 0, 0, 0);
    }

    /**
     * Constructor of {@link DownloadStatus}.
     * @param state state
     * @param uri uri
     * @param indicatorIcon indicator icon
     * @param overLayIcon overlay icon
     * @param statusText status text
     * @param cancelIntent intent to cancel
     * @param progDLIntent progressive download intent
     * @param downloadedSize downloaded size
     * @param totalSize total target size
     * @param isReadyToPlay if the content is readily playable
     * @param titleColor set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText1Color set value when chang default color, or {@code NOT_CHANGE_COLOR}.
     * @param subText2Color set value when chang default color or brightness, or {@code NOT_CHANGE_COLOR}.
     */
    private DownloadStatus(State state, String uri, int indicatorIcon, ImageResource overLayIcon,
            CharSequence statusText, Intent cancelIntent, Intent progDLIntent,
            long downloadedSize, long totalSize, boolean isReadyToPlay, int titleColor, int subText1Color, int subText2Color) {

        // Every factory ends here, so a null or empty uri throws from any of them.
        if (state == null || TextUtils.isEmpty(uri)) {
            throw new IllegalArgumentException("params must not be null");
        }

        mState = state;
        mUri = uri;
        mIndicatorIcon = indicatorIcon;
        mOverLayIcon = overLayIcon;
        mStatusText = statusText;
        mCancelIntent = cancelIntent;
        mProgDLIntent = progDLIntent;
        mDownloadedSize = downloadedSize;
        mTotalSize = totalSize;
        mIsReadyToPlay = isReadyToPlay;
        mTitleColor = titleColor;
        mSubText1Color = subText1Color;
        mSubText2Color = subText2Color;
    }

    /**
     * gets the download state of the item.
     * @return the state
     */
    public State getState() {
        return mState;
    }

    /**
     * gets the download uri of the item.
     * @return the uri
     */
    public String getUri() {
        return mUri;
    }

    /**
     * gets resource id of indicator icon.
     * @return the resource id
     */
    public int getIndicatorIconId() {
        // -1 for ERROR and CANCEL statuses.
        return mIndicatorIcon;
    }

    /**
     * get the image resource for icon overlay.
     * @return the overlay and scale rate information
     */
    public ImageResource getOverLayIcon() {
        // Null when the factory got -1 as the overlay id, and always null for CANCEL and for the
        // intent-taking PROGRESS variant.
        return mOverLayIcon;
    }

    /**
     * gets the status text that describes the download state.
     * @return the status text
     */
    public CharSequence getStatusText() {
        return mStatusText;
    }

    /**
     * gets cancel intent of the item.
     * @return the intent
     */
    public Intent getCancelIntent() {
        // Can be non-null only for STARTED and PROGRESS, and only if the caller passed one.
        return mCancelIntent;
    }

    /**
     * gets progressive download intent of the item.
     * @return the intent
     */
    public Intent getProgDLIntent() {
        // Set only by the PROGRESS factory that takes a progressive download intent. Null
        // otherwise.
        return mProgDLIntent;
    }
    /**
     * gets downloaded size.
     * @return the downloaded size
     */
    public long getDownloadedSize() {
        // Zero for every state except PROGRESS.
        return mDownloadedSize;
    }

    /**
     * gets total size of the item.
     * @return the size
     */
    public long getTotalSize() {
        return mTotalSize;
    }

    /**
     * @return if the content is readily playble
     */
    public boolean isReadyToPlay() {
        return mIsReadyToPlay;
    }

    /**
     * @return title color
     */
    public int getTitleColor() {
        // 0 (NOT_CHANGE_COLOR) means the default color is kept.
        return mTitleColor;
    }

    /**
     * @return sub text 1 color
     */
    public int getSubText1Color() {
        return mSubText1Color;
    }

    /**
     * @return sub text 2 color
     */
    public int getSubText2Color() {
        return mSubText2Color;
    }

    /**
     * The Enum State.
     */
    public enum State {
        /** starting to download. */
        STARTED,
        /** in progress. */
        PROGRESS,
        /** successfully completed. */
        COMPLETED,
        /** download has failed. */
        ERROR,
        /** item has been removed from list */
        CANCEL;
    }
}
