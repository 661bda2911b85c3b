/*
 * Draws one frame of a play-to-pause image sequence and steps through the frames to animate
 * between the two states. The first and last frames are decoded synchronously, so the view can be
 * measured and drawn at once. The middle frames are decoded on a background AsyncTask and spliced
 * in between the end frames when it finishes. setPlaying posts the mAnimator runnable, which moves
 * mCurrentImage one frame per step toward the last frame when playing or toward frame 0 when
 * paused, then notifies the OnAnimationListener. Bitmaps are recycled on detach and reloaded from
 * the remembered resource ids on reattach.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that shows a play/pause button. The appearance of the button is animated into one of
 * three states:
 * <ol>
 *     <li>Playing</li>
 *     <li>Paused</li>
 *     <li>In transition from playing or pause.</li>
 * </ol>
 */
public class PlayPauseButton extends View {

    /**
     * Interface definition for a callback to be invoked when the animation has completed.
     */
    public interface OnAnimationListener {

        /**
         * Called when the animation of the button is finished.
         */
        void onAnimationEnd();
    }

    /**
     * Styleable array handed to obtainStyledAttributes; index 0 holds the detail_layout boolean.
     */
    private static final int[] ATTRIBUTE_NAMES = new int[] {
            R.attr.detail_layout
    };

    private static final int ATTR_INDEX_DETAIL_LAYOUT = 0;

    /**
     * Nineteen frames. Index 0 is the paused look (a play icon), index 18 is the playing look (a
     * pause icon), and indices 1 to 17 are the in-between frames.
     */
    private static final int[] RES_PLAY_PAUSE_ANIMATION = {
            R.drawable.movie_playview_play,
            R.drawable.movie_playview_play_pause_1,
            R.drawable.movie_playview_play_pause_2,
            R.drawable.movie_playview_play_pause_3,
            R.drawable.movie_playview_play_pause_4,
            R.drawable.movie_playview_play_pause_5,
            R.drawable.movie_playview_play_pause_6,
            R.drawable.movie_playview_play_pause_7,
            R.drawable.movie_playview_play_pause_8,
            R.drawable.movie_playview_play_pause_9,
            R.drawable.movie_playview_play_pause_10,
            R.drawable.movie_playview_play_pause_11,
            R.drawable.movie_playview_play_pause_12,
            R.drawable.movie_playview_play_pause_13,
            R.drawable.movie_playview_play_pause_14,
            R.drawable.movie_playview_play_pause_15,
            R.drawable.movie_playview_play_pause_16,
            R.drawable.movie_playview_play_pause_17,
            R.drawable.movie_playview_pause
    };

    /**
     * Same in-between frames as the array above but with different end frames; chosen when the
     * detail_layout attribute is true.
     */
    private static final int[] RES_DETAIL_PLAY_PAUSE_ANIMATION = {
            R.drawable.mv_detailview_play_icn,
            R.drawable.movie_playview_play_pause_1,
            R.drawable.movie_playview_play_pause_2,
            R.drawable.movie_playview_play_pause_3,
            R.drawable.movie_playview_play_pause_4,
            R.drawable.movie_playview_play_pause_5,
            R.drawable.movie_playview_play_pause_6,
            R.drawable.movie_playview_play_pause_7,
            R.drawable.movie_playview_play_pause_8,
            R.drawable.movie_playview_play_pause_9,
            R.drawable.movie_playview_play_pause_10,
            R.drawable.movie_playview_play_pause_11,
            R.drawable.movie_playview_play_pause_12,
            R.drawable.movie_playview_play_pause_13,
            R.drawable.movie_playview_play_pause_14,
            R.drawable.movie_playview_play_pause_15,
            R.drawable.movie_playview_play_pause_16,
            R.drawable.movie_playview_play_pause_17,
            R.drawable.mv_detailview_pause_icn
    };

    /**
     * Holds either just the two end frames while the middle frames load, the full sequence, or
     * nothing after a detach. onPostExecute relies on a size of exactly 2 to recognise the first
     * case.
     */
    private final ArrayList<Bitmap> mBitmaps = new ArrayList<>();

