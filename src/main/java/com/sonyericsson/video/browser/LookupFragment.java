/*
 * Lets the user search an online metadata source for a work, pick one match from a single-choice
 * list and send it, tagged with the work id, to a metadata download service. onCreateView replaces
 * the action bar with a search field; submitting a query starts a LookupTask, whose onPostExecute
 * hands the list to setResult, which fills a LookupAdapter. The instance is retained, so mResult
 * and mLookupTask outlive view recreation and onCreateView rebuilds the screen from them. Row
 * summaries are built with PropertyBuilder, and onDestroyView undoes the action bar and keyboard
 * changes.
 */
package com.sonyericsson.video.browser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.common.WorkerTask;
import com.sonyericsson.video.metadata.MetadataDownloaderFactory;
import com.sonyericsson.video.metadata.common.WorkMetadata;
import com.sonyericsson.video.metadata.download.MetadataDownloadManager;

import java.util.LinkedList;
import java.util.List;

/**
 * A fragment containing a lookup of video metadata from an online source.
 */
public class LookupFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {

    /**
     * Fragment tag.
     */
    public static final String FRAGMENT_TAG = "LookupFragment";

    private static final String LOG_TAG = "LookupFragment";

    /**
     * Argument keys written by newInstance and read back through getArguments, so the values
     * survive fragment recreation.
     */
    private static final String BUNDLE_WORK_ID = "work_id";

    private static final String BUNDLE_LOOKUP_STRING = "lookup_string";

    private static final String BUNDLE_IS_SERIES = "is_series";

    /**
     * Action bar options as they were before onCreateView replaced them; restored in onDestroyView
     * so the host screen gets its own bar back.
     */
    private int mDisplayOptions;

    private ProgressBar mLookupProgress;

    private ListView mResultList;

    private Button mLookupDoneButton;

    private Button mLookupCancelButton;

    /**
     * Search in flight, or null; kept across configuration changes by the retained instance,
     * replaced on each submit and cancelled in onDestroy.
     */
    private LookupTask mLookupTask;

    private ActionBar mActionBar;

    private SearchView mSearchView;

    /**
     * Last delivered matches, or null before any search and while one runs; kept with the instance
     * so a recreated view shows them again without searching.
     */
    private List<WorkMetadata> mResult;

    private InputMethodManager mInputMethodManager;

    private TextView mResultCountView;

    private LookupAdapter mResultAdapter;

    private LinearLayout mLookupInfo;

