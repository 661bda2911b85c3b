/*
 * Converts subtitle attribute strings into numbers: time expressions become millisecond
 * TimeExpressions, and lengths with px, em, c or % units become rendered lengths. Both methods try
 * unit suffixes in a fixed order through getValueByMetric, which matches a suffix only at the end
 * of the string and only when the text before it parses as a float. The integer and float helpers
 * log a warning and return null on malformed input instead of throwing. getTimeExpression then
 * returns null, and getLength returns 0.
 */
package com.sonyericsson.video.player.subtitle.util;

import com.sonyericsson.video.common.Logger;

public class FormatUtil {
    private FormatUtil() {}

    /**
     * Three or more colon-separated parts are read as clock time and give a non-offset expression;
     * any other value must end in a unit and gives an offset. Example: "00:01:02.5" gives
     * (0*60+1)*60*1000 + 2500 = 62500 ms.
     */
    public static TimeExpression getTimeExpression(String value, float frameRate,
            int subFrameRate, int tickRate) {
        if (value == null) {
            return null;
        }
        final String[] splitted = value.split(":");
        if (splitted.length >= 3) {
            final Integer h = getInteger(splitted[0]);
            if (h == null) {
                return null;
            }
            final Integer m = getInteger(splitted[1]);
            if (m == null) {
                return null;
            }
            final Integer sm = getMilliSeconds(splitted[2]);
            if (sm == null) {
                return null;
            }
            int time = ((h * 60 + m) * 60 * 1000) + sm;
            // Exactly four parts add frames converted at frameRate; with five or more parts no
            // frames are added. Frames outside 0 to frameRate are dropped, not rejected. Example:
            // at 25 fps, "10" adds 10/25*1000 = 400 ms.
            if (splitted.length == 4) {
                final Float f = getFrames(splitted[3], subFrameRate);
                if (f == null) {
                    return null;
                }
                if (0 <= f && f < frameRate) {
                    time += (int) ((f / frameRate) * 1000);
                }
            }
            return new TimeExpression(time, false);
        }
        Float ret = null;

        // Each unit is converted to milliseconds and truncated toward zero: "1.5s" gives 1500, and
        // "0.0005s" gives 0.
        ret = getValueByMetric(value, "ms");
        if (ret != null) {
            return new TimeExpression(ret.intValue(), true);
        }

        ret = getValueByMetric(value, "s");
        if (ret != null) {
            return new TimeExpression((int)(ret * 1000), true);
        }

        ret = getValueByMetric(value, "m");
        if (ret != null) {
            return new TimeExpression((int)(ret * 60 * 1000), true);
        }

        ret = getValueByMetric(value, "h");
        if (ret != null) {
            return new TimeExpression((int)(ret * 60 * 60 * 1000), true);
        }

        // With a zero frame or tick rate that unit is not used, so such a value ends up returning
        // null.
        ret = getValueByMetric(value, "f");
        if (ret != null && frameRate != 0) {
            return new TimeExpression((int)((ret / frameRate) * 1000), true);
        }

        ret = getValueByMetric(value, "t");
        // Example: with tickRate 10, "25t" gives 25/10*1000 = 2500 ms.
        if (ret != null && tickRate != 0) {
            return new TimeExpression((int)((ret / tickRate) * 1000), true);
        }
        return null;
    }

    /**
     * The seconds part of clock time is an integer or a decimal with one dot, returned in ms:
     * "2.5" gives 2500, and "2.5.1" gives null.
     */
    private static Integer getMilliSeconds(String value) {
        final int offset = value.indexOf(".");
        if (offset == -1) {
            final Integer ret = getInteger(value);
            if (ret != null) {
                return ret * 1000;
            }
        } else {
            final String ms = value.substring(offset + 1);
            if (ms.indexOf(".") == -1) {
                final Float ret = getFloat(value);
                if (ret != null) {
                    return (int) (ret * 1000);
                }
            }
        }
        return null;
    }

    /**
     * For "AA.BB", BB/subFrameRate is added only when BB is below subFrameRate, which also skips
     * the division when subFrameRate is 0. Example: "12.1" with subFrameRate 2 gives 12.5.
     */
    private static Float getFrames(String value, int subFrameRate) {
        final int offset = value.indexOf(".");
        if (offset == -1) {
            return getFloat(value);
        }
        final Integer frames = getInteger(value.substring(0, offset));
        final Integer subFrames = getInteger(value.substring(offset + 1));
        if (frames == null || subFrames == null) {
            return null;
        }
        float ret = frames;
        if (0 <= subFrames && subFrames < subFrameRate) {
            ret += (float) subFrames / subFrameRate;
        }
        return ret;
    }

    /**
     * px scales by renderedLength/contentLength, em multiplies fontSize, c divides viewportLength
     * into cellResolution cells, and % takes a share of subSourceLength, also scaled as px when
     * fitContent. Zero divisors and unmatched units give 0. Example: "2c" with viewport 720 and 15
     * cells gives 96.
     */
    public static float getLength(String value, float viewportLength, int renderedLength,
            int contentLength, int cellResolution, float fontSize, float subSourceLength,
            boolean fitContent) {
        float contentsLength = 0;
        if (value == null) {
            return contentsLength;
        }
        Float ret = null;

        ret = getValueByMetric(value, "px");
        if (ret != null) {
            if (contentLength != 0) {
                contentsLength = (renderedLength * ret) / contentLength;
            }
            return contentsLength;
        }

        ret = getValueByMetric(value, "em");
        if (ret != null) {
            contentsLength = fontSize * ret;
            return contentsLength;
        }

        ret = getValueByMetric(value, "c");
        if (ret != null) {
            if (cellResolution != 0) {
                contentsLength = (viewportLength * ret) / cellResolution;
            }
            return contentsLength;
        }

        ret = getValueByMetric(value, "%");
        if (ret != null) {
            contentsLength = (subSourceLength * ret) / 100;
            if (fitContent && contentLength != 0) {
                contentsLength = (renderedLength * contentsLength) / contentLength;
            }
        }
        return contentsLength;
    }

    private static Float getValueByMetric(String value, String metric) {
        final int offset = value.indexOf(metric);
        // The suffix must end the string; for "5ms" with metric "s" the prefix "5m" fails to
        // parse, so a millisecond value is never read as seconds.
        if (offset != -1 && offset == value.length() - metric.length()) {
            return getFloat(value.substring(0, offset));
        }
        return null;
    }

    /**
     * Integer.valueOf accepts a leading sign; null or unparsable input logs a warning and yields
     * null.
     */
    public static Integer getInteger(String value) {
        Integer ret = null;
        if (value != null) {
            try {
                ret = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                Logger.w("get integer failed : " + e);
            }
        }
        return ret;
    }

    public static Integer getInteger(String value, int radix) {
        Integer ret = null;
        if (value != null) {
            try {
                ret = Integer.valueOf(value, radix);
            } catch (NumberFormatException e) {
                Logger.w("get integer failed : " + e);
            }
        }
        return ret;
    }

    public static Float getFloat(String value) {
        Float ret = null;
        if (value != null) {
            try {
                ret = Float.valueOf(value);
            } catch (NumberFormatException e) {
                Logger.w("get float failed : " + e);
            }
        }
        return ret;
    }
}
