/*
 * Static helpers shared by the element handlers. They convert a time expression using the
 * document's rates, split space-separated attribute values, and decide whether a text event is
 * whitespace that can be ignored.
 */
package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.util.FormatUtil;
import com.sonyericsson.video.player.subtitle.util.TimeExpression;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class ElementUtil {
    public static TimeExpression getTimeExpression(String expression, TimedTextRoot.Profile profile) {
        // The profile getters supply fallbacks. Frame rate falls back to the video rate, and
        // sub-frame rate falls back to 1. Tick rate falls back to the sub-frame rate, then to 1,
        // so with no tick rate and subFrameRate 2 it is 2.
        float frameRate = profile.getFrameRate();
        int subFrameRate = profile.getSubFrameRate();
        int tickRate = profile.getTickRate();
        return FormatUtil.getTimeExpression(expression, frameRate, subFrameRate, tickRate);
    }

    public static String[] getValues(final String value) {
        return getValues(value, " ");
    }

    /**
     * revert is the separator, and split treats it as a regular expression; runs of spaces
     * collapse to one first. For example, "  a   b " trims to "a   b", becomes "a b" and yields
     * ["a","b"].
     */
    public static String[] getValues(String value, String revert) {
        String trim = value.trim();
        if (trim.indexOf(revert) == -1) {
            return new String[] { trim };
        } else {
            String trimSpaceToOneSpace = trim.replaceAll(" +"," ");
            return trimSpaceToOneSpace.split(revert);
        }
    }

    /**
     * Whitespace counts as empty only in Default space mode; in any other mode the result is
     * false, so the text is kept. A parser error is logged and also yields false.
     */
    public static boolean isEmptyText(XmlPullParser parser, TimedTextItem model) {
        boolean result = false;
        if (model.getSpace() == TimedTextItem.Space.Default) {
            try {
                result = parser.isWhitespace();
            } catch (XmlPullParserException e) {
                Logger.w("check isWhitespace failed : " + e);
            }
        }
        return result;
    }

    private ElementUtil() {

    }
}
