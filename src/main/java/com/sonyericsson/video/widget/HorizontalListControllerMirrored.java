package com.sonyericsson.video.widget;

import android.content.Context;

/**
 * The right-to-left HorizontalListController: position 0 at the right edge, the items going on
 * to the left, snapping to right edges.
 */
class HorizontalListControllerMirrored extends HorizontalListControllerNormal {

    HorizontalListControllerMirrored(Context context, ChildViewOperator operator, int colWidth,
            boolean snap, float focusImageScale) {
        super(context, operator, colWidth, snap, focusImageScale, true);
    }
}
