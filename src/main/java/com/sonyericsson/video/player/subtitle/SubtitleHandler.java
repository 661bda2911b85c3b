package com.sonyericsson.video.player.subtitle;

import android.content.Context;
import android.view.SurfaceHolder;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.UserSetting;

/**
 * This class handles subtitle rendering. It sets subtitle information such as
 * SubtitleData, SurfaceHolder and etc. and will render subtitles.
 */
public class SubtitleHandler {

    /**
     * -1 marks "no position". The renderer also returns it when it drew nothing, so the same value
     * means "nothing on screen".
     */
    private static final int INVALID_TIME = -1;
    /**
     * Together with mNextUpdatePosition this is the half-open window [current, next) that is
     * already on screen. Both hold INVALID_TIME when no window is known.
     */
    private int mCurrentStartPosition = INVALID_TIME;
    private int mNextUpdatePosition = INVALID_TIME;
    private SubtitleData mSubtitleData;
    private boolean mIsSeeking;
    private ISubtitleRenderer mRenderer;
    private final Context mContext;
    private ISubtitleAdapter mSubtitleAdapter;
    private final UserSetting mUserSetting;

    /**
     * Constructor.
     *
     * @param context The context, must not be null.
     */
    public SubtitleHandler(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context not allowed to be null");
        }

