/*
 * Builds a HorizontalListView in an activity with 20 px columns, clickable children and an adapter
 * of TextViews showing their positions. Listeners keep the last clicked position and the last
 * reported center, and the view is laid out at 100 by 40. The tests check that the selection is
 * centered at left 40, and that a tap right of center reports the next position. They also check
 * that loop mode wraps positions by the item count, and that turning loop mode off after a wrap
 * still shows the items.
 */
package com.sonyericsson.video.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HorizontalListViewTest {
    /**
     * -1 until the matching listener fires.
     */
    private int mClicked = -1;
    private int mCenter = -1;

    private HorizontalListView create(final int count, boolean loop) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnWidth, "20px")
                .addAttribute(R.attr.childClickable, "true").build());
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled view when one is given; either way the text is reset to the
                // position.
                TextView view = convertView != null ? (TextView) convertView
                        : new TextView(parent.getContext());
                view.setText(String.valueOf(position));
                return view;
            }
        });
        list.setLoopMode(loop);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mClicked = position;
            }
        });
        list.setOnScrollListener(new HorizontalListView.OnScrollListener() {
            @Override
            public void onScroll(HorizontalListView l, int first, int center, int visible, int total) {
                mCenter = center;
            }
        });
        activity.setContentView(list);
        layout(list);
        return list;
    }

    /**
     * Exact 100 by 40 measure and layout. The tests call it after each setSelection and
     * setLoopMode because they never run the looper to carry out a requested layout.
     */
    private static void layout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 40);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Down and up at the same x and at y 20, the vertical middle, 10 ms apart. Idling one second
     * runs any delayed click handling before the test reads mClicked.
     */
    private static void tap(View list, float x) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void selectionIsCenteredAndATapReportsTheItemsPosition() {
        HorizontalListView list = create(10, false);
        // The centered item sits at (100 - 20) / 2 = 40. Position 0 has nothing to its left, so
        // only slots 60 and 80 fill, giving 3 children.
        assertEquals(3, list.getChildCount());
        assertEquals("0", text(list.getSelectedView()));
        assertEquals(40, list.getSelectedView().getLeft());

        list.setSelection(5);
        layout(list);
        assertEquals("5", text(list.getSelectedView()));
        assertEquals(40, list.getSelectedView().getLeft());
        assertEquals(5, mCenter);

        // x 70 falls in the 60 to 80 slot, right of the centered position 5, which holds position
        // 6.
        tap(list, 70);
        assertEquals(6, mClicked);
    }

    @Test
    public void loopModeWrapsPositionsAround() {
        HorizontalListView list = create(3, true);
        // Selection 4 over 3 items wraps to 4 mod 3 = 1. The five slots at 0, 20, 40, 60 and 80
        // all fill. Child 0 is two left of center: 1 - 2 = -1, which wraps to 2.
        list.setSelection(4);
        layout(list);
        assertEquals("1", text(list.getSelectedView()));
        assertEquals(1, mCenter);
        assertEquals(5, list.getChildCount());
        assertEquals("2", text(list.getChildAt(0)));
    }

    @Test
    public void loopModeTurnedOffAfterWrappingStillShowsTheItems() {
        HorizontalListView list = create(3, true);
        // Selection 7 wraps to 7 mod 3 = 1. With loop mode off, position 1 stays centered with 0
        // at 20 and 2 at 60, so 3 children.
        list.setSelection(7);
        layout(list);
        list.setLoopMode(false);
        layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("1", text(list.getSelectedView()));
    }
}
