package com.sonyericsson.video.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.draratro.snei.vu.vuplugin.absmanager.AbsServiceInfo;
import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.metadata.common.VideoUriConverter;
import com.sonyericsson.video.player.abs.AbsPlaylistSeedParams;
import com.sonyericsson.video.vu.VUUtils;

import java.io.IOException;
import java.util.List;

/**
 * The container for information to make playlist.<br>
 * Immutable object.
 */
public final class PlaylistSeed implements Parcelable {

    /**
     * Type IDs are written as the leading int of the parcel and as "mType" in JSON, then read back
     * to choose the params subclass. An existing value must never be renumbered or reused.
     */
    public static final int PLAYLIST_TYPE_DEFAULT_CONTENT = 0;

    public static final int PLAYLIST_TYPE_SEQUENCE_CONTENT = 1;

    public static final int PLAYLIST_TYPE_VU_CONTENT = 2;

    public static final int PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT = 3;

    public static final int PLAYLIST_TYPE_DTCP_IP_CONTENT = 4;

    public static final int PLAYLIST_TYPE_ABS = 5;

    public static final int PLAYLIST_TYPE_VU_PREVIEW = 6;

    public static final int PLAYLIST_TYPE_STATIC_SEQUENCE = 7;

    public static final int PLAYLIST_TYPE_ODEKAKE_SEQUENCE = 8;

