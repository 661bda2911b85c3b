/*
 * Manages two transparent overlay SurfaceViews, one for subtitles and one for closed captions,
 * which are added to a parent RelativeLayout and whose surfaces are handed to the player
 * controller. prepareSurface creates or reuses a view only for each requested kind. A generator
 * passes its holder to the controller once its surface is valid. onSubtitleViewPrepared fires when
 * no created view is still waiting for its surface. deleteSurface, changeViewSize and
 * setVisibility act only on generators that have a view. Surface lifecycle callbacks keep the
 * controller in step: creation and change pass the holder, and destruction passes null.
 */
package com.sonyericsson.video.player;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sonyericsson.video.player.service.SurfaceHolderWrapper;

/**
 * SubtitleSurfaceHandler
 */
class SubtitleSurfaceHandler {
    /**
     * Slot positions in mGeneratorList; MAX_GENERATOR_NUM must cover both slots.
     */
    private static final int SUBTITLE_INDEX = 0;
    private static final int CC_INDEX = 1;
    private static final int MAX_GENERATOR_NUM = 2;

    /**
     * Required to be non-null by the constructor; every setToController call goes through it.
     */
    private final VideoPlayerControllerWrapper mController;
    private final Callback mCallback;
    /**
     * When false, each new SurfaceView is marked secure, so its content is excluded from
     * screenshots and non-secure displays.
     */
    private final boolean mIsScreenCaptureAllowed;
    /**
     * Replaced on each prepareSurface call; delete removes views from whatever parent is current,
     * which must be the one they were added to.
     */
    private RelativeLayout mParent;
    /**
     * Both slots are filled in the constructor, so the loops over this array never meet null.
     */
    private SubtitleGenerator[] mGeneratorList = new SubtitleGenerator[MAX_GENERATOR_NUM];

    /**
     * Constructor.
     *
     * @param client instance of {@link VideoPlayerControllerWrapper}
     * @param callback instance of {@link Callback}
     * @param isScreenCaptureAllowed true:screen capture is allowed.
     */
    SubtitleSurfaceHandler(
            VideoPlayerControllerWrapper client, Callback callback, boolean isScreenCaptureAllowed) {
        if (client == null) {
            throw new IllegalArgumentException(
                    "VideoPlayerController cannot be null");
        }
        mController = client;
        mCallback = callback;
        mIsScreenCaptureAllowed = isScreenCaptureAllowed;
        // The two generators differ only in which controller display receives the wrapped holder,
        // including a wrapped null when the surface is destroyed.
        mGeneratorList[SUBTITLE_INDEX] = new SubtitleGenerator() {
            @Override
            void setToController(SurfaceHolder holder) {
                mController.setSubtitleDisplay(new SurfaceHolderWrapper(holder));
            }
        };
        mGeneratorList[CC_INDEX] = new SubtitleGenerator() {
            @Override
            void setToController(SurfaceHolder holder) {
                mController.setClosedCaptionDisplay(new SurfaceHolderWrapper(holder));
            }
        };
    }

    /**
     * prepareSurface
     *
     * @param parent RelativeLayout
     * @param context Context
     * @param isSubtitle boolean
     * @param isClosedCaption boolean
     */
    void prepareSurface(Context context, RelativeLayout parent, boolean isSubtitle, boolean isClosedCaption) {
        mParent = parent;
        // A kind that is not requested keeps no view, so isWaitingSurface is false for it and it
        // never holds back the prepared callback.
        if (isSubtitle) {
            mGeneratorList[SUBTITLE_INDEX].prepare(context);
        }
        if (isClosedCaption) {
            mGeneratorList[CC_INDEX].prepare(context);
        }
    }

    /**
     * delete
     */
    void deleteSurface() {
        // Nulls each view, so a later prepareSurface builds fresh views instead of reusing them.
        for (SubtitleGenerator generator : mGeneratorList) {
            generator.delete();
        }
    }

    /**
     * release
     */
    void release() {
        // Stops notification and unregisters the surface callback; views stay in the layout until
        // deleteSurface.
        for (SubtitleGenerator generator : mGeneratorList) {
            generator.release();
        }
    }

    /**
     * changeViewSize
     *  
     * @param width int
     * @param height int
     */
    void changeViewSize(int width, int height) {
        for (SubtitleGenerator generator : mGeneratorList) {
            generator.changeViewSize(width, height);
        }
    }

    /**
     * setVisibility
     *
     * @param visibility View visibility(View.VISIBLE/View.INVISIBLE/View.GONE)
     */
    void setVisibility(int visibility) {
        for (SubtitleGenerator generator : mGeneratorList) {
            generator.setVisibility(visibility);
        }
    }

