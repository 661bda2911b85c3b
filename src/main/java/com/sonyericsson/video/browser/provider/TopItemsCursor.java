/*
 * Wraps the top items cursor so that intents read from it start playback of a sequence built from
 * the same top items list. Blob reads for the context menu, item intent and button intent are
 * decoded, given play extras for the current row and serialised again. The track event blob is
 * built once at construction and returned for every row. Observer registration goes through the
 * given ObserverProxy list when there is one, and close removes this cursor from those proxies.
 */
package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.IntentHolder;
import com.sonyericsson.video.player.PlaylistSeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Top Items cursor and adds playback extras and track event info to its columns.
 */
class TopItemsCursor extends BrowserItemsCursorWrapper {

    /**
     * Supplies the class loader that decodes intent blobs and the Context for the shared
     * PresetIdHolder.
     */
    private final Context mContext;
    /**
     * A copy of the caller's list, or null, which sends observer calls straight to the wrapped
     * cursor; null entries are skipped.
     */
    private final List<ObserverProxy> mProxyList;
    /**
     * Serialised once in the constructor, so every row returns the same track event blob.
     */
    private final byte[] mTrackEvent;

    /**
     * Constructor.
     *
     * @param context The context
     * @param cursor The cursor
     * @param observerProxyList The observer proxy list
     */
    TopItemsCursor(Context context, Cursor cursor, List<ObserverProxy> observerProxyList) {
        // The super call must come first in a constructor, so the arguments are checked only after
        // it.
        super(cursor, null);
        if ((cursor == null) || (context == null)) {
            throw new IllegalArgumentException("Cursor not allowed to be null.");
        }
        mContext = context;
        if (observerProxyList != null) {
            mProxyList = new ArrayList<ObserverProxy>(observerProxyList);
        } else {
            mProxyList = null;
        }
        mTrackEvent = BrowserBundleHelper.createByteArrayFromBundle(createTrackEvent(context));
    }

    @Override
    public void close() {
        if (mProxyList != null) {
            for (ObserverProxy proxy : mProxyList) {
                if (proxy != null) {
                    proxy.removeAll(this);
                }
            }
            // After clearing, register and unregister calls still take the proxy branch but find
            // no proxy, so they do nothing.
            mProxyList.clear();
        }
        super.close();
    }

