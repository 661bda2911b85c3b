package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.velnenor.video.aggregation.model.Genre;
import com.velnenor.video.aggregation.model.GenreList;

import java.util.Date;
import java.util.List;
import java.util.Locale;

class PlaybackHistoryStreamingMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Cursor mCursor;
    private final Context mContext;
    private final PlaybackHistoryMetadataGetter mMetadataGetter;
    private final VideoGenreDataGetter mVideoGenreDataGetter;
    /**
     * Loaded once in the constructor and reused by every VU_PREVIEW call to getContentTypeIcon.
     */
    private final byte[] mVUIcon;

    /**
     * Create an instance of this class.
     *
     * @param context The Context that is used to fetch external resources.
     * @param cursor The Cursor that points to playback history data.
     * @param metadataGetter The metadata getter of a playback history item.
     */
    PlaybackHistoryStreamingMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        if (context == null || cursor == null || metadataGetter == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null.");
        }
        mCursor = cursor;
        mContext = context;
        mMetadataGetter = metadataGetter;
        mVideoGenreDataGetter = new VideoGenreDataGetter(context);
        mVUIcon = VUBrandInformationAccessor.getIconByteArray(
                mContext, R.drawable.mv_db_recent_play_psv_log_icn);
    }

    /**
     * Gets the title 1 text.
     *
     * @return The title 1 text.
     */
    @Override
    String getTitle1() {
        String title = mMetadataGetter.getTitle();
        // An item with no title falls back to the localized streaming label in upper case, with
        // case mapping taken from the default locale.
        if (TextUtils.isEmpty(title)) {
            title = mContext.getString(R.string.streaming).toUpperCase(
                    Locale.getDefault());
        }
        return title;
    }

    /**
     * Gets the content type of a video.
     *
     * @return The content type.
     */
    @Override
    String getContentType() {
        return mMetadataGetter.getMimeType();
    }

    /**
     * Gets the content URI.
     *
     * @return The content URI in {@link String} format.
     */
    @Override
    String getContentUri() {
        return BrowserValueCreator.createFileUri(mMetadataGetter);
    }

    /**
     * Gets the scale type of thumbnail.
     *
     * @return The scale type of thumbnail in {@link String} format.
     * @see ImageView.ScaleType
     */
    @Override
    String getThumbnailScale() {
        return ImageView.ScaleType.CENTER_CROP.name();
    }

    /**
     * Gets the scale type of thumbnail for list view.
     *
     * @return The scale type of thumbnail in {@link String} format.
     * @see ImageView.ScaleType
     */
    @Override
    String getThumbnailScaleForList() {
        // The grid crops the thumbnail, while the list fits all of it inside the view.
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    /**
     * Gets the sub-text 1.
     *
     * @return The sub-text 1.
     */
    @Override
    String getSubText1() {
        // No-op.
        return null;
    }

    /**
     * Gets the sub-text 2.
     *
     * @return The sub-text 2.
     */
    @Override
    String getSubText2() {
        // The grid and the list show the same second line.
        return getSubText2ForList();
    }

    /**
     * Gets the sub-text 1 for list view.
     *
     * @return The sub-text 1.
     */
    @Override
    String getSubText1ForList() {
        // No-op.
        return null;
    }

    /**
     * Gets the sub-text 2 for list view.
     *
     * @return The sub-text 2.
     */
    @Override
    String getSubText2ForList() {
        String subText = null;
        if (isMyStreamingContent()) {
            PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                    mMetadataGetter.getPlaybackHistoryInfoExtras();
            if (playbackHistoryInfoExtras != null) {
                // getLastUpdated is used as epoch milliseconds by the Date constructor. A MYSTREAM
                // item whose extras are missing gets no second line.
                Date lastUpdatedDate =
                        new Date(playbackHistoryInfoExtras.getLastUpdated());
                subText = DateFormatter.formatDate(mContext, lastUpdatedDate);
            }
        } else {
            subText = BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
        }
        return subText;
    }

    /**
     * The text font type.
     *
     * @return The text font type.
     */
    @Override
    String getFontType() {
        return null;
    }

    /**
     * The thumbnail.
     *
     * @return The thumbnail in byte array format, or null if there is no thumbnail.
     */
    @Override
    byte[] getThumbnail() {
        return CursorHelper.getBlob(mCursor, "thumbnail");
    }

    /**
     * The playback intent.
     *
     * @return The playback intent in byte array format.
     */
    @Override
    byte[] getIntent() {
        // When both blobs exist, the thumbnail is attached to the stored intent as
        // "key_thumbnail_image_resource" and the intent is re-serialized. If either blob is
        // missing or the intent cannot be parsed, the stored bytes are returned unchanged.
        byte[] intentByteArray = CursorHelper.getBlob(mCursor, "intent");
        byte[] thumbnailByteArray = getThumbnail();
        if (intentByteArray != null && thumbnailByteArray != null) {
            ImageResource thumbnail = ImageResource.createInstance(thumbnailByteArray);
            IntentHolder intentHolder = IntentHolder.create(intentByteArray, this.getClass().getClassLoader());
            if (intentHolder != null) {
                intentHolder.getIntent().putExtra("key_thumbnail_image_resource", thumbnail);
                intentByteArray = intentHolder.getByteArray();
            }
        }
        return intentByteArray;
    }

    /**
     * The content type icon.
     *
     * @return The content type icon in byte array format, or null if there is no icon.
     */
    @Override
    byte[] getContentTypeIcon() {
        // VU_PREVIEW items always show the preloaded branded icon. Others use the row's own "icon"
        // blob, which may be null.
        return isVUPreviewContent() ? mVUIcon : CursorHelper.getBlob(mCursor, "icon");
    }

    /**
     * Gets the context menu info.
     *
     * @return The context menu info in byte array format.
     */
    @Override
    byte[] getContextMenuInfo() {
        BrowserContextMenuInfo info = new BrowserContextMenuInfo();
        addPlayFromBeginningMenu(mContext, info);
        if (isMyStreamingContent()) {
            addCopyrightMenu(info);
        }
        return BrowserValueCreator.createByteArrayFrom(info);
    }

    /**
     * The sub-text icon 1 byte array.
     *
     * @return The sub-text icon 1 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon1() {
        return null;
    }

    /**
     * The sub-text icon 2 byte array.
     *
     * @return The sub-text icon 2 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon2() {
        return null;
    }

    /**
     * The list view sub-text icon 1 byte array.
     *
     * @return The list view sub-text icon 1 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon1ForList() {
        return null;
    }

    /**
     * The list view sub-text icon 2 byte array.
     *
     * @return The list view sub-text icon 2 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon2ForList() {
        return null;
    }

    @Override
    protected int getViewType() {
        // 7 matches the fixed view type of PlaybackHistoryVUContentMetadataTranslator, so
        // VU_PREVIEW streams share that layout.
        return isVUPreviewContent() ? BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR
                : super.getViewType();
    }

    private boolean isMyStreamingContent() {
        PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                mMetadataGetter.getPlaybackHistoryInfoExtras();
        // Missing extras answer false here and in isVUPreviewContent, so such a row is handled as
        // ordinary streaming.
        return playbackHistoryInfoExtras != null &&
                playbackHistoryInfoExtras.getStreamingType() ==
                PlaybackHistoryInfoExtras.StreamingType.MYSTREAM;
    }

    private boolean isVUPreviewContent() {
        PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                mMetadataGetter.getPlaybackHistoryInfoExtras();
        return playbackHistoryInfoExtras != null &&
                playbackHistoryInfoExtras.getStreamingType() ==
                PlaybackHistoryInfoExtras.StreamingType.VU_PREVIEW;
    }

    private void addCopyrightMenu(BrowserContextMenuInfo info) {
        PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                mMetadataGetter.getPlaybackHistoryInfoExtras();
        if (playbackHistoryInfoExtras != null) {
            String copyright = playbackHistoryInfoExtras.getCopyright();
            if (!TextUtils.isEmpty(copyright)) {
                Intent intent = new Intent();
                intent.setAction("com.sonyericsson.video.action.SHOW_COPYRIGHT");
                Bundle bundle = new Bundle();
                bundle.putString("key_copyright_body", copyright);
                intent.putExtras(bundle);

                info.addContextMenuItem(BrowserContextMenuInfo.MenuId.COPYRIGHT,
                        mContext.getResources().getString(
                                R.string.mv_context_list_copyright_txt),
                        true,
                        intent);
            }
        }
    }

    /**
     * Only the first genre is named. Missing extras, a missing genre list or an empty list give
     * null.
     */
    private String createGenresText() {
        String subText = null;
        PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                mMetadataGetter.getPlaybackHistoryInfoExtras();
        if (playbackHistoryInfoExtras != null) {
            GenreList genreList = playbackHistoryInfoExtras.getGenres();
            if (genreList != null) {
                List<Genre> genresList = genreList.getGenres();
                if (!genresList.isEmpty()) {
                    Genre genre = genresList.get(0);
                    subText = mVideoGenreDataGetter.getGenreName(genre);
                }
            }
        }
        return subText;
    }
}