    /**
     * Creation method.<br>
     * Creates seed which a appropriate to the argument. If the Uri that was
     * passed in is an Odekake content Uri, creates seed which is opened
     * dtcpip-type.<br>
     * If not, create the DefaultContent type.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentName The contentName of the content(content name of DLNA RF)
     * @return The created object
     */
    public static PlaylistSeed createOneContentPlaylistSeed(
            Uri uri, String mimeType, String title, String contentName) {
        // Odekake URIs are routed to DTCP-IP params with only four known values. The other fields
        // take empty defaults: null lists and strings, no remote access, duration -1 and an empty
        // seek type.
        if (VideoTypeChecker.isOdekakeContent(uri)) {
            return createDtcpIpContentPlaylistSeed(uri, mimeType, title, contentName, null, null,
                    false, null, null, null, null, null, -1, "");
        } else {
            // Any other Uri, including a null one, becomes default content.
            return createDefaultContentPlaylistSeed(uri, mimeType, title, contentName);
        }
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed where has a DefaultContentPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentName The contentName of the content(content name of DLNA RF)
     * @return The created object
     */
    private static PlaylistSeed createDefaultContentPlaylistSeed(
            Uri uri, String mimeType, String title, String contentName) {
        PlaylistSeedParams params = new DefaultContentPlaylistSeedParams(
                uri, mimeType, title, contentName);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed where has a VUContentPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentName The contentName of the content(content name of DLNA RF)
     * @param contentId The content ID
     * @param productId The product ID
     * @param progressiveDLFileSize file size on downloading content
     * @return The created object
     */
    public static PlaylistSeed createVUContentPlaylistSeed(final Uri uri, final String mimeType,
            final String title, final String contentName,
            final String contentId, final String productId,
            final long progressiveDLFileSize) {
        PlaylistSeedParams params = new VUContentPlaylistSeedParams(uri, mimeType, title,
                contentName, contentId, productId, progressiveDLFileSize);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a SequencePlaylistSeedParams.<br>
     * Create a new SequencePlaylistSeedParams by additional parameters to pass
     * in.
     * @param uri The Uri
     * @param colIdFilename The column name to store the ID(or title)
     * @param colUrl The column name to store the URL
     * @param selection The selection
     * @param selectionArgs The selection arguments
     * @param sort The sort
     * @param position The Position
     * @param id The database ID
     * @return The PlaylistSeed -> via the seed, a Playlist is created
     */
    public static PlaylistSeed createSequencePlaylistSeed(final Uri uri, final String colIdFilename,
            final String colUrl, final String selection,
            final String[] selectionArgs, final String sort, final int position, final int id) {
        // Both sequence factories leave the second constructor argument null.
        PlaylistSeedParams params = new SequencePlaylistSeedParams(uri,
                null, colIdFilename, colUrl, selection, selectionArgs, sort, position, id);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a SequencePlaylistSeedParams.<br>
     */
    public static PlaylistSeed createSequencePlaylistSeed(final Uri uri, final String colIdFilename,
            final String colUrl, final String selection,
            final String[] selectionArgs, final String sort, final int position,
            final int id, final String initialUrl) {
        // copy() uses this overload and passes the params' data as initialUrl.
        PlaylistSeedParams params = new SequencePlaylistSeedParams(uri,
                null, colIdFilename, colUrl, selection, selectionArgs,
                sort, position, id, initialUrl);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a OdekakeSequencePlaylistSeedParams.
     *
     * @param uri The Uri
     * @param projection The projection
     * @param selection The selection
     * @param selectionArgs The selection arguments
     * @param sort The sort
     * @param position The position
     * @param id The id
     * @return The created object
     */
    public static PlaylistSeed createOdekakeSequencePlaylistSeed(final Uri uri,
            final String[] projection, final String selection, final String[] selectionArgs,
            final String sort, final int position, final int id) {
        PlaylistSeedParams params = new OdekakeSequencePlaylistSeedParams(uri, projection,
                selection, selectionArgs, sort, position, id);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a DlnaPullOneContentPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param title The title of the content
     * @param contentName The contentName of the content
     * @return The created object
     */
    public static PlaylistSeed createDlnaPullOneContentPlaylistSeed(
            Uri uri, String title, String contentName) {
        PlaylistSeedParams params = new DlnaPullOneContentPlaylistSeedParams(
                uri, title, contentName);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a DtcpIpContentPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentName The contentName of the content
     * @param dtcpIpPlayerType The #DtcpIpPlayerType that shows the DTCP-IP
     *            player type(used by opening settings)
     * @param resInfoList A set of property for accessing URI
     * @param isRemoteAccess Remote access necessity
     * @param liveParentId The parent ID of the live play data
     * @param liveServerUdn The UDN of the Live Server
     * @param chNum The channel number
     * @param station The station
     * @param chapterInfoUri The URI of the chapter information for video
     *            confirming
     * @param duration The duration
     * @param seekType The SEEK type of the content
     * @return The created object
     */
    public static PlaylistSeed createDtcpIpContentPlaylistSeed(
            Uri uri, String mimeType, String title,
            String contentName, String dtcpIpPlayerType,
            List<ResourceInformation> resInfoList, boolean isRemoteAccess,
            String liveParentId, String liveServerUdn, String chNum, String station,
            Uri chapterInfoUri, long duration, String seekType) {
        PlaylistSeedParams params = new DtcpIpContentPlaylistSeedParams(uri, mimeType, title,
                contentName, dtcpIpPlayerType, resInfoList, isRemoteAccess,
                liveParentId, liveServerUdn, chNum, station, chapterInfoUri, duration, seekType);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a DtcpIpContentPlaylistSeedParams.
     *
     * @param intent The intent has the DTCP-IP Data
     * @return The created object
     */
    public static PlaylistSeed createDtcpIpContentPlaylistSeed(Intent intent) {
        PlaylistSeedParams params = new DtcpIpContentPlaylistSeedParams(intent);
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a DtcpIpContentPlaylistSeedParams.
     *
     * @param params The object has the DTCP-IP Data
     * @return The created object
     */
    public static PlaylistSeed createDtcpIpContentPlaylistSeed(
            final DtcpIpContentPlaylistSeedParams params) {
        // The passed params object itself is held, not rebuilt, so later changes to it show
        // through this seed. Use create() to get a seed with its own params.
        return new PlaylistSeed(params);
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a AbsPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentId content Id
     * @param productId product Id
     * @param progressiveDLFileSize file size on downloading content
     * @param absServiceInfo abs Service Information
     * @param actionToken Token for aBS Application to subsequent operation
     * @param currentPageUrl The current page URL to be passed from launching source
     * @param launchedFrom source kind for launching aBS app.
     * @return The created object
     */
    public static PlaylistSeed createAbsPlaylistSeed(Uri uri, String mimeType, String title,
            String contentId, String productId, long progressiveDLFileSize,
            AbsServiceInfo absServiceInfo, String actionToken, String currentPageUrl,
            int launchedFrom) {
        PlaylistSeedParams params = new AbsPlaylistSeedParams(uri, mimeType, title, contentId,
                productId, progressiveDLFileSize, absServiceInfo, actionToken, currentPageUrl,
                launchedFrom);
        return new PlaylistSeed(params);
    }


    /**
     * Creates playlist seed from Intent.
     * @param intent
     * @param intentExtraMetadata
     * @return playlist seed
     */
    public static PlaylistSeed createFromIntent(Intent intent,
            IntentExtraMetadata intentExtraMetadata) {
        // Returns null when the intent is neither VU nor DTCP-IP content and has no data Uri.
        // intentExtraMetadata must be non-null because it is read before any branch.
        PlaylistSeed playlistSeed = null;
        Uri intentUri = intent.getData();
        String intentMimeType = intent.getType();
        String productId = intentExtraMetadata.getProductId();
        String title = intentExtraMetadata.getTitle();

        // The order of checks matters. VU is tested before the DTCP-IP MIME check and before the
        // null Uri check, so a VU intent never reaches the later branches.
        if (VUUtils.isVUContent(intentUri, intentMimeType)) {
            if (VUUtils.isNeedToSwitchMNVTempFilePath(intentUri)) {
                // The Uri is switched before either seed is built, so the ABS seed and the VU seed
                // both hold the switched path.
                intentUri = Uri.parse(VUUtils.switchToMNVFile(intentUri.toString()));
            }
            String contentId = intentExtraMetadata.getContentId();
            long progressiveDLFileSize = IntentHelper.getProgressiveDownloadFileSize(intent);
            // An ABS seed is preferred. It is made only when the metadata carries ABS service
            // info; otherwise null comes back and a plain VU seed is built below.
            playlistSeed = createPlaylistSeedForAbs(intentUri, intentMimeType, title,
                    contentId, productId, progressiveDLFileSize, intentExtraMetadata);
            if (playlistSeed == null) {
                playlistSeed = PlaylistSeed.createVUContentPlaylistSeed(intentUri,
                        intentMimeType, title, null, contentId, productId, progressiveDLFileSize);
            }
        } else if (VideoTypeChecker.isDtcpIpContent(intentMimeType)) {
            // DTCP-IP is detected from the MIME type alone, so this branch is taken even when the
            // intent has no data Uri.
            playlistSeed = PlaylistSeed.createDtcpIpContentPlaylistSeed(intent);
        } else if (intentUri != null) {
            // VU preview is considered only once a data Uri is known. Any other Uri becomes a
            // one-content seed, which is DTCP-IP if the Uri is Odekake content.
            if (VUUtils.isVUPreviewContent(intent)) {
                playlistSeed = PlaylistSeed.createVUPreviewPlaylistSeed(intentUri, intentMimeType,
                        title, null, productId);
            } else {
                playlistSeed = PlaylistSeed.createOneContentPlaylistSeed(intentUri, intentMimeType,
                        title, null);
            }
        }

        return playlistSeed;
    }

    private static PlaylistSeed createPlaylistSeedForAbs(final Uri uri, final String mimeType,
            final String title, final String contentId, final String productId,
            final long progressiveDLFileSize, final IntentExtraMetadata intentExtraMetadata) {
        // Null tells createFromIntent to fall back to a VU content seed.
        if (intentExtraMetadata.getAbsServiceInfo() == null) {
            return null;
        }
        return createAbsPlaylistSeed(uri, mimeType, title, contentId, productId,
                progressiveDLFileSize, intentExtraMetadata.getAbsServiceInfo(),
                intentExtraMetadata.getActionToken(), intentExtraMetadata.getCurrentPageUrl(),
                intentExtraMetadata.getLaunchedFrom());
    }

    /**
     * Creation method.<br>
     * Creates a PlaylistSeed which has a VUPreviewPlaylistSeedParams.
     *
     * @param uri The Uri of the content
     * @param mimeType The mimeType of the content
     * @param title The title of the content
     * @param contentName The contentName of the content(content name of DLNA RF)
     * @param productId The product ID
     * @return The created object
     */
    public static PlaylistSeed createVUPreviewPlaylistSeed(final Uri uri, final String mimeType,
            final String title, final String contentName, final String productId) {
        PlaylistSeedParams params = new VUPreviewPlaylistSeedParams(uri, mimeType, title,
                contentName, productId);
        return new PlaylistSeed(params);
    }

    /**
     * Creates a PlaylistSeed.<br>
     * This method will create a copy of the specified params to ensure that the
     * PlaylistSeed is kept immutable.
     * @param params playlist params.
     * @return The PlaylistSeed. Not match with the origin source.
     */
    public static PlaylistSeed create(PlaylistSeedParams params) {
        // Wrapping and then copying gives the result params rebuilt by the type's factory, so
        // later changes to the caller's params object do not reach this seed. Because copy()
        // routes default content through createOneContentPlaylistSeed, default-content params with
        // an Odekake Uri come back as DTCP-IP. Types that copy() does not handle throw here.
        return new PlaylistSeed(params).copy();
    }

    /**
     * Writes the PlaylistSeed into the JsonWriter.<br>
     * Before use this method, you need to call the JsonWriter" beginObject().<br>
     * Calls the PlaylistSeedParams#writePlaylistSeedParams to write the items.<br>
     *
     * @param writer The JsonWriter to write
     * @param context The Context
     * @throws IOException when failed write
     */
    public void writePlaylistSeed(JsonWriter writer, Context context) throws IOException {
        // Only members are written here; opening and closing the JSON object is the caller's job.
        if (writer == null || context == null) {
            throw new IllegalArgumentException("Arguments must not be null!");
        }

        // The params write the Uri through this converter in relative form. readPlaylistSeed
        // resolves it back with a converter built the same way.
        VideoUriConverter converter = new VideoUriConverter(context);

        mPlaylistSeedParams.writePlaylistSeedParams(writer, converter);
    }

    /**
     * Reads the PlaylistSeed from the JsonReader.<br>
     * The type is read from the first item, then the params of that type are read.<br>
     *
     * @param reader The JsonReader to read
     * @param json The JSON string
     * @param context The context
     * @return The PlaylistSeed of the new object
     * @throws IOException when failed read
     */
    public static PlaylistSeed readPlaylistSeed(JsonReader reader, String json, Context context)
            throws IOException {

        if (reader == null || json == null || context == null) {
            throw new IllegalArgumentException("Arguments must not be null!");
        }

        VideoUriConverter converter = new VideoUriConverter(context);

        PlaylistSeedParams playlistSeed = null;
        int type = 0;

        // Opened here and closed by endObject below; the params constructors consume only the
        // members.
        reader.beginObject();

        // Only the first member is examined for the type. writePlaylistSeedParams always writes
        // "mType" first. If the first member has another name, type stays 0 and default-content
        // params are read.
        if (reader.hasNext()) {

            String name = JsonKey.nextName(reader);

            if ("mType".equals(name)) {
                type = JsonKey.nextInt(reader);
            }
        }

        // Default content is the only type built without the raw JSON string.
        switch (type) {
            case PLAYLIST_TYPE_DEFAULT_CONTENT:
                playlistSeed = new DefaultContentPlaylistSeedParams(reader, converter);
                break;

            case PLAYLIST_TYPE_SEQUENCE_CONTENT:
                playlistSeed = new SequencePlaylistSeedParams(reader, json, converter);
                break;

            case PLAYLIST_TYPE_VU_CONTENT:
                playlistSeed = new VUContentPlaylistSeedParams(reader, json, converter);
                break;

            case PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT:
                playlistSeed = new DlnaPullOneContentPlaylistSeedParams(reader,
                        json, converter);
                break;

            case PLAYLIST_TYPE_DTCP_IP_CONTENT:
                playlistSeed = new DtcpIpContentPlaylistSeedParams(reader, json, converter);
                break;

            case PLAYLIST_TYPE_ABS:
                playlistSeed = new AbsPlaylistSeedParams(reader, json, converter);
                break;

            case PLAYLIST_TYPE_VU_PREVIEW:
                playlistSeed = new VUPreviewPlaylistSeedParams(reader, json, converter);
                break;

            case PLAYLIST_TYPE_ODEKAKE_SEQUENCE:
                playlistSeed = new OdekakeSequencePlaylistSeedParams(reader, json, converter);
                break;

            // For an unhandled type, playlistSeed stays null, so after endObject the constructor
            // throws IllegalArgumentException.
            default:
                break;
        }

        // JsonReader requires every member to have been consumed by the params constructor before
        // the object can be closed.
        reader.endObject();

        return new PlaylistSeed(playlistSeed);
    }

    /**
     * The constructor.
     *
     * @param params The object used to create the Playlist correspond to the type(In not null)
     */
    private PlaylistSeed(PlaylistSeedParams params) {
        // Every seed holds non-null params. getParams(), copy() and the delegating methods rely on
        // this.
        if (params == null) {
            throw new IllegalArgumentException("argument is not allowed to be null!");
        }
        mPlaylistSeedParams = params;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The params write their type as the first int, and CREATOR reads it back to choose the
        // subclass.
        mPlaylistSeedParams.writeToParcel(dest, flags);
    }

    public static final Creator<PlaylistSeed> CREATOR = new Creator<PlaylistSeed>() {

        @Override
        public PlaylistSeed[] newArray(int size) {
            return null;
        }

        @Override
        public PlaylistSeed createFromParcel(Parcel source) {
            PlaylistSeedParams params;
            // This must be read first because it was written first. Each subclass constructor then
            // reads the remaining fields in the order they were written.
            int type = source.readInt(); // type
            switch (type) {
            case PLAYLIST_TYPE_DEFAULT_CONTENT:
                params = new DefaultContentPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_SEQUENCE_CONTENT:
                params = new SequencePlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_DTCP_IP_CONTENT:
                params = new DtcpIpContentPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_VU_CONTENT:
                params = new VUContentPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT:
                params = new DlnaPullOneContentPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_ABS:
                params = new AbsPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_VU_PREVIEW:
                params = new VUPreviewPlaylistSeedParams(source);
                break;
            case PLAYLIST_TYPE_ODEKAKE_SEQUENCE:
                params = new OdekakeSequencePlaylistSeedParams(source);
                break;
            default:
                // Unlike readPlaylistSeed, an unknown type fails here with IllegalStateException.
                throw new IllegalStateException("PaylistSeed type is illegal!");
            }
            return new PlaylistSeed(params);
        }
    };

    /**
     * Gets the params.
     *
     * @return This value will be non-null
     */
    public PlaylistSeedParams getParams() {
        // Never null, because the constructor rejects null params.
        return mPlaylistSeedParams;
    }

    /**
     * Creates a Playlist.
     *
     * @param context The context
     * @return The created Playlist
     */
    public IPlaylist createPlaylist(Context context) {
        return mPlaylistSeedParams.createPlaylist(context);
    }

    /**
     * Creates a new instance of PlaylistSeed with same parameters.
     *
     * @return a new instance of PlaylistSeed with same parameters.
     */
    public PlaylistSeed copy() {
        PlaylistSeed seed;
        // Each type is rebuilt through its own factory from getter values, so the copy holds a new
        // params object. It carries only what that factory accepts.
        switch (mPlaylistSeedParams.getType()) {
        case PlaylistSeed.PLAYLIST_TYPE_DEFAULT_CONTENT: {
            DefaultContentPlaylistSeedParams s
                    = (DefaultContentPlaylistSeedParams) mPlaylistSeedParams;
            // Going through createOneContentPlaylistSeed means an Odekake Uri yields a DTCP-IP
            // copy rather than default content. Data is passed as contentName.
            seed = createOneContentPlaylistSeed(
                    s.getUri(),
                    s.getMimeType(),
                    s.getTitle(),
                    s.getData());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_SEQUENCE_CONTENT: {
            SequencePlaylistSeedParams s = (SequencePlaylistSeedParams) mPlaylistSeedParams;
            // The overload with initialUrl receives the data, so a sequence copy keeps it.
            seed = createSequencePlaylistSeed(
                    s.getUri(),
                    s.getIdColumnName(),
                    s.getUriColumnName(),
                    s.getSelection(),
                    s.getSelectionArgs(),
                    s.getSortOrder(),
                    s.getStartPosition(),
                    s.getDataBaseId(),
                    s.getData());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_VU_CONTENT: {
            VUContentPlaylistSeedParams s = (VUContentPlaylistSeedParams) mPlaylistSeedParams;
            seed = createVUContentPlaylistSeed(
                    s.getUri(),
                    s.getMimeType(),
                    s.getTitle(),
                    s.getData(),
                    s.getContentId(),
                    s.getProductId(),
                    s.getProgressiveDLFileSize());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_DLNA_PULL_ONE_CONTENT: {
            DlnaPullOneContentPlaylistSeedParams s
                    = (DlnaPullOneContentPlaylistSeedParams) mPlaylistSeedParams;
            seed = createDlnaPullOneContentPlaylistSeed(
                    s.getUri(),
                    s.getTitle(),
                    s.getData());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_DTCP_IP_CONTENT: {
            DtcpIpContentPlaylistSeedParams s
                    = (DtcpIpContentPlaylistSeedParams) mPlaylistSeedParams;
            seed = createDtcpIpContentPlaylistSeed(
                    s.getUri(),
                    s.getMimeType(),
                    s.getTitle(),
                    s.getData(),
                    s.getDtcpIpPlayerType(),
                    s.getResInfoList(),
                    s.isRemoteAccess(),
                    s.getLiveParentId(),
                    s.getLiveServerUdn(),
                    s.getChannelNumber(),
                    s.getBroadcastStation(),
                    s.getChapterInfoUri(),
                    s.getDuration(),
                    s.getSeekType());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_ABS: {
            AbsPlaylistSeedParams s = (AbsPlaylistSeedParams) mPlaylistSeedParams;
            seed = createAbsPlaylistSeed(
                    s.getUri(),
                    s.getMimeType(),
                    s.getTitle(),
                    s.getContentId(),
                    s.getProductId(),
                    s.getProgressiveDLFileSize(),
                    s.getAbsServiceInfo(),
                    s.getActionToken(),
                    s.getCurrentPageUrl(),
                    s.getLaunchedFrom());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_VU_PREVIEW: {
            VUPreviewPlaylistSeedParams s = (VUPreviewPlaylistSeedParams) mPlaylistSeedParams;
            seed = createVUPreviewPlaylistSeed(
                    s.getUri(),
                    s.getMimeType(),
                    s.getTitle(),
                    s.getData(),
                    s.getProductId());
            break;
            }

        case PlaylistSeed.PLAYLIST_TYPE_ODEKAKE_SEQUENCE: {
            OdekakeSequencePlaylistSeedParams s = (OdekakeSequencePlaylistSeedParams)
                    mPlaylistSeedParams;
            seed = createOdekakeSequencePlaylistSeed(
                    s.getUri(),
                    s.getProjection(),
                    s.getSelection(),
                    s.getSelectionArgs(),
                    s.getSortOrder(),
                    s.getStartPosition(),
                    s.getDataBaseId());
            break;
            }

        default: {
            // Any type not handled above ends here and throws, and so does create() for that type.
            throw new IllegalStateException("PlaylistSeed Type is Illegal!");
            }
        }
        return seed;
    }

    /**
     * Same PlaylistSeed determination is carried out.
     *
     * @param playlistSeed The PlaylistSeed to compare
     * @return true if this is the same seed
     */
    public boolean isSameSeed(PlaylistSeed playlistSeed) {
        // A null seed never matches.
        if (playlistSeed == null) {
            return false;
        }
        // Compares the type, the common fields and the subclass fields. Start position and
        // database ID take part, so two seeds for the same content at different positions are not
        // the same.
        return mPlaylistSeedParams.isSameSeedParams(playlistSeed.getParams());
    }

    /**
     * The seed of this playlist.
     */
    private final PlaylistSeedParams mPlaylistSeedParams;
}