    /**
     * @param workId Optional work id to use for lookup
     * @param searchWorks true for series search, false for movie
     * @param lookupString String for initial search and display
     * @return a new instance
     */
    public static LookupFragment newInstance(int workId, boolean searchWorks, String lookupString) {
        LookupFragment fragment = new LookupFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_WORK_ID, workId);
        arguments.putBoolean(BUNDLE_IS_SERIES, searchWorks);
        arguments.putString(BUNDLE_LOOKUP_STRING, lookupString);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputMethodManager = (InputMethodManager)getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With a retained instance onCreate and onDestroy run once while onCreateView and
        // onDestroyView run for every new view, which is why view fields are re-read in
        // onCreateView and the task is cancelled only in onDestroy.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        RelativeLayout lookup = (RelativeLayout)inflater.inflate(
                R.layout.lookup_fragment, container, false);
        mLookupInfo = (LinearLayout)lookup.findViewById(R.id.lookup_information);
        mLookupProgress = (ProgressBar)lookup.findViewById(R.id.lookup_progress);
        mResultList = (ListView)lookup.findViewById(R.id.lookup_list);
        mResultCountView = (TextView) lookup.findViewById(R.id.lookup_count);
        mLookupDoneButton = (Button)lookup.findViewById(R.id.lookup_done);
        mLookupCancelButton = (Button)lookup.findViewById(R.id.lookup_cancel);
        mLookupDoneButton.setOnClickListener(this);
        mLookupCancelButton.setOnClickListener(this);
        mResultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mResultList.setOnItemClickListener(this);
        Activity activity = getActivity();
        mActionBar = activity.getActionBar();
        // Saved before the options are replaced by custom-only below.
        mDisplayOptions = mActionBar.getDisplayOptions();
        View actionBarView = activity.getLayoutInflater().inflate(
                R.layout.lookup_actionbar, null);
        mActionBar.setCustomView(actionBarView);
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setTitle(null);
        mSearchView = (SearchView)actionBarView.findViewById(R.id.edit_title_text);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        // Shows the search field expanded instead of as an icon.
        mSearchView.setIconified(false);
        // A delivered result wins over a running task; only the first creation fills the query
        // from the arguments, without submitting it, and forces the keyboard open.
        if (mResult != null) {
            // Retained result
            setResult(mResult);
        } else if (mLookupTask != null) {
            // Retained task
            mLookupProgress.setVisibility(View.VISIBLE);
        } else {
            // Initial
            mSearchView.setQuery(getArguments().getString(BUNDLE_LOOKUP_STRING), false);
            mSearchView.setQueryHint(getResources().getString(R.string.search_hint));
            mSearchView.requestFocus();
            mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        return lookup;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the list still has a checked row after coming back, Done is enabled again.
        if (mResultList.getCheckedItemCount() > 0) {
            mLookupDoneButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment outlives its views, so listeners and the adapter are detached to drop
        // references to the old views.
        mResultList.setOnItemClickListener(null);
        mResultList.setAdapter(null);
        mLookupCancelButton.setOnClickListener(null);
        mLookupDoneButton.setOnClickListener(null);
        mSearchView.setOnQueryTextListener(null);
        mSearchView.setOnCloseListener(null);
        mActionBar.setDisplayOptions(mDisplayOptions);
        mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done here and not in onDestroyView so a retained search keeps running across a
        // configuration change.
        if (mLookupTask != null) {
            mLookupTask.cancel();
        }
        mLookupTask = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getFragmentManager();
                // A null name with the inclusive flag pops every entry on the back stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In single-choice mode the click has already checked the row, so Done is enabled once any
        // row is checked.
        if (mResultList.getCheckedItemPosition() != ListView.INVALID_POSITION) {
            mLookupDoneButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLookupDoneButton) {
            int selected = mResultList.getCheckedItemPosition();
            if (selected != ListView.INVALID_POSITION) {
                Intent workDownloaderIntent =
                        new Intent("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ONE");
                // The item is taken from the adapter and changed in place with the work id before
                // being put into the intent.
                WorkMetadata result = (WorkMetadata) mResultAdapter.getItem(selected);
                result.setWorkId(getArguments().getInt(BUNDLE_WORK_ID));
                workDownloaderIntent.putExtra("metadata_download_input", result);
                getActivity().startService(workDownloaderIntent);
            }
        }
        // Reached for both Done and Cancel; flags 0 with a null name pops only the top back stack
        // entry.
        getFragmentManager().popBackStack(null, 0);
    }

    /*package*/void setResult(List<WorkMetadata> result) {
        // Called from LookupTask with the finished search and from onCreateView with a retained
        // list. An empty list leaves the list hidden and only shows a count of zero.
        mResult = result;
        if (mResult.size() > 0) {
            mResultAdapter = new LookupAdapter(getResources(), result);
            mResultList.setAdapter(mResultAdapter);
            mResultList.setVisibility(View.VISIBLE);
            mLookupInfo.setVisibility(View.GONE);
            mResultList.requestFocus();
        }
        // The placeholder is replaced as text instead of passed as a format argument; for 3
        // matches "%1$d" in the string becomes "3".
        String countString = String.format("%d", mResult.size());
        mResultCountView.setText(getString(R.string.gracenote_matches_found)
                .replace("%1$d", countString));
        mResultCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing the old result makes a view recreated during the search show progress instead
        // of stale matches.
        mResult = null;
        mResultCountView.setVisibility(View.GONE);
        mResultList.setVisibility(View.GONE);
        mLookupInfo.setVisibility(View.VISIBLE);
        mLookupProgress.setVisibility(View.VISIBLE);
        mLookupDoneButton.setEnabled(false);
        mResultList.clearChoices();
        // Cancelling the previous task keeps a slower earlier query from overwriting the newer
        // one, since cancelled tasks skip setResult.
        if (mLookupTask != null) {
            mLookupTask.cancel();
        }
        // The application context keeps the task from holding the activity while it may outlive
        // it.
        mLookupTask = new LookupTask(getActivity().getApplicationContext());
        // Parameter order, query then series flag, must match the casts in doInBackground.
        mLookupTask.execute(query, getArguments().getBoolean(BUNDLE_IS_SERIES));
        mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning true consumes the close, so the search field is not collapsed.
        return true;
    }

    private class LookupTask extends WorkerTask<Object, List<WorkMetadata>> {

        private Context mContext;

        public LookupTask(Context context) {
            mContext = context;
        }

        @Override
        public List<WorkMetadata> doInBackground(Object... params) {
            // Relies on the order given in onQueryTextSubmit; the Boolean is unboxed, so a missing
            // flag would throw.
            String searchString = (String) params[0];
            boolean searchWorks = (Boolean) params[1];
            MetadataDownloadManager manager = new MetadataDownloadManager(
                    MetadataDownloaderFactory.getMetadataDownloader(mContext));
            return manager.search(searchString, searchWorks);
        }

        @Override
        protected void onPostExecute(List<WorkMetadata> result) {
            // The progress panel is hidden whether or not the task was cancelled.
            mLookupInfo.setVisibility(View.GONE);
            if (!isCancelled()) {
                List<WorkMetadata> actualResult = result;
                // A null search result is shown as zero matches.
                if (result == null) {
                    actualResult = new LinkedList<WorkMetadata>();
                }
                setResult(actualResult);
            }
            // Drops the context once the task is done.
            mContext = null;
        }
    }

    /**
     * Presents each match as a title row plus a coloured summary of year and actors.
     */
    private class LookupAdapter extends BaseAdapter {

        private final List<WorkMetadata> mItems;

        private int mThemeColor;

        private String mYearLabel;

        private String mStarringLabel;

        /**
         * Creates a new LookupAdapter.
         *
         * @param resources Resources to load the labels from
         * @param resultData A list of lookup results
         */
        public LookupAdapter(Resources resources, List<WorkMetadata> resultData) {
            mItems = resultData;
            // The accent colour comes from the fragment's resources while the labels come from the
            // passed resources.
            mThemeColor = Utils.getThemeAccentColor(LookupFragment.this.getResources());
            mYearLabel = resources.getString(R.string.movie_year);
            mStarringLabel = resources.getString(R.string.movie_actors);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int index) {
            return mItems.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Positions double as ids since the list has no stable keys.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View row;
            ViewHolder holder;
            // Recycled rows carry their ViewHolder as the tag, so lookups by id happen only when a
            // row is first built.
            if (convertView != null) {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            } else {
                // LookupListItemView is Checkable, so the list's single-choice state is drawn on
                // its selector.
                row  = new LookupListItemView(getActivity().getApplicationContext());
                TextView title = (TextView) row.findViewById(R.id.lookup_item_title);
                TextView summary = (TextView) row.findViewById(R.id.lookup_item_summary);
                holder = new ViewHolder(title, summary);
                row.setTag(holder);
            }
            WorkMetadata itemMetadata = (WorkMetadata) getItem(index);
            holder.mTitleView.setText(itemMetadata.getTitle());
            SpannableStringBuilder summaryBuilder = new SpannableStringBuilder();
            int year = itemMetadata.getYear();
            // A year of zero or less is treated as unknown and left out.
            if (year > 0) {
                PropertyBuilder.addPropertyItem(summaryBuilder, mYearLabel,
                        String.format("%d", year), mThemeColor, Color.WHITE);
            }
            // Actors are added only when present; the " | " separator appears only if a year was
            // written first, e.g. year 2004 and two actors give "label 2004 | label A, B".
            PropertyBuilder.addActors(summaryBuilder, itemMetadata,
                    mStarringLabel, mThemeColor, Color.WHITE);
            holder.mSummaryView.setText(summaryBuilder);

            return row;
        }

        private class ViewHolder {

            TextView mTitleView;

            TextView mSummaryView;

            public ViewHolder(TextView title, TextView summary) {
                mTitleView = title;
                mSummaryView = summary;
            }
        }
    }
}
