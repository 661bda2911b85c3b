/*
 * Moves a player container view between mini-player and full-player bounds, and shrinks it to a
 * point to remove it, each time through a ViewSizeAnimationController. Only one animation is
 * tracked, in mAnimation. The mini, full and remove transitions cancel the running one before
 * starting, while the reset transition is skipped if one is running. Listener wrappers turn the
 * controller's callbacks into player-level events for every registered Listener and drop the end
 * event after a cancel. The end callbacks clear mAnimation, so isAnimating turns false once a
 * transition finishes.
 */
package com.sonyericsson.video.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to animate player view.
 */
public class PlayerViewGroupAnimationController {

    /**
     * Width and height in pixels that the remove animation shrinks the container to, placed at the
     * given center point.
     */
    private static final int MINIMUM_SIZE = 2;
    /**
     * Upper bound in milliseconds for mini and full transitions, and the fixed duration for the
     * reset and remove transitions.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * The animation in flight, or null when idle. It is set when a transition starts and cleared
     * by cancelAnimation and by the end callbacks.
     */
    private ViewSizeAnimationController mAnimation;
    /**
     * addListener skips null and duplicates, so each listener gets each event only once.
     */
    private final List<Listener> mListeners = new ArrayList<Listener>();

    /**
     * Listener for player animation.
     */
    public interface Listener {
        /**
         * Called when player animation start.
         * @param isMiniPlayer target player mode.
         * @param width target width;
         * @param height target height.
         */
        void onPlayerAnimationStart(boolean isMiniPlayer, int width, int height);

        /**
         * Called before player animation update.
         * @param isMiniPlayer target player mode.
         * @param percent animated percent.
         */
        void onPrePlayerUpdate(boolean isMiniPlayer, float percent);

        /**
         * Called after player animation update.
         * @param isMiniPlayer target player mode.
         * @param percent animated percent.
         */
        void onPostPlayerUpdate(boolean isMiniPlayer, float percent);

        /**
         * Called when player animation end.
         * @param isMiniPlayer target player mode.
         */
        void onPlayerAnimationEnd(boolean isMiniPlayer);
    }

