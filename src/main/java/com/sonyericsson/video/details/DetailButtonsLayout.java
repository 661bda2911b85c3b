/*
 * A LinearLayout that inflates at most two DetailButtonLayout children from a list of
 * DetailButtonInfo and manages their side padding. init stores the activity and transition
 * manager, reads the main pane width, registers a window-size listener and then builds the
 * buttons. onMeasure keeps the parent's specs so that onLayout can measure the child again. In
 * landscape with a single button, and a main pane narrower than this layout, onLayout widens that
 * button's side padding once. The window-size listener reapplies padding scaled to the reported
 * width, and keeps the wide value once it has been set. onLayout and the listener both use
 * mActivity, which init assigns.
 */
package com.sonyericsson.video.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.WindowSizeChangeNotifier;
import com.sonyericsson.video.common.WindowUtils;
import com.sonyericsson.video.details.provider.DetailButtonInfo;
import com.sonyericsson.video.player.PlayerTransitionManager;

import java.util.List;

/**
 * Layout of Buttons for Detail View.
 */
public class DetailButtonsLayout extends LinearLayout {
    /**
     * Extra entries are ignored; for example, 3 infos produce 2 buttons.
     */
    private static final int BUTTON_NUM_MAX = 2;

    private Activity mActivity;
    private PlayerTransitionManager mTransitionManager;
    private LayoutInflater mInflater;
    /**
     * The last specs given by the parent, reused in onLayout to measure the single button again.
     */
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;
    /**
     * Comes from DetailPlayerSizeCalculator in init. It is 0 before then, which makes onLayout
     * skip the padding change.
     */
    private int mMainPaneWidth;
    /**
     * Once true, onLayout does not widen the padding again, and the listener keeps the xlarge
     * padding in landscape.
     */
    private boolean mOnLayoutPaddingSideSet;
    private WindowSizeChangeNotifier.OnWindowSizeChangeListener mOnWindowSizeChangeListener =
            new WindowSizeChangeNotifier.OnWindowSizeChangeListener() {
        @Override
        public void onWindowSizeChanged(final int totalWidth,
                final int totalHeight,
                final boolean isWindow,
                final int displayState) {
            // Only size changes reported as a window adjust the padding; other reports are
            // ignored.
            if (isWindow) {
                int orientation = getResources().getConfiguration().orientation;
                int child = getChildCount();
                int paddingSide;
                // The base padding is xlarge when in landscape and already widened; otherwise it
                // comes from the child count, large for one button and small for more.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE
                        && mOnLayoutPaddingSideSet) {
                    paddingSide = mActivity.getResources().getDimensionPixelSize(
                            R.dimen.detail_button_horizontal_padding_xlarge);
                } else {
                    paddingSide = getPaddingSize(child);
                }
                // The chosen padding is scaled against the reported window width through
                // WindowUtils.
                paddingSide = WindowUtils.convertPixelSize(paddingSide, totalWidth, mActivity,
                        true);
                for (int index = 0; index < child; index++) {
                    DetailButtonLayout buttonLayout = (DetailButtonLayout)getChildAt(index);
                    // Left and right padding are always set equal, so comparing the left side is
                    // enough to detect a change.
                    if (paddingSide != buttonLayout.getPaddingLeft()) {
                        buttonLayout.setPadding(
                                paddingSide,
                                buttonLayout.getPaddingTop(),
                                paddingSide,
                                buttonLayout.getPaddingBottom());
                    }
                }
            }
        }
    };

    /**
     * Constructor.
     * @param context the Context where the view is running.
     */
    public DetailButtonsLayout(final Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Constructor.
     * @param context the Context where the view is running.
     * @param attrs Attributes of the XML tag that is inflating this view.
     */
    public DetailButtonsLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * @param context the Context where the view is running.
     * @param attrs Attributes of the XML tag that is inflating this view.
     * @param defStyle int style resource id.
     */
    public DetailButtonsLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The parent measures first; the specs are then stored for onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void onLayout(final boolean changed,
            final int left,
            final int top,
            final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only landscape needs the wider single-button padding.
        if (getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE) {
            // do nothing in portrait mode.
            return;
        }

        int childCount = getChildCount();
        // The adjustment only applies to exactly one button.
        if (childCount != 1) {
            return;
        }
        int width = right - left;
        // The change is skipped when the layout has no width, the pane width is unknown, the width
        // spec is unconstrained, the main pane is at least as wide as this layout, or the change
        // was already made. Example: a width of 1200 with a pane of 800 proceeds; a pane of 1200
        // returns.
        if ((width <= 0)
                || (mMainPaneWidth <= 0)
                || (MeasureSpec.getMode(mWidthMeasureSpec) == MeasureSpec.UNSPECIFIED)
                || (mMainPaneWidth >= width)
                || mOnLayoutPaddingSideSet) {
            return;
        }
        // widen the side padding of the single button and lay it out again.
        final DetailButtonLayout buttonLayout =
                (DetailButtonLayout)getChildAt(childCount - 1);
        int padding = mActivity.getResources().getDimensionPixelSize(
                R.dimen.detail_button_horizontal_padding_xlarge);
        // This scales against the root view's width, unlike the listener, which uses the reported
        // window width.
        padding = WindowUtils.convertPixelSize(
                padding, getRootView().getWidth(), mActivity, true);
        buttonLayout.setPadding(padding, buttonLayout.getPaddingTop(),
                padding, buttonLayout.getPaddingBottom());
        // super.onLayout has already placed the child with its old padding, so it is measured
        // again from the stored parent specs, matching the parent's width and wrapping its content
        // height.
        int widthSpec = DetailButtonLayout.getChildMeasureSpec(mWidthMeasureSpec,
                0, LayoutParams.MATCH_PARENT);
        int heightSpec = DetailButtonLayout.getChildMeasureSpec(mHeightMeasureSpec,
                0, LayoutParams.WRAP_CONTENT);
        buttonLayout.measure(widthSpec, heightSpec);
        // The child is placed in local coordinates and spans the full size of this layout.
        buttonLayout.layout(0, 0, width, bottom - top);
        mOnLayoutPaddingSideSet = true;
    }

    /**
     * Initializes and setup layout.
     * @param activity Activity instance.
     * @param buttonInfoList List of buttons(DetailButtonInfo).
     * @param transitionManager PlayerTransitionManager instance.
     * @param isAnim True means playing animation in case.
     * @param notifier WindowSizeChangeNotifier instance.
     */
    public void init(final Activity activity,
            final List<DetailButtonInfo> buttonInfoList,
            final PlayerTransitionManager transitionManager,
            final boolean isAnim,
            final WindowSizeChangeNotifier notifier) {
        // The notifier may be null; in that case no resize listener is added.
        if (activity == null
                || buttonInfoList == null
                || transitionManager == null) {
            throw new IllegalArgumentException("Null parameter is not allowed");
        }
        mActivity = activity;
        mTransitionManager = transitionManager;
        mMainPaneWidth = DetailPlayerSizeCalculator.getMainPaneWidth(mActivity);
        if (notifier != null) {
            notifier.addOnWindowSizeChangedListener(mOnWindowSizeChangeListener);
        }
        setupButtons(mActivity, buttonInfoList, isAnim);
    }
    private void setupButtons(final Activity activity,
            final List<DetailButtonInfo> buttonInfoList,
            final boolean isAnim) {
        int buttonCount = buttonInfoList.size();
        // The button count is capped at BUTTON_NUM_MAX.
        int listSize = (buttonCount > BUTTON_NUM_MAX ? BUTTON_NUM_MAX : buttonCount);
        for (int i = 0; i < listSize; i++) {
            // Inflating with this as the root attaches the button, so the newest button is the
            // last child.
            mInflater.inflate(R.layout.detail_button, this);
            DetailButtonLayout buttonLayout = (DetailButtonLayout)getChildAt(getChildCount() - 1);
            // Every button except the last shows its bottom spacer; with 2 buttons only the first
            // does.
            if (i < listSize - 1) {
                setPaddingBottom(buttonLayout);
            }
            // All buttons get the same side padding, chosen by the total count.
            setPaddingSide(listSize, buttonLayout);
            DetailButtonInfo buttonInfo = buttonInfoList.get(i);
            buttonLayout.init(activity, buttonInfo, mTransitionManager);
            // Each button fades in separately when animation is requested.
            if (isAnim) {
                DetailViewAnimator.startAlphaAnimation(buttonLayout);
            }
        }
        if (listSize > 0) {
            // The first entry's background color fills the whole layout.
            int color = buttonInfoList.get(0).getBGColor();
            setBackgroundColor(color);
        }
    }

    private void setPaddingBottom(final ViewGroup viewGroup) {
        // A button layout without the spacer view is tolerated.
        View bottomPadding = viewGroup.findViewById(R.id.button_buttom_padding);
        if (bottomPadding != null) {
            bottomPadding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A count of 1 gives large padding; any other count, including 0 or 2, gives small padding.
     */
    private int getPaddingSize(final int listSize) {
        int paddingSide = (listSize == 1
                ? mActivity.getResources().getDimensionPixelSize(
                        R.dimen.detail_button_horizontal_padding_large)
                : mActivity.getResources().getDimensionPixelSize(
                        R.dimen.detail_button_horizontal_padding_small));
        return paddingSide;
    }

    private void setPaddingSide(final int listSize, final View view) {
        int paddingSide = getPaddingSize(listSize);
        // Only the left and right padding change; top and bottom are kept.
        view.setPadding(
                paddingSide,
                view.getPaddingTop(),
                paddingSide,
                view.getPaddingBottom());
    }
}
