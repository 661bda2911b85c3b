/*
 * Shows brief on-screen feedback for chapter jumps, fixed-step skips and trick-play speeds, then
 * fades it out. Each show method sets the current type, fills in the text and optional icon, makes
 * the view visible and restarts one shared fade. When the fade ends, the view is hidden, the
 * current type is cleared and the listener is told. The current type and the running skip total
 * persist between calls, so repeated skips in one direction before the fade ends add up to a
 * single total.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.video.R;

/**
 * Controller class for feedback.
 */
/* package */class FeedbackController {

    /**
     * Feedback type.
     */
    /* package */enum FeedbackType {
        FlashForwardFeedback, FlashBackwardFeedback, ChapterFeedback, TrickPlayFeedback
    };

    /**
     * The value is in milliseconds: the view stays fully visible for 200 ms, then fades to
     * transparent over 1000 ms.
     */
    private static final int FEEDBACK_ANIMATION_DURATION = 1000;
    private static final String TRICK_10TIMES_TEXT = "10";
    private static final String TRICK_HALF_TEXT = "0.5";
    private static final int FEEDBACK_ANIMATION_START_OFFSET = 200;
    /**
     * A single instance is reused, so each new show restarts the same fade from the beginning.
     */
    private final AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
    private final Context mContext;
    private final View mFeedbackView;
    private final TextView mFeedbackText;
    private final ImageView mFeedbackIcon;
    private final IFeedbackControllerListener mListener;

    /**
     * Running total of skip seconds; it restarts when the direction or the feedback type changes.
     */
    private int mLastFlashSpan;
    /**
     * Null means no feedback is currently fading; the end-of-fade callback sets it back to null.
     */
    private FeedbackType mCurrentFeedbackType;

    /* package */interface IFeedbackControllerListener {
        public void onShowFeedback();

        public void onHideFeedback();

        public void onChangeFeedbackType(FeedbackType type);
    }

    /* package */FeedbackController(final Context context, final View feedbackView,
            final TextView feedbackText, final ImageView feedbackIcon, final IFeedbackControllerListener listener) {
        if (context == null || feedbackText == null || feedbackView == null ||
                feedbackIcon == null || listener == null) {
            throw new IllegalArgumentException("parameters must not be null !");
        }
        mContext = context;
        mFeedbackView = feedbackView;
        mFeedbackText = feedbackText;
        mFeedbackIcon = feedbackIcon;
        mListener = listener;

        mAlphaAnimation.setStartOffset(FEEDBACK_ANIMATION_START_OFFSET);
        mAlphaAnimation.setDuration(FEEDBACK_ANIMATION_DURATION);
        // Fill-after keeps the view at alpha 0 when the fade ends, until it is set to GONE just
        // below.
        mAlphaAnimation.setFillEnabled(true);
        mAlphaAnimation.setFillAfter(true);
        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Clearing the type ends accumulation, so the next skip starts a fresh total.
                mCurrentFeedbackType = null;
                mFeedbackView.setVisibility(View.GONE);
                mListener.onHideFeedback();
            }
        });
    }

    /**
     * Shows chapter feedback.
     *
     * @param chapterIndex Chapter index
     */
    /* package */void showChapterFeedback(final int chapterIndex) {
        setCurrentFeedbackType(FeedbackType.ChapterFeedback);
        String feedbackText = mContext.getResources().getString(R.string.mvp_chapter_current_txt, chapterIndex);
        showFeedbackText(feedbackText);
    }

    /**
     * Shows flash feedback
     *
     * @param span flash span in milli second
     * @param forward flash forward
     */
    /* package */void showFlashFeedback(final int span, final boolean forward) {
        // A negative span resets the total and shows nothing, and the current type is left as it
        // was.
        if (span < 0) {
            mLastFlashSpan = 0;
        } else {
            // Integer division drops the milliseconds, so 10500 becomes 10. Example: two forward
            // skips of 10000 within one fade show 10, then 20; a backward skip after them shows
            // 10.
            int sec = span / 1000;
            sec = getFlashSpan(sec, (forward) ? FeedbackType.FlashForwardFeedback : FeedbackType.FlashBackwardFeedback);
            // The plural form is chosen by the accumulated total, not by this single skip.
            String secValueString = mContext.getResources().getQuantityString(R.plurals.mv_second_txt, sec, sec);
            showFeedbackTextWithIcon(secValueString, (forward) ? R.drawable.mvp_feedback_flash_forward_10sec_icn
                    : R.drawable.mvp_feedback_flash_backward_10sec_icn);
        }
    }

    /**
     * Shows trick play feedback
     *
     * @param playbackSpeed playback speed
     */
    /* package */void showTrickPlayFeedback(final float playbackSpeed) {
        setCurrentFeedbackType(FeedbackType.TrickPlayFeedback);
        // -1 is never shown, because any unmatched speed returns before it is used.
        int drawableId = -1;
        String speedText = null;

        // The comparisons are exact, so only these four speeds display anything. The type has
        // already been switched above, so an unmatched speed can still notify the listener of a
        // type change.
        if (playbackSpeed == 0.5f) {
            drawableId = R.drawable.mvp_feedback_trickplay_forward_half_icn;
            speedText = TRICK_HALF_TEXT;
        } else if (playbackSpeed == 10.0f) {
            drawableId = R.drawable.mvp_feedback_trickplay_forward_10times_icn;
            speedText = TRICK_10TIMES_TEXT;
        } else if (playbackSpeed == -0.5f) {
            drawableId = R.drawable.mvp_feedback_trickplay_backward_half_icn;
            speedText = TRICK_HALF_TEXT;
        } else if (playbackSpeed == -10.0f) {
            drawableId = R.drawable.mvp_feedback_trickplay_backward_10times_icn;
            speedText = TRICK_10TIMES_TEXT;
        } else {
            return;
        }

        String feedbackText = mContext.getResources().getString(R.string.mvp_feedback_trickplay_playspeed_txt, speedText);
        showFeedbackTextWithIcon(feedbackText, drawableId);
    }

    /**
     * Hides feedback.
     */
    /* package */void hideFeedback() {
        // Hides the view at once and stops the fade. This method makes no listener call of its own
        // and does not reset the type or the skip total.
        mFeedbackView.clearAnimation();
        mFeedbackView.setVisibility(View.GONE);
    }

    private void showFeedbackText(final String text) {
        mFeedbackText.setText(text);
        // Text-only feedback uses its own pixel size from a dimension resource, which differs from
        // the size used alongside an icon.
        mFeedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.player_controller_feedback_text));
        mFeedbackText.setVisibility(View.VISIBLE);
        mFeedbackIcon.setVisibility(View.GONE);
        showFeedback();
    }

    private void showFeedbackTextWithIcon(final String text, final int drawableId) {
        mFeedbackText.setText(text);
        mFeedbackText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen.player_controller_feedback_with_icon_text_size));
        mFeedbackText.setVisibility(View.VISIBLE);
        // The icon is set as the view's background, not its image content.
        mFeedbackIcon.setBackgroundResource(drawableId);
        mFeedbackIcon.setVisibility(View.VISIBLE);
        showFeedback();
    }

    /**
     * Visibility must be set before the fade starts, and the listener is told only after the fade
     * has started.
     */
    private void showFeedback() {
        mFeedbackView.setVisibility(View.VISIBLE);
        mFeedbackView.startAnimation(mAlphaAnimation);
        mListener.onShowFeedback();
    }

    /**
     * Returns flash span updated by feedback type.
     *
     * @param span flash span
     * @param flashFeedbackType FlashForwardFeedback or FlashBackwardFeedback
     * @return new flash span
     */
    private int getFlashSpan(final int span, final FeedbackType flashFeedbackType) {
        // equals returns false while the current type is null, so the first skip after a fade ends
        // starts a new total.
        if (flashFeedbackType.equals(mCurrentFeedbackType)) {
            mLastFlashSpan += span;
        } else {
            mLastFlashSpan = span;
        }

        setCurrentFeedbackType(flashFeedbackType);
        return mLastFlashSpan;
    }

    /**
     * Sets current feedback type.
     *
     * @param type new feedback type
     */
    private void setCurrentFeedbackType(final FeedbackType type) {
        // The listener is told only on a real change, so repeated calls with the same type stay
        // silent.
        if (!type.equals(mCurrentFeedbackType)) {
            mCurrentFeedbackType = type;
            mListener.onChangeFeedbackType(mCurrentFeedbackType);
        }
    }
}
