/*
 * Shows a details panel that offers either a start button or a progress bar, along with an
 * optional error message, title, action button and sub-action button, all filled from a
 * ProgressInfo. init must run first, after the child views exist, because it looks up every child
 * and all later setters use those fields. setup copies the ProgressInfo into the views, and init
 * then settles the start/progress choice. The start button and the progress panel are always
 * toggled together through setChildVisibility, so exactly one of them shows. The click listeners
 * hand the stored intents to the PlayerTransitionManager along with the stored activity.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.video.R;
import com.sonyericsson.video.player.PlayerTransitionManager;

/**
 * The layout which shows progress information with buttons.
 */
public class ProgressInfoLayout extends RelativeLayout {
    /**
     * Half opacity (127 of 255) marks the play button as disabled; 255 is fully opaque.
     */
    private static final int PLAY_DISABLE_ALPHA = 127;
    private static final int PLAY_ENABLE_ALPHA = 255;
    private View mStartButton;
    private View mProgressStatusView;
    private View mErrorInfo;
    private ImageButton mActionButton;
    private ImageButton mSubActionButton;
    private ProgressBar mProgressBar;
    private TextView mProgressTitle;
    private TextView mErrorText;
    private Intent mStartActionIntent;
    private Intent mActionIntent;
    private Intent mSubActionIntent;
    private Activity mActivity;
    private PlayerTransitionManager mTransitionManager;
    /**
     * Constructor.
     *
     * @param context The context
     */
    public ProgressInfoLayout(Context context) {
        super(context);
    }
    /**
     * Constructor.
     *
     * @param context The context
     * @param attrs The attribute set
     */
    public ProgressInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Constructor.
     *
     * @param context The context
     * @param attrs The attribute set
     * @param defStyle The style
     */
    public ProgressInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializes the ProgressInfoLayout.
     * @param activity Activity to use for starting the intent on action button clicked.
     * @param progressInfo ProgressInfo to be shown on ProgressInfoLayout.
     * @param transitionManager Transition manager to use.
     */
    public void init(Activity activity, ProgressInfo progressInfo,
            PlayerTransitionManager transitionManager) {
        if (activity == null || transitionManager == null || progressInfo == null) {
            throw new IllegalArgumentException("parameters are not allowed to be null");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
        // These lookups need the layout's children to be inflated already; calling a setter before
        // init would use null view fields.
        mStartButton = findViewById(R.id.detail_button_area);
        mStartButton.setOnClickListener(mStartButtonListener);
        mProgressTitle = (TextView) findViewById(R.id.progress_title);
        mProgressStatusView = findViewById(R.id.progress_status_layout);
        mActionButton = (ImageButton) findViewById(R.id.progress_action_button);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_status_progress_bar);
        mSubActionButton = (ImageButton) findViewById(R.id.progress_sub_action_button);
        mErrorInfo = findViewById(R.id.progress_error_layout);
        mErrorText = (TextView) findViewById(R.id.progress_error_text);

        mActionButton.setOnClickListener(mActionButtonListener);
        mSubActionButton.setOnClickListener(mSubActionButtonListener);
        // setup may hide the progress panel, for example when there is error text, but the next
        // line decides start versus progress again from the progress size alone.
        setup(progressInfo);
        setVisibility(VISIBLE);
        setChildVisibility(progressInfo.getProgressSize() >= 0);
    }
    /**
     * A null intent hides the button, so a click is impossible; the listener still checks for
     * null.
     */
    void setSubActionIntent(Intent intent) {
        mSubActionButton.setVisibility(intent != null ? VISIBLE : GONE);
        mSubActionIntent = intent;
    }
    /**
     * Unlike the sub-action, a missing intent keeps the button in place, disabled and dimmed.
     */
    void setActionIntent(Intent intent) {
        setActionButtonEnabled(intent != null);
        mActionIntent = intent;
    }
    /**
     * Non-empty text also brings back the start button so the user can retry; empty or null text
     * hides only the error area and leaves the start/progress choice as it is.
     */
    void setErrorText(CharSequence errorText) {
        if (TextUtils.isEmpty(errorText)) {
            mErrorInfo.setVisibility(GONE);
        } else {
            mErrorInfo.setVisibility(VISIBLE);
            mErrorText.setText(errorText.toString());
            setChildVisibility(false);
        }
    }
    void cancelProgress() {
        setChildVisibility(false);
    }
    /**
     * A negative size means nothing is in progress, so the start button shows. Zero gives an
     * indeterminate bar. For 250 of 1000 the double division gives 0.25 × 100 = 25; integer
     * division would give 0. When totalSize is 0 or less, the bar keeps its previous value.
     */
    void setProgress(long progressSize, long totalSize) {
        if (progressSize < 0) {
            setChildVisibility(false);
        } else {
            setChildVisibility(true);
            mProgressBar.setIndeterminate(progressSize == 0);
            if (totalSize > 0) {
                int progress = (int)(progressSize/(double)totalSize * 100);
                mProgressBar.setProgress(progress);
            }
        }
    }
    /**
     * The icon and the background selector get the same alpha, so the whole button dims or
     * brightens together.
     */
    private void setActionButtonEnabled(boolean isEnabled) {
        Drawable play = getResources().getDrawable(R.drawable.movie_playview_play);
        Drawable selector = getResources().getDrawable(R.drawable.detail_player_play_selector);
        if (isEnabled) {
            play.setAlpha(PLAY_ENABLE_ALPHA);
            selector.setAlpha(PLAY_ENABLE_ALPHA);
        } else {
            play.setAlpha(PLAY_DISABLE_ALPHA);
            selector.setAlpha(PLAY_DISABLE_ALPHA);
        }
        mActionButton.setEnabled(isEnabled);
        mActionButton.setImageDrawable(play);
        mActionButton.setBackground(selector);
    }
    /**
     * setProgressTitle sets the action button's visibility, so a non-empty title hides it even
     * when getShowActionButton is true; setActionIntent only enables or disables it.
     */
    private void setup(ProgressInfo info) {
        mStartActionIntent = info.getStartIntent();
        setProgressTitle(info.getProgressTitle());
        setBackgroundColor(info.getBGColor());
        setSubActionIntent(info.getSubActionIntent());
        if (info.getShowActionButton()) {
            setActionIntent(info.getActionIntent());
        } else {
            mActionButton.setVisibility(GONE);
        }

        setProgress(info.getProgressSize(), info.getTotalSize());
        setErrorText(info.getErrorText());
    }
    /**
     * The title and the action button take turns in the same spot, so exactly one of them shows.
     * The null check allows layouts without a title view.
     */
    private void setProgressTitle(String progressTitle) {
        if (mProgressTitle != null) {
            if (!TextUtils.isEmpty(progressTitle)) {
                mProgressTitle.setText(progressTitle);
                mProgressTitle.setVisibility(VISIBLE);
                mActionButton.setVisibility(GONE);
            } else {
                mProgressTitle.setVisibility(GONE);
                mActionButton.setVisibility(VISIBLE);
            }
        }
    }
    private void setChildVisibility(boolean progressing) {
        mStartButton.setVisibility(progressing ? GONE : VISIBLE);
        mProgressStatusView.setVisibility(progressing ? VISIBLE : GONE);
    }
    /**
     * Only when the transition manager reports a successful start does the panel switch to an
     * indeterminate bar and clear any error. Clicks before init, or with no start intent, do
     * nothing.
     */
    private final OnClickListener mStartButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTransitionManager != null
                    && mActivity != null
                    && mStartActionIntent != null) {
                if (mTransitionManager.start(mActivity, mStartActionIntent)) {
                    if (mStartButton != null) {
                        mStartButton.setVisibility(View.GONE);
                    }
                    if (mProgressStatusView != null) {
                        mProgressStatusView.setVisibility(View.VISIBLE);
                        if (mProgressBar != null) {
                            mProgressBar.setIndeterminate(true);
                        }
                    }
                    if (mErrorInfo != null) {
                        setErrorText(null);
                    }
                }
            }
        }
    };

    /**
     * Starts the action intent; nothing happens if init has not run or no intent is set.
     */
    private final OnClickListener mActionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTransitionManager != null && mActivity != null && mActionIntent != null) {
                mTransitionManager.start(mActivity, mActionIntent);
            }
        }
    };

    /**
     * Same as the action listener, but for the sub-action intent.
     */
    private final OnClickListener mSubActionButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTransitionManager != null && mActivity != null && mSubActionIntent != null) {
                mTransitionManager.start(mActivity, mSubActionIntent);
            }
        }
    };
}
