package com.velnenor.cardview.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;

import com.velnenor.cardview.Constants;
import com.velnenor.cardview.ResourceUtils;

/**
 * Drawable creator for an item view selector in CardListView.
 * @hide
 */
public class ItemSelectorDrawableCreator {
    /**
     * Shared template. Each item gets a new Drawable built from its constant state. Once set,
     * later selectorId and highlightColor arguments are ignored until clearDrawable runs.
     */
    private static Drawable sDrawable;

    /**
     * Create a Drawable for item view selector selector.
     * @param parentView An item view that will use the Drawable as a selector.
     * @param selectorId A xml file for Drawable of the selector
     * @return a Drawable.
     */
    public static Drawable create(View parentView, int selectorId) {
        if (parentView == null) {
            throw new IllegalArgumentException();
        }
        // API 21 and later use a RippleDrawable; older versions use the plain selector drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return createRippleDrawable(parentView, selectorId, getHighlightColor(parentView.getContext()));
        } else {
            return createDrawable(parentView, selectorId);
        }
    }

    /**
     * Create Drawable for item view selector selector.
     * @param parentView An item view that will use the Drawable as a selector.
     * @param  selectorId    A xml file for Drawable of the selector
     * @param highlightColor A color in ARGB format for the ripple effect.
     * @return a Drawable
     */
    public static Drawable create(View parentView, int selectorId, int highlightColor) {
        if (parentView == null) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // highlightColor only takes effect on API 21 and later.
            return createRippleDrawable(parentView, selectorId, highlightColor);
        } else {
            return createDrawable(parentView, selectorId);
        }
    }

    /**
     * Re-assign the Drawable view to let the Drawable start reacting to status changes.
     * @param parentView An item view that will use the Drawable as a selector.
     * @param d Drawable already applied at the parent View
     * @return the drawable d itself
     */
    public static Drawable recycle(View parentView, Drawable d) {
        if (parentView == null) {
            throw new IllegalArgumentException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pairs with scrap: reattaching the callback and making the drawable visible again
            // lets a recycled ripple animate and react to state changes.
            d.setCallback(parentView);
            d.setVisible(true, false);
        }
        return d;
    }

    /**
     * Indicate a recycling item view Drawable. A status of the Drawable will be updated and it works with RippleDrawable as well.
     * @param d Drawable already bound at the View.
     * @return the drawable d itself
     */
    public static Drawable scrap(Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The WILD_CARD state drops pressed and focused states, so a recycled view shows no
            // stale highlight.
            d.setState(StateSet.WILD_CARD);
            d.setVisible(false, false);
        }
        return d;
    }

    public static void clearDrawable() {
        if (sDrawable != null) {
            sDrawable.setCallback(null);
            sDrawable = null;
        }
    }


    private static Drawable createDrawable(View parentView, int selectorId) {
        Drawable drawable;
        if (sDrawable != null) {
            // Without a constant state no copy can be made, so the template is dropped and the
            // resource is loaded again.
            if (sDrawable.getConstantState() != null) {
                drawable = sDrawable.getConstantState().newDrawable();
                drawable.setCallback(parentView);
            } else {
                clearDrawable();
                drawable = getDrawable(parentView, selectorId);
            }
        } else {
            drawable = getDrawable(parentView, selectorId);
        }
        return drawable;
    }

    private static Drawable getDrawable(View parentView, int selectorId) {
        Context context = parentView.getContext();
        Drawable drawable = ResourceUtils.getDrawable(context, selectorId);
        if (drawable == null) {
            drawable = null;
        } else {
            // mutate keeps this template's state apart from other drawables loaded from the same
            // resource.
            drawable.mutate();
            if (drawable.getConstantState() != null) {
                sDrawable = drawable;
                drawable = sDrawable.getConstantState().newDrawable();
                drawable.setCallback(parentView);
            } else {
                drawable.setCallback(parentView);
            }
        }
        return drawable;
    }

    @TargetApi(21)
    private static Drawable createRippleDrawable(View parentView, int selectorId, int highlightColor) {
        Context context = parentView.getContext();

        RippleDrawable drawable;
        if (sDrawable == null || sDrawable.getConstantState() == null) {
            // The first matching state wins. Pressed gets the highlight, focused alone stays
            // transparent, and every other state gets the highlight.
            ColorStateList color = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[0]
                    },
                    new int[]{
                            highlightColor,
                            Color.TRANSPARENT,
                            highlightColor
                    }
            );
            Drawable content = ResourceUtils.getDrawable(context, selectorId);
            // The mask only bounds the ripple to the drawable's area.
            Drawable mask = new ColorDrawable(Color.WHITE);
            drawable = new RippleDrawable(color, content, mask);
            drawable.mutate();
            if (drawable.getConstantState() != null) {
                sDrawable = drawable;
                drawable = (RippleDrawable) sDrawable.getConstantState().newDrawable();
                drawable.setCallback(parentView);
            } else {
                drawable.setCallback(parentView);
            }
        } else {
            drawable = (RippleDrawable) sDrawable.getConstantState().newDrawable();
            drawable.setCallback(parentView);
        }
        return drawable;
    }

    private static int getHighlightColor(Context context) {
        // Fallback is white at alpha 0x4d, about 30%, used when the theme lacks
        // colorControlHighlight.
        int color = Constants.HIGHLIGHT_COLOR;
        TypedValue highlightValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight, highlightValue, true)) {
            color = ResourceUtils.getColor(context, highlightValue.resourceId);
        }
        return color;
    }
}
