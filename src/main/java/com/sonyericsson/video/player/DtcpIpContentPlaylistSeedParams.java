package com.sonyericsson.video.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.dlna.DlnaContentExtraInfo;
import com.sonyericsson.video.dlna.DlnaContentInfo;
import com.sonyericsson.video.dlna.DlnaItemMetadataGetter;
import com.sonyericsson.video.metadata.common.VideoUriConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The specific playlist seed params for DTCPIP content.
 */
public class DtcpIpContentPlaylistSeedParams extends PlaylistSeedParams implements IDtcpIpPlayableParams {

    /**
     * One manager instance per object handles both reading and writing the JSON additional info.
     */
    private final DtcpIpJsonAdditionalInfoManager mDtcpIpJsonAdditionalInfoManager
            = new DtcpIpJsonAdditionalInfoManager();

    private final String mDtcpIpPlayerType;

    private final List<ResourceInformation> mResInfoList;

    private final boolean mIsRemoteAccess;

    private final String mLiveParentId;

    private final String mLiveServerUdn;

    private final Uri mChapterInfoUri;

    private final String mChannelNumber;

    private final String mBroadcastStation;

    private final long mDuration;

    private final String mSeekType;

    /**
     * Construct the params from the specified intent.
     *
     * @param intent Intent of DTCP-IP player.
     */
    public DtcpIpContentPlaylistSeedParams(Intent intent) {
        super(getUriFromIntent(intent), intent.getType(), getTitleFromIntent(intent),
                getDataFromIntent(intent), 0, -1);

        mDtcpIpPlayerType
                = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.DTCPPLAYER_TYPE");
        mLiveParentId
                = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_PARENT_ID");
        mLiveServerUdn
                = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.LIVE_SERVER_UDN");
        mResInfoList = (List<ResourceInformation>)intent.getSerializableExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.RESOURCE_LIST");
        mIsRemoteAccess = intent.getBooleanExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.IS_REMOTE_ACCESS", false);
        String videoId = null;
        // -1 means the extra is absent. In that case the chapter info URI is built from the URL
        // string alone.
        int videoIdInteger = intent.getIntExtra("com.sonyericsson.dlna.dtcpipplayer.VIDEO_ID", -1);
        if (videoIdInteger != -1) {
            videoId = Integer.toString(videoIdInteger);
        }
        String chapterInfoUrlStr = intent.getStringExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.CHAPTER_INFO_URL");
        mChapterInfoUri = DtcpIpUriBuilder.buildChapterInfoUri(videoId, chapterInfoUrlStr);
        mChannelNumber = intent.getStringExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.CHANNEL_NUMBER");
        mBroadcastStation = intent.getStringExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.BROADCASTER_NAME");
        // An intent carries no duration, so -1 is stored to mark it as unknown.
        mDuration = -1;
        mSeekType = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.SEEK_TYPE");
    }

    /**
     * @param cdsUri The CDS uri.
     * @param info info of DLNA content
     * @param extraInfo extra info for DTCPIP local
     * @param liveParentId parent id for live content
     * @param liveServerUdn server udn for live content
     */
    public DtcpIpContentPlaylistSeedParams(Uri cdsUri, DlnaContentInfo info,
            DlnaContentExtraInfo extraInfo, String liveParentId, String liveServerUdn) {
        super(cdsUri, info.getMimeType(), info.getTitle(),
                DtcpIpUriBuilder.buildDtcpIpUri(info.getPath(),
                        extraInfo.getDtcp1host(), extraInfo.getDtcp1port(), false,
                        extraInfo.getSeekType()), 0, -1);
        mDtcpIpPlayerType = info.getPlayerType();
        // Content built from a CDS item has no resource list and is never remote access.
        mResInfoList = null;
        mIsRemoteAccess = false;
        mLiveParentId = liveParentId;
        mLiveServerUdn = liveServerUdn;
        mChapterInfoUri = DtcpIpUriBuilder.buildChapterInfoUri(
                null, extraInfo.getChapterInfoURL());
        mChannelNumber = info.getChannelNumber();
        mBroadcastStation = info.getBroadcaster();
        // Only recordings take their duration from the content info; for any other content -1 is
        // stored.
        if (!extraInfo.isRecording()) {
            mDuration = -1;
        } else {
            mDuration = info.getDuration();
        }
        mSeekType = extraInfo.getSeekType();
    }

