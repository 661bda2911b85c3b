package com.sonyericsson.video.player.abs;

import com.sonyericsson.video.common.Logger;

import java.util.zip.DataFormatException;

/**
 * Duration parsed from the XML Schema form. 'M' always sets minutes, even before 'T'. Any other
 * letter, such as 'Y' or a '.', is rejected.
 */
class Duration {
    private int mSign = 1;
    private int mWeek;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;

    private Duration() {
    }

    /**
     * Never throws DataFormatException. Bad input is logged and a Duration is still returned. An
     * empty string gives zero with sign 1. An unexpected character clears every field. A missing
     * 'P' keeps any sign already read.
     */
    static Duration parse(final String xsDuration) {
        final Duration duration = new Duration();
        try {
            duration.parseXsDuration(xsDuration);
        } catch (final DataFormatException e) {
            Logger.e("parse DataFormatException = " + e);
        }
        return duration;
    }

    /** Parses a {@code Duration} following the XML Schema specification. */
    private void parseXsDuration(final String xsDuration) throws DataFormatException {
        final int len = xsDuration.length();
        int index = 0;
        if (len < 1) {
            throw new DataFormatException("Length abnormality");
        }

        int num = 0;
        char c = xsDuration.charAt(0);
        if (c == '-') { // minus
            mSign = -1;
            ++index;
        } else if (c == '+') { // plus
            mSign = 1;
            ++index;
        }

        if (index >= len || xsDuration.charAt(index) != 'P') {
            throw new DataFormatException("There is not P");
        }
        ++index;

        // Digits build up until a designator stores them and resets the count. 'T' is skipped, so
        // "PT1H30M" gives hour 1 and minute 30.
        while (index < len) {
            c = xsDuration.charAt(index);

            if (c >= '0' && c <= '9') {
                num *= 10;
                num += c - '0';
            } else if (c == 'W') {
                mWeek = num;
                num = 0;
            } else if (c == 'D') {
                mDay = num;
                num = 0;
            } else if (c == 'H') {
                mHour = num;
                num = 0;
            } else if (c == 'M') {
                mMinute = num;
                num = 0;
            } else if (c == 'S') {
                mSecond = num;
                num = 0;
            } else if (c == 'T') {
                // time designator, nothing to store
            } else {
                clear();
                throw new DataFormatException("unexpected char");
            }
            ++index;
        }
    }

    /* package */ void clear() {
        mSign = 1;
        mWeek = 0;
        mDay = 0;
        mHour = 0;
        mMinute = 0;
        mSecond = 0;
    }

    /**
     * Gets Duration as milliseconds.
     *
     * @return as milliseconds
     */
    /* package */ long getMillisecond() {
        // Example: "-PT1M30S" gives -1 * 1000 * (1 * 60 + 30) = -90 000 ms.
        return mSign * 1000L * (
                mWeek * 86400 * 7
                + mDay * 86400  // 1 day = 86400 sec.
                + mHour * 3600  // 1 hour = 3600 sec.
                + mMinute * 60  // 1 minute = 60 sec.
                + mSecond);
    }

    /**
     * Gets Duration sign. Plus returns 1(Default value), minus returns -1.
     *
     * @return Duration sign.
     */
    /* package */ int getSign() {
        return mSign;
    }

    /**
     * Gets week value.
     *
     * @return week value.
     */
    /* package */ int getWeek() {
        return mWeek;
    }

    /**
     * Gets day value.
     *
     * @return day value.
     */
    /* package */ int getDay() {
        return mDay;
    }

    /**
     * Gets hour value.
     *
     * @return hour value.
     */
    /* package */ int getHour() {
        return mHour;
    }

    /**
     * Gets minute value.
     *
     * @return minute value.
     */
    /* package */ int getMinute() {
        return mMinute;
    }

    /**
     * Gets second value.
     *
     * @return second value.
     */
    /* package */ int getSecond() {
        return mSecond;
    }
}
