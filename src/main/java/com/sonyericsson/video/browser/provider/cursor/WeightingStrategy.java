package com.sonyericsson.video.browser.provider.cursor;

import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.sonyericsson.video.browser.provider.query.QueryCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weighting strategy to mix cursors based on predefined rules.
 * <p>
 * <li>Higher priority first, loop over the cursors in priority order.</li>
 * <li>Higher weight provides more items in each round.</li>
 * <li>A cursor with stop shortage ends the filling when it runs out of items before its
 * weight is used up.</li>
 */
public class WeightingStrategy extends MixedCursor.BaseStrategy {
    /**
     * Indexes into the per-URI rule array, laid out as {priority, weight, stopFlag} by
     * addWeightingRule.
     */
    private static final int WEIGHT = 1;
    private static final int PRIORITY = 0;
    private static final int STOP_SHORTAGE = 2;

    /**
     * A cursor without a rule gets priority -1 and weight 1, so it sorts after every rule with a
     * non-negative priority and gives one item per round.
     */
    private static final int DEFAULT_PRIORITY = -1;
    private static final int DEFAULT_WEIGHT = 1;

    private final Map<Uri, int[]> mWeightingMap = new HashMap<Uri, int[]>();

    /**
     * Maps each mixed position to its source cursor and row. Empty means not yet computed.
     */
    private final SparseArray<CursorIndex> mOrderCache = new SparseArray<CursorIndex>();
    private final PriorityComparator mComparator = new PriorityComparator();

    /**
     * Adds weighting rule to specified cursor, time series should be
     * considered when add different rules | cursors.
     *
     * @param uri the data uri to identify a {@link Cursor}
     * @param priority the priority of the specified cursor
     * @param weight the weight of the specified cursor
     * @param stopShortage indicate whether use the priority over lower but has less items
     */
    public synchronized void addWeightingRule(
            final Uri uri, final int priority, final int weight, boolean stopShortage) {

        int stopFlag = stopShortage ? 1 : 0;
        int[] current = mWeightingMap.get(uri);
        if (null == current
                || current[WeightingStrategy.PRIORITY] != priority
                || current[WeightingStrategy.WEIGHT] != weight
                || current[WeightingStrategy.STOP_SHORTAGE] != stopFlag) {

            // only change case should be process
            clearCaches();
            mWeightingMap.put(uri, new int[] {priority, weight, stopFlag});
        }
    }

    /**
     * Removes weighting rule to specified cursor.
     *
     * @param uri the data uri to identify a {@link Cursor}
     */
    public synchronized void removeWeightingRule(final Uri uri) {
        int[] ret = mWeightingMap.remove(uri);
        if (null != ret) {
            // nothing changed if remove unregistered
            clearCaches();
        }
    }

    /**
     *
     * @see com.sonyericsson.video.browser.provider.cursor.MixedCursor.BaseStrategy#get(int)
     */
    @Override
    public synchronized CursorIndex get(final int position) {

        // An empty cache is rebuilt on demand. When no cursor has rows it stays empty, so it is
        // rebuilt on every call.
        if (mOrderCache.size() == 0) {
            fillCache();
        }

        // Positions that were never filled return null.
        return mOrderCache.get(position);
    }

    private void fillCache() {
        List<CalculationObj> list = prepareCalculationList();

        if (!list.isEmpty()) {
            int totalItem = super.getCount();

            int index = 0;
            // Each pass of the outer loop is one round over the cursors in priority order.
            // Example: A (priority 2, weight 2, 3 rows) and B (priority 1, weight 1, 5 rows) with
            // a total of 8 give A0 A1 B0 A2 B1 B2 B3 B4.
            Outer : while (mOrderCache.size() < totalItem) {
                for (CalculationObj obj : list) {
                    int weight = obj.mWeight;
                    while (obj.hasMoreItems() && weight > 0 && index < totalItem) {

                        mOrderCache.put(index, new CursorIndex(obj.mCursor, obj.mPosition));
                        index++;
                        obj.mPosition++;
                        weight--;
                    }

                    // Reads as (weight != 0 && stopShortage) || index >= totalItem. In the example
                    // above, if A had stop shortage, it runs out in round 2 with weight 1 left, so
                    // filling ends at A0 A1 B0 A2 and the count is 4.
                    if (weight != 0 && obj.mStopShortage || index >= totalItem) {
                        // if weight decreased to 0, then stop shortage is needless
                        // while current list should be finished, shortage also stop the filling
                        break Outer;
                    }
                }
            }
        }
    }