    /**
     * @param cdsUri The CDS uri.
     * @param metadataGetter metadataGetter for DLNA content
     * @param liveParentId parent id for live content
     * @param liveServerUdn server udn for live content
     */
    public DtcpIpContentPlaylistSeedParams(Uri cdsUri, DlnaItemMetadataGetter metadataGetter,
            String liveParentId, String liveServerUdn) {
        super(cdsUri, metadataGetter.getMimeType(), metadataGetter.getTitle(),
                DtcpIpUriBuilder.buildDtcpIpUri((metadataGetter.getFileUri() != null) ?
                        metadataGetter.getFileUri().toString() : null, metadataGetter.getHost(),
                        metadataGetter.getPort(), false, metadataGetter.getSeekType()), 0, -1);
        mDtcpIpPlayerType = metadataGetter.getPlayerType();
        mResInfoList = null;
        mIsRemoteAccess = false;
        mLiveParentId = liveParentId;
        mLiveServerUdn = liveServerUdn;
        mChapterInfoUri = DtcpIpUriBuilder.buildChapterInfoUri(
                null, metadataGetter.getChapterInfoUrl());
        mChannelNumber = metadataGetter.getChannel();
        mBroadcastStation = metadataGetter.getTVStation();
        // As with the DlnaContentInfo constructor, only recordings keep a duration; anything else
        // gets -1.
        if (!metadataGetter.isRecording()) {
            mDuration = -1;
        } else {
            mDuration = metadataGetter.getDuration();
        }
        mSeekType = metadataGetter.getSeekType();
    }

    /**
     * Construct the params from the content path and DTCP-IP connection information.
     *
     * @param id The video uri.
     * @param mimeType The video mime type.
     * @param title The video title.
     * @param displayName The content path of the video.
     * @param akeHost akeHost.
     * @param akePort akePort.
     * @param seekType The seekType.
     * @param playerType The playerType.
     * @param resInfoList The resInfoList.
     * @param isRemoteAccess Tells whether the remote access should be allowed or not.
     * @param videoId The video id.
     * @param liveParentId The parent id of the live.
     * @param liveServerUdn The server's unique device name.
     * @param channelNumber The channel number.
     * @param broadcastStation The broadcast station.
     * @param chapterInfoUriStr The chapterInfoUri string.
     */
    public DtcpIpContentPlaylistSeedParams(Uri id, String mimeType, String title,
            String displayName, String akeHost, String akePort, String seekType,
            String playerType, List<ResourceInformation> resInfoList, boolean isRemoteAccess,
            String videoId, String liveParentId, String liveServerUdn, String channelNumber,
            String broadcastStation, String chapterInfoUriStr) {
        // The DTCP-IP URI is built here from the path and connection details, while the value
        // constructor takes its data string as given.
        super(id, mimeType, title, DtcpIpUriBuilder.buildDtcpIpUri(displayName, akeHost, akePort,
                isRemoteAccess, seekType), 0, -1);
        mDtcpIpPlayerType = playerType;
        // The list is copied, so later changes by the caller do not reach this object. A null list
        // here throws NullPointerException, unlike the value constructor below.
        mResInfoList = new ArrayList<ResourceInformation>(resInfoList);
        mIsRemoteAccess = isRemoteAccess;
        mLiveParentId = liveParentId;
        mLiveServerUdn = liveServerUdn;
        mChapterInfoUri = DtcpIpUriBuilder.buildChapterInfoUri(videoId, chapterInfoUriStr);
        mChannelNumber = channelNumber;
        mBroadcastStation = broadcastStation;
        mDuration = -1;
        mSeekType = seekType;
    }

