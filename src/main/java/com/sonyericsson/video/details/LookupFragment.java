/*
 * Shows a search screen in the action bar where the user types a title, runs a background metadata
 * search, lists the matches under a header row, and on Done hands the chosen match to
 * MetadataService for the video named in the fragment arguments. newInstance stores the video id,
 * metadata type and starting query as arguments. onCreateView builds the layout and the custom
 * action bar, and a submitted query goes through execLookupTask to LookupTask, whose onPostExecute
 * feeds setResult and the LookupAdapter. The result list, task and query live in fields, so they
 * survive view rebuilds on orientation change, and onSaveInstanceState with onViewCreated reruns
 * the search after recreation. Every way out, whether Done, Cancel or the home button, goes
 * through popBackStack.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.ActionBarWrapper;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.common.DeviceProperty;
import com.sonyericsson.video.common.ResourceUtils;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.common.WorkerTask;
import com.sonyericsson.video.metadata.MetadataDownloaderFactory;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.download.MetadataDownloadManager;
import com.sonyericsson.video.metadata.provider.Video;
import com.sonyericsson.video.player.OptionMenuInfoHolder;
import com.sonyericsson.video.player.OptionMenuInfoHolderAccessable;
import com.sonyericsson.video.player.PlayerTransitionManager;
import com.sonyericsson.video.player.PlayerTransitionManagerAccessible;
import com.sonyericsson.video.tracker.EasyTrackerWrapper;
import com.sonyericsson.video.widget.SystemUiVisibilitySetter;

import java.util.LinkedList;
import java.util.List;

/**
 * A fragment which visualizes various choices for the lookup to the user.
 */
