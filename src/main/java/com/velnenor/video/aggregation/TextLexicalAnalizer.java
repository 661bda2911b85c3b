/*
 * Extracts numbers from SQL-like selection text with regular expressions: an upper bound from a
 * "column <= n" clause and a row count from a "LIMIT n" clause, each returning Constants.NOT_VALID
 * when absent.
 */
package com.velnenor.video.aggregation;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextLexicalAnalizer {

    private static final int LEFT_HAND_INDEX = 1;

    private static final int RIGHT_HAND_INDEX = 2;

    private static final Pattern LESS_THAN_REGEXP = Pattern
            .compile("\\s*(\\w+)\\s*<=\\s*(\\d+)");

    private static final Pattern LIMIT_REGEXP = Pattern
            .compile("\\s+LIMIT\\s+(\\d+)\\s+", Pattern.CASE_INSENSITIVE);

    private TextLexicalAnalizer() {
        // Hidden constructor
    }

    /**
     * Only the first "word <= digits" found is checked: with key age_limit, "x <= 3 AND age_limit
     * <= 18" gives -1, while "age_limit <= 18" gives 18; digits beyond int range make parseInt
     * throw.
     */
    static int getUpperLimitedInt( String selection,  String keyColumn) {
        int res = Constants.NOT_VALID;
        if (!TextUtils.isEmpty(selection) && !TextUtils.isEmpty(keyColumn)) {
            Matcher matcher = LESS_THAN_REGEXP.matcher(selection);
            if (matcher != null && matcher.find()) {
                String var = matcher.group(LEFT_HAND_INDEX);
                if (keyColumn.equals(var)) {
                    res = Integer.parseInt(matcher.group(RIGHT_HAND_INDEX));
                }
            }
        }
        return res;
    }

    static int getLimitInt( String str) {
        int res = Constants.NOT_VALID;
        if (!TextUtils.isEmpty(str)) {
            // Padding lets LIMIT at the start or end meet the required surrounding whitespace;
            // "limit 10" yields 10, but "LIMIT 10," yields -1.
            final String padded = " " + str + " ";
            Matcher matcher = LIMIT_REGEXP.matcher(padded);
            if (matcher != null && matcher.find()) {
                res = Integer.parseInt(matcher.group(LEFT_HAND_INDEX));
            }
        }
        return res;
    }

}
