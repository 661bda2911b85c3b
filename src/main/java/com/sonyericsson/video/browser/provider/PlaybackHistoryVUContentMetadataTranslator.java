package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.history.provider.PlaybackHistoryInfoExtras;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUBrandInformationAccessor;
import com.sonyericsson.video.vu.VUUtils;

/**
 * Translates history rows for VU content. The content URI, the rewritten playback intent and the
 * delete menu all use getVUUri, so a file URI that VUUtils reports as needing a switch is replaced
 * by its switchToMNVFile form everywhere this class hands it out.
 */
class PlaybackHistoryVUContentMetadataTranslator extends PlaybackHistoryMetadataTranslator {

    private final Context mContext;
    private final Cursor mCursor;
    private final PlaybackHistoryMetadataGetter mMetadataGetter;
    /**
     * Loaded once in the constructor, so every row from this translator shows the same icon.
     */
    private final byte[] mContentTypeIcon;

    /**
     * Create an instance of this class.
     *
     * @param context The Context that is used to fetch external resources.
     * @param cursor The Cursor that points to playback history data.
     * @param metadataGetter The metadata getter of a playback history item.
     */
    PlaybackHistoryVUContentMetadataTranslator(Context context, Cursor cursor,
            PlaybackHistoryMetadataGetter metadataGetter) {
        if (context == null || cursor == null || metadataGetter == null) {
            throw new IllegalArgumentException("Arguments are not allowed to be null.");
        }
        mContext = context;
        mCursor = cursor;
        mMetadataGetter = metadataGetter;
        mContentTypeIcon = VUBrandInformationAccessor.getIconByteArray(
                mContext, R.drawable.mv_db_recent_play_psv_log_icn);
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
        String mimeType = mMetadataGetter.getMimeType();
        if (TextUtils.isEmpty(mimeType)) {
            // An empty or missing mime type defaults to video/vnd.sony.mnv, the same type used for
            // the rewritten playback intent and the delete menu.
            mimeType = "video/vnd.sony.mnv";
        }
        return mimeType;
    }

    /**
     * Gets the content URI.
     *
     * @return The content URI in {@link String} format.
     */
    @Override
    String getContentUri() {
        return getVUUri(mMetadataGetter.getFileUri()).toString();
    }

