package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.IntentHolder;

/**
 * Base class for classes translating playback history metadata to rows for display of the item.
 */
abstract class PlaybackHistoryMetadataTranslator {

    /**
     * Returns an integer representing the row type used for the item.
     *
     * @return The row type of the item.
     */
    protected int getViewType() {
        // This is the default row type. Subclasses override it to use a different row layout.
        return BrowserColumns.Item.ViewType.NORMAL_THUMBNAIL_WITH_OVERLAY_PROGRESS_BAR;
    }

    /**
     * Adds a play-from-beginning entry that reuses the intent stored for this row. It expects
     * getIntent to return a blob that IntentHolder can turn into an intent.
     */
    void addPlayFromBeginningMenu(Context context, BrowserContextMenuInfo info) {
        byte[] intentByteArray = getIntent();
        // The translator's class loader is passed so classes carried inside the stored intent can
        // be resolved.
        IntentHolder intentHolder =
                IntentHolder.create(intentByteArray, getClass().getClassLoader());
        Intent intent = intentHolder.getIntent();
        // False is put into the extra named RESUME_PLAY, so this entry does not resume from the
        // stored position.
        intent.putExtra("com.sonyericsson.video.extra.RESUME_PLAY", false);
        info.addContextMenuItem(BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                context.getString(R.string.mv_context_list_play_beginning_txt),
                true, intent);
    }

    /**
     * Returns the title of this file.
     *
     * @return The title of this file. Can be null (no title available).
     */
    abstract String getTitle1();

    /**
     * Returns the MIME type of this file.
     *
     * @return The mime type of this file.
     */
    abstract String getContentType();

    /**
     * Returns the URI for this file.
     *
     * @return The URI for this file.
     */
    abstract String getContentUri();

    /**
     * Returns the item's thumbnail scale in the grid view.
     *
     * @return The item's thumbnail scale in the grid view.
     */
    abstract String getThumbnailScale();

    /**
     * Returns the item's thumbnail scale in the list view.
     *
     * @return The item's thumbnail scale in the list view.
     */
    abstract String getThumbnailScaleForList();

    /**
     * Returns the first sub text label, in local locale, to show in the grid view.
     *
     * @return The first sub text label, in local locale.
     */
    abstract String getSubText1();

    /**
     * Returns the second sub text label, in local locale, to show in the grid view.
     *
     * @return The second sub text label, in local locale.
     */
    abstract String getSubText2();

    /**
     * Returns the first sub text label, in local locale, to show in the list view.
     *
     * @return The first sub text label, in local locale.
     */
    abstract String getSubText1ForList();

    /**
     * Returns the second sub text label, in local locale, to show in the list view.
     *
     * @return The second sub text label, in local locale.
     */
    abstract String getSubText2ForList();

    /**
     * Returns the type of the font (bold/italic etc) for this item.
     *
     * @return The font type, or null if normal font is to be used.
     */
    abstract String getFontType();

    /**
     * Returns the thumbnail for this item as a byte array.
     *
     * @return A byte array representing the thumbnail.
     */
    abstract byte[] getThumbnail();

    /**
     * Returns the intent used to launch the video player to play this item.
     *
     * @return A byte array representing the intent.
     */
    abstract byte[] getIntent();

    /**
     * Returns the content type icon of this item as a byte array.
     *
     * @return Content type icon of this item as a byte array.
     */
    abstract byte[] getContentTypeIcon();

    /**
     * Returns the context menu information object for this item as a byte array.
     *
     * @return A byte array representing the context menu information.
     */
    abstract byte[] getContextMenuInfo();

    /**
     * Returns an icon, in byte array format, to show in the first sub text label.
     *
     * @return An icon in byte array format.
     */
    abstract byte[] getSubTextIcon1();

    /**
     * Returns an icon, in byte array format, to show in the second sub text label.
     *
     * @return An icon in byte array format.
     */
    abstract byte[] getSubTextIcon2();

    /**
     * Returns an icon, in byte array format, to show in the first sub text label in the list.
     *
     * @return An icon in byte array format.
     */
    abstract byte[] getSubTextIcon1ForList();

    /**
     * Returns an icon, in byte array format, to show in the second sub text label in the list.
     *
     * @return An icon in byte array format.
     */
    abstract byte[] getSubTextIcon2ForList();

}
