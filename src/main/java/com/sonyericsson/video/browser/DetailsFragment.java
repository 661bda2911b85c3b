/*
 * Shows a details screen for one video work. A cursor loader reads the work's row from the
 * metadata provider, and a background task combines it with MediaStore size, duration and id and
 * with genre and contributor queries into a MediaInfo, which is then applied to the views. A
 * content observer on the MediaStore row refetches the bookmark in the background; the bookmark
 * drives the progress bar, the remaining time and the DLNA menu items. Changes to the online-mode
 * preference toggle the lookup button and start or abort metadata download through a service
 * intent. When reloaded metadata differs from what is shown, the view fades out, swaps in the
 * pending info when that animation ends, and fades back in.
 */
package com.sonyericsson.video.browser;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirevik.album.BitmapLoaderOptions;
import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Utils;
import com.sonyericsson.video.dlna.DlnaRendererManagerWrapper;
import com.sonyericsson.video.metadata.MetadataService;
import com.sonyericsson.video.metadata.common.MetadataUtils;
import com.sonyericsson.video.metadata.download.FilenameParser;
import com.sonyericsson.video.metadata.provider.MetadataProvider;

import java.util.Locale;

/**
 * Fragment for presenting a details view of a video, TV show or TV episode.
 */
public class DetailsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   View.OnClickListener,
                   DlnaRendererManagerWrapper.OnAvailableListener,
                   SharedPreferences.OnSharedPreferenceChangeListener {
    static final String LOG_TAG = "DetailsFragment";
    /**
     * Appended to a column name to form the sort-order argument, for example "genre_name COLLATE
     * LOCALIZED ASC".
     */
    private static final String SORT_LOCALIZED = " COLLATE LOCALIZED ASC";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String BUNDLE_WORK_URI = "Work_uri";
    private static final String BUNDLE_WORK_ID = "work_id";

    private View mRoot;
    private ImageView mBackDropImage;
    private ImageView mPosterImage;
    private TextView mDetailsTitle;
    private TextView mTitleText;
    private TextView mSynopsisText;
    private TextView mPropertiesText;
    private TextView mGracenoteText;
    private TextView mLookupText;
    private View mPlayButton;
    private View mLookupButton;
    private ProgressBar mProgressBar;
    private TextView mRemainingTime;
    /**
     * File uri passed in by the caller. Its toString value is compared for equality with the
     * MediaStore DATA column, so only a row whose DATA holds exactly that string matches.
     */
    private Uri mUri;
    private int mWorkId;
    private MetadataDownloadReceiver mMetadataDownloadProgressReceiver;
    private DlnaRendererManagerWrapper mDlnaRendererManagerWrapper;
    /**
     * Set only in checkDlnaAvailability, so it stays false until the first bookmark fetch
     * completes. While it is false, adjustDlnaButtons leaves both DLNA items untouched.
     */
    private boolean mIsDlnaActivityAvailable;
    private BookmarkObserver mBookmarkObserver;
    /**
     * Replaced on every loader result and cancelled in onDestroyView. continueMediaPostExecute
     * applies info only while this task is not cancelled.
     */
    private MetadataRetrieveTask mMetadataRetrieveTask;
    private MenuItem mItemDlnaActionBar;
    private MenuItem mItemClearInfo;
    private MenuItem mItemOnlineMode;
    private MenuItem mItemDlnaOption;
    /**
     * The info currently on screen. It is null until the first continueMediaPostExecute, and most
     * handlers do nothing while it is null.
     */
    private MediaInfo mMediaInfo;
    private Context mContext;
    /**
     * Makes registerObserver register the bookmark observer once per view; onDestroyView resets it
     * together with the unregistration.
     */
    private boolean mIsRegistered = false;
    private int mThemeColor;
    private BitmapManager mBitmapManager;
    private BitmapLoaderOptions mPosterOptions;
    private BitmapLoaderOptions mBackdropOptions;
    /**
     * True when the fragment is recreated from saved state. The root is then not hidden at start,
     * and the first result is shown without a fade-in.
     */
    private boolean mNoAnimation;
    /**
     * Latest result of MetadataRetrieveTask. It is applied at once, or when the fade-out ends if
     * the shown info differs from it.
     */
    private MediaInfo mPendingMediaInfo;

    /**
     * Created and started in onCreate. onDestroy drops all its pending callbacks and quits it.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;

    /**
     * Columns read by loadMediaStoredata. Values are looked up by getColumnIndex, so their order
     * here does not matter.
     */
    private String MEDIASTORE_DETAILS_PROJECTION[] = {
        VideoColumns.DURATION,
        VideoColumns.SIZE,
        VideoColumns._ID,
        VideoColumns.MIME_TYPE,
    };

    /**
     * Columns read by BookmarkRetrieveTask. _ID and MIME_TYPE are needed to rebuild the content
     * uri used for DLNA.
     */
    private final String MEDIASTORE_BOOKMARK_PROJECTION[] = {
        VideoColumns._ID,
        VideoColumns.BOOKMARK,
        VideoColumns.MIME_TYPE
    };

    /**
     * Columns requested from the metadata provider for this work. The BrowserUtils getters in
     * MetadataRetrieveTask read them, and initDetailsSummary reads work_year.
     */
    private static final String DETAILS_PROJECTION[] = {
            "work_uri",
            "work_title",
            "work_year",
            "work_synopsis",
            "work_poster",
            "work_metadata_timestamp",
            "work_has_metadata",
            "work_type"
        };
    /**
     * Only the name is projected, because loadContributors filters by contributor type in its
     * selection.
     */
    private static final String CONTRIBUTOR_PROJECTION[] = {
            "contributor_name"
        };

    /**
     * Creates a new instance of this fragment
     * @param workUri to be rendered by the fragment
     * @param workId work id
     * @return Fragment - instance of the movie detail fragment
     */
    public static Fragment newInstance(Uri workUri, int workId) {
        // Both values travel in the arguments bundle, so they survive fragment recreation;
        // onCreate reads them back.
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_WORK_URI, workUri);
        args.putInt(BUNDLE_WORK_ID, workId);
        Fragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept, so receivers, preference listeners and service starts
        // made through mContext are tied to the application rather than to the hosting activity.
        mContext = getActivity().getApplicationContext();
        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mWorkId = getArguments().getInt(BUNDLE_WORK_ID);
        mUri = (Uri)getArguments().get(BUNDLE_WORK_URI);
        // A non-null saved state means this is a recreation. The view then appears without the
        // initial hide-and-fade.
        if (savedInstanceState != null) {
            mNoAnimation = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        // This listener is how a changed MediaInfo is swapped in. When the fade-out ends, the
        // pending info is written to the views while they are invisible, and then the fade-in
        // starts.
        mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mPendingMediaInfo != null) {
                    continueMediaPostExecute(mPendingMediaInfo);
                }
                mRoot.startAnimation(mFadeInAnimation);
            }
        });
        mFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        // Loader id 0 reads this work's metadata row. onDestroyView destroys the same id.
        getLoaderManager().initLoader(0, null, this);

        View view = inflater.inflate(R.layout.details_fragment, container, false);
        mRoot = view;
        mBackDropImage = (ImageView)view.findViewById(R.id.details_backdrop);
        mPosterImage = (ImageView)view.findViewById(R.id.details_poster);
        mProgressBar = (ProgressBar) view.findViewById(R.id.details_progress_bar);
        mThemeColor = Utils.getThemeAccentColor(getResources());
        mRemainingTime = (TextView) view.findViewById(R.id.details_remaining_time);
        // Hidden until updateDisplayTime sees both a non-zero bookmark and a non-zero duration.
        setProgressVisibility(View.INVISIBLE);
        mDetailsTitle = (TextView)view.findViewById(R.id.details_navigation_title);
        String title = getString(R.string.my_movies);
        mDetailsTitle.setText(title.toUpperCase(Locale.getDefault()));
        mTitleText = (TextView)view.findViewById(R.id.details_title);
        mTitleText.setTextColor(mThemeColor);
        mSynopsisText = (TextView)view.findViewById(R.id.details_synopsis);
        mPropertiesText = (TextView)view.findViewById(R.id.details_properties);
        mGracenoteText = (TextView)view.findViewById(R.id.gracenote_text);
        mPlayButton = view.findViewById(R.id.details_play);
        // Stays disabled until enableListeners runs, after the first info has been applied.
        mPlayButton.setEnabled(false);
        // The observer is built with the file uri it uses for bookmark queries. It is registered
        // later, in continueMediaPostExecute, against the MediaStore content uri, and its onChange
        // runs on a handler for the thread that creates it here.
        mBookmarkObserver = new BookmarkObserver(new Handler(), mUri);
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.view_title_details);
        mLookupButton = view.findViewById(R.id.lookup_button);
        mLookupText = (TextView)view.findViewById(R.id.lookup_text);
        // On a fresh start the root is GONE. MetadataRetrieveTask.onPostExecute makes it visible
        // and fades it in.
        if (!mNoAnimation) {
            view.setVisibility(View.GONE);
        }

        Resources res = mContext.getResources();
        // Loads the poster and backdrop asynchronously into image views; onDestroyView releases
        // it.
        mBitmapManager = new BitmapManager(mContext, new Handler());
        // Poster and backdrop options are sized from dimension resources. They differ only in the
        // third box-fit flag.
        mPosterOptions = new BitmapLoaderOptions.Builder(
                res.getDimensionPixelSize(R.dimen.poster_width),
                res.getDimensionPixelSize(R.dimen.poster_height))
                .setBoxFit(false, true, false)
                .build();
        // The layout may have no backdrop view. mBackdropOptions then stays null, and
        // continueMediaPostExecute skips the backdrop as well.
        if (mBackDropImage != null) {
            mBackdropOptions = new BitmapLoaderOptions.Builder(
                    res.getDimensionPixelSize(R.dimen.details_backdrop_width),
                    res.getDimensionPixelSize(R.dimen.details_backdrop_height))
                    .setBoxFit(false, true, true)
                    .build();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new wrapper is created on each resume; onPause removes its renderer listener.
        mDlnaRendererManagerWrapper = new DlnaRendererManagerWrapper(
                getActivity().getApplicationContext(), this);
        mDlnaRendererManagerWrapper.addDlnaRendererListener();
        // Registered through the application context with the filter from MetadataService. onPause
        // unregisters it and sets it to null, so that unregistration happens once per
        // registration.
        mMetadataDownloadProgressReceiver = new MetadataDownloadReceiver();
        mContext.registerReceiver(mMetadataDownloadProgressReceiver,
                MetadataService.getMetadataDownloadProgressIntentFilter());
        // Runs a bookmark fetch if a change arrived while the fragment was paused.
        if (mBookmarkObserver != null) {
            mBookmarkObserver.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mDlnaRendererManagerWrapper.removeDlnaRendererListener();
        if (mBookmarkObserver != null) {
            mBookmarkObserver.pause();
        }
        if (mMetadataDownloadProgressReceiver != null) {
            mContext.unregisterReceiver(mMetadataDownloadProgressReceiver);
            mMetadataDownloadProgressReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Also removes the fade-out listener, so an animation that ends after this point cannot
        // apply pending info to a torn-down view.
        disableListeners();
        if (mMetadataRetrieveTask != null) {
            // With AsyncTask, a cancelled task does not get onPostExecute, so no result reaches
            // the views after this point.
            mMetadataRetrieveTask.cancel(true);
        }
        mMetadataRetrieveTask = null;
        getLoaderManager().destroyLoader(0);
        if (mBookmarkObserver != null) {
            // Cancels any running bookmark fetch before unregistering. mIsRegistered is reset so a
            // new view can register again.
            mBookmarkObserver.destroy();
            getActivity().getContentResolver().unregisterContentObserver(mBookmarkObserver);
            mIsRegistered = false;
            mBookmarkObserver = null;
        }
        mBitmapManager.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMediaInfo = null;
        if (mHandlerThread != null) {
            // Pending messages are removed before the looper quits, so none of them run
            // afterwards.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu is only called in enableListeners, after mMediaInfo is assigned. That
        // is why mMediaInfo is read here without a null check.
        inflater.inflate(R.menu.details, menu);
        mItemDlnaActionBar = menu.findItem(R.id.actionbar_dlna);
        mItemDlnaOption = menu.findItem(R.id.menu_dlna_option);
        mItemClearInfo = menu.findItem(R.id.menu_clearinfo_option);
        mItemOnlineMode = menu.findItem(R.id.menu_online_mode);
        adjustOnlineModeInfoOption(true, mMediaInfo.mIsOnlineModeActivated);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Assumes the host activity is a BrowserActivity. The cast fails with any other host.
        final BrowserActivity activity = (BrowserActivity)getActivity();
        if (activity != null) {
            // Clear-info is hidden first and shown only when the loaded work has metadata.
            adjustRemoveInfoOption(false);
            if (mMediaInfo != null && mMediaInfo.mHasMetadata) {
                adjustRemoveInfoOption(true);
            }
            menu.findItem(R.id.menu_online_mode).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The item's checked state has not been toggled yet, so this is the
                            // requested new state. Turning it on shows the online-mode dialog.
                            // Turning it off writes false to the preference on the activity's
                            // worker, which leads to onSharedPreferenceChanged. Returning false
                            // lets normal selection handling continue.
                            boolean checked = !item.isChecked();
                            if (checked) {
                                OnlineModeFragment.showDialog(activity.getFragmentManager());
                            } else {
                                activity.postToWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        OnlineModeFragment.setOnlineModePrefs(
                                                activity.getApplicationContext(), false);
                                    }
                                });
                            }
                            return false;
                        }
                    });
            menu.findItem(R.id.menu_legal_option).setVisible(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until mMediaInfo is set, every item, including home, falls through to the superclass.
        if (mMediaInfo != null) {
            switch (item.getItemId()) {
            case R.id.actionbar_dlna:
            case R.id.menu_dlna_option:
                // Uses the content uri, mime type and bookmark filled in by BookmarkRetrieveTask.
                // mContentUri is null when no MediaStore row matched.
                Utils.startDlnaMedia(getActivity(), mMediaInfo.mContentUri,
                        mMediaInfo.mMimeType, mMediaInfo.mBookmark);
                return true;
            case R.id.menu_clearinfo_option:
                // Removes the stored metadata for this work id and work uri. The series flag is
                // passed along with them.
                MetadataUtils.clearWork(getActivity().getContentResolver(), mWorkId,
                        mMediaInfo.mWorkUri, mMediaInfo.mIsSeries);
                return true;
            case R.id.menu_lookup_start:
                Uri uri = mMediaInfo.mWorkUri;
                if (uri != null) {
                    // With online mode on, the lookup opens directly. Otherwise the online-mode
                    // dialog is shown with a listener that carries the work id and the parsed file
                    // name.
                    if (mMediaInfo.mIsOnlineModeActivated) {
                        startLookupFragment(uri);
                    } else if (mMediaInfo != null) {
                        OnlineModeFragment.showDialog(getFragmentManager(), new DialogListener(
                                mContext, mWorkId, false,
                                FilenameParser.getFilename(uri)));
                    }
                }
                return true;
            case android.R.id.home:
                FragmentManager manager = getFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return true;
            case R.id.menu_legal_option:
                manager = getActivity().getFragmentManager();
                Fragment fragment = new LegalFragment();
                // Container id 0 adds the fragment without placing it in a view container.
                manager.beginTransaction().add(0, fragment, LegalFragment.class.getName()).commit();
                return true;
            default:
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (mMediaInfo != null) {
            if (v == mPlayButton) {
                // Plays the file uri mUri, not the MediaStore content uri, together with the title
                // and the poster path.
                Utils.startVideo(getActivity(), mUri, mMediaInfo.mTitle, 0,
                        mMediaInfo.mPosterPath);
            } else if (v == mLookupButton) {
                // The lookup button is visible only for works without metadata while online mode
                // is on.
                Uri uri = mMediaInfo.mWorkUri;
                if (uri != null) {
                    startLookupFragment(uri);
                }
            }
        }
    }

    /**
     * Checks the activity's fragment manager but loads through this fragment's manager, into
     * fragment_container, tagged "LookupFragment".
     */
    private void startLookupFragment(Uri uri) {
        FragmentManager manager = getActivity().getFragmentManager();
        if (manager != null) {
            Utils.loadFragment(getFragmentManager(), R.id.fragment_container,
                    LookupFragment.newInstance(mWorkId, false, FilenameParser.getFilename(uri)),
                    "LookupFragment", true);
        }
    }

    /**
     * The progress bar and the remaining-time text are always shown or hidden together.
     */
    private void setProgressVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
        mRemainingTime.setVisibility(visibility);
    }

    private void updateDisplayTime() {
        if (mMediaInfo != null) {
            // Example: a duration of 600000 ms and a bookmark of 150000 give a time left of 450000
            // and progress 150000*100/600000 = 25. A bookmark of 6000 gives 1, which is raised to
            // 3 so a sliver stays visible. A zero bookmark or zero duration hides both views,
            // which also avoids dividing by zero.
            int timeLeft = mMediaInfo.mDuration - mMediaInfo.mBookmark;
            if (mMediaInfo.mBookmark != 0 && mMediaInfo.mDuration != 0) {
                setProgressVisibility(View.VISIBLE);
                mRemainingTime.setText(Utils.getRemainingTime(getActivity(), timeLeft));
                int progress = mMediaInfo.mBookmark * 100 / mMediaInfo.mDuration;
                mProgressBar.setProgress(progress > 3 ? progress : 3);
            } else {
                setProgressVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateGracenoteText(boolean show) {
        mGracenoteText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries CONTENT_URI/<workId> with DETAILS_PROJECTION, with no selection and no sort
        // order.
        return new CursorLoader(mContext , Uri.withAppendedPath(
                MetadataProvider.CONTENT_URI, String.valueOf(mWorkId)),
                DETAILS_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor is ignored, so a missing work leaves the view as it is (still
        // hidden on a fresh start). Each new cursor cancels the previous task before a new one
        // reads it in the background.
        if (cursor != null && cursor.getCount() > 0) {
            if (mMetadataRetrieveTask != null) {
                mMetadataRetrieveTask.cancel(true);
            }
            mMetadataRetrieveTask = new MetadataRetrieveTask();
            mMetadataRetrieveTask.execute(cursor, mUri, getActivity().getContentResolver());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Do nothing
    }

    /**
     * Applies info only while the current retrieve task is not cancelled. Example: MediaStore id
     * 42 gives EXTERNAL_CONTENT_URI/42; when no row matched, the id stays 0 and the uri ends in
     * /0. The observer is registered there, and a bookmark fetch starts immediately instead of
     * waiting for a change.
     */
    private void continueMediaPostExecute(MediaInfo infoToAdd) {
            if (mMetadataRetrieveTask != null && !mMetadataRetrieveTask.isCancelled()) {
                Uri mediaContentUri = Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        Integer.toString(infoToAdd.mMediaStoreId));
                if (mediaContentUri != null) {
                    registerObserver(mediaContentUri);
                    if (mBookmarkObserver != null) {
                        mBookmarkObserver.executeFetch();
                    }
                }
                // Clears the old poster before the asynchronous load.
                mPosterImage.setImageBitmap(null);
                String path = null;
                String mimeType = null;
                // With a poster path, that file is loaded as a JPEG. Without one, the work uri is
                // loaded together with the video's own mime type.
                if (infoToAdd.mPosterPath != null) {
                    path = infoToAdd.mPosterPath;
                } else {
                    path = infoToAdd.mWorkUri.toString();
                }
                if (infoToAdd.mPosterPath != null) {
                    mimeType = "image/jpeg";
                } else {
                    mimeType = infoToAdd.mMimeType;
                }
                //DisplayImage for poster and THEN backdrop in the request
                mBitmapManager.setBitmap(-1, -1, infoToAdd.mIsSeries, true,
                        path, mPosterImage, null, true, true, false,
                        mPosterOptions, mimeType);
                if (mBackDropImage != null) {
                    // Shows the default cover until the backdrop load finishes.
                    mBackDropImage.setImageResource(R.drawable.movie_details_default_cover);
                    mBitmapManager.setBitmap(-1, -1, infoToAdd.mIsSeries, true,
                            infoToAdd.mWorkUri.toString(),
                            mBackDropImage, null, false,
                            false, false, mBackdropOptions, infoToAdd.mMimeType);
                }
                mTitleText.setText(infoToAdd.mTitle);
                mSynopsisText.setText(infoToAdd.mSynopsis);
                // Checked after setText, so a null synopsis also counts as empty and hides the
                // view.
                if (mSynopsisText.length() == 0) {
                    mSynopsisText.setVisibility(View.GONE);
                } else {
                    mSynopsisText.setVisibility(View.VISIBLE);
                }
                mPropertiesText.setText(infoToAdd.mBuilder);

                // Resets to the no-metadata state first; the branch below turns the items on when
                // metadata exists.
                updateGracenoteText(false);
                adjustRemoveInfoOption(false);

                // With metadata, clear-info and the attribution text are shown and lookup is
                // hidden. Without it, lookup is shown only when online mode is on.
                if (infoToAdd.mHasMetadata) {
                    adjustRemoveInfoOption(true);
                    updateGracenoteText(true);
                    adjustLookupButton(false);
                } else {
                    adjustLookupButton(infoToAdd.mIsOnlineModeActivated);
                }
                // Assigned only after the views are updated. A new MediaInfo still has bookmark 0,
                // so updateDisplayTime hides the progress until the bookmark fetch returns.
                mMediaInfo = infoToAdd;
                updateDisplayTime();
                enableListeners();
            }
    }

    private void enableListeners() {
        mPlayButton.setEnabled(true);
        // Moves focus to the play button once content is ready.
        mPlayButton.requestFocus();
        mPlayButton.setOnClickListener(this);
        mLookupButton.setOnClickListener(this);
        setHasOptionsMenu(true);
        mContext.getSharedPreferences(
                "USER_PREFERENCES", Context.MODE_PRIVATE).
                registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Mirrors enableListeners and also drops the fade-out listener. Called from onDestroyView.
     */
    private void disableListeners() {
        mLookupButton.setOnClickListener(null);
        mPlayButton.setOnClickListener(null);
        mFadeOutAnimation.setAnimationListener(null);
        mContext.getSharedPreferences(
                "USER_PREFERENCES", Context.MODE_PRIVATE).
                unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Init the details summary text.
     * Eg: The genres, contributors, duration and file size
     * Strings are appended to the StringBuilder in mediaInfo.
     *
     * @param cr
     * @param cursor containing the details
     * @param mediaInfo to write to
     */
    void initDetailsSummary(final ContentResolver cr, final Cursor cursor,
            final MediaInfo mediaInfo) {
        // Runs on the MetadataRetrieveTask background thread after loadMediaStoredata has filled
        // in duration and size. Lines are added in this order: genres, year, length, size,
        // directors, actors. Year, length and size are skipped when they are 0 or below.
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        Resources res = getResources();
        Context context = mContext;

        loadGenres(builder, cr);
        // The cursor must already be on the row; doInBackground moves it to the first row before
        // calling this.
        int year = cursor.getInt(cursor.getColumnIndex("work_year"));
        if (year > 0) {
            String yearText = String.format("%d", year);
            PropertyBuilder.addPropertyItem(builder,
                    res.getString(R.string.movie_year), yearText,
                    mThemeColor, -1);
        }
        if (mediaInfo.mDuration  > 0) {
            String lengthText = Utils.getPlayTime(context, mediaInfo.mDuration);
            PropertyBuilder.addPropertyItem(builder,
                    res.getString(R.string.movie_length), lengthText,
                    mThemeColor, -1);
        }
        if (mediaInfo.mFileSize  > 0) {
            final String fileSizeText = Utils.getConvertedFileSize(context, mediaInfo.mFileSize);
            PropertyBuilder.addPropertyItem(builder,
                    res.getString(R.string.movie_file_size), fileSizeText,
                    mThemeColor, -1);
        }
        // Contributor type 1 is director, 0 is actor
        loadContributors(builder, cr, 1,
                            res.getString(R.string.movie_director));
        loadContributors(builder, cr, 0,
                getResources().getString(R.string.movie_actors));
        mediaInfo.mBuilder = builder;
    }

    private void loadMediaStoredata(MediaInfo mediaInfo, ContentResolver cr, Uri uri) {
        // Matches DATA against the escaped file uri and uses only the first row. With no match,
        // duration, size and id stay 0 and the mime type stays null. Errors are logged, and the
        // cursor is always closed.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MEDIASTORE_DETAILS_PROJECTION,
                VideoColumns.DATA + " = " + DatabaseUtils.sqlEscapeString(uri.toString()),
                null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int duration = cursor.getInt(cursor.getColumnIndex(VideoColumns.DURATION));
                    mediaInfo.mDuration = duration;
                    long fileSize = cursor.getLong(cursor.getColumnIndex(VideoColumns.SIZE));
                    mediaInfo.mFileSize = fileSize;
                    mediaInfo.mMediaStoreId = cursor.getInt(cursor.getColumnIndex(VideoColumns._ID));
                    mediaInfo.mMimeType = cursor.getString(
                            cursor.getColumnIndex(VideoColumns.MIME_TYPE));
                }
            } catch (RuntimeException e) {
                Log.w("SemcVideoPlayer", LOG_TAG + " loadMediaStoredata: "
                        + e.toString());
            } finally {
                cursor.close();
            }
        }
    }
    /**
     * Loads and init the genre lines
     * @param builder to append to with movie/tv details.
     * @param cr Content resolver
     */
    private void loadGenres(final SpannableStringBuilder builder, final ContentResolver cr) {
        // Reads CONTENT_URI/<workId>/genre with all columns, sorted by name in locale order.
        // Nothing is added when there are no rows.
        final Cursor cursor = cr.query(Uri.withAppendedPath(
                MetadataProvider.CONTENT_URI, mWorkId + "/genre"),
                null, null, null, "genre_name" + SORT_LOCALIZED);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    int nameIndex = cursor.getColumnIndex("genre_name");
                    PropertyBuilder.addGenres(builder, cursor,
                            getResources().getString(R.string.movie_genre), nameIndex,
                            mThemeColor, -1);
                }
            } catch (Resources.NotFoundException e) {
                Log.w("SemcVideoPlayer", LOG_TAG + " loadGenres: "
                        + e.toString());
            } catch (RuntimeException e) {
                Log.w("SemcVideoPlayer", LOG_TAG + " loadGenres: "
                        + e.toString());
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Loads and init the contributor lines of the given type, mostly actors and directors
     * @param builder to append to with movie/tv details.
     * @param cr Content resolver
     * @param type to define to select correct contributor
     * @param label of displayed contributor
     */
    private void loadContributors(final SpannableStringBuilder builder, final ContentResolver cr,
                                  final int type, final String label) {
        // The selection is built by concatenating an int, so no escaping is needed. Rows are
        // sorted by name in locale order.
        final Cursor cursor = cr.query(Uri.withAppendedPath(
                MetadataProvider.CONTENT_URI, mWorkId + "/contributor"),
                CONTRIBUTOR_PROJECTION,
                "contributor_type" + " = " + type,
                null, "contributor_name" + SORT_LOCALIZED);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    int nameIndex = cursor.getColumnIndex("contributor_name");
                    PropertyBuilder.addContributors(builder, cursor,
                            label, nameIndex, mThemeColor, -1);
                }
            } catch (RuntimeException e) {
                Log.w("SemcVideoPlayer", LOG_TAG + " loadContributors: "
                        + e.toString());
            } finally {
                cursor.close();
            }
        }
    }

    private void registerObserver(Uri mediaContent) {
        if (!mIsRegistered) {
            Activity activity = getActivity();
            if (activity != null) {
                if (mBookmarkObserver != null) {
                    // The true argument also delivers changes for descendant uris of the row.
                    activity.getContentResolver().registerContentObserver(mediaContent,
                            true, mBookmarkObserver);
                    mIsRegistered = true;
                }
            }
        }
    }

    /**
     * Adjust the state of the DLNA buttons
     * @param availability number of available DLNA renderers
     */
    @Override
    public void onAvailabilityChanged(final int availability) {
        // Any count above zero shows the action-bar DLNA item.
        adjustDlnaButtons(availability > 0);
    }

    /**
     * Check if the local player can play the media file and
     * if there are any available DLNA Rendering devices.
     * If available the dlna buttons are shown.
     */
    private void checkDlnaAvailability() {
        // Called after each bookmark fetch, once the content uri and mime type are current. It
        // first decides whether a DLNA activity can handle this content, then sets visibility from
        // the renderer count. mDlnaRendererManagerWrapper is created in onResume.
        final Activity activity = getActivity();
        if (activity != null &&  mMediaInfo != null) {
            mIsDlnaActivityAvailable = Utils.isDlnaActivityAvailable(
                    activity, mMediaInfo.mContentUri, mMediaInfo.mMimeType, false);
        }
        boolean nbOfRenderers = mDlnaRendererManagerWrapper.getNbOfRenderers() > 0;
        adjustDlnaButtons(nbOfRenderers);
    }

    private void adjustDlnaButtons(final boolean isvisibleActionbar) {
        // When no DLNA activity is available, the items keep whatever visibility they already
        // have.
        if (mIsDlnaActivityAvailable) {
            if (mItemDlnaActionBar != null) {
                mItemDlnaActionBar.setVisible(isvisibleActionbar);
            }
            if (mItemDlnaOption != null) {
                mItemDlnaOption.setVisible(true);
            }
        }
    }

    private void adjustRemoveInfoOption(boolean visible) {
        if (mItemClearInfo != null) {
            mItemClearInfo.setVisible(visible);
        }
    }

    private void adjustOnlineModeInfoOption(boolean lock ,boolean checked) {
        if (mItemOnlineMode != null) {
            // The first parameter is passed to setEnabled; both callers pass true.
            mItemOnlineMode.setEnabled(lock).setChecked(checked);
        }
    }

    /**
     * Adjust Lookup button/text appearance. Should only be shown when we
     * are missing metadata information on the file.
     * @param visible Control lookup button and text visibility
     */
    private void adjustLookupButton(boolean visible) {
        if (visible) {
            mLookupButton.setVisibility(View.VISIBLE);
            mLookupText.setVisibility(View.VISIBLE);
        } else {
            mLookupButton.setVisibility(View.GONE);
            mLookupText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The first adjustLookupButton uses the old online-mode value, and the second uses the new
        // one read from the preference. The new value is then sent to the service as an extra:
        // download-all when it is on, abort when it is off.
        if (key.equals("online_mode_prefs") && mMediaInfo != null) {
            if (!mMediaInfo.mHasMetadata) {
                adjustLookupButton(mMediaInfo.mIsOnlineModeActivated);
            }
            mMediaInfo.mIsOnlineModeActivated = prefs.getBoolean(key, false);
            adjustOnlineModeInfoOption(true, mMediaInfo.mIsOnlineModeActivated);
            if (!mMediaInfo.mHasMetadata) {
                adjustLookupButton(mMediaInfo.mIsOnlineModeActivated);
            }
            Intent intent;
            if (mMediaInfo.mIsOnlineModeActivated) {
                //Start download
                intent = new Intent("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ALL");
            } else {
                //Stop download
                intent = new Intent("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_ABORT");
            }
            intent.putExtra("online_mode_prefs",
                    mMediaInfo.mIsOnlineModeActivated);
            mContext.startService(intent);
        }
    }

    /**
     * Handle updates of metadata lookups.
     */
    private class MetadataDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a finished broadcast that carries an error message shows a MessageFragment;
            // other broadcasts are ignored.
            if (intent.getAction().equals("com.sonyericsson.video.metadata.METADATA_DOWNLOAD_FINISHED")) {
                if (intent.hasExtra("metadata_download_error_msg")) {
                    String errorMsg = intent.getStringExtra(
                            "metadata_download_error_msg");
                    FragmentManager manager = getActivity().getFragmentManager();
                    Fragment fragment = MessageFragment.newInstance(errorMsg);
                    manager.beginTransaction().add(0, fragment, MessageFragment.class.getName())
                            .commit();
                }
            }
        }
    }

    /**
     * Refetches the bookmark when the observed MediaStore row changes. While paused, any number of
     * changes collapse into one queued fetch that resume runs.
     */
    private class BookmarkObserver extends ContentObserver {
        private BookmarkRetrieveTask mBookmarkRetrieveTask;
        private boolean mPaused = false;
        private boolean mChangeQueued = false;
        private Uri mUri;

        public BookmarkObserver(Handler handler, Uri uri) {
            super(handler);
            mUri = uri;
        }

        /**
         * Clear the task, then queue a change event if we're paused or start another one
         * @param selfChange
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Cancels any fetch in flight before deciding whether to fetch now or queue.
            clearTask();
            if (!mPaused) {
                executeFetch();
            } else {
                mChangeQueued = true;
            }
        }

        void resume() {
            mPaused = false;
            clearTask();
            // The queued flag is cleared only after a fetch has started.
            if (mChangeQueued) {
                executeFetch();
                mChangeQueued = false;
            }
        }

        void pause() {
            mPaused = true;
        }

        void destroy() {
            clearTask();
        }

        private void clearTask() {
            if (mBookmarkRetrieveTask != null) {
                mBookmarkRetrieveTask.cancel(true);
                mBookmarkRetrieveTask = null;
            }
        }

        /**
         * Cancels the previous fetch so only the newest result can apply. Queries by the file uri
         * given to the constructor, not by the observed content uri.
         */
        void executeFetch() {
            if (mBookmarkRetrieveTask != null) {
                mBookmarkRetrieveTask.cancel(true);
            }
            mBookmarkRetrieveTask = new BookmarkRetrieveTask();
            mBookmarkRetrieveTask.execute(mUri, getActivity().getContentResolver());
        }
    }

    /**
     * Arguments are the file uri and then the ContentResolver. The task returns the bookmark, or 0
     * when no row matched or a query failed.
     */
    private class BookmarkRetrieveTask extends AsyncTask<Object, Void, Integer> {
        /**
         * The mId of the item. 0 if no item.
         */
        private long mId;
        private String mMimeType;

        @Override
        protected Integer doInBackground(Object... objects) {
            ContentResolver cr = (ContentResolver) objects[1];
            Uri contentUri = (Uri) objects[0];
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MEDIASTORE_BOOKMARK_PROJECTION,
                    VideoColumns.DATA + " = "
                    + DatabaseUtils.sqlEscapeString(contentUri.toString()), null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        // Read with getColumnIndexOrThrow; a missing column raises
                        // IllegalArgumentException, which is caught and logged below.
                        mId = cursor.getLong(
                                cursor.getColumnIndexOrThrow(VideoColumns._ID));
                        mMimeType = cursor.getString(
                                cursor.getColumnIndexOrThrow(VideoColumns.MIME_TYPE));
                        return cursor.getInt(cursor.getColumnIndex(VideoColumns.BOOKMARK));
                    }
                } catch (IllegalArgumentException e) {
                    Log.w("SemcVideoPlayer", LOG_TAG + " BookmarkRetrieveTask: "
                            + e.toString());
                } catch (RuntimeException e) {
                    Log.w("SemcVideoPlayer", LOG_TAG + " BookmarkRetrieveTask: " + e.toString());
                } finally {
                    cursor.close();
                }
            }
            // A 0 result makes updateDisplayTime hide the progress views.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(!isCancelled()) {
                if (mMediaInfo != null) {
                    // The bookmark is applied and shown first. The mime type and content uri set
                    // next are what checkDlnaAvailability and the DLNA menu actions use. An mId of
                    // 0 gives a null content uri.
                    mMediaInfo.mBookmark = result;
                    updateDisplayTime();
                    mMediaInfo.mMimeType = mMimeType;
                    mMediaInfo.mContentUri = mId > 0
                            ? ContentUris.withAppendedId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mId)
                            : null;
                    checkDlnaAvailability();
                }
            }
        }
    }

    /**
     * Arguments are the loader cursor, the file uri and a ContentResolver. All provider and
     * MediaStore reads run in the background.
     */
    private class MetadataRetrieveTask extends AsyncTask<Object, Void, MediaInfo> {

        @Override
        protected MediaInfo doInBackground(Object... objects) {
            Cursor cursor = (Cursor) objects[0];
            Uri uri = (Uri) objects[1];
            ContentResolver cr = (ContentResolver) objects[2];
            // onLoadFinished only starts this task when the cursor has at least one row.
            cursor.moveToFirst();
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.mSynopsis = BrowserUtils.getSynopsis(cursor);
            mediaInfo.mHasMetadata = BrowserUtils.hasMetadata(cursor);
            mediaInfo.mTimestamp = BrowserUtils.getTimestamp(cursor);
            mediaInfo.mTitle = BrowserUtils.getTitle(cursor);
            mediaInfo.mWorkUri = BrowserUtils.getWorkUri(cursor);
            mediaInfo.mIsSeries = BrowserUtils.isSeries(cursor);
            loadMediaStoredata(mediaInfo, cr, uri);
            initDetailsSummary(cr, cursor, mediaInfo);
            String posterPath = BrowserUtils.getPosterPath(cursor);
            // An empty poster path is treated as having no poster, so continueMediaPostExecute
            // falls back to the work uri.
            if (posterPath != null && !posterPath.isEmpty()) {
                mediaInfo.mPosterPath = posterPath;
            }
            // The online-mode flag is read in the background and kept in the info for later
            // handlers.
            mediaInfo.mIsOnlineModeActivated = mContext.getSharedPreferences(
                    "USER_PREFERENCES", Context.MODE_PRIVATE).
                    getBoolean("online_mode_prefs", false);
            return mediaInfo;
        }

        @Override
        protected void onPostExecute(MediaInfo infoToAdd) {
            // The first result is applied at once, with a fade-in unless restored. A result that
            // isSame as the shown info is applied without animation. Any other result starts the
            // fade-out, and the swap happens in its end listener.
            if (!isCancelled() && infoToAdd != null && getActivity() != null) {
                mPendingMediaInfo = infoToAdd;
                mRoot.setVisibility(View.VISIBLE);
                if (mMediaInfo == null) {
                    continueMediaPostExecute(mPendingMediaInfo);
                    if (!mNoAnimation) {
                        mRoot.startAnimation(mFadeInAnimation);
                    }
                    mNoAnimation = false;
                } else if (mMediaInfo.isSame(mPendingMediaInfo)) {
                    continueMediaPostExecute(mPendingMediaInfo);
                } else {
                    mRoot.startAnimation(mFadeOutAnimation);
                }
            }
        }
    }

    /**
     * Info class for handling data from
     * {@link com.sonyericsson.video.metadata.provider.MetadataProvider} and
     * {@link android.provider.MediaStore.Video}
     */
    private static class MediaInfo {
        /**
         * Fields from the metadata row, MediaStore and preferences. The bookmark, mime type and
         * content uri are updated later by BookmarkRetrieveTask.
         */
        String mTitle;
        Uri mWorkUri;
        int mBookmark;
        String mSynopsis;
        int mDuration;
        long mFileSize;
        boolean mIsOnlineModeActivated;
        boolean mHasMetadata;
        long mTimestamp;
        String mPosterPath;
        String mMimeType;
        Uri mContentUri;
        int mMediaStoreId;
        boolean mIsSeries;
        SpannableStringBuilder mBuilder;

        /**
         * Compares only the timestamp and the metadata flag. Example: the same timestamp with the
         * metadata flag going from false to true counts as different and triggers a fade.
         */
        boolean isSame(MediaInfo other) {
            return mTimestamp == other.mTimestamp &&
                    mHasMetadata == other.mHasMetadata;
        }
    }
}