    /**
     * Returns early while any generator has a view but no valid surface. For example, if both
     * kinds are requested and the subtitle surface is created first, the closed-caption generator
     * is still waiting, so nothing fires; the closed-caption surfaceCreated then calls this again
     * and the callback runs.
     */
    private void notifyPrepared() {
        for (SubtitleGenerator generator : mGeneratorList) {
            if (generator.isWaitingSurface()) {
                return;
            }
        }
        mCallback.onSubtitleViewPrepared();
    }

    /**
     * Owns one SurfaceView and records its holder only while the surface is valid, which is
     * exactly what isWaitingSurface tests.
     */
    private abstract class SubtitleGenerator implements SurfaceHolder.Callback {
        private SurfaceHolder mSurfaceHolder;
        private SurfaceView mSurfaceView;
        private boolean mShouldNotify;

        /**
         * @{inheritDoc}
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // Only a generator that was prepared and not released shows its view, attaches the
            // holder and notifies; otherwise the holder is just recorded.
            if (mShouldNotify) {
                if (mSurfaceView != null) {
                    mSurfaceView.setVisibility(View.VISIBLE);
                }
                setToController(mSurfaceHolder);
                notifyPrepared();
            }
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Re-sends the holder stored in surfaceCreated on every size or format change, whether
            // or not mShouldNotify is set.
            setToController(mSurfaceHolder);
        }

        /**
         * @{inheritDoc}
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the holder makes isWaitingSurface true again while the view remains, and
            // the controller's display is set to a wrapper around null.
            mSurfaceHolder = null;
            setToController(null);
        }

        /**
         * prepare
         */
        void prepare(Context context) {
            mShouldNotify = true;
            // Reuse path: when the surface is already valid, no surfaceCreated will arrive, so the
            // holder is handed over and readiness is checked right away; otherwise it waits for
            // surfaceCreated.
            if (mSurfaceView != null) {
                SurfaceHolder holder = mSurfaceView.getHolder();
                holder.addCallback(this);
                mSurfaceHolder = holder.getSurface().isValid() ? holder : null;
                if (mSurfaceHolder != null) {
                    setToController(mSurfaceHolder);
                    notifyPrepared();
                }
                return;
            }

            // The view fills and centres in the parent at first; changeViewSize later overwrites
            // its width and height.
            RelativeLayout.LayoutParams layParam = 
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            layParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            mSurfaceView = new SurfaceView(context);
            // The secure flag is set before the view is attached to the parent.
            if (!mIsScreenCaptureAllowed) {
                mSurfaceView.setSecure(true);
            }
            mParent.addView(mSurfaceView, layParam);
            // Places this surface above the video's SurfaceView while keeping it behind the window
            // content.
            mSurfaceView.setZOrderMediaOverlay(true);

            SurfaceHolder holder = mSurfaceView.getHolder();
            // A transparent format lets the video show through everywhere except where subtitle
            // pixels are drawn.
            holder.setFormat(PixelFormat.TRANSPARENT);
            // No holder is recorded here, so the generator counts as waiting until surfaceCreated
            // fires.
            holder.addCallback(this);
        }

        /**
         * delete
         */
        void delete() {
            if (mSurfaceView != null) {
                mParent.removeView(mSurfaceView);
                mSurfaceView = null;
            }
        }

        void release() {
            // Clearing mShouldNotify stops later surfaceCreated calls from attaching and
            // notifying; the callback is removed only if a holder is currently recorded.
            mShouldNotify = false;
            if (mSurfaceHolder != null) {
                mSurfaceHolder.removeCallback(this);
            }
        }

        /**
         * changeViewSize
         *  
         * @param width int
         * @param height int
         */
        void changeViewSize(final int width, final int height) {
            if (mSurfaceView != null) {
                ViewGroup.LayoutParams layParam = mSurfaceView.getLayoutParams();
                // Sizes in pixels replace the MATCH_PARENT values set when the view was created.
                layParam.width = width;
                layParam.height = height;
                mSurfaceView.setLayoutParams(layParam);
            }
        }

        /**
         * setVisibility
         *
         * @param visibility View visibility(View.VISIBLE/View.INVISIBLE/View.GONE)
         */
        void setVisibility(int visibility) {
            if (mSurfaceView != null) {
                mSurfaceView.setVisibility(visibility);
            }
        }

        boolean isWaitingSurface() {
            // True between view creation and surface creation, and again after the surface is
            // destroyed while the view still exists.
            return mSurfaceView != null && mSurfaceHolder == null;
        }

        abstract void setToController(SurfaceHolder holder);
    }

    /**
     * Callback
     */
    interface Callback {
        /**
         * Called when preparing SubtitleView is done.
         */
        void onSubtitleViewPrepared();
    }
}
