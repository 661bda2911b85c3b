/*
 * Collects chapter points in the order they are added, skipping a value only when it equals the
 * one added just before it, and returns them as a plain int array. clear empties the list so it
 * can be reused. convertChapterPoint turns a seconds string into milliseconds.
 */
package com.sonyericsson.video.dlna;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

class ChapterPointOrganizer {

    private final ArrayList<Integer> mChapterPointList = new ArrayList<Integer>();

    void addChapterPoint(int chapterPoint) {
        if (mChapterPointList.isEmpty()) {
            mChapterPointList.add(Integer.valueOf(chapterPoint));
        } else if (mChapterPointList.get(mChapterPointList.size() - 1).intValue() != chapterPoint) {
            mChapterPointList.add(Integer.valueOf(chapterPoint));
        }
    }

    int[] getAllChapterPoints() {
        int[] ret;
        if (mChapterPointList.isEmpty()) {
            ret = new int[0];
        } else {
            ret = new int[mChapterPointList.size()];
            int i = 0;
            Iterator<Integer> iterator = mChapterPointList.iterator();
            while (iterator.hasNext()) {
                ret[i] = iterator.next().intValue();
                i++;
            }
        }
        return ret;
    }

    /**
     * Null or empty input gives -1. Otherwise the value is truncated to an int, so "1.5" gives
     * 1500. A non-numeric string throws NumberFormatException.
     */
    int convertChapterPoint(String chapterPointStr) {
        // convert s -> ms
        return TextUtils.isEmpty(chapterPointStr) ? -1 :
                (int)(Float.parseFloat(chapterPointStr) * 1000f);
    }

    void clear() {
        mChapterPointList.clear();
    }
}
