/*
 * Shows a dialog listing the episodes of one series and starts playback of the episode the user
 * taps, loading the list off the UI thread. newInstance stores the series id, title and poster
 * path as arguments. onCreateDialog builds the list and starts GetEpisodesTask, which queries the
 * episodes for that id in the background. When the task finishes, onPostExecute wraps the cursor
 * in an EpisodeCursorAdapter and attaches it to the list, and onItemClick reads the tapped row
 * through that adapter's cursor. The fragment keeps the cursor it uses and closes it in onDestroy,
 * and the task closes any result that it does not hand over.
 */
package com.sonyericsson.video.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.metadata.common.MetadataUtils;

/**
 * Dialog for allowing the user to choose an episode of a TV Series
 */
public class EpisodeChooserFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "EpisodeChooserFragment";

    /**
     * Argument keys written by newInstance and read back by onCreateDialog and by the background
     * task.
     */
    private static final String SERIES_ID = "series_id";

    private static final String SERIES_TITLE = "series_title";

    private static final String POSTER_PATH = "posterpath";

    /* package */ListView mEpisodesList;

    /* package */CursorAdapter mEpisodesAdapter;

    /* package */Cursor mEpisodesCursor;

    /**
     * Most recent load; onDestroy cancels it and clears this field.
     */
    private GetEpisodesTask mGetEpisodesTask;

    private String mSeriesTitle;

    private String mPosterPath;

    /**
     * @param seriesId The series id
     * @param seriesTitle The series title
     * @param posterPath The poster path
     * @return A new instance of the fragment
     */
    public static DialogFragment newInstance(int seriesId, String seriesTitle, String posterPath) {
        final EpisodeChooserFragment fragment = new EpisodeChooserFragment();
        Bundle args = new Bundle();
        args.putInt(SERIES_ID, seriesId);
        args.putString(SERIES_TITLE, seriesTitle);
        args.putString(POSTER_PATH, posterPath);
        // Values go into the arguments bundle rather than fields, so onCreateDialog and the task
        // read them back from getArguments().
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mSeriesTitle = getArguments().getString(SERIES_TITLE);
        mPosterPath = getArguments().getString(POSTER_PATH);

        mEpisodesList = new ListView(getActivity());
        mEpisodesList.setOnItemClickListener(this);
        // If an earlier load on this instance already built an adapter, the list shows it at once;
        // a fresh load still starts below.
        if (mEpisodesAdapter != null) {
            mEpisodesList.setAdapter(mEpisodesAdapter);
        }
        // A new task is started each time the dialog is created, and this field is overwritten
        // with it.
        mGetEpisodesTask = new GetEpisodesTask();
        mGetEpisodesTask.execute();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(mSeriesTitle)
                .setView(mEpisodesList)
                .setNegativeButton(R.string.gui_cancel_txt, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener and adapter are detached before the cursor is closed, so the list stops
        // reading from the cursor first.
        mEpisodesList.setOnItemClickListener(null);
        mEpisodesList.setAdapter(null);
        if (mGetEpisodesTask != null) {
            // cancel(false) does not interrupt a query that is already running; the cursor it
            // returns is then closed in doInBackground or in onCancelled.
            mGetEpisodesTask.cancel(false);
            mGetEpisodesTask = null;
        }
        if (mEpisodesCursor != null) {
            mEpisodesCursor.close();
            mEpisodesCursor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the click position is also the cursor row.
        Cursor cursor = mEpisodesAdapter.getCursor();
        cursor.moveToPosition(position);
        // The URI comes from the row just selected; when it is null nothing plays, but the dialog
        // is still dismissed.
        final Uri uri = BrowserUtils.getEpisodeUri(cursor);
        if (uri != null) {
            Utils.startVideo(getActivity(), uri, mSeriesTitle,
                    1, mPosterPath);
        }
        dismiss();
    }

    /**
     * A CursorAdapter for the episodes
     */
    private static class EpisodeCursorAdapter extends CursorAdapter {

        private LayoutInflater mInflater;

        private int mSeasonColumnIndex;

        private int mEpisodeColumnIndex;

        /**
         * Create a new instance
         *
         * @param context The context
         * @param c The Cursor
         */
        public EpisodeCursorAdapter(Context context, Cursor c) {
            // FLAG_REGISTER_CONTENT_OBSERVER registers a content observer on the cursor, so
            // changes to the underlying data refresh the adapter.
            super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
            mInflater = LayoutInflater.from(context);

            // Column indices are looked up once per cursor; getColumnIndex returns -1 when a
            // column is absent.
            mSeasonColumnIndex = c.getColumnIndex("episode_season");
            mEpisodeColumnIndex = c.getColumnIndex("episode_number");
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final View view = mInflater.inflate(R.layout.episode_chooser_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.episodeInfoView = (TextView)view
                    .findViewById(R.id.episode_chooser_episode_info);
            // The holder is stored in the view's tag, so bindView reuses the TextView lookup on
            // recycled rows.
            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder)view.getTag();

            final int season = cursor.getInt(mSeasonColumnIndex);
            final int episode = cursor.getInt(mEpisodeColumnIndex);
            // The positional placeholders in the resource string are replaced by plain text; for
            // season 2, episode 5, "%1$d" becomes "2" and "%2$d" becomes "5".
            String episodeInfo = context.getResources().getString(R.string.episode_info);
            episodeInfo = episodeInfo.replace("%1$d", String.format("%d", season));
            episodeInfo = episodeInfo.replace("%2$d", String.format("%d", episode));
            viewHolder.episodeInfoView.setText(episodeInfo);
        }

        /**
         * View holder for a {@link ListView} item view
         */
        private static class ViewHolder {

            /**
             * TextView containing the season and episode number
             */
            TextView episodeInfoView;
        }
    }

    /**
     * Runs the episode query on a background thread and hands the cursor to the fragment on the UI
     * thread, closing it on every path where it is not kept.
     */
    private class GetEpisodesTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            // getActivity() returns null once the fragment is detached, and the query is then
            // skipped, so null is returned.
            Activity activity = getActivity();

            Cursor episodecursor = null;
            if (activity != null) {
                // gotCursor is set only if the query returns without throwing, so the finally
                // block never touches a cursor from a failed call.
                boolean gotCursor = false;
                try {
                    int seriesId = getArguments().getInt(SERIES_ID);
                    episodecursor = MetadataUtils.getEpisodecursor(activity.getContentResolver(),
                            seriesId);
                    gotCursor = true;
                } finally {
                    // If the task was cancelled during the query, the cursor is closed here
                    // because no caller will keep it.
                    if (gotCursor && episodecursor != null && isCancelled()) {
                        episodecursor.close();
                    }
                }
            }
            return episodecursor;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            Activity activity = getActivity();
            if ((result != null) && (activity != null)) {
                // If the task was cancelled between the background step and this point, the cursor
                // is closed rather than adopted.
                if (!isCancelled()) {
                    mEpisodesCursor = result;
                    // The adapter gets the application context rather than the activity.
                    mEpisodesAdapter = new EpisodeCursorAdapter(activity.getApplicationContext(),
                            result);

                    // The list can be absent if the dialog has not been created, in which case
                    // onCreateDialog attaches the adapter later.
                    if (mEpisodesList != null) {
                        mEpisodesList.setAdapter(mEpisodesAdapter);
                    }
                } else {
                    result.close();
                }
            } else if (result != null) {
                // With no activity left, nothing can use the result, so it is closed.
                result.close();
            }
        }

        @Override
        protected void onCancelled(Cursor result) {
            super.onCancelled(result);
            // The isClosed check avoids closing again a cursor that doInBackground already closed
            // after a cancel.
            if ((result != null) && !result.isClosed()) {
                result.close();
            }
        }

    }
}
