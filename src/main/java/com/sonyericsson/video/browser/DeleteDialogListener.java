package com.sonyericsson.video.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sonyericsson.video.common.IntentHelper;
import com.sonyericsson.video.common.LastPlayedVideoInfo;

import java.util.HashSet;

/**
 * Listener to receive deleteing dialog events.
 *
 */
public class DeleteDialogListener {

    /**
     * Ids marked for deletion. All callers share one set through the singleton.
     */
    private final HashSet<Integer> sItemsDeletedMovies = new HashSet<Integer>();

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class DeleteDialogListenerHolder {
        public static final DeleteDialogListener instance = new DeleteDialogListener();
    }

    private DeleteDialogListener() {
    }

    /**
     * Returns the instance.
     *
     * @return the instance.
     */
    public static DeleteDialogListener getInstance() {
        return DeleteDialogListenerHolder.instance;
    }

    /**
     * Fired when a clip is browed to be deleted depends on the state of the listItem view item is
     * attached
     * @param context the context.
     * @param id the id of clip
     * @param uri the uri of clip
     * @param isChecked state of the checkbox
     */
    public void onItemToBeDeleted(final Context context, final int id, final String uri,
            final boolean isChecked) {
        // A checked item is added to the marked set, an unchecked item is taken out of it.
        if (isChecked) {
            sItemsDeletedMovies.add(id);
        } else {
            sItemsDeletedMovies.remove(id);
        }
        // Runs only for a checked item. A matching uri clears the stored last-played video
        // in the background.
        if(isChecked && !TextUtils.isEmpty(uri)
               && isLastPlayedVideoUri(context, uri.toString())) {
           LastPlayedVideoInfo.getInstance(context).clearLastPlayedVideoAsync();
       }
    }

    /**
     * Adds the movie id to the hashSet which is the movie item to be deleted
     * @param id the item id to be deleted.
     */
    public void onDeleteClicked(final int id) {
        sItemsDeletedMovies.add(id);
    }

    /**
     * Checks if the clip is marked as deleted
     * @param type network or On device
     * @param id the id of the clip.
     * @return returns if the clip is supposed to be deleted, true if it is marked to be deleted
     * else false
     */
    public boolean isDeleted(final int type, final int id) {
        return sItemsDeletedMovies.contains(id);
    }

    /**
     * Refuses cloning so getInstance stays the only way to get an instance.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    private boolean isLastPlayedVideoUri(final Context context, final String uri) {
        boolean result = false;
        final Intent intent  = LastPlayedVideoInfo.getInstance(context).getLastPlayedVideoIntent();
        if (intent != null) {
            final String lastVideoUriString = IntentHelper.getLastPlayedVideoUri(intent);
            if (!TextUtils.isEmpty(lastVideoUriString)) {
                final Uri lastVideoUri = Uri.parse(lastVideoUriString);
                final String path = lastVideoUri.getPath();
                if (path != null && path.equals(uri)) {
                    result = true;
                }
            }
        }
        return result;
    }
}