    @Override
    public void registerContentObserver(ContentObserver observer) {
        if (mProxyList != null) {
            for (ObserverProxy proxy : mProxyList) {
                if (proxy != null) {
                    proxy.addObserver(this, observer);
                }
            }
        } else {
            super.registerContentObserver(observer);
        }
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        if (mProxyList != null) {
            for (ObserverProxy proxy : mProxyList) {
                if (proxy != null) {
                    proxy.removeObserver(this, observer);
                }
            }
        } else {
            super.unregisterContentObserver(observer);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Methods of BrowserItemsCursorWrapper
    // ////////////////////////////////////////////////////////////////////

    @Override
    protected int getIntImpl(ColumnName columnName) {
        // Missing int columns read as 0, while missing long columns below read as -1.
        return CursorHelper.getInt(getWrappedCursor(), columnName.getName(), 0);
    }

    @Override
    protected long getLongImpl(ColumnName columnName) {
        return CursorHelper.getLong(getWrappedCursor(), columnName.getName(),
                -1L);
    }

    @Override
    protected String getStringImpl(ColumnName columnName) {
        return CursorHelper.getString(getWrappedCursor(), columnName.getName());
    }

    @Override
    protected byte[] getBlobImpl(ColumnName columnName) {
        byte[] ret = CursorHelper.getBlob(getWrappedCursor(), columnName.getName());
        // Each case rewrites the raw blob for its column; every other column passes through
        // unchanged.
        switch (columnName) {
            case CONTEXT_MENU_INFO:
                ret = updateContextMenuInfoBlob(ret);
                break;
            case INTENT:
                ret = updateIntentBlob(ret);
                break;
            case BUTTON_INTENT:
                ret = updateButtonIntentBlob(ret);
                break;
            case TRACK_EVENT_INFO:
                // The raw blob read above is discarded in favour of the one built at construction.
                ret = mTrackEvent;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Only context menu items whose intent starts playback get play extras, and each keeps its own
     * resume flag, which defaults to false. The menu is re-serialised whenever it decodes, even if
     * no item changed; a blob that does not decode is returned as is.
     */
    private byte[] updateContextMenuInfoBlob(byte[] orgBlob) {
        BrowserContextMenuInfo menuInfo = BrowserContextMenuInfo.createInstanceFromBlob(orgBlob);
        if (menuInfo != null) {
            for (int i = 0; i < menuInfo.getNumOfContextMenuItems(); i++) {
                BrowserContextMenuInfo.ContextMenuItemInfo itemInfo = menuInfo.getContextMenuItemInfo(i);
                Intent intent = itemInfo.getIntent();
                if (intent != null) {
                    String action = intent.getAction();
                    if (isStartPlaybackAction(action)) {
                        boolean resumePlay = intent.getBooleanExtra("com.sonyericsson.video.extra.RESUME_PLAY", false);
                        intent.putExtras(getPlayIntentExtras(resumePlay));
                    }
                }
            }
            orgBlob = BrowserValueCreator.createByteArrayFrom(menuInfo);
        }
        return orgBlob;
    }

    private byte[] updateIntentBlob(byte[] orgBlob) {
        Intent orgIntent = getIntent(orgBlob);
        if (orgIntent != null) {
            // The item intent always gets play extras with resume on, whatever its action. The
            // button intent below is changed only for playback actions.
            orgIntent.putExtras(getPlayIntentExtras(true));
            orgBlob = convertToIntentBlob(orgIntent);
        }
        return orgBlob;
    }

    private byte[] updateButtonIntentBlob(byte[] orgBlob) {
        Intent orgIntent = getIntent(orgBlob);
        if (orgIntent != null) {
            String action = orgIntent.getAction();
            if (isStartPlaybackAction(action)) {
                orgIntent.putExtras(getPlayIntentExtras(true));
                orgBlob = convertToIntentBlob(orgIntent);
            }
        }
        return orgBlob;
    }

    private Intent getIntent(byte[] blob) {
        IntentHolder holder = IntentHolder.create(blob, mContext.getClassLoader());
        return holder == null ? null : holder.getIntent();
    }

    private Bundle getPlayIntentExtras(boolean resumePlay) {
        // The wrapped cursor's position is both the playlist start and the position extra, so row
        // 3 starts a playlist at item 3 of the top items. The current row's content_uri is passed
        // with it.
        int position = getWrappedCursor().getPosition();
        String data = getStringImpl(ColumnName.CONTENT_URI);
        PlaylistSeed playlistSeed = createSequentialPlaylistSeed(position, data);
        return BrowserValueCreator.createPlayIntentExtras(playlistSeed, resumePlay, position);
    }

    private PlaylistSeed createSequentialPlaylistSeed(int startPosition, String data) {
        // The playlist re-queries the top items URI for its preset id, using _id and content_uri
        // as columns, and starts at startPosition.
        Uri uri = BrowserUris.Default.getItemsUri(PresetIdHolder.getInstance(mContext).getTopItems());
        return PlaylistSeed.createSequencePlaylistSeed(uri, "_id", "content_uri",
                null, null, null, startPosition, -1, data);
    }

    private boolean isStartPlaybackAction(String action) {
        return !TextUtils.isEmpty(action) && (action.equals("com.sonyericsson.video.action.START_PLAYBACK_WITH_DETAIL")
                || action.equals("com.sonyericsson.video.action.START_PLAYBACK"));
    }

    private Bundle createTrackEvent(Context context) {
        // The type and action come from string resources, the label is empty and
        // createTrackEventBundle sets the value to 0.
        return createTrackEventBundle(
                context.getResources().getString(R.string.category_browser_home),
                context.getResources().getString(R.string.select_top_items_item),
                "");
    }

    private Bundle createTrackEventBundle(String trackEventType, String trackEventAction, String trackEventLabel) {
        Bundle trackEvent = new Bundle();
        trackEvent.putString("bundle_key_track_event_type", trackEventType);
        trackEvent.putString("bundle_key_track_event_action", trackEventAction);
        trackEvent.putString("bundle_key_track_event_label", trackEventLabel);
        trackEvent.putLong("bundle_key_track_event_value", 0L);
        return trackEvent;
    }
}
