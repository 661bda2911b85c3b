package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.dlna.DtcpIpServiceStore;

import java.util.EnumSet;

/**
 * Translates a playback history row whose delete action targets DtcpIpServiceStore.CONTENT_URI.
 * Text values come from the metadata getter, while the thumbnail, intent and icon blobs are read
 * straight from the cursor's current row.
 */
class PlaybackHistoryOdekakeMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Context mContext;
    private final Cursor mCursor;
    private final PlaybackHistoryMetadataGetter mMetadataGetter;
    private final OdekakeContextMenuMetadataTranslator mContextMenuMetadataTranslator;

    /**
     * Create an instance of this class.
     *
     * @param context The Context that is used to fetch external resources.
     * @param cursor The Cursor that points to playback history data.
     * @param metadataGetter The metadata getter of a playback history item.
     */
    PlaybackHistoryOdekakeMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        // All three collaborators are used later without null checks, so a null argument fails
        // here rather than on first use.
        if (context == null || cursor == null || metadataGetter == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        mMetadataGetter = metadataGetter;
        // The context menu translator shares this metadata getter, so its delete selection is
        // built from the file URI of the same item.
        mContextMenuMetadataTranslator = new OdekakeContextMenuMetadataTranslator(mMetadataGetter);
    }

    /**
     * Gets the title 1 text.
     *
     * @return The title 1 text.
     */
    @Override
    String getTitle1() {
        return mMetadataGetter.getTitle();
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
        return ImageView.ScaleType.CENTER_CROP.name();
    }

    /**
     * Gets the sub-text 1.
     *
     * @return The sub-text 1.
     */
    @Override
    String getSubText1() {
        return mMetadataGetter.getTVStation();
    }

    /**
     * Gets the sub-text 2.
     *
     * @return The sub-text 2.
     */
    @Override
    String getSubText2() {
        return BrowserValueCreator.createPlayTimeText(mContext, mMetadataGetter);
    }

    /**
     * Gets the sub-text 1 for list view.
     *
     * @return The sub-text 1.
     */
    @Override
    String getSubText1ForList() {
        return mMetadataGetter.getRecordedStartEndDate();
    }

    /**
     * Gets the sub-text 2 for list view.
     *
     * @return The sub-text 2.
     */
    @Override
    String getSubText2ForList() {
        return MetadataFormatter.createStationNameAndPlayTimeText(mContext, mMetadataGetter);
    }

    /**
     * The text font type.
     *
     * @return The text font type.
     */
    @Override
    String getFontType() {
        return "font_type_arib";
    }

    /**
     * The thumbnail.
     *
     * @return The thumbnail in byte array format, or null if there is no thumbnail.
     */
    @Override
    byte[] getThumbnail() {
        // Reads from the row the cursor currently points at, so the caller must position the
        // cursor before calling any blob getter.
        return CursorHelper.getBlob(mCursor, "thumbnail");
    }

    /**
     * The playback intent.
     *
     * @return The playback intent in byte array format.
     */
    @Override
    byte[] getIntent() {
        return CursorHelper.getBlob(mCursor, "intent");
    }

    /**
     * The content type icon.
     *
     * @return The content type icon in byte array format, or null if there is no icon.
     */
    @Override
    byte[] getContentTypeIcon() {
        return CursorHelper.getBlob(mCursor, "icon");
    }

    /**
     * Gets the context menu info.
     *
     * @return The context menu info in byte array format.
     */
    @Override
    byte[] getContextMenuInfo() {
        // Only play-from-beginning and delete are offered for this content.
        EnumSet<BrowserContextMenuInfo.MenuId> items = EnumSet.of(
                BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
        BrowserContextMenuInfo info = BrowserValueCreator.createContextMenuInfo(mContext,
                mContextMenuMetadataTranslator, null, null, 0, items);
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
        // Both variants use the downloaded badge: the dark theme image here and the light theme
        // image for the list view.
        return BrowserValueCreator.createByteArrayFrom(
                new ImageResource.Builder().setImageResId(
                        R.drawable.mv_vu_downloaded_dark_theme_icn).build());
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
        return BrowserValueCreator.createByteArrayFrom(
                new ImageResource.Builder().setImageResId(
                        R.drawable.mv_vu_downloaded_light_theme_icn).build());
    }

    /**
     * The context menu information translator for Odekake content.
     */
    static class OdekakeContextMenuMetadataTranslator extends HistoryContextMenuMetadataTranslator {

        public OdekakeContextMenuMetadataTranslator(
                PlaybackHistoryMetadataGetter metadataGetter) {
            super(metadataGetter);
        }

        @Override
        public Uri getDeleteUri() {
            // Deletion targets the DtcpIpServiceStore provider, and getDeleteSelection matches the
            // row by file path.
            return DtcpIpServiceStore.CONTENT_URI;
        }

        @Override
        public String getDeleteSelection() {
            // An empty or missing path gives a null selection. Otherwise the path is quoted with
            // sqlEscapeString, so /a/it's.mp4 becomes file_path='/a/it''s.mp4' and a quote inside
            // the path cannot end the literal early.
            String path = getFileUri().getPath();
            return TextUtils.isEmpty(path) ? null : "file_path="
                    + DatabaseUtils.sqlEscapeString(path);
        }

    }

}