    /**
     * Gets the scale type of thumbnail.
     *
     * @return The scale type of thumbnail in {@link String} format.
     * @see ImageView.ScaleType
     */
    @Override
    String getThumbnailScale() {
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    /**
     * Gets the scale type of thumbnail for list view.
     *
     * @return The scale type of thumbnail in {@link String} format.
     * @see ImageView.ScaleType
     */
    @Override
    String getThumbnailScaleForList() {
        return ImageView.ScaleType.FIT_CENTER.name();
    }

    /**
     * Gets the sub-text 1.
     *
     * @return The sub-text 1.
     */
    @Override
    String getSubText1() {
        return null;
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
        // Expiry text and expiry icons appear only when the extras carry a non-zero expire date.
        return getExpireDateText();
    }

    /**
     * Gets the sub-text 2 for list view.
     *
     * @return The sub-text 2.
     */
    @Override
    String getSubText2ForList() {
        return BrowserValueCreator.createFileSizeAndPlayTimeText(mContext,
                mMetadataGetter);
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
        // The stored intent is returned as is unless the file URI needs switching. In that case it
        // is rewritten to START_PLAYBACK with the switched URI and the mnv type, then
        // re-serialized. An unparsable blob returns the original bytes, which may be null.
        byte[] data = CursorHelper.getBlob(mCursor, "intent");
        IntentHolder holder = IntentHolder.create(data, this.getClass().getClassLoader());
        if (holder != null) {
            Intent intent = holder.getIntent();
            if (intent != null) {
                Uri uri = mMetadataGetter.getFileUri();
                if (VUUtils.isNeedToSwitchMNVTempFilePath(uri)) {
                    intent.setAction("com.sonyericsson.video.action.START_PLAYBACK");
                    uri = getVUUri(uri);
                    intent.setDataAndType(uri, "video/vnd.sony.mnv");
                    data = new IntentHolder(intent).getByteArray();
                }
            }
        }
        return data;
    }

    /**
     * The content type icon.
     *
     * @return The content type icon in byte array format, or null if there is no icon.
     */
    @Override
    byte[] getContentTypeIcon() {
        return mContentTypeIcon;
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
        Uri uri = getVUUri(mMetadataGetter.getFileUri());
        // Delete is offered only when VUUtils reports the switched URI as download-completed
        // content.
        if (VUUtils.isDownloadCompletedContent(uri)) {
            addDeleteMenu(info);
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
        return getExpireDateIcon(false);
    }

    /**
     * The sub-text icon 2 byte array.
     *
     * @return The sub-text icon 2 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon2() {
        // Content recognised by AbsUtils gets no downloaded badge. Other content uses the dark
        // theme image here and the light theme image for the list view.
        return AbsUtils.isAbsContent(mMetadataGetter.getFileUri()) ? null :
                BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                            .setImageResId(R.drawable.mv_vu_downloaded_dark_theme_icn).build());
    }

    /**
     * The list view sub-text icon 1 byte array.
     *
     * @return The list view sub-text icon 1 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon1ForList() {
        return getExpireDateIcon(true);
    }

    /**
     * The list view sub-text icon 2 byte array.
     *
     * @return The list view sub-text icon 2 byte array, or null for none.
     */
    @Override
    byte[] getSubTextIcon2ForList() {
        return AbsUtils.isAbsContent(mMetadataGetter.getFileUri()) ? null :
                BrowserValueCreator.createByteArrayFrom(
                        new ImageResource.Builder()
                            .setImageResId(R.drawable.mv_vu_downloaded_light_theme_icn).build());
    }

    @Override
    protected int getViewType() {
        // Fixed view type, shared with VU_PREVIEW streaming entries.
        return BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_BOTTOM_PROGRESS_BAR;
    }

    private Uri getVUUri(Uri uri) {
        boolean isNeedToSwitch = VUUtils.isNeedToSwitchMNVTempFilePath(uri);
        // A URI that needs no switch is returned as the same object.
        return isNeedToSwitch ? Uri.parse(VUUtils.switchToMNVFile(uri.toString())) : uri;
    }

    private void addDeleteMenu(BrowserContextMenuInfo info) {
        Bundle bundle = new Bundle();
        // The item is identified by its content URI and title, and key_video_db_id is set to -1
        // instead of a row id.
        bundle.putInt("key_video_db_id", -1);
        bundle.putString("key_title", mMetadataGetter.getTitle());
        byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
        info.addContextMenuItem(
                BrowserContextMenuInfo.MenuId.DELETE_CONTENT,
                mContext.getString(R.string.option_delete),
                true,
                "com.sonyericsson.video.action.DELETE_CONTENT",
                "video/vnd.sony.mnv",
                getContentUri(),
                extras);
    }

    private String getExpireDateText() {
        String ret = null;
        long expireDate = getExpireDate();
        // 0 stands for no expire date, both when the extras are absent and when they hold 0.
        if (expireDate != 0) {
            ret = StringConverter.convertRemainingTimeToExpiredString(mContext, expireDate);
        }
        return ret;
    }

    /**
     * isForList is inverted for getExpiryDateIcon: the grid passes true and the list passes false.
     */
    private byte[] getExpireDateIcon(boolean isForList) {
        byte[] ret = null;
        long expireDate = getExpireDate();
        if (expireDate != 0) {
            ret = BrowserValueCreator
                    .createByteArrayFrom(
                            new ImageResource.Builder()
                                    .setImageResId(
                                            BindViewSetter.getExpiryDateIcon(
                                                    mContext, expireDate, !isForList))
                                    .build());
        }
        return ret;
    }

    private long getExpireDate() {
        long expireDate = 0;
        PlaybackHistoryInfoExtras playbackHistoryInfoExtras =
                mMetadataGetter.getPlaybackHistoryInfoExtras();
        if (playbackHistoryInfoExtras != null) {
            expireDate = playbackHistoryInfoExtras.getExpireDate();
        }
        return expireDate;
    }
}
