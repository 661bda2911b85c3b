/*
 * Rewrites SRT markup in one cue as TTML inline markup: bold, italic and underline tags in angle
 * or brace form become styled spans, font color tags become color spans, and line breaks become
 * <br/>, all through a fixed sequence of regex replacements.
 */
package com.sonyericsson.video.player.subtitle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SrtTagConverter {
    private static final String EXP_UNDERLINE_OPEN = "(<u>|\\{u\\})";
    private static final String EXP_UNDERLINE_CLOSE = "(</u>|\\{/u\\})";
    private static final String EXP_ITALIC_OPEN = "(<i>|\\{i\\})";
    private static final String EXP_ITALIC_CLOSE = "(</i>|\\{/i\\})";
    private static final String EXP_BOLD_OPEN = "(<b>|\\{b\\})";
    private static final String EXP_BOLD_CLOSE = "(</b>|\\{/b\\})";
    private static final String EXP_COLOR_OPEN = "(<font +color=\"?)([^ \\\"]+)(\"? *>)";
    private static final String EXP_COLOR_CLOSE = "</font>";

    private static final String TTML_BOLD_OPEN = "<span tts:fontWeight=\"bold\">";
    private static final String TTML_ITALIC_OPEN = "<span tts:fontStyle=\"italic\">";
    private static final String TTML_UNDERLINE_OPEN = "<span tts:textDecoration=\"underline\">";

    /**
     * $2 refers back to the color value group, so <font color="red"> becomes <span
     * tts:color="red">.
     */
    private static final String TTML_COLOR_OPEN = "<span tts:color=\"$2\">";

    private static final String TTML_CLOSE = "</span>";

    private static final String BRTAG = "<br/>";
    private static final String CRLF = "\r\n";
    private static final String LF = "\n";

    private final Pattern mColorPattern = Pattern.compile("(<font +color=\"?)([^ \\\"]+)(\"? *>)");

    String convertContentString(String original) {
        String langStr = original.replaceAll(EXP_BOLD_OPEN, TTML_BOLD_OPEN);
        langStr = langStr.replaceAll(EXP_BOLD_CLOSE, TTML_CLOSE);
        langStr = langStr.replaceAll(EXP_ITALIC_OPEN, TTML_ITALIC_OPEN);
        langStr = langStr.replaceAll(EXP_ITALIC_CLOSE, TTML_CLOSE);
        langStr = langStr.replaceAll(EXP_UNDERLINE_OPEN, TTML_UNDERLINE_OPEN);
        langStr = langStr.replaceAll(EXP_UNDERLINE_CLOSE, TTML_CLOSE);

        // Every close tag maps to the same </span>, so spans nest only as the source tags did.
        langStr = langStr.replaceAll(EXP_COLOR_CLOSE, TTML_CLOSE);

        Matcher m = mColorPattern.matcher(langStr);
        langStr = m.replaceAll(TTML_COLOR_OPEN);

        // One terminator is dropped from a cue ending in a blank line; "a\r\n\r\n" skips the first
        // test and becomes "a\r\n", then "a<br/>".
        if (langStr.endsWith(LF + LF)) {
            langStr = langStr.substring(0, langStr.length() - LF.length());
        } else if (langStr.endsWith(CRLF + CRLF)) {
            langStr = langStr.substring(0, langStr.length() - CRLF.length());
        }
        // CRLF goes before LF, otherwise each \r would stay before its <br/>.
        langStr = langStr.replaceAll(CRLF, BRTAG);
        langStr = langStr.replaceAll(LF, BRTAG);
        return langStr;
    }
}
