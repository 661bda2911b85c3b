/*
 * A single-item playlist for DTCP-IP protected video that doubles as a switchable live channel
 * list. open() picks the highest-priority resource and builds a DTCP-IP URI from its content path
 * and the AKE host and port in its protocol info. It then sets the current URI, the chapter
 * retriever and, when the seed carries channel metadata, the current channel. getChannelInfo()
 * fills the channel list from the live parent container, and switchChannel() then moves the URI,
 * title and index to an entry of that list. Chapter positions are fetched lazily and cached.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.dlna.DlnaLiveStreamingChannelInfo;
import com.sonyericsson.video.dlna.DlnaLiveStreamingChannelInfoRetriever;
import com.sonyericsson.video.dlna.IChapterInfoRetriever;
import com.sonyericsson.video.dlna.OdekakeChapterRetriever;
import com.sonyericsson.video.dlna.Pinfo;
import com.sonyericsson.video.dlna.ResourceInfoRetriever;
import com.sonyericsson.video.dlna.StreamingChapterRetriever;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;
import com.velnenor.mediacontent.ContentPluginVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DtcpIpContentPlaylist implements IPlaylist {

    /**
     * Milliseconds that must pass between two getChannelInfo calls for the second one to rebuild
     * the list. For example, calls at t=0 and t=9000 reuse the list, while a call at t=19500
     * rebuilds it because 10500 >= 10000.
     */
    private static final int MULTIPLE_INTERVAL_OF_UPDATE_CHANNEL_INFO = 10000;
    private final Context mContext;
    private final DtcpIpContentPlaylistSeedParams mSeed;
    private Uri mUri;
    private Uri mParentUri;
    private String mTitle;
    /**
     * Starts as the seed's data and is replaced by the built DTCP-IP URI string when open()
     * produces a non-empty one; mUri is parsed from it.
     */
    private String mData;
    /**
     * Index into mChannelList of the channel last switched to, also exposed through getPosition
     * and setPosition.
     */
    private int mChannelIndex;
    private boolean mIsOpened;
    /**
     * Seek type from the seed, or the one detected from protocol info in open() when the seed has
     * none; it is reused when building channel URIs.
     */
    private String mSeekType;
    /**
     * Cached chapter positions, null until the first getChapterInfo call.
     */
    private int[] mChapterInfo;
    private IChapterInfoRetriever mChapterInfoRetriever;
    private final List<ChannelInfoMetadata> mChannelList = new ArrayList<ChannelInfoMetadata>();
    /**
     * Null unless the seed carried channel metadata or a channel was switched to; re-pointed at
     * fresh list entries by updateCurrentChannel.
     */
    private ChannelInfoMetadata mCurrentChannel;
    private long mLastTimeOfUpdateChannelInfo;

    /**
     * Creates an instance.
     *
     * @param context the Context
     * @param seed the seed parameters
     * @throws IllegalArgumentException if context or seed is null
     */
    public DtcpIpContentPlaylist(Context context, DtcpIpContentPlaylistSeedParams seed) {
        if (context == null || seed == null) {
            throw new IllegalArgumentException("null parameter is not allowed");
        }
        mContext = context;
        mSeed = seed;
        mUri = seed.getUri();
        mData = seed.getData();
        mSeekType = seed.getSeekType();
    }

    @Override
    public boolean open() {
        String createdData = null;
        ResourceInformation resInfo = ResourceInfoRetriever.getHighestPriorityResInfo(mContext,
                mSeed.getResInfoList(), mSeed.isRemoteAccess());
        if (resInfo != null) {
            String contentPath = resInfo.getContentUri();
            String protocolnfo = resInfo.getProtocolInfo();
            Pinfo pinfo = Pinfo.getPinfo(protocolnfo);

            if (pinfo != null) {
                // The AKE host and port are the DTCP1HOST and DTCP1PORT parameters of the protocol
                // info's third field.
                String akeHost = pinfo.get3rdFieldDtcpParamValue("DTCP1HOST");
                String akePort = pinfo.get3rdFieldDtcpParamValue("DTCP1PORT");
                boolean isRemoteAccess = mSeed.isRemoteAccess();

                String seekType = mSeed.getSeekType();
                // Only when the seed gives no seek type is one detected from the protocol info; an
                // empty detection result leaves mSeekType unchanged.
                if (TextUtils.isEmpty(seekType)) {
                    seekType = ResourceInfoRetriever.checkTimeSeek(protocolnfo);
                    if (!TextUtils.isEmpty(seekType)) {
                        mSeekType = seekType;
                    }
                }
                createdData = DtcpIpUriBuilder.buildDtcpIpUri(contentPath, akeHost, akePort,
                        isRemoteAccess, seekType);
            }
        }

        // If there is no resource, no parsable protocol info or an empty built URI, mData keeps
        // the seed's data, so playback falls back to the seed.
        if (!TextUtils.isEmpty(createdData)) {
            mData = createdData;
        }

        // With null data, mUri stays the seed's URI.
        if (mData != null) {
            mUri = Uri.parse(mData);
        }
        // This must run after mUri is final, because the retriever type depends on the URI's
        // scheme.
        mChapterInfoRetriever = createChapterInfoRetriever(mUri, mSeed.getChapterInfoUri());
        mTitle = mSeed.getTitle();

        // Playlist Seed for DTCP-IP Live Streaming
        if (isChannelMetadataPassedFromExternal(mSeed)) {
            String channelNumber = mSeed.getChannelNumber();
            String channelStation = mSeed.getBroadcastStation();
            mCurrentChannel = new ChannelInfoMetadata(mUri, channelNumber,
                    channelStation, AribFontManager.applyAribFont(mTitle));
        }

        // The playlist counts as opened only when some URI, built or seeded, is available.
        if (mUri != null) {
            mIsOpened = true;
        }
        return mIsOpened;
    }

    @Override
    public void close() {
        mIsOpened = false;
    }

    @Override
    public boolean isOpened() {
        return mIsOpened;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getPosition() {
        return mChannelIndex;
    }

    @Override
    public void setPosition(int position) {
        mChannelIndex = position;
    }

    @Override
    public int getCount() {
        // Always one item, so next and prev return false.
        return 1;
    }

    @Override
    public boolean isOnlineContent() {
        return isStreaming(mUri);
    }

    @Override
    public boolean isVUContent() {
        return false;
    }

    @Override
    public long getProgressiveDownloadFileSize() {
        return 0;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean prev() {
        return false;
    }

    @Override
    public String getMimeType() {
        return mSeed.getMimeType();
    }

    @Override
    public int[] getChapterInfo() {
        // A missing retriever caches an empty array, so later calls do not retry.
        if (mChapterInfo == null) {
            if (mChapterInfoRetriever != null) {
                mChapterInfo = mChapterInfoRetriever.getChapterInfo();
            } else {
                mChapterInfo = new int[0];
            }
        }
        // A copy is returned so callers cannot alter the cache.
        return Arrays.copyOf(mChapterInfo, mChapterInfo.length);
    }

    @Override
    public List<ChannelInfoMetadata> getChannelInfo(Context context) {
        // The parent URI must be resolved first, since the list is fetched from it.
        createParentUri();
        // isUpdateChannelInfo is evaluated first on every call, so its timestamp is updated even
        // when the list is empty.
        if (isUpdateChannelInfo() || mChannelList.isEmpty()) {
            if (!mChannelList.isEmpty()) {
                mChannelList.clear();
            }
            // Without a parent URI the list stays empty, so the next call rebuilds again.
            if (mParentUri != null) {
                DlnaLiveStreamingChannelInfoRetriever channelInfoRetriever =
                        new DlnaLiveStreamingChannelInfoRetriever(context, mParentUri);
                List<DlnaLiveStreamingChannelInfo> channelInfoList =
                        channelInfoRetriever.getChannelInfoList();
                for (DlnaLiveStreamingChannelInfo channelInfo : channelInfoList) {
                    // Entries whose built URI is empty are skipped, so list indexes can differ
                    // from the retriever's list.
                    String uriString = DtcpIpUriBuilder.buildDtcpIpUri(channelInfo.getData(),
                            channelInfo.getHost(), channelInfo.getPort(), mSeed.isRemoteAccess(),
                            mSeekType);
                    if (!TextUtils.isEmpty(uriString)) {
                        Uri uri = Uri.parse(uriString);
                        mChannelList.add(new ChannelInfoMetadata(uri,
                                channelInfo.getChannelNumber(), channelInfo.getBroadcastStation(),
                                AribFontManager.applyAribFont(channelInfo.getTitle())));
                    }
                }
            }
            // This keeps mCurrentChannel pointing at an object from the rebuilt list rather than a
            // stale one.
            updateCurrentChannel(mChannelList);
        }
        return mChannelList;
    }

    @Override
    public void switchChannel(int channelIndex) {
        // An out-of-range index or empty list only logs a warning and leaves all state unchanged.
        if (channelIndex < 0 || mChannelList.isEmpty() || channelIndex >= mChannelList.size()) {
            Logger.w("Can not switch the channel.");
            return;
        }
        ChannelInfoMetadata channelInfo = mChannelList.get(channelIndex);
        mUri = channelInfo.getUri();
        // The channel title is the font-applied CharSequence, converted back to a plain string.
        mTitle = channelInfo.getTitle().toString();
        mChannelIndex = channelIndex;
        mCurrentChannel = channelInfo;
    }

    @Override
    public ChannelInfoMetadata getCurrentChannelInfo() {
        return mCurrentChannel;
    }

    @Override
    public String getData() {
        return mData;
    }

    @Override
    public long getDuration() {
        return mSeed.getDuration();
    }

    @Override
    public PlaylistSeed getOneContentPlaylistSeed() {
        // The copy is built from the original seed, so it reflects neither switched channels nor
        // the built URI.
        return PlaylistSeed.createDtcpIpContentPlaylistSeed(mSeed);
    }

    private IChapterInfoRetriever createChapterInfoRetriever(Uri uri, Uri chapterInfoUri) {
        IChapterInfoRetriever chapterInfoRetriever = null;
        // Chapters are retrieved only for local access, a player type other than live, and both
        // URIs present; otherwise null is returned and getChapterInfo yields an empty array.
        if (!mSeed.isRemoteAccess() &&
                !"com.sonyericsson.dlna.dtcpipplayer.DTCPPLAYER_LIVE".equals(
                        mSeed.getDtcpIpPlayerType()) && uri != null &&
                chapterInfoUri != null) {
            // A file or schemeless URI gets the retriever that needs the Context; any other scheme
            // gets the streaming one.
            if (!isStreaming(uri)) {
                chapterInfoRetriever = new OdekakeChapterRetriever(mContext, chapterInfoUri);
            }
            else {
                chapterInfoRetriever = new StreamingChapterRetriever(chapterInfoUri);
            }
        }
        return chapterInfoRetriever;
    }

    /**
     * Check whether any channel metadata such as title or channel number is passed in the seed.
     *
     * @param seed the seed parameters
     * @return true if channel metadata is passed, otherwise false
     */
    private boolean isChannelMetadataPassedFromExternal(DtcpIpContentPlaylistSeedParams seed) {
        boolean isPassed = false;
        if (seed != null) {
            String title = seed.getTitle();
            String channelNumber = seed.getChannelNumber();
            String broadcastStation = seed.getBroadcastStation();

            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(channelNumber)
                    || !TextUtils.isEmpty(broadcastStation)) {
                isPassed = true;
            }
        }
        return isPassed;
    }

    /**
     * Returns true if it is a streaming media.
     *
     * @param uri the uri
     * @return whether it is a streaming media
     */
    private boolean isStreaming(Uri uri) {
        boolean streaming = false;
        if (uri != null) {
            String protocol = uri.getScheme();
            // For example, "file" and a missing scheme count as not streaming, while "http" counts
            // as streaming.
            streaming = !"file".equals(protocol) && !TextUtils.isEmpty(protocol);
        }
        return streaming;
    }

    @Override
    public Uri getContentUri() {
        // Returns the seed's URI, not mUri, which may have been rebuilt in open() or changed by
        // switchChannel.
        return mSeed.getUri();
    }

    private boolean isUpdateChannelInfo() {
        long cur = System.currentTimeMillis();
        long elapsed = cur - mLastTimeOfUpdateChannelInfo;
        // The timestamp is stored on every call, not only on rebuilds, so calls spaced under 10000
        // ms apart keep reusing a non-empty list.
        mLastTimeOfUpdateChannelInfo = cur;
        return elapsed >= MULTIPLE_INTERVAL_OF_UPDATE_CHANNEL_INFO;
    }

    /**
     * Entries are matched by channel number; with no match, the previous object is kept.
     */
    private void updateCurrentChannel(List<ChannelInfoMetadata> metadataList) {
        if (mCurrentChannel != null) {
            for (ChannelInfoMetadata channelInfo : metadataList) {
                if (mCurrentChannel.getChannelNumber().equals(channelInfo.getChannelNumber())) {
                    mCurrentChannel = channelInfo;
                    break;
                }
            }
        }
    }

    private void createParentUri() {
        // The parent URI is built once, and only when both the live parent id and server UDN are
        // non-empty; otherwise the check repeats on each call.
        if (mParentUri == null && !TextUtils.isEmpty(mSeed.getLiveParentId())
                && !TextUtils.isEmpty(mSeed.getLiveServerUdn())) {
            mParentUri = ContentPluginVideo.Items.getUri(
                    "com.velnenor.dlna.provider.cds", "video",
                    mSeed.getLiveServerUdn(), mSeed.getLiveParentId());
        }
    }

}