        mContext = context;
        mUserSetting = UserSetting.getInstance(mContext);
        mUserSetting.ensureLoaded();
    }

    /**
     * The render is created.
     *
     * @return True if the renderer is created, otherwize false.
     */
    public boolean isPrepared() {
        return mRenderer != null;
    }

    /**
     * Prepare the subtitle renderer.
     *
     * @param surfaceHolder The surface that is being used for rendering subtitles.
     * @param enabled True to enable display of subtitles.
     * @param adapter ISubtitleAdapter implementation to be used.
     */
    public void prepare(SurfaceHolder surfaceHolder, boolean enabled, ISubtitleAdapter adapter) {
        if (surfaceHolder == null) {
            throw new IllegalArgumentException("SurfaceHolder not allowed to be null");
        }

        if (adapter == null) {
            throw new IllegalArgumentException("ISubtitleAdapter not allowed to be null");
        }

        // The old renderer's surface is wiped before it is replaced, so the previous subtitle does
        // not stay visible.
        if (isPrepared()) {
            mRenderer.clear();
        }

        // Setup the render
        mSubtitleAdapter = adapter;
        mRenderer = createSubtitleRenderer(
                mContext, surfaceHolder, mSubtitleAdapter.getDataType());
        mRenderer.enable(enabled);
        mRenderer.clear();

        // Kept data is redrawn at the last position so a new surface shows the same subtitle. Data
        // of another type is dropped because the new renderer only handles the adapter's type.
        if (mSubtitleData != null) {
            boolean isSameDataType = mSubtitleData.getDataType().equals(adapter.getDataType());

            if (mCurrentStartPosition != INVALID_TIME && isSameDataType) {
                // Render subtitle picture with same data type.
                mRenderer.render(mSubtitleData, mCurrentStartPosition,
                        SubtitleSettingGetter.getSubtitleSetting(mSubtitleAdapter, mUserSetting,
                                mCurrentStartPosition));
            }

            if (!isSameDataType) {
                // clear mSubtitleData when data type is changed
                mSubtitleData = null;
            }
        }
    }

    /**
     * This method releases resources that was used to render
     * subtitles. After this method is called prepare must be called in
     * order to start showing subtitles again.
     */
    public void release() {
        // Only the renderer is dropped. Adapter, data and position window survive, so a later
        // prepare can redraw the same subtitle.
        mRenderer = null;
    }

    /**
     * This method clears subtitle information and ISubtitleAdapter. Note: After
     * having called this, it is mandatory to call prepare again to re-enable
     * subtitle rendering.
     */
    public void clear() {
        if (mRenderer != null) {
            mRenderer.clear();
        }

        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.clear();
            mSubtitleAdapter = null;
        }

        mSubtitleData = null;
        clearPositionInfo();
    }

    /**
     * This method clear current subtitle data.
     */
    public void clearCurrentData() {
        mSubtitleData = null;
    }

    /**
     * Render subtitle for the given time.
     *
     * @param startPosition The playback position.
     */
    public void render(int startPosition) {
        // Negative positions are rejected because -1 is reserved as the "no position" marker.
        if (startPosition < 0) {
            throw new IllegalArgumentException("Invalid startPosition.");
        }

        if (mRenderer == null) {
            Logger.e("Render is ignored since Renderer is not set yet.");
            return;
        }

        if (mSubtitleAdapter != null) {
            final SubtitleData subtitleData = mSubtitleAdapter.getSubtitleData(startPosition);
            // Data identity is judged by start time alone, so a new object with the same start
            // time does not force a redraw.
            final boolean changed = isSubtitleDataChanged(subtitleData);
            if (needToRender(startPosition) || changed) {
                if (changed) {
                    mSubtitleData = subtitleData;
                }

                if (mSubtitleData != null) {
                    mNextUpdatePosition = mRenderer.render(mSubtitleData, startPosition,
                            SubtitleSettingGetter.getSubtitleSetting(mSubtitleAdapter, mUserSetting,
                                    startPosition));

                    // -1 means the position fell outside the data's interval. Forgetting the data
                    // makes the next call treat the adapter's result as a change.
                    if (mNextUpdatePosition != INVALID_TIME) {
                        mCurrentStartPosition = startPosition;
                    } else {
                        mCurrentStartPosition = INVALID_TIME;
                        mSubtitleData = null;
                    }
                } else {
                    // There is no subtitle at this position, so the surface is wiped. The position
                    // window is left as it was.
                    mRenderer.clear();
                }
            }
        }
    }

    /**
     * Enables the rendering of subtitles.
     *
     * @param isEnabled If true subtitle rendering is activated.
     */
    public void enable(boolean isEnabled) {
        if (mRenderer == null) {
            throw new IllegalStateException("Not prepared SurfaceHolder.");
        }
        mRenderer.enable(isEnabled);
        // The window is reset so the next render redraws even inside the old [current, next)
        // range.
        clearPositionInfo();
    }

    /**
     * Returns True if subtitle rendering has been enabled, False
     * otherwize.
     *
     * @return isEnabled If true subtitle rendering is activated.
     */
    public boolean isEnabled() {
        if (mRenderer == null) {
            throw new IllegalStateException("Not prepared SurfaceHolder.");
        }
        return mRenderer.isEnabled();
    }

    /**
     * Indicate that seek operation has started.
     */
    public void onSeekStarted() {
        mIsSeeking = true;
    }

    /**
     * Indicate that seek operation has stopped.
     */
    public void onSeekStopped() {
        mIsSeeking = false;
    }

    /**
     * Clear subtitle while seeking when the data is timed text or startPosition is out of range.
     *
     * @param startPosition The playback position.
     */
    public void clear(int startPosition) {
        // This only acts while seeking. Timed text is always wiped. Image data is kept if the seek
        // target is still inside [start, end).
        if (isPrepared() && mIsSeeking && mSubtitleData != null) {
            boolean isTimedText =
                    (mSubtitleData.getDataType() == SubtitleData.Type.TIMED_TEXT);

            if (isTimedText || startPosition < mSubtitleData.getStartTime()
                    || startPosition >= mSubtitleData.getEndTime()) {
                mRenderer.clear();
                mSubtitleData = null;
                clearPositionInfo();
            }
        }
    }

    // Returns false when renderer has already rendered data of current seek position.
    private boolean needToRender(int position) {
            // Example: current 1000 and next 3000 means positions 1000 to 2999 are skipped and
            // 3000 renders. An INVALID_TIME start always renders.
            boolean ret = true;
            if (mCurrentStartPosition != INVALID_TIME
                    && position >= mCurrentStartPosition && position < mNextUpdatePosition) {
                ret = false;
            }
            return ret;
    }

    private void clearPositionInfo() {
        mCurrentStartPosition = INVALID_TIME;
        mNextUpdatePosition = INVALID_TIME;
    }

    private boolean isSubtitleDataChanged(SubtitleData subtitleData) {
        // Null to null counts as unchanged, and so does the same start time. Any switch between
        // null and non-null counts as a change.
        boolean changed = true;
        if (subtitleData == null) {
            if (mSubtitleData == null) {
                changed = false;
            }
        } else {
            if (mSubtitleData != null && mSubtitleData.getStartTime() == subtitleData.getStartTime()) {
                changed = false;
            }
        }
        return changed;
    }

    private static ISubtitleRenderer createSubtitleRenderer(
            Context context, SurfaceHolder surfaceHolder, SubtitleData.Type dataType) {
        ISubtitleRenderer renderer;
        // Only these two types have renderers. Any other type throws.
        if (SubtitleData.Type.TIMED_TEXT.equals(dataType)) {
            renderer = new TimedTextRenderer(context, surfaceHolder);
        } else if (SubtitleData.Type.SUBTITLE_IMAGE.equals(dataType)) {
            renderer = new SubtitleRenderer(context, surfaceHolder);
        } else {
            throw new IllegalArgumentException("Invalid SubtitleData.Type.");
        }
        return renderer;
    }

}
