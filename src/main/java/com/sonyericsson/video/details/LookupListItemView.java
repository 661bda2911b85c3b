package com.sonyericsson.video.details;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;

/**
 * A checkable list item which delegates its checked state to its selector view.
 */
public class LookupListItemView extends RelativeLayout implements Checkable {

    /**
     * Child view that holds the real checked state. It is found by id in lookup_list_item, so that
     * layout must contain a Checkable with that id.
     */
    private Checkable mCheckable;

    /**
     * Create a LookupListItemView from a context.
     * @param context The context from where this object is instantiated.
     * @see {RelativeLayout}
     */
    public LookupListItemView(final Context context) {
        super(context);
        init(context);
    }

    /**
     * Create a LookupListItemView from a context and attribute set.
     * @param context The context from where this object is instantiated.
     * @param attrs The attribute set.
     * @see {RelativeLayout}
     */
    public LookupListItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Create a LookupListItemView from a context, attribute set and default style.
     * @param context The context from where this object is instantiated.
     * @param attrs The attribute set.
     * @param defStyle The default style.
     * @see {RelativeLayout}
     */
    public LookupListItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initiates the object with the view root and the check box.
     * @param context The context from where this object is instantiated.
     */
    private void init(final Context context) {
        // Every constructor calls this, so items inflated from XML and items created in code get
        // the same padding and children.
        Resources res = getResources();
        int bottomPadding = res.getDimensionPixelSize(R.dimen.lookup_listitem_bottom_padding);
        setPadding(0, 0, 0, bottomPadding);
        // The layout is inflated into this view, which serves as its root.
        LayoutInflater.from(context).inflate(R.layout.lookup_list_item, this, true);
        mCheckable = (Checkable)findViewById(R.id.lookup_item_selector);
    }

    @Override
    public boolean isChecked() {
        // ListView sets the checked state on the row view; forwarding it lets the selector child
        // show the row's check state.
        return mCheckable.isChecked();
    }

    @Override
    public void setChecked(final boolean checked) {
        mCheckable.setChecked(checked);
    }

    @Override
    public void toggle() {
        mCheckable.toggle();
    }

}