    private List<CalculationObj> prepareCalculationList() {
        List<CalculationObj> ret = new ArrayList<CalculationObj>();

        for (Map.Entry<QueryCondition, Cursor> e : mCursorMap.entrySet()) {
            final int[] value = mWeightingMap.get(e.getKey().getUri());
            final Cursor cursor = e.getValue();
            // Null or empty cursors take no turn in the rounds.
            if (null != cursor && cursor.getCount() > 0) {

                if (null != value) {
                    ret.add(new CalculationObj(
                            cursor,
                            value[WeightingStrategy.PRIORITY],
                            value[WeightingStrategy.WEIGHT],
                            value[WeightingStrategy.STOP_SHORTAGE] != 0));
                } else {
                    // Give it a chance anyway.
                    ret.add(new CalculationObj(cursor, DEFAULT_PRIORITY, DEFAULT_WEIGHT, false));
                }
            }
        }

        // Higher priority comes first. The sort is stable, so equal priorities keep the iteration
        // order of mCursorMap.
        Collections.sort(ret, mComparator);

        return ret;
    }

    @Override
    protected void clearCaches() {
        super.clearCaches();
        mOrderCache.clear();
    }

    @Override
    public synchronized int getCount() {
        // The count is the number of positions filled. It can be smaller than the base count when
        // a stop-shortage cursor ended the fill.
        if (mOrderCache.size() == 0) {
            fillCache();
        }
        return mOrderCache.size();
    }

    @Override
    public synchronized Cursor addCursor(final QueryCondition qc, final Cursor source) {
        // The cache is cleared before the map changes and refilled after, so the count reflects
        // the new cursor as soon as this returns.
        clearCaches();
        Cursor ret = mCursorMap.put(qc, source);
        fillCache();
        return ret;
    }

    @Override
    public synchronized Cursor removeCursor(final QueryCondition qc) {
        Cursor cursor = null;
        // An unknown condition leaves the caches untouched and returns null.
        if (!mCursorMap.containsKey(qc)) {
            return cursor;
        }
        clearCaches();
        cursor = mCursorMap.remove(qc);
        fillCache();
        return cursor;
    }

    @Override
    public synchronized List<Cursor> removeAll() {
        // The returned cursors are handed to the caller and are not closed here. The cache stays
        // empty until the next get.
        List<Cursor> ret = new ArrayList<Cursor>(mCursorMap.values());
        mCursorMap.clear();
        clearCaches();
        return ret;
    }

    private static class CalculationObj {
        private final Cursor mCursor;
        private final int mPriority;
        private final int mWeight;
        private final boolean mStopShortage;
        /**
         * Next row to take from mCursor. It starts at 0 for every fill.
         */
        private int mPosition;

        private CalculationObj(
                final Cursor cursor, final int priority, final int weight, boolean stopShortage) {
            mCursor = cursor;
            mPriority = priority;
            mWeight = weight;
            mStopShortage = stopShortage;
        }

        boolean hasMoreItems() {
            return mPosition < mCursor.getCount();
        }
    }

    private static class PriorityComparator
            implements Comparator<CalculationObj>, Serializable {

        private static final long serialVersionUID = 8531245739641223373L;

        @Override
        public int compare(final CalculationObj obj1, final CalculationObj obj2) {
            // Descending order, so the higher priority sorts first.
            return obj2.mPriority - obj1.mPriority;
        }
    }
}
