/*
 * Wraps a local video cursor in which some rows may have the "video/vnd.sony.mnv" MIME type, and
 * changes only the titles, expiry subtext, icons, context menu and expired-item button of those
 * rows. Each getter checks the MIME type of the current row and falls back to LocalContentCursor
 * for other rows and unhandled columns. The cursor is built without an observer proxy or a
 * playlist seed getter.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.BindViewSetter;
import com.sonyericsson.video.common.ImageResource;
import com.sonyericsson.video.common.StringConverter;
import com.sonyericsson.video.metadata.provider.MetadataCursorUtils;

import java.util.EnumSet;

/**
 * Cursor for Local with VU videos.
 * It extends LocalContentCursor to support VU items.
 */
class LocalWithVUContentCursor extends LocalContentCursor {

    /**
     * The metadata getter wraps the same cursor, so it reads whichever row this cursor is
     * positioned on.
     */
    LocalWithVUContentCursor(Context context, Cursor wrappedCursor) {
        super(context, wrappedCursor,
                null,
                new VideoMetadataGetter(wrappedCursor),
                null);
    }

    @Override
    protected int getIntImpl(BrowserItemsCursorWrapper.ColumnName property) {
        return super.getIntImpl(property);
    }

    @Override
    protected String getStringImpl(BrowserItemsCursorWrapper.ColumnName property) {
        // The check runs on each call because the MIME type belongs to the current row of the
        // wrapped cursor.
        if (isVU()) {
            Cursor cursor = getWrappedCursor();
            switch (property) {
                case TITLE1:
                    return VUValueCreator.createTvTitle1(mContext, cursor);
                case TITLE2:
                    return VUValueCreator.createTvTitle2(mContext, cursor);
                case SUB_TEXT1:
                    // An expire date of 0 gives a null subtext; any other value is turned into
                    // remaining-time text.
                    long expireDate = MetadataCursorUtils.getExpireDateLong(cursor);
                    return expireDate != 0
                            ? StringConverter.convertRemainingTimeToExpiredString(mContext, expireDate) : null;
                default:
                    break;
            }
        }
        return super.getStringImpl(property);
    }

    @Override
    protected byte[] getBlobImpl(BrowserItemsCursorWrapper.ColumnName property) {
        byte[] ret = null;
        if (isVU()) {
            switch (property) {
                case CONTEXT_MENU_INFO: {
                    // These rows get a reduced menu with only play-from-beginning and delete,
                    // built for the current row position.
                    EnumSet<BrowserContextMenuInfo.MenuId> items = EnumSet.of(
                            BrowserContextMenuInfo.MenuId.PLAY_FROM_BEGINNING,
                            BrowserContextMenuInfo.MenuId.DELETE_CONTENT);
                    BrowserContextMenuInfo info = BrowserValueCreator.createContextMenuInfo(mContext,
                            getMetadataGetter(), null, null,
                            getWrappedCursor().getPosition(), items);
                    return BrowserValueCreator.createByteArrayFrom(info);
                }
                case BUTTON_INTENT:
                    // Only expired items replace the button with a DELETE_CONTENT intent on the
                    // item's file URI; otherwise the break falls through to the base button.
                    if (isExpired(getWrappedCursor())) {
                        return convertToIntentBlob("com.sonyericsson.video.action.DELETE_CONTENT",
                                null, BrowserValueCreator.createFileUri(getMetadataGetter()),
                                BrowserValueCreator.createBrowseIntentExtras(getMetadataGetter()));
                    }
                    break;
                case SUB_TEXT_ICON1:
                case SUB_TEXT_ICON1_FOR_LIST:
                    long expireDate = MetadataCursorUtils.getExpireDateLong(getWrappedCursor());
                    if (expireDate != 0) {
                        // Grid and list share this logic; isGridPanel is true only for
                        // SUB_TEXT_ICON1 and selects the icon variant. With an expire date of 0,
                        // null is returned and the base value is not consulted.
                        boolean isGridPanel = property == BrowserItemsCursorWrapper.ColumnName.SUB_TEXT_ICON1;
                        ret = BrowserValueCreator.createByteArrayFrom(
                                new ImageResource.Builder()
                                .setImageResId(BindViewSetter.getExpiryDateIcon(mContext, expireDate, isGridPanel))
                                .build());
                    }
                    return ret;
                // Every matching row shows the logo drawable as its content type icon.
                case CONTENT_TYPE_ICON:
                    return BrowserValueCreator.createByteArrayFrom(new ImageResource.Builder()
                    .setImageResId(R.drawable.mv_grid_vu_logo_icn).build());
                default:
                    break;
            }
        }
        // Non-matching rows, and columns not handled above, use the base behaviour; this includes
        // the button of an unexpired item.
        return super.getBlobImpl(property);
    }

    private boolean isVU() {
        // An exact, case-sensitive comparison with the current row's MIME type; a null MIME type
        // counts as not matching.
        return "video/vnd.sony.mnv".equals(MetadataCursorUtils.getMimeType(getWrappedCursor()));
    }

    private boolean isExpired(Cursor wrappedCursor) {
        long expireDate = MetadataCursorUtils.getExpireDateLong(wrappedCursor);
        // The expiry decision is left to VUValueCreator.isExpired, which receives the raw long
        // value.
        return VUValueCreator.isExpired(expireDate);
    }

}