    /**
     * Construct the params from the given values.
     *
     * @param id The video uri.
     * @param mimeType The video mime type.
     * @param title The video title.
     * @param displayName The data of the video.
     * @param playerType The DTCP-IP PlayerType.
     * @param resInfoList The resource information list.
     * @param isRemoteAccess Tells whether the remote access should be allowed or not.
     * @param liveParentId The parent id for Live.
     * @param liveServerUdn The live server udn.
     * @param channelNumber The Live channel number.
     * @param broadcastStation The broadcast station name.
     * @param chapterInfoUri The chapter info Uri.
     * @param duration The video duration .
     * @param seekType The seek type.
     */
    public DtcpIpContentPlaylistSeedParams(Uri id, String mimeType, String title,
            String displayName, String playerType, List<ResourceInformation> resInfoList,
            boolean isRemoteAccess, String liveParentId, String liveServerUdn, String channelNumber,
            String broadcastStation, Uri chapterInfoUri, long duration, String seekType) {
        // The data string is stored as given, with no DTCP-IP URI building.
        super(id, mimeType, title, displayName, 0, -1);
        mDtcpIpPlayerType = playerType;
        // The list is copied when present, and a null list stays null.
        if (resInfoList != null) {
            mResInfoList = new ArrayList<ResourceInformation>(resInfoList);
        } else {
            mResInfoList = null;
        }
        mIsRemoteAccess = isRemoteAccess;
        mLiveParentId = liveParentId;
        mLiveServerUdn = liveServerUdn;
        mChapterInfoUri = chapterInfoUri;
        mChannelNumber = channelNumber;
        mBroadcastStation = broadcastStation;
        mDuration = duration;
        mSeekType = seekType;
    }

    /**
     * Construct the params from parcel.
     *
     * @param source The parcel.
     */
    public DtcpIpContentPlaylistSeedParams(Parcel source) {
        // Reads must follow the exact order and types written by writeToParcel; adding, removing
        // or moving a field on one side alone shifts every later read.
        super(source);
        mDtcpIpPlayerType = source.readString();
        // The list is created before reading, so after this constructor mResInfoList is never
        // null, even when the writer held a null list.
        mResInfoList = new ArrayList<ResourceInformation>();
        source.readList(mResInfoList, ResourceInformation.class.getClassLoader());
        // The boolean travels as an int, written as 1 or 0, so any non-zero value reads back as
        // true.
        mIsRemoteAccess = source.readInt() != 0;
        mLiveParentId = source.readString();
        mLiveServerUdn = source.readString();
        String chapInfoUriStr = source.readString();
        // A null string stands for "no chapter info URI" and stays null instead of being parsed.
        Uri chapterInfoUri = chapInfoUriStr != null ? Uri.parse(chapInfoUriStr) : null;
        mChapterInfoUri = chapterInfoUri;
        mChannelNumber = source.readString();
        mBroadcastStation = source.readString();
        mDuration = source.readLong();
        mSeekType = source.readString();
    }

    /**
     * Construct the params from JSON format. Extra information will be passed by String.
     *
     * @param reader JsonReader for parsing.
     * @param strAdditionalInfo Extra information that is stored with JSON format.
     * @param uriConverter The URI converter.
     * @throws IOException if fails to parse.
     */
    public DtcpIpContentPlaylistSeedParams(JsonReader reader, String strAdditionalInfo,
            VideoUriConverter uriConverter) throws IOException {
        super(reader, uriConverter);
        DtcpIpJsonAdditionalInfoManager.DtcpIpJsonAdditionalInfo info =
                mDtcpIpJsonAdditionalInfoManager.createInfoFromJson(strAdditionalInfo);
        // When the additional info cannot be turned into an object, every field falls back to its
        // default: null strings and list, no remote access, and -1 duration.
        if (info != null) {
            mDtcpIpPlayerType = info.getDtcpIpPlayerType();
            mResInfoList = info.getResInfoList();
            mIsRemoteAccess = info.getIsRemoteAccess();
            mChapterInfoUri = info.getChapterInfoUri();
            mChannelNumber = info.getChannelNumber();
            mBroadcastStation = info.getBroadcastStation();
            mDuration = info.getDuration();
            mSeekType = info.getSeekType();
            mLiveParentId = info.getLiveParentId();
            mLiveServerUdn = info.getLiveServerUdn();
        } else {
            mDtcpIpPlayerType = null;
            mResInfoList = null;
            mIsRemoteAccess = false;
            mChapterInfoUri = null;
            mChannelNumber = null;
            mBroadcastStation = null;
            mDuration = -1;
            mSeekType = null;
            mLiveParentId = null;
            mLiveServerUdn = null;
        }
    }

