/*
 * Holds a list of display strings and a list of adaptation set ids. Both lists are copied when
 * they come in and again when they are handed out, so neither the caller's lists nor the returned
 * ones can change the stored contents.
 */
package com.sonyericsson.video.player.abs;

import java.util.ArrayList;
import java.util.List;

/* package */final class TrackDisplayStringInfo {
    private final List<String> mStringList = new ArrayList<String>();
    private final List<String> mAdaptationSetIdList = new ArrayList<String>();

    /* package */TrackDisplayStringInfo(final List<String> string,
                                        final List<String> adaptationSetId) {
        // Null lists are rejected; empty lists are accepted as they are.
        if (null == string || null == adaptationSetId) {
            throw new IllegalArgumentException("input param null");
        }

        mStringList.addAll(string);
        mAdaptationSetIdList.addAll(adaptationSetId);
    }

    /* package */List<String> getString() {
        return new ArrayList<String>(mStringList);
    }

    /* package */List<String> getAdaptationSetId() {
        return new ArrayList<String>(mAdaptationSetIdList);
    }
}
