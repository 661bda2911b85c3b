package com.sonyericsson.video.widget;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Shows an action item's label in a toast next to the item on a long press, as action bar
 * items do.
 */
public class ActionMenuItemViewOnLongClickListener implements View.OnLongClickListener {
    private final String mText;

    public ActionMenuItemViewOnLongClickListener(String text) {
        mText = text;
    }

    @Override
    public boolean onLongClick(View v) {
        int[] location = new int[2];
        Rect frame = new Rect();
        v.getLocationOnScreen(location);
        v.getWindowVisibleDisplayFrame(frame);
        int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
        Toast toast = Toast.makeText(v.getContext(), mText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.END,
                screenWidth - location[0] - v.getWidth() / 2,
                location[1] - frame.top + v.getHeight());
        toast.show();
        return true;
    }
}