public class LookupFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /** Fragment's tag is needed when searching for the fragment in the back stack. */
    public static final String FRAGMENT_TAG = "LookupFragment";

    /**
     * Set in onAttach and cleared in onDetach; methods that can run while detached check it for
     * null first.
     */
    private Activity mActivity;

    //Contains reference to "lookup" start View Object. All Views should be added
    //in this view
    private View mLookupView;

    /**
     * Argument keys written by newInstance: the database id of the video whose metadata is
     * replaced, the metadata type passed to the search, and the text placed in the search field on
     * first display.
     */
    private static final String BUNDLE_ID = "id";
    private static final String BUNDLE_TYPE = "type";
    private static final String BUNDLE_LOOKUP_STRING = "lookup_string";
    private Button mLookupCancelButton;
    private Button mLookupDoneButton;

    /**
     * Action bar display options captured in onCreateView before the custom bar replaces them, and
     * put back in onDestroyView.
     */
    private int mDisplayOptions;
    /**
     * Starts at zero and is only updated in onConfigurationChanged, so the first change delivered
     * with a nonzero orientation rebuilds the view.
     */
    private int mOrientation;
    private ListView mResultList;
    private LookupAdapter mResultAdapter;
    private ProgressBar mLookupProgress;
    private SearchView mSearchView;

    /** Wraps the action bar access. */
    private ActionBarWrapper mActionBarWrapper;

    /** Wraps the ConnectedManager access. */
    private ConnectedManagerWrapper mConnectedManagerWrapper;

    /** {@link ViewGroup} for this fragment, contains all the other views. */
    private ViewGroup mRootView;

    /**
     * Saved-state keys; the query is stored only once a lookup has been started, and the checked
     * position only when results are shown.
     */
    private static final String KEY_CHECKED_POSITION = "checked_position";
    private static final String KEY_QUERY = "query";

    /**
     * Last result list shown; kept across view rebuilds so the list can be refilled without
     * searching again, and reset to null when a new lookup starts.
     */
    private List<Metadata> mResult;
    private String mQuery;
    /**
     * Set when a lookup starts and cleared only in onDestroy, so a non-null value means a query
     * has been submitted, not that the search is still running.
     */
    private LookupTask mLookupTask;
    private LinearLayout mLookupInfo;

    /**
     * Creates a new instance of this {@link LookupFragment}.
     * @param info encapsulates information to determine which metadata type look up should be done
     *      and with which keywords.
     * @return a new {@link LookupFragment}.
     */
    public static LookupFragment newInstance(final LookupStartInfo info) {
        // The values go into arguments rather than fields so they survive the framework recreating
        // the fragment.
        LookupFragment f = new LookupFragment();
        Bundle b = new Bundle();
        b.putInt(BUNDLE_ID, info.getId());
        b.putInt(BUNDLE_TYPE, info.getType());
        b.putString(BUNDLE_LOOKUP_STRING, info.getSearchString());
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate.
        mConnectedManagerWrapper = new ConnectedManagerWrapper(mActivity);
        setHasOptionsMenu(true);
        setUpBarColors();
        EasyTrackerWrapper.getInstance().trackPageView(mActivity.getString(R.string.category_lookup));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        mRootView = (ViewGroup)inflater.inflate(R.layout.lookup_fragment_wrapper, null);
        mLookupView = inflateLookupView(inflater);
        mRootView.addView(mLookupView);

        mActionBarWrapper = ActionBarWrapper.get(mActivity);
        if (mActionBarWrapper != null) {
            // Read before setupCustomActionBar changes the options, so onDestroyView can restore
            // the bar as it was.
            mDisplayOptions = mActionBarWrapper.getDisplayOptions();
            setupCustomActionBar();
        }
        // Three starting states: results already fetched are shown again, a started lookup without
        // results shows the spinner, and a fresh fragment prefills the search field with the
        // argument string without submitting it.
        if (mResult != null) {
            setResult(mResult);
        } else if (mLookupTask != null) {
            mLookupProgress.setVisibility(View.VISIBLE);
        } else {
            mSearchView.setQuery(getArguments().getString(BUNDLE_LOOKUP_STRING), false);
        }
        enableListeners();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus goes to the search field only while nothing has been searched yet.
        if (mLookupTask == null && mResult == null && mSearchView != null) {
            mSearchView.requestFocus();
        }

        // Position 0 is the non-selectable count header, so only positions above zero mean a real
        // match is chosen and Done can be enabled.
        if (mResultList.getCheckedItemPosition() > 0 && mResult != null) {
            mLookupDoneButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Puts the system UI flags back on the activity's main content view before the fragment's
        // views go away.
        View v = mActivity.findViewById(R.id.main_content);
        SystemUiVisibilitySetter.setVisibilityFlags(v);
        disableListeners();
        // The adapter and listeners are dropped before the view is removed so no callbacks reach
        // the detached list.
        mResultAdapter = null;
        mResultList.setAdapter(null);
        // Removes the search header and restores the options saved in onCreateView, leaving the
        // action bar as the hosting screen had it.
        mActionBarWrapper.setCustomView(null);
        mActionBarWrapper.setDisplayOptions(mDisplayOptions);
        if (mLookupView != null) {
            mRootView.removeView(mLookupView);
            mLookupView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes LookupTask.onPostExecute skip setResult, which would otherwise touch
        // views of a fragment that is gone.
        if (mLookupTask != null) {
            mLookupTask.cancel();
        }
        mLookupTask = null;
        mQuery = null;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        // Enables Done only for a match row; the header at position 0 is disabled by the adapter,
        // so Done is not enabled for it.
        if (mResultList.getCheckedItemPosition() > 0) {
            mLookupDoneButton.setEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears items added by others so the lookup screen shows an empty options menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        if (isPlayerOptionMenuMode()) {
            // Need to refresh the header layout in case of recreation of the menu.
            refreshActionBar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            // The home button leaves through the same transition path as Cancel.
            case android.R.id.home: {
                popBackStack();
                retVal = true;
                break;
            }

            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change rebuilds the layout; the checked row, the search field's view
        // state, the result list and the spinner state are carried into the newly inflated views.
        if (newConfig.orientation != mOrientation) {
            mOrientation = newConfig.orientation;
            setUpBarColors();
            if (mRootView != null) {
                // Read before the adapter is detached, since clearing the adapter would lose the
                // checked row.
                int position = mResultList.getCheckedItemPosition();
                disableListeners();
                mResultAdapter = null;
                mResultList.setAdapter(null);
                mActionBarWrapper.setCustomView(null);
                if (mLookupView != null) {
                    mRootView.removeView(mLookupView);
                    mLookupView = null;
                }
                LayoutInflater inflater = (LayoutInflater)mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mLookupView = inflateLookupView(inflater);
                mRootView.addView(mLookupView);
                adjustLayoutWithNaviBar(mActivity);
                // The old search view's state is saved before setupCustomActionBar inflates a new
                // header and search view, then restored into the new one; hierarchy state is
                // matched by view id, and both headers come from the same layout.
                SparseArray<Parcelable> savedState = new SparseArray<Parcelable>();
                mSearchView.saveHierarchyState(savedState);
                setupCustomActionBar();
                mSearchView.restoreHierarchyState(savedState);
                if (mResult != null) {
                    setResult(mResult);
                }
                else if (mLookupTask != null) {
                    mLookupProgress.setVisibility(View.VISIBLE);
                }
                // Re-checks the row chosen before the rebuild; setResult is given -1 above, so the
                // selection is restored only here.
                if (position > 0) {
                    mResultList.setItemChecked(position, true);
                    mLookupDoneButton.setEnabled(true);
                }
                enableListeners();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Done acts only when a network is available; every click, including Cancel and an offline
        // Done, ends by leaving the screen.
        if (v == mLookupDoneButton && mConnectedManagerWrapper.isNetworkConnected()) {

            int position = mResultList.getCheckedItemPosition();
            // Adapter positions map to mItems at position minus one; for example, position 2 picks
            // the second match.
            if (position > 0 && mResultAdapter != null) {
                Metadata metadata = (Metadata)mResultAdapter.getItem(position);
                if (metadata != null && mActivity != null) {
                    // Existing metadata for this video row is cleared, then the chosen match is
                    // tagged with the same database id before it is sent to the service.
                    MetadataUtils.clearMetadata(mActivity, Video.CONTENT_URI, getArguments().getInt(BUNDLE_ID), "", null);
                    metadata.setDatabaseId(getArguments().getInt(BUNDLE_ID));
                    Intent service = new Intent(mActivity, MetadataService.class);
                    service.setAction("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ONE");
                    service.putExtra("metadata_download_input", metadata);
                    mActivity.startService(service);
                }
            }
        }
        popBackStack();
    }

    /* package */void setResult(final List<Metadata> result) {
        // -1 means no row is preselected, since setResult only checks positions above zero.
        setResult(result, -1);
    }

    /* package */void setResult(final List<Metadata> result, final int checkedPosition) {
        // A new adapter is built for each call; the info panel with the spinner is hidden and the
        // list shown and focused.
        mResult = result;
        mResultAdapter = new LookupAdapter(getResources(), result);
        mResultList.setAdapter(mResultAdapter);
        mResultList.setVisibility(View.VISIBLE);
        mLookupInfo.setVisibility(View.GONE);
        mResultList.requestFocus();

        // The position is applied only if it is a match row that exists in the new list; for
        // example, with 3 matches the count is 4, so positions 1 to 3 are accepted and 4 is
        // ignored.
        if (checkedPosition > 0 && checkedPosition < mResultList.getCount()) {
            mResultList.setItemChecked(checkedPosition, true);
            mLookupDoneButton.setEnabled(true);
        }
    }

    private View inflateLookupView(final LayoutInflater inflater) {
        // Also repoints the fragment's view fields, so each call rebinds the fragment to the newly
        // inflated layout.
        View lookupView = inflater.inflate(R.layout.lookup_fragment, null, false);
        mLookupInfo = (LinearLayout)lookupView.findViewById(R.id.lookup_information);
        mLookupProgress = (ProgressBar)lookupView.findViewById(R.id.lookup_progress);
        mResultList = (ListView)lookupView.findViewById(R.id.lookup_list);
        mLookupDoneButton = (Button)lookupView.findViewById(R.id.lookup_done);
        mLookupCancelButton = (Button)lookupView.findViewById(R.id.lookup_cancel);
        mLookupDoneButton.setBackgroundResource(R.drawable.button_selector);
        mLookupCancelButton.setBackgroundResource(R.drawable.button_selector);
        // Single choice mode lets the list keep the checked row that Done later reads.
        mResultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return lookupView;
    }

    private void enableListeners() {
        mLookupDoneButton.setOnClickListener(this);
        mLookupCancelButton.setOnClickListener(this);
        mResultList.setOnItemClickListener(this);
    }

    private void disableListeners() {
        mResultList.setOnItemClickListener(null);
        mLookupCancelButton.setOnClickListener(null);
        mLookupDoneButton.setOnClickListener(null);
    }

    /**
     * Nothing happens while detached; otherwise the inflated header becomes the action bar's
     * content, with a back arrow that leaves the screen and no title, and mSearchView is pointed
     * at the header's search field.
     */
    private void setupCustomActionBar() {
        if (mActivity != null) {
            View header = mActivity.getLayoutInflater().inflate(R.layout.lookup_actionbar, null);
            mActionBarWrapper.setCustomView(header);
            mActionBarWrapper.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBarWrapper.setDisplayHomeAsUpEnabled(true, new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    popBackStack();
                }
            });

            mActionBarWrapper.setHomeAsUpIndicatorResource(null, null);

            mActionBarWrapper.setTitle(null);

            mActionBarWrapper.resetScrollPosition();

            mSearchView = createSearchView(header);
        }
    }

    /**
     * Refresh layout in the action-bar to update any changes to it.
     */
    private void refreshActionBar() {
        if (mActivity != null) {
            mActionBarWrapper.setHomeAsUpIndicatorResource(null, null);

            mActionBarWrapper.setTitle(null);
        }
    }

    private SearchView createSearchView(final View v) {
        // Expanded and not iconified so the field is ready for typing as soon as the header
        // appears.
        SearchView searchView = (SearchView)v.findViewById(R.id.edit_title_text);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setIconified(false);
        searchView.onActionViewExpanded();
        setSearchViewHint(searchView);
        return searchView;
    }

    private void setSearchViewHint(final SearchView searchview) {
        // The framework's internal text field id is looked up by name; the null check covers a
        // search view without such a child, in which case no hint is set.
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView queryTextView = (AutoCompleteTextView)searchview.findViewById(id);
        if (queryTextView != null) {
            queryTextView.setHint(R.string.search_hint);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the search field's focus is how the keyboard is hidden here.
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    private boolean execLookupTask(final String query, final int checkedPosition) {
        // Resets the screen to the loading state: results dropped, list hidden, spinner shown,
        // Done disabled and any check cleared.
        mResult = null;
        mResultList.setVisibility(View.GONE);
        mLookupInfo.setVisibility(View.VISIBLE);
        mLookupProgress.setVisibility(View.VISIBLE);
        mLookupDoneButton.setEnabled(false);
        mResultList.clearChoices();
        // An earlier lookup is cancelled so its late result cannot overwrite the list for the new
        // query.
        if (mLookupTask != null) {
            mLookupTask.cancel();
            mQuery = null;
        }
        if (mActivity == null) {
        	hideSoftKeyboard();
        } else {
        	// The application context is passed so the task holds no reference to the activity;
        	// the task's constructor rejects a null context or wrapper.
        	mLookupTask = new LookupTask(mActivity.getApplicationContext(),
        			mConnectedManagerWrapper, checkedPosition);
        	mQuery = query;
        	// Parameter order matters: LookupTask.doInBackground reads the query from index 0 and
        	// the Integer type from index 1.
        	mLookupTask.execute(query, getArguments().getInt(BUNDLE_TYPE));
        	hideSoftKeyboard();
        }
        // Returning true tells SearchView the submit was handled, so it performs no default action
        // of its own.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        return execLookupTask(query, -1);
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Returning false leaves typing to SearchView's default handling; searches start only on
        // submit.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning true stops SearchView's default close handling, so the field is not cleared or
        // collapsed.
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a first submit, so a recreated fragment with no saved query just
        // shows the argument string again.
        if (mLookupTask != null) {
            outState.putString(KEY_QUERY, mQuery);
            if (mResult != null) {
                outState.putInt(KEY_CHECKED_POSITION, mResultList.getCheckedItemPosition());
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the lookup runs again with the saved query, and the saved checked
        // position is reapplied once results arrive; it is -1 when no results had been shown.
        if (savedInstanceState != null) {
            String query = savedInstanceState.getString(KEY_QUERY);
            if (query != null) {
                int checkedPosition = savedInstanceState.getInt(KEY_CHECKED_POSITION, -1);
                execLookupTask(query, checkedPosition);
            }
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs the activity's main content view.
        adjustLayoutWithNaviBar(mActivity);
        if (savedInstanceState != null) {
            // On recreation the status and navigation bars are made visible again on the main
            // content view.
            View v = mActivity.findViewById(R.id.main_content);
            SystemUiVisibilitySetter.setStatusBarVisibility(mActivity, v, true, false);
            SystemUiVisibilitySetter.setNavibarVisibility(mActivity, v, true, false);
        }
    }

    private void adjustLayoutWithNaviBar(final Activity activity) {
        if (activity != null) {
            View v = activity.findViewById(R.id.main_content);
            int paddingEnd = WindowUtils.getPaddingEndForNavibar(activity);
            // When WindowUtils reports no end padding, the visibility flags are applied and the
            // bottom controls get padding for the navigation bar; otherwise only the navigation
            // bar flags are reset.
            if (paddingEnd == 0) {
                SystemUiVisibilitySetter.setVisibilityFlags(v);
                if (mLookupView != null) {
                    View view = mLookupView.findViewById(R.id.lookup_controls);
                    if (view != null) {
                        WindowUtils.adjustPaddingBottomForNavibar(view, activity);
                    }
                }
            } else {
                SystemUiVisibilitySetter.resetVisibilityFlagsForNaviBar(v);
            }
        }
    }

    /**
     * Sets the system color (Android 5.0 or later only)
     */
    private void setUpBarColors() {
        if (DeviceProperty.isLollipopOrLater()) {
            // Called from onCreate and again on each orientation change.
            SystemUiVisibilitySetter.setStatusBarAndNavigationBarColor(mActivity, 0, 0);
        }
    }

    private boolean isPlayerOptionMenuMode() {
        OptionMenuInfoHolder optionMenuInfoHolder = OptionMenuInfoHolderAccessable.Accessor
                .get(mActivity);
        // Without a holder the fragment is treated as not being in player option menu mode.
        return optionMenuInfoHolder == null ? false : optionMenuInfoHolder.isPlayerOptionMenuMode();
    }

    private void popBackStack() {
        if (mActivity != null) {
            // Leaving goes through the player transition manager with a back-pressed action, not
            // through the fragment manager; nothing happens while detached or without a manager.
            PlayerTransitionManager transitionManager = PlayerTransitionManagerAccessible.Accessor
                    .get(mActivity);
            if (transitionManager != null) {
                Intent intent = new Intent(
                        "com.sonyericsson.video.action.ON_BACK_PRESSED");
                transitionManager.start(mActivity, intent);
            }
        }
    }

    /**
     * Adapter whose row 0 is a count header and whose later rows are the matches, so every
     * position is one ahead of its index in mItems.
     */
    private class LookupAdapter extends BaseAdapter {
        /**
         * LOOKUP_COUNT (1) is the header's view type, LOOKUP_ITEM (0) is both the match rows' view
         * type and the header's position, and MAX_COUNT is the number of view types.
         */
        private static final int MAX_COUNT = 2;
        private static final int LOOKUP_COUNT = 1;
        private static final int LOOKUP_ITEM = 0;
        private final List<Metadata> mItems;
        private int mAccentColor;
        private String mYearLabel;
        private String mStarringLabel;

        public LookupAdapter(final Resources resources, final List<Metadata> resultData) {
            mItems = resultData;
            mAccentColor = ResourceUtils.getColor(mActivity, R.color.secondary_text_color);
            mYearLabel = resources.getString(R.string.movie_year);
            mStarringLabel = resources.getString(R.string.movie_actors);
        }

        @Override
        public int getItemViewType(final int position) {
            return (position == LOOKUP_ITEM) ? LOOKUP_COUNT : LOOKUP_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_COUNT;
        }

        @Override
        public int getCount() {
            // One extra row for the header; an empty result still shows the header with a count of
            // 0.
            return mItems.size() + 1;
        }

        @Override
        public Object getItem(final int position) {
            // Null for the header, so callers must handle a null item.
            return (getItemViewType(position) == LOOKUP_COUNT) ? null : mItems.get(position - 1);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public boolean isEnabled(final int position) {
            // Only match rows are clickable and checkable.
            return (getItemViewType(position) == LOOKUP_ITEM);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = null;
            // Returns null while detached.
            if (mActivity == null) {
                view = null;
            } else {
                ViewHolder holder = null;
                // ListView reuses views only within the same view type, so a recycled view is
                // already the right kind; a recycled header has no holder and is skipped by the
                // type check below.
                if (convertView != null) {
                    view = convertView;
                    holder = (ViewHolder)(view.getTag());
                } else {
                    if (getItemViewType(position) == LOOKUP_COUNT) {
                        TextView v = (TextView)mActivity.getLayoutInflater().inflate(
                                R.layout.lookup_count, null, false);
                        view = v;

                        // The count replaces the placeholder by plain text replacement; for
                        // example, 3 matches puts 3 where the placeholder stood.
                        String count = String.format("%d", mItems.size());
                        v.setText(getString(R.string.gracenote_matches_found).replace("%1$d", count));
                        // Header rows return early, with no holder tag.
                        return view;
                    } else {
                        view = new LookupListItemView(mActivity);

                        TextView titleView = (TextView)view.findViewById(R.id.lookup_item_title);
                        TextView summaryView = (TextView)view.findViewById(R.id.lookup_item_summary);
                        holder = new ViewHolder(titleView, summaryView);
                        view.setTag(holder);
                    }
                }

                if (getItemViewType(position) == LOOKUP_ITEM) {
                        Metadata metadata = (Metadata)getItem(position);
                    if (metadata != null) {
                        holder.mTitleView.setText(metadata.getTitle());
                        SpannableStringBuilder summary = new SpannableStringBuilder();
                        int year = metadata.getYear();
                        // The year is shown only when positive, followed by the separator; actors
                        // are appended in either case.
                        if (year > 0) {
                            PropertyBuilder.addPropertyItem(summary, mYearLabel, String
                                    .format("%d", year), mAccentColor, -1, " | "); // ASCII vertical bar
                        }

                        PropertyBuilder.addActors(summary, metadata, mStarringLabel, mAccentColor, -1);
                        holder.mSummaryView.setText(summary);
                    }
                }
            }
            return view;
        }

        private class ViewHolder {
            TextView mTitleView;
            TextView mSummaryView;

            public ViewHolder(final TextView titleView, final TextView summaryView) {
                mTitleView = titleView;
                mSummaryView = summaryView;
            }
        }
    }

    /**
     * Background search producing the match list; it keeps the checked position to reapply when
     * the results reach setResult.
     */
    private class LookupTask extends WorkerTask<Object, List<Metadata>> {

        private final Context mContext;
        private final ConnectedManagerWrapper mConnectedManagerWrapper;
        private final int mCheckedPosition;

        public LookupTask(final Context context,
                final ConnectedManagerWrapper connectedManagerWrapper, final int checkedPosition) {
            if(context == null || connectedManagerWrapper == null) {
                throw new IllegalArgumentException("parameters are not allowed to be null");
            }
            mContext = context;
            mConnectedManagerWrapper = connectedManagerWrapper;
            mCheckedPosition = checkedPosition;
        }

        @Override
        public List<Metadata> doInBackground(final Object... params) {
            List<Metadata> result = null;
            // When offline, no search is made and null is returned.
            if (mConnectedManagerWrapper.isNetworkConnected()) {
                String query = (String)params[0];
                int type = (Integer)params[1];
                MetadataDownloadManager downloader = new MetadataDownloadManager(MetadataDownloaderFactory
                        .getMetadataDownloader(mContext));

                result = downloader.search(query, type);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final List<Metadata> result) {
            // The spinner panel is hidden even for a cancelled task; a cancelled task's result is
            // otherwise dropped.
            mLookupInfo.setVisibility(View.GONE);
            if (!isCancelled()) {
                List<Metadata> metadata = result;
                // Null becomes an empty list so the header still shows zero matches; the toast
                // appears only if the network is still down at this point.
                if (metadata == null) {
                    if (!mConnectedManagerWrapper.isNetworkConnected()) {
                        Toast.makeText(mContext, R.string.no_network_available_mv_vd,
                                Toast.LENGTH_LONG).show();
                    }
                    metadata = new LinkedList<Metadata>();

                }
                setResult(metadata, mCheckedPosition);
            }
        }

    }

}