    @Override
    public IPlaylist createPlaylist(Context context) {
        return new DtcpIpContentPlaylist(context, this);
    }

    @Override
    public int getType() {
        // isSameSeedParamsImpl relies on this value to recognise instances of this class before
        // casting.
        return PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT;
    }

    /**
     * Get the DTCP-IP Player Type.
     *
     * @return The playerType.
     */
    @Override
    public String getDtcpIpPlayerType() {
        // An empty player type is reported as DTCPPLAYER_LOCAL when isOdekakeContent accepts the
        // URI; otherwise the stored value, which may be null or empty, is returned as is.
        return TextUtils.isEmpty(mDtcpIpPlayerType) && VideoTypeChecker.isOdekakeContent(getUri())
                ? "com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL" : mDtcpIpPlayerType;
    }

    @Override
    public boolean isRemoteAccess() {
        return mIsRemoteAccess;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    /**
     * Get the ChapterInfoUri.
     *
     * @return The chapterInfoUri.
     */
    public Uri getChapterInfoUri() {
        return mChapterInfoUri;
    }

    /**
     * Get the channel number.
     *
     * @return channel number.
     */
    public String getChannelNumber() {
        return mChannelNumber;
    }

    /**
     * Get the brodcast station.
     *
     * @return broadcast station.
     */
    public String getBroadcastStation() {
        return mBroadcastStation;
    }

    /**
     * Get the live parent id.
     *
     * @return The live parent id.
     */
    public String getLiveParentId() {
        return mLiveParentId;
    }

    /**
     * Get the live serverUdn.
     *
     * @return The liveServerUdn.
     */
    public String getLiveServerUdn() {
        return mLiveServerUdn;
    }

    /**
     * Get the Resource Info List.
     *
     * @return The resInfoList.
     */
    public List<ResourceInformation> getResInfoList() {
        return mResInfoList;
    }

    /**
     * Get the Seek Type.
     *
     * @return The seekType.
     */
    public String getSeekType() {
        return mSeekType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, after the
        // superclass fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mDtcpIpPlayerType);
        dest.writeList(mResInfoList);
        dest.writeInt(mIsRemoteAccess ? 1 : 0 );
        dest.writeString(mLiveParentId);
        dest.writeString(mLiveServerUdn);
        // A null URI is written as a null string, which the Parcel constructor turns back into a
        // null URI.
        dest.writeString(mChapterInfoUri == null ? null : mChapterInfoUri.toString());
        dest.writeString(mChannelNumber);
        dest.writeString(mBroadcastStation);
        dest.writeLong(mDuration);
        dest.writeString(mSeekType);
    }

    @Override
    public void writePlaylistSeedParams(JsonWriter writer, VideoUriConverter uriConverter)
            throws IOException {
        super.writePlaylistSeedParams(writer, uriConverter);
        // This must write the same fields that createInfoFromJson reads back in the JSON
        // constructor; leaving one out here makes it come back with its default.
        mDtcpIpJsonAdditionalInfoManager.writeInfoToJson(writer,
                mDtcpIpPlayerType,
                mChapterInfoUri,
                mChannelNumber,
                mBroadcastStation,
                mDuration,
                mSeekType,
                mResInfoList,
                mIsRemoteAccess,
                mLiveParentId,
                mLiveServerUdn);
    }

    @Override
    public boolean isOnlineContent() {
        // This reads the raw field, not getDtcpIpPlayerType, so the LOCAL fallback there does not
        // apply here. Content counts as online unless its type is LOCAL or its URI has a file
        // scheme or no scheme.
        return !"com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LOCAL".equals(mDtcpIpPlayerType)
                && !isLocalContentScheme(getUri());
    }

    @Override
    public boolean isAllowRotation() {
        return true;
    }

    @Override
    public boolean isScreenCaptureAllowed(Context ctx) {
        // Screen capture is refused for every content of this type, whatever the context.
        return false;
    }

    @Override
    public boolean canSequencePlay() {
        return false;
    }

    @Override
    protected boolean isSameSeedParamsImpl(PlaylistSeedParams params) {
        // This check guards the cast below, since getType returns 4 only for this class.
        if (params.getType() != PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT) {
            return false;
        }
        DtcpIpContentPlaylistSeedParams dtcpipParams = (DtcpIpContentPlaylistSeedParams)params;
        // Duration and seek type are not part of the comparison.
        return isSameString(getDtcpIpPlayerType(), dtcpipParams.getDtcpIpPlayerType()) &&
                isSameString(mLiveParentId, dtcpipParams.getLiveParentId()) &&
                isSameString(mLiveServerUdn, dtcpipParams.getLiveServerUdn()) &&
                isSameUri(mChapterInfoUri, dtcpipParams.getChapterInfoUri()) &&
                isSameString(mChannelNumber, dtcpipParams.getChannelNumber()) &&
                isSameString(mBroadcastStation, dtcpipParams.getBroadcastStation()) &&
                mIsRemoteAccess == dtcpipParams.isRemoteAccess() &&
                isSameList(dtcpipParams.getResInfoList());
    }

    private static Uri getUriFromIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            String data = getDataFromIntent(intent);
            if (!TextUtils.isEmpty(data)) {
                uri = Uri.parse(data);
            }
        }
        if (uri != null && TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.fromFile(new File(uri.toString()));
        }
        return uri;
    }

    /**
     * Combines the intent data string with the DTCP1 host, port, remote-access flag and seek type
     * extras into a single DTCP-IP URI string.
     */
    private static String getDataFromIntent(Intent intent) {
        String dtcp1Host = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.DTCP1HOST");
        String dtcp1Port = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.DTCP1PORT");
        boolean isRemoteAccess = intent.getBooleanExtra(
                "com.sonyericsson.dlna.dtcpipplayer.extra.IS_REMOTE_ACCESS", false);
        String seekType = intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.SEEK_TYPE");
        return DtcpIpUriBuilder.buildDtcpIpUri(
                intent.getDataString(), dtcp1Host, dtcp1Port, isRemoteAccess, seekType);
    }

    private static String getTitleFromIntent(Intent intent) {
        return intent.getStringExtra("com.sonyericsson.dlna.dtcpipplayer.extra.VIDEO_TITLE");

    }

    /**
     * Null matches only null, and two empty lists match. Otherwise the sizes must be equal and
     * entries are compared by position. A pair where either entry is null is skipped, so it counts
     * as matching.
     */
    private boolean isSameList(List<ResourceInformation> list) {
        if (mResInfoList == null && list == null) {
            return true;
        }
        if (mResInfoList == null || list == null) {
            return false;
        }
        if (mResInfoList.isEmpty() && list.isEmpty()) {
            return true;
        }
        if (mResInfoList.size() != list.size()) {
            return false;
        }
        for (int i = 0; i < mResInfoList.size(); i++) {
            ResourceInformation mResource = mResInfoList.get(i);
            ResourceInformation listResource = list.get(i);
            if (mResource != null && listResource != null
                    && (!isSameString(mResource.getContentUri(), listResource.getContentUri())
                            || !isSameString(mResource.getDuration(), listResource.getDuration())
                            || !isSameString(mResource.getMimeType(), listResource.getMimeType())
                            || !isSameString(
                                    mResource.getProtocolInfo(), listResource.getProtocolInfo()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null URI is not local, while a URI with an empty scheme is treated like a file URI.
     */
    private boolean isLocalContentScheme(Uri uri) {
        if (uri == null) {
            return false;
        }
        final String scheme = uri.getScheme();
        return ContentResolver.SCHEME_FILE.equals(scheme) || TextUtils.isEmpty(scheme);
    }

}
