package com.sonyericsson.video.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.video.R;

/**
 * A view which shows a button plate to shows two button images inside.
 */
public class CombinationActionbarView extends ViewGroup {
    /**
     * Bound once from the inflated layout in the constructor.
     */
    private final FrameLayout mMainLayout;
    private final ImageView mMainImageView;
    private final FrameLayout mSubLayout;
    private final ImageView mSubImageView;
    private final Drawable mBackgroundDrawable;
    private final LinearLayout mRootLayout;

    /**
     * Constructs a new instance.
     *
     * @param context Context to use.
     */
    public CombinationActionbarView(Context context) {
        this(context, null);
    }

    /**
     * Constructs a new instance. For XML inflation.
     *
     * @param context Context to use.
     * @param attrs The attributes to inflate from
     */
    public CombinationActionbarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructs a new instance. For XML inflation.
     *
     * @param context Context to use.
     * @param attrs The attributes to inflate from
     * @param defStyle Style
     */
    public CombinationActionbarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        // Create Root layout
        inflater.inflate(R.layout.combination_actionbar_view, this, true);

        // Create Action Bar's Drawable
        mRootLayout = (LinearLayout) findViewById(R.id.combination_action_bar_root);
        Resources resources = context.getResources();
        // Loaded once and only applied when setBackgroundEnable(true) is called.
        mBackgroundDrawable = resources
                .getDrawable(R.drawable.combination_actionbar_border);

        // Create Sub button
        mSubLayout = (FrameLayout) findViewById(R.id.sub_button);
        mSubImageView = (ImageView) mSubLayout.findViewById(R.id.sub_button_image);

        // Create Main button
        mMainLayout = (FrameLayout) findViewById(R.id.main_button);
        mMainImageView = (ImageView) mMainLayout.findViewById(R.id.main_button_image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;

        if (mSubLayout.getVisibility() != View.VISIBLE) {
            // If SubLayout is not visible, use specified height for measuring
            height = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                    View.MeasureSpec.EXACTLY);
        }

        // Only the root layout is measured. This view takes its size, so the view's own padding is
        // not added.
        measureChild(mRootLayout, widthMeasureSpec, height);

        setMeasuredDimension(mRootLayout.getMeasuredWidth(), mRootLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The root fills this view's whole bounds from the origin.
        mRootLayout.layout(0, 0, right - left, bottom - top);
    }

    /**
     * Set a drable for a sub image.
     *
     * @param drawable The drawable to set. May be null to set no image
     */
    public void setSubDrawable(Drawable drawable) {
        mSubImageView.setImageDrawable(drawable);
    }

    /**
     * Set a drable for a main image.
     *
     * @param drawable The drawable to set. May be null to set no image
     */
    public void setMainDrawable(Drawable drawable) {
        mMainImageView.setImageDrawable(drawable);
    }

    /**
     * Register a callback to be invoked when this sub button is clicked. If
     * this view is not clickable, it becomes clickable.
     *
     * @param listener The callback that will run
     */
    public void setSubClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so these setters cannot clear a listener already set.
        if (listener != null) {
            mSubLayout.setOnClickListener(listener);
        }
    }

    /**
     * Register a callback to be invoked when this main button is clicked. If
     * this view is not clickable, it becomes clickable.
     *
     * @param listener The callback that will run
     */
    public void setMainClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mMainLayout.setOnClickListener(listener);
        }
    }

    /**
     * Register a callback to be invoked when this view is clicked and held. If
     * this view is not clickable, it becomes clickable.
     *
     * @param listener The callback that will run
     */
    public void setLongClickListener(View.OnLongClickListener listener) {
        if (listener != null) {
            // Both buttons share one long-click listener.
            mMainLayout.setOnLongClickListener(listener);
            mSubLayout.setOnLongClickListener(listener);
        }
    }

    /**
     * Set the sub buttons visibility.
     *
     * @param visible or gone.
     */
    public void setSubVisibility(boolean visible) {
        if (visible) {
            mSubLayout.setVisibility(View.VISIBLE);
        } else {
            // GONE frees the space, and onMeasure then forces an EXACTLY height from the parent's
            // spec.
            mSubLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set the main buttons visibility.
     *
     * @param visible or gone.
     */
    public void setMainVisibility(boolean visible) {
        if (visible) {
            mMainLayout.setVisibility(View.VISIBLE);
        } else {
            mMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enable of background drawable.
     *
     * @param ret Enable of background drawable.
     */
    public void setBackgroundEnable(boolean ret) {
        if (ret) {
            // View.setBackground requires API 16 or later.
            mRootLayout.setBackground(mBackgroundDrawable);
        } else {
            mRootLayout.setBackground(null);
        }
    }
}