    /** Resource ids of the frames, kept so they can be loaded again after a detach. */
    private int[] mAnimationResIds;

    private Matrix mMatrix = new Matrix();

    /** Application supplied listener for callbacks from this class */
    private OnAnimationListener mOnAnimationListener;

    private Paint mPaint;

    /**
     * Each run advances one frame and reposts itself after 16 ms until the end for the current
     * direction is reached. Example: with all 19 frames loaded, going from index 0 to playing
     * takes 18 runs to reach index 18, and only then fires onAnimationEnd.
     */
    private final Runnable mAnimator = new Runnable() {

        @Override
        public void run() {
            // The index is moved before any bounds check; getCurrentBitmap clamps out-of-range
            // values back into the list when drawing.
            mCurrentImage = mCurrentImage + (mPlaying ? 1 : -1);
            invalidate();
            if (mPlaying && mCurrentImage < mBitmaps.size() - 1 ||
                    !mPlaying && mCurrentImage > 0) {
                postOnAnimationDelayed(this, 16);
            } else {
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationEnd();
                }
            }
        }
    };

    private boolean mPlaying;

    private int mCurrentImage;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        // Bitmap filtering smooths the middle frames, which onDraw draws scaled.
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRIBUTE_NAMES);
        boolean forDetailView = a.getBoolean(ATTR_INDEX_DETAIL_LAYOUT, false);

        // The attribute selects which end frames are used; the middle frames are the same for both
        // arrays.
        loadBitmaps(forDetailView ? RES_DETAIL_PLAY_PAUSE_ANIMATION : RES_PLAY_PAUSE_ANIMATION);
        a.recycle();
    }

    /**
     * Display the button in a playing or paused state.
     * @param playing true if the button should be playing
     * @param animate true if the button should be animated
     */
    public void setPlaying(boolean playing, boolean animate) {
        // Requesting the current state changes nothing, but the listener is still notified, so a
        // caller waiting for onAnimationEnd gets one in every case.
        if (mPlaying == playing) {
            if (mOnAnimationListener != null) {
                mOnAnimationListener.onAnimationEnd();
            }
        } else {
            mPlaying = playing;
            if (animate) {
                // Removing any pending run first keeps a single runnable active. A reversal
                // mid-animation then continues from the current frame in the new direction instead
                // of two runnables stepping at once.
                removeCallbacks(mAnimator);
                postOnAnimation(mAnimator);
            } else {
                // Without animation the index jumps straight to the end frame for the new state.
                mCurrentImage = mPlaying ? (mBitmaps.size() - 1) : 0;
                invalidate();
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationEnd();
                }
            }
        }
    }

    /**
     * Filter for button.
     * @param color filter color.
     */
    public void setColorFilter(int color) {
        // SRC_ATOP tints only pixels where the bitmap is drawn, leaving transparent areas
        // untouched.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /**
     * Clear color filter.
     */
    public void clearColorFilter() {
        mPaint.setColorFilter(null);
        invalidate();
    }

    /** {@inheritDoc} */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is taken from frame 0 plus padding, ignoring the parent's measure specs.
        int width = mBitmaps.get(0).getWidth() + getPaddingLeft() +
                getPaddingRight();
        int height = mBitmaps.get(0).getHeight() + getPaddingTop() +
                getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getCurrentBitmap();
        // End frames draw at natural size. Middle frames are scaled by mScaleX and mScaleY to
        // match frame 0. For example, if frame 0 is 120 px wide and the middle frames are 60 px,
        // mScaleX is 2 and they draw 120 px wide. setScale resets the matrix each time, so the
        // padding translation does not accumulate across draws.
        if (mCurrentImage == 0 || mCurrentImage == mBitmaps.size() - 1) {
            mMatrix.setScale(1, 1);
        } else {
            mMatrix.setScale(mScaleX, mScaleY);
        }
        mMatrix.postTranslate(getPaddingLeft(), getPaddingTop());

        // Drawing a recycled bitmap throws, so a frame recycled by a detach is skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, mMatrix, mPaint);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reload only if a detach emptied the list; the first attach after construction already
        // has the frames.
        if (mBitmaps.isEmpty()) {
            loadBitmaps(mAnimationResIds);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // If a load task is still running, it will later see a size other than 2 and recycle its
        // own results instead of adding them.
        recycleBitmaps(mBitmaps);
        mBitmaps.clear();
    }

    /**
     * Interrupt active animations and set the button to a playing or paused state without
     * showing an animation.
     */
    /* package */ void clearButtonAnimation() {
        removeCallbacks(mAnimator);
        // Same end-frame jump as the non-animated path of setPlaying, but without notifying the
        // listener.
        mCurrentImage = mPlaying ? mBitmaps.size() - 1 : 0;
        invalidate();
    }

    private static void recycleBitmaps(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The ids are kept for reloading on reattach. Frames 0 and last are decoded synchronously so
     * the list holds indices 0 and 1. The task later inserts the middle frames at index 1, between
     * them.
     */
    private void loadBitmaps(int[] resources) {
        mAnimationResIds = resources;
        Resources res = getResources();
        mBitmaps.add(BitmapFactory.decodeResource(res, resources[0]));
        mBitmaps.add(BitmapFactory.decodeResource(res, resources[resources.length - 1]));
        new LoadBitmapsTask(resources).execute();
    }

    private class LoadBitmapsTask extends AsyncTask<Void, Void, List<Bitmap>> {

        private int[] mResIds;

        private LoadBitmapsTask(int[] restIds) {
            mResIds = restIds;
        }

        @Override
        protected List<Bitmap> doInBackground(Void... params) {
            Resources res = getResources();
            // Decodes ids 1 through length minus 2, so 17 frames for the 19-entry arrays.
            ArrayList<Bitmap> bitmaps = new ArrayList<>(mResIds.length - 2);
            int size = mResIds.length - 1;
            for (int i = 1; i < size; i++) {
                bitmaps.add(BitmapFactory.decodeResource(res, mResIds[i]));
            }
            return bitmaps;
        }

        @Override
        protected void onPostExecute(List<Bitmap> bitmaps) {
            // A list without exactly the two end frames means the view was detached before the
            // task finished, or another task already added the frames, so the new frames are
            // recycled instead of added.
            if (mBitmaps.size() != 2) {
                recycleBitmaps(bitmaps);
            } else {
                mBitmaps.addAll(1, bitmaps);
                // A positive index can only be 1 in the two-frame list, pointing at the last
                // frame. Shifting it by the inserted count keeps it on the last frame, for example
                // 1 + 17 = 18. Index 0 sits before the insertion point and is unaffected.
                if (mCurrentImage > 0) {
                    mCurrentImage = mCurrentImage + bitmaps.size();
                }
                // The ratio of frame 0 to the first middle frame, which onDraw applies to every
                // middle frame.
                mScaleX = (float)mBitmaps.get(0).getWidth() /
                        mBitmaps.get(1).getWidth();
                mScaleY = (float)mBitmaps.get(0).getHeight() /
                        mBitmaps.get(1).getHeight();
            }
        }

    }
    /**
     * Zero until the load task finishes. Before that the list holds only the two end frames, which
     * onDraw draws at scale 1, so these are not used.
     */
    private float mScaleX;

    private float mScaleY;

    /**
     * Clamps mCurrentImage into the list range and stores it back; for example 20 with 19 frames
     * becomes 18.
     */
    private Bitmap getCurrentBitmap() {
        int size = mBitmaps.size();
        if (mCurrentImage < 0) {
            mCurrentImage = 0;
        } else if (mCurrentImage > size - 1) {
            mCurrentImage = size - 1;
        }
        return mBitmaps.get(mCurrentImage);
    }

    /**
     * Register a callback to be invoked when the button animation is finished.
     *
     * @param onAnimationListener The callback that will be invoked.
     */
    /* package */ void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        // Invoked both directly from setPlaying and from mAnimator at the end of an animation.
        mOnAnimationListener = onAnimationListener;
    }
}