    void addListener(Listener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    void removeListener(Listener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    void goToMiniPlayer(View container, boolean noAnime, Rect miniRect, int animDuration) {
        cancelAnimation();
        // True when the container's measured size already equals the mini rect. The end listener
        // then forces a layout pass with refreshLayout.
        boolean callLayout =
                (miniRect.width() == container.getMeasuredWidth()
                        && miniRect.height() == container.getMeasuredHeight());
        ViewSizeAnimationController anim = new ViewSizeAnimationController(container);
        anim.setTarget(miniRect.left, miniRect.top, miniRect.width(), miniRect.height(), false);
        anim.setListener(new GoToMiniAnimationListener(container, callLayout));
        mAnimation = anim;
        if (noAnime) {
            anim.start(0);
        } else {
            // Out-of-range durations fall back to the maximum: -1 and 500 both become 300, while
            // 150 stays 150.
            animDuration = animDuration < 0 || animDuration > ANIM_DURATION
                    ? ANIM_DURATION : animDuration;
            anim.start(animDuration);
        }
    }

    /**
     * Go to full player from mini player.
     * @param container player container.
     * @param noAnime true to display it without the animation.
     * @param fullRect full screen rect.
     * @param animDuration animation duration
     */
    void goToFullPlayer(View container, boolean noAnime, Rect fullRect, int animDuration) {
        cancelAnimation();
        GoToFullAnimationListener listener = new GoToFullAnimationListener(container);
        // With layout params present and no animation wanted, the controller is skipped. The
        // listener's start and end run directly, so listeners get start with the full width and
        // height, then end, and the params become MATCH_PARENT. Without params, a zero-length
        // animation is run instead.
        if (noAnime && container.getLayoutParams() != null) {
            listener.onAnimationStart(fullRect.width(), fullRect.height());
            listener.onAnimationEnd();
        } else {
            ViewSizeAnimationController anim = new ViewSizeAnimationController(container);
            anim.setTarget(fullRect.left, fullRect.top, fullRect.width(), fullRect.height(), false);
            anim.setListener(listener);
            mAnimation = anim;
            if (noAnime) {
                anim.start(0);
            } else {
                animDuration = animDuration < 0 || animDuration > ANIM_DURATION
                        ? ANIM_DURATION : animDuration;
                anim.start(animDuration);
            }
        }
    }

    /**
     * Unlike the other transitions, this does nothing while an animation is running. Its listener
     * only clears mAnimation, so registered Listeners get no events from it.
     */
    void resetPositionMiniPlayer(View container, boolean noAnime, Rect miniRect) {
        if (!isAnimating()) {
            ViewSizeAnimationController anim = new ViewSizeAnimationController(container);
            anim.setTarget(miniRect.left, miniRect.top, miniRect.width(), miniRect.height(), false);
            anim.setListener(mResetPositionAnimationListener);
            mAnimation = anim;
            if (noAnime) {
                anim.start(0);
            } else {
                anim.start(ANIM_DURATION);
            }
        }
    }

    /**
     * The controller's cancel lets the wrapper listeners set their canceled flag. An
     * onAnimationEnd that arrives after this then skips the end notifications.
     */
    void cancelAnimation() {
        if (mAnimation != null) {
            mAnimation.cancel();
            mAnimation = null;
        }
    }

    void startRemoveAnimation(View container, PointF centerPos,
            PlayerFragmentContainerViewGroup.IRemovePlayerListener listener) {
        cancelAnimation();
        ViewSizeAnimationController animation = new ViewSizeAnimationController(container);
        animation.setListener(new RemoveAnimationListener(listener));
        mAnimation = animation;
        // The target is a MINIMUM_SIZE square at centerPos with truncated coordinates: a center of
        // (120.7, 80.2) gives (120, 80).
        animation.setTarget((int) centerPos.x, (int) centerPos.y, MINIMUM_SIZE, MINIMUM_SIZE, true);
        animation.start(ANIM_DURATION);
    }

    /**
     * True from the start of a transition until its end callback or a cancel.
     */
    boolean isAnimating() {
        return mAnimation != null;
    }

    /**
     * Re-measures with AT_MOST specs capped at the current measured size, then lays the view out
     * again at its current bounds. forceLayout marks the view as needing layout before measure is
     * called.
     */
    static void refreshLayout(View container) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredWidth(),
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(container.getMeasuredHeight(),
                View.MeasureSpec.AT_MOST);
        container.forceLayout();
        container.measure(widthSpec, heightSpec);
        container.layout(container.getLeft(), container.getTop(),
                container.getRight(), container.getBottom());
    }

    /**
     * Used only by resetPositionMiniPlayer. Its sole job is to clear mAnimation at the end so
     * later transitions are not blocked.
     */
    private final ViewSizeAnimationController.Listener mResetPositionAnimationListener
    = new ViewSizeAnimationController.Listener() {
        @Override
        public void onAnimationStart(int currentWidth, int currentHeight) {
            // NOOP
        }

        @Override
        public void onPreUpdate(float currentPercent) {
            // NOOP
        }

        @Override
        public void onPostUpdate(float currentPercent) {
            // NOOP
        }

        @Override
        public void onAnimationEnd() {
            mAnimation = null;
        }

        @Override
        public void onAnimationCancel() {
            // NOOP
        }
    };

    /**
     * Base wrapper that forwards each controller callback to every registered Listener, passing
     * mToMiniPlayer as isMiniPlayer.
     */
    private class ViewSizeAnimationListener implements ViewSizeAnimationController.Listener {
        private final boolean mToMiniPlayer;
        private boolean mIsCanceled;

        public ViewSizeAnimationListener(boolean toMiniPlayer) {
            mToMiniPlayer = toMiniPlayer;
        }

        @Override
        public void onAnimationStart(int currentWidth, int currentHeight) {
            for (Listener listener : mListeners) {
                listener.onPlayerAnimationStart(mToMiniPlayer, currentWidth, currentHeight);
            }
        }

        @Override
        public void onPreUpdate(float currentPercent) {
            for (Listener listener : mListeners) {
                listener.onPrePlayerUpdate(mToMiniPlayer, currentPercent);
            }
        }

        @Override
        public void onPostUpdate(float currentPercent) {
            for (Listener listener : mListeners) {
                listener.onPostPlayerUpdate(mToMiniPlayer, currentPercent);
            }
        }

        @Override
        public void onAnimationEnd() {
            // Cleared before listeners are notified, so isAnimating() is already false inside
            // onPlayerAnimationEnd.
            mAnimation = null;
            if (!mIsCanceled) {
                for (Listener listener : mListeners) {
                    listener.onPlayerAnimationEnd(mToMiniPlayer);
                }
            }
        }

        @Override
        public void onAnimationCancel() {
            // Each transition gets a new listener instance, so this flag affects only the
            // animation it belongs to.
            mIsCanceled = true;
        }
    }

    private class GoToMiniAnimationListener extends ViewSizeAnimationListener {
        private final View mView;
        private final boolean mCallLayout;

        public GoToMiniAnimationListener(View view, boolean callLayout) {
            super(true);
            mView = view;
            mCallLayout = callLayout;
        }

        @Override
        public void onAnimationEnd() {
            // refreshLayout runs before the base end handling, so listeners are notified after the
            // forced layout. It runs only when the mini size matched the measured size at start.
            if (mCallLayout) {
                refreshLayout(mView);
            }
            super.onAnimationEnd();
        }
    }

    private class GoToFullAnimationListener extends ViewSizeAnimationListener {
        private final View mView;

        public GoToFullAnimationListener(View view) {
            super(false);
            mView = view;
        }

        @Override
        public void onAnimationEnd() {
            // Width and height are switched to MATCH_PARENT before listeners are told the
            // transition ended. With null params, only the listeners are notified.
            ViewGroup.LayoutParams params = mView.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mView.setLayoutParams(params);
            }
            super.onAnimationEnd();
        }
    }

    private class RemoveAnimationListener implements ViewSizeAnimationController.Listener {
        private boolean mIsCancel;
        private final PlayerFragmentContainerViewGroup.IRemovePlayerListener mListener;

        public RemoveAnimationListener(
                PlayerFragmentContainerViewGroup.IRemovePlayerListener listener) {
            mListener = listener;
        }

        @Override
        public void onAnimationStart(int currentWidth, int currentHeight) {
            // NOOP
        }

        @Override
        public void onPreUpdate(float currentPercent) {
            // NOOP
        }

        @Override
        public void onPostUpdate(float currentPercent) {
            // NOOP
        }

        @Override
        public void onAnimationEnd() {
            mAnimation = null;
            // onRemove fires only when the shrink finished without a cancel and a callback was
            // supplied.
            if (mListener != null && !mIsCancel) {
                mListener.onRemove();
            }
        }

        @Override
        public void onAnimationCancel() {
            mIsCancel = true;
        }
    }
}
