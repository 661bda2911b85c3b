/*
 * Adapts a playback history cursor to the browser's column model, picking a per-row metadata
 * translator from the row's URI and MIME type. Each cursor move re-resolves the translator, and
 * string and blob columns are answered by it, while view type, progress and id are read more
 * directly. Translators are created lazily and cached per history type. All translators share one
 * metadata getter bound to the same wrapped cursor, so they always read whatever row that cursor
 * is on. Context menu blobs are rebuilt on each read to add a clear-from-history entry when the
 * row has a file URI.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.history.provider.HistoryTypeChecker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper cursor for receiving data from a cursor that holds playback history
 * item data.
 */
class PlaybackHistoryItemCursor extends BrowserItemsCursorWrapper {
    /**
     * Caches one translator per history type; since each translator reads the shared cursor's
     * current row, reusing one instance across rows of the same type is enough.
     */
    private final Map<HistoryTypeChecker.HistoryType, PlaybackHistoryMetadataTranslator>
    mTranslatorMap = new HashMap<HistoryTypeChecker.HistoryType, PlaybackHistoryMetadataTranslator>();

    private final HistoryTypeChecker mTypeChecker;
    private final Context mContext;
    private final PlaybackHistoryMetadataGetter mMetadataGetter;

    /**
     * Translator for the current row, or null when the cursor is before the first or after the
     * last row; string and blob reads return null while it is null.
     */
    private PlaybackHistoryMetadataTranslator mMetadataTranslator;
    private String mContextMenuTitle;
    private String mContextMenuType;

    /**
     * Creates an instance of this class in order to get the data from the cursor
     * in an adapted way.
     *
     * @param context The used context. Must not be null.
     * @param cursor The playback history cursor. Must not be null.
     * @param proxy A proxy observer.
     * @throws IllegalArgumentException if context or cursor is null.
     */
    PlaybackHistoryItemCursor(Context context, Cursor cursor, ObserverProxy proxy) {
        // The superclass receives the cursor before the null check runs, because Java requires the
        // super call to come first.
        super(cursor, proxy);
        if (context == null || cursor == null) {
            throw new IllegalArgumentException("Parameters should not be null.");
        }
        mContext = context;
        mTypeChecker = new HistoryTypeChecker(context);
        // A single getter is shared by every translator created later, so its cached info extras
        // follow the cursor position rather than any one translator.
        mMetadataGetter = new PlaybackHistoryMetadataGetter(cursor, mContext);
        Resources resources = mContext.getResources();
        // Menu title and MIME type are resolved once here and reused for every row's
        // clear-from-history entry.
        mContextMenuTitle = resources.getString(R.string.mv_context_list_history_clear_txt);
        mContextMenuType = resources.getString(R.string.mv_type_text_plain);
    }

