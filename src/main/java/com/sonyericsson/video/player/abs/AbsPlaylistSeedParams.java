package com.sonyericsson.video.player.abs;

import android.net.Uri;
import android.os.Parcel;
import android.util.JsonReader;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.player.PlaylistSeedParams;
import com.sonyericsson.video.player.VUContentPlaylistSeedParams;

import java.io.IOException;

/**
 * Video playlist seed parameter for ABS service streaming.
 */
public class AbsPlaylistSeedParams extends VUContentPlaylistSeedParams {

    private final AbsServiceInfo mAbsServiceInfo;

    private final String mActionToken;

    private final String mCurrentPageUrl;

    private final int mLaunchedFrom;

    /**
     * Constructor.
     *
     * @param fileUri
     *            the file uri
     * @param mimeType
     *            the mime type
     * @param title
     *            title
     * @param contentId
     *            content id
     * @param productId
     *            product id
     * @param progressiveDownloadFileSize
     *            progressive download file size
     * @param absServiceInfo
     *            the service info
     * @param actionToken
     *            the action token
     * @param currentPageUrl
     *            the current page url
     * @param launchedFrom
     *            launched from
     */
    public AbsPlaylistSeedParams(Uri fileUri, String mimeType, String title, String contentId,
            String productId, long progressiveDownloadFileSize, AbsServiceInfo absServiceInfo,
            String actionToken, String currentPageUrl, int launchedFrom) {
        super(fileUri, mimeType, title, null, contentId, productId, progressiveDownloadFileSize);
        mAbsServiceInfo = absServiceInfo;
        mActionToken = actionToken;
        mCurrentPageUrl = currentPageUrl;
        mLaunchedFrom = launchedFrom;
    }

    /**
     * Constructor for Parcel.
     *
     * @param in
     *            The Parcel
     */
    public AbsPlaylistSeedParams(Parcel in) {
        super(in);
        // Fields are read after the superclass fields, in the same order writeToParcel writes
        // them: service info, action token, page url, launchedFrom.
        mAbsServiceInfo = in.readParcelable(AbsServiceInfo.class.getClassLoader());
        mActionToken = in.readString();
        mCurrentPageUrl = in.readString();
        mLaunchedFrom = in.readInt();
    }

    /**
     * Seeds read from JSON carry no ABS data. All ABS fields are null and launchedFrom is -1.
     */
    public AbsPlaylistSeedParams(JsonReader reader, String jsonAdditionalInfo,
            VideoUriConverter videoUriConverter) throws IOException {
        super(reader, jsonAdditionalInfo, videoUriConverter);
        mActionToken = null;
        mAbsServiceInfo = null;
        mCurrentPageUrl = null;
        mLaunchedFrom = -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must match the Parcel constructor.
        dest.writeParcelable(mAbsServiceInfo, flags);
        dest.writeString(mActionToken);
        dest.writeString(mCurrentPageUrl);
        dest.writeInt(mLaunchedFrom);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams other) {
        if (super.isSameSeedParamsImpl(other)) {
            AbsPlaylistSeedParams otherAbs = (AbsPlaylistSeedParams) other;
            if (isSameString(this.mActionToken, otherAbs.getActionToken())
                    && (this.mAbsServiceInfo == null ? otherAbs.getAbsServiceInfo() == null
                            : this.mAbsServiceInfo.equals(otherAbs.getAbsServiceInfo()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the {@link AbsServiceInfo}
     */
    public AbsServiceInfo getAbsServiceInfo() {
        return mAbsServiceInfo;
    }

    /**
     * @return the action token
     */
    public String getActionToken() {
        return mActionToken;
    }

    /**
     * @return the current page url
     */
    public String getCurrentPageUrl() {
        return mCurrentPageUrl;
    }

    /**
     * @return launched from
     */
    public int getLaunchedFrom() {
        return mLaunchedFrom;
    }
}
