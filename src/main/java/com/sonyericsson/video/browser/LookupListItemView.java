package com.sonyericsson.video.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.sonyericsson.video.R;

/**
 * View class for the lookup list item.
 */
public class LookupListItemView extends RelativeLayout implements Checkable {

    /**
     * ListView in single choice mode checks rows through Checkable. This row passes that state to
     * its selector child, so the check mark follows the list's choice.
     */
    private Checkable mCheckable;

    /**
     * Constructor for the lookup list item view.
     *
     * @param context A Context object to find out the current
     * configurations.
     */
    public LookupListItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor for the lookup list item view.
     *
     * @param context A Context object to find out the current
     * configurations.
     * @param attrs AttributeSet to be passed.
     */
    public LookupListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor for the lookup list item view.
     *
     * @param context A Context object to find out the current
     * configurations.
     * @param attrs AttributeSet to be passed.
     * @param defStyle Style value.
     */
    public LookupListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int padding = getResources().getDimensionPixelSize(R.dimen.lookup_padding);
        // Equal padding on the left, right and bottom; no padding on top.
        setPadding(padding, 0, padding, padding);
        // Inflates straight into this layout. It must run before the lookup below, and the layout
        // must hold a Checkable with that id or every Checkable call fails.
        LayoutInflater.from(context).inflate(R.layout.lookup_list_item, this, true);
        mCheckable = (Checkable) findViewById(R.id.lookup_item_selector);
    }

    @Override
    public boolean isChecked() {
        return mCheckable.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckable.setChecked(checked);
    }

    @Override
    public void toggle() {
        mCheckable.toggle();
    }
}