    @Override
    int getIntImpl(ColumnName columnName) {
        // Columns other than view type and progress yield -1.
        int ret = -1;
        switch (columnName) {
        case VIEW_TYPE:
            // View type resolves its translator from the wrapped cursor directly instead of using
            // mMetadataTranslator.
            ret = getViewType();
            break;
        case PROGRESS:
            ret = getProgress();
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    long getLongImpl(ColumnName columnName) {
        long ret = -1;
        switch (columnName) {
        case ID:
            // Falls back to -1 when the id column cannot be read.
            ret = CursorHelper.getLong(getWrappedCursor(), "_id", -1);
            break;
        default:
            break;
        }
        return ret;
    }

    @Override
    String getStringImpl(ColumnName columnName) {
        String ret = null;
        if (mMetadataTranslator != null) {
            switch (columnName) {
            case TITLE1:
                ret = mMetadataTranslator.getTitle1();
                // An empty or null title is replaced with the default video title string, so
                // TITLE1 is never empty while a translator is set.
                if (TextUtils.isEmpty(ret)) {
                    ret = mContext.getString(R.string.mv_default_video_title_txt);
                }
                break;
            case CONTENT_TYPE:
                ret = mMetadataTranslator.getContentType();
                break;
            case CONTENT_URI:
                ret = mMetadataTranslator.getContentUri();
                break;
            case THUMBNAIL_SCALE:
                ret = mMetadataTranslator.getThumbnailScale();
                break;
            case THUMBNAIL_SCALE_FOR_LIST:
                ret = mMetadataTranslator.getThumbnailScaleForList();
                break;
            case SUB_TEXT1:
                ret = mMetadataTranslator.getSubText1();
                break;
            case SUB_TEXT2:
                ret = mMetadataTranslator.getSubText2();
                break;
            case SUB_TEXT1_FOR_LIST:
                ret = mMetadataTranslator.getSubText1ForList();
                break;
            case SUB_TEXT2_FOR_LIST:
                ret = mMetadataTranslator.getSubText2ForList();
                break;
            case FONT_TYPE:
                ret = mMetadataTranslator.getFontType();
                break;
            default:
                break;
            }
        }
        return ret;
    }

    @Override
    byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = null;
        if (mMetadataTranslator != null) {
            switch (columnName) {
            case THUMBNAIL:
                ret = mMetadataTranslator.getThumbnail();
                break;
            case INTENT:
                ret = mMetadataTranslator.getIntent();
                break;
            case CONTENT_TYPE_ICON:
                ret = mMetadataTranslator.getContentTypeIcon();
                break;
            case CONTEXT_MENU_INFO:
                // The translator's menu blob is post-processed on each read rather than cached, so
                // the clear entry reflects the current row's URI.
                byte[] original = mMetadataTranslator.getContextMenuInfo();
                byte[] newByteArray = createContextMenuInfo(original);
                ret = newByteArray;
                break;
            default:
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean moveToFirst() {
        boolean ret = super.moveToFirst();
        // Every move override refreshes the translator after the move, so later column reads use
        // the new row's history type.
        updateCurrentContentType();
        return ret;
    }

    @Override
    public boolean moveToPrevious() {
        boolean ret = super.moveToPrevious();
        updateCurrentContentType();
        return ret;
    }

    @Override
    public boolean moveToNext() {
        boolean ret = super.moveToNext();
        updateCurrentContentType();
        return ret;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean ret = super.moveToPosition(position);
        updateCurrentContentType();
        return ret;
    }

    @Override
    public boolean move(int offset) {
        boolean ret = super.move(offset);
        updateCurrentContentType();
        return ret;
    }

    @Override
    public boolean moveToLast() {
        boolean ret = super.moveToLast();
        updateCurrentContentType();
        return ret;
    }

    private void updateCurrentContentType() {
        Cursor cursor = getWrappedCursor();
        // Off-row positions clear the translator instead of reading columns that do not exist.
        if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
            mMetadataTranslator = null;
        } else {
            mMetadataTranslator = getMetadataTranslator(cursor);
        }
    }

    private byte[] createContextMenuInfo(byte[] originalByteArray) {
        BrowserContextMenuInfo contextMenuInfo = null;
        // A null or unparsable blob leaves contextMenuInfo null, and it then falls back to an
        // empty menu info so a menu blob is still produced.
        if (originalByteArray != null) {
            contextMenuInfo =
                    BrowserContextMenuInfo.createInstanceFromBlob(originalByteArray);
        }
        if (contextMenuInfo == null) {
            contextMenuInfo = new BrowserContextMenuInfo();
        }
        Uri uri = mMetadataGetter.getFileUri();
        byte[] ret;
        // Without a file URI the menu is returned unchanged, because the clear action needs the
        // URI as its data.
        if (uri == null) {
            ret = BrowserValueCreator.createByteArrayFrom(contextMenuInfo);
        } else {
            // The browse-intent extras are serialized to bytes so they can travel inside the menu
            // blob with the clear action.
            Bundle bundle = BrowserValueCreator.createBrowseIntentExtras(mMetadataGetter);
            byte[] extras = BrowserBundleHelper.createByteArrayFromBundle(bundle);
            contextMenuInfo.addMenuBeforeTargetMenus(BrowserContextMenuInfo.MenuId.CLEAR_FROM_HISTORY,
                    mContextMenuTitle, true, "com.sonyericsson.video.action.CLEAR_FROM_HISTORY",
                    mContextMenuType, uri.toString(), extras,
                    Arrays.asList(BrowserContextMenuInfo.MenuId.DELETE_CONTENT,
                            BrowserContextMenuInfo.MenuId.COPYRIGHT));
            ret = BrowserValueCreator.createByteArrayFrom(contextMenuInfo);
        }
        return ret;
    }

    private PlaybackHistoryMetadataTranslator getMetadataTranslator(Cursor cursor) {
        HistoryTypeChecker.HistoryType videoContentType = getHistoryType(cursor);
        PlaybackHistoryMetadataTranslator ret = mTranslatorMap.get(videoContentType);
        // A cache miss builds the translator for the type and stores it; later rows of the same
        // type reuse it.
        if (ret == null) {
            switch (videoContentType) {
            case STREAMING:
                ret = new PlaybackHistoryStreamingMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            case LOCAL_CONTENT:
                ret = new PlaybackHistoryLocalMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            case CAMERA:
                ret = new PlaybackHistoryCameraMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            case VU:
                ret = new PlaybackHistoryVUContentMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            case DTCP_IP:
                ret = new PlaybackHistoryDtcpIpMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            case ODEKAKE:
                ret = new PlaybackHistoryOdekakeMetadataTranslator(mContext, cursor, mMetadataGetter);
                break;
            default:
                // Unknown types return null without caching, which leaves string and blob columns
                // null for that row.
                return null;
            }
            mTranslatorMap.put(videoContentType, ret);
        }
        return ret;
    }

    private int getViewType() {
        // Zero is the view type when no translator matches the row.
        int ret = 0;
        PlaybackHistoryMetadataTranslator metadataTranslator = getMetadataTranslator(getWrappedCursor());
        if (metadataTranslator != null) {
            ret = metadataTranslator.getViewType();
        }
        return ret;
    }

    private int getProgress() {
        int duration = CursorHelper.getInt(getWrappedCursor(),
                "duration", 0);
        int bookmark = CursorHelper.getInt(getWrappedCursor(),
                "bookmark", 0);
        int progress = 0;
        // The duration check avoids dividing by zero; a row with no duration shows zero progress.
        if (duration > 0) {
            // Scales bookmark over duration to MAX_PROGRESS in float, then truncates. For example,
            // bookmark 30000 and duration 120000 give 0.25, so progress is a quarter of
            // MAX_PROGRESS.
            progress = (int)(bookmark / (float)duration * BrowserColumns.Item.MAX_PROGRESS);
        }
        return progress;
    }

    private HistoryTypeChecker.HistoryType getHistoryType(Cursor cursor) {
        // The history type is decided from the row's uri and mime_type columns together.
        Uri uri = CursorHelper.getUri(cursor, "uri");
        String mimeType = CursorHelper.
                getString(cursor, "mime_type");
        HistoryTypeChecker.HistoryType videoContentType =
                mTypeChecker.getHistoryType(uri, mimeType);
        return videoContentType;
    }

}
