/*
 * Shows text that contains ARIB characters in one of two ways: it draws the text with a font file
 * from the system fonts directory, or, when that font can't be loaded, strips those characters
 * out. getAribFont loads the Typeface and caches it in a static field. setText applies the font to
 * a whole TextView, while applyAribFont and applyAribFontForCharSequence wrap the text in a
 * CustomTypefaceSpan. getFilteredString finds characters through three tables (inclusive ranges, a
 * sorted list of single values and two-char pairs) and removes them in two passes.
 */
package com.sonyericsson.video.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AribFontManager {

    /**
     * Inclusive [start, end] ranges sorted by start. isInARIBCharSet stops at the first range
     * whose start exceeds the char, so any new range must keep this order.
     */
    private static final int[][] CONTINUOUS_ARIB_SET = {
            { 189, 190 }, { 8531, 8539 }, { 9312, 9327 }, { 9352, 9360 }, { 9728, 9730 },
            { 10102, 10111 }, { 12842, 12848 }, { 12849, 12851 }, { 12881, 12890 }, { 13179, 13182 },
            { 57545, 57599 }, { 57728, 57756 }, { 57767, 57815 },
            { 57989, 57998 }, { 58000, 58015 }, { 58017, 58049 },
            { 58058, 58095 }, { 58097, 58107 }, { 58243, 58268 } };

    /**
     * Must stay in ascending order, because it is copied into DISCRETE_ARIB_LIST and searched with
     * Collections.binarySearch.
     */
    private static final int[] DISCRETE_ARIB_SET = {
            8252, 8467, 9451, 9452, 9654, 9664, 9824, 9827, 9829, 9830, 9836,
            12310, 12311, 12342, 12854, 12855, 12857, 12891, 13169, 13199, 13200, 13213, 13214, 13216, 13217, 13218,
            13220, 13221, 13258, 13314, 13599, 14306, 16090, 16531, 16996, 20221, 20223, 20378, 20425, 20636, 20766,
            20924, 21255, 21345, 21581, 21654, 21660, 21673, 21774, 21834, 22130, 22244, 22323, 22324, 22656, 23012,
            23075, 23125, 23532, 24236, 24372, 24389, 24503, 24599, 24880, 26148, 26312, 26329, 26362, 26363, 26897,
            26939, 27205, 27281, 27355, 27633, 27872, 27950, 28095, 28106, 28152, 28510, 28665, 28772, 28999, 29121,
            29184, 29599, 29608, 29641, 29654, 29723, 29729, 29734, 29738, 29740, 29753, 29771, 30069, 30081, 30578,
            30920, 30944, 31047, 31150, 31194, 31262, 31615, 31793, 32139, 32673, 33048, 33082, 33454, 33883, 34012,
            34028, 34137, 34254, 34645, 34796, 34827, 35061, 35282, 35449, 35574, 36302, 36795, 36854, 37085, 37159,
            37165, 37298, 37427, 37512, 37665, 37704, 38290, 38622, 39171, 39232, 39641, 39894, 40407, 40628, 40629,
            57999, 58016, 58279, 58280, 64016, 64017, 64069, 64070, 64074 };

    /**
     * Boxed copy of DISCRETE_ARIB_SET, filled by the first getFilteredString call that finds it
     * empty and reused afterwards.
     */
    private static final ArrayList<Integer> DISCRETE_ARIB_LIST = new ArrayList<Integer>();

    /**
     * Together with ADDITIONAL_END, an inclusive range tested on the first char before
     * ADDITIONAL_SET is scanned.
     */
    private static final int ADDITIONAL_BEGIN = 55296;

    private static final int ADDITIONAL_END = 56319;

    /**
     * Each entry is the two-char UTF-16 sequence that Character.toChars returns for a code point
     * above 0xFFFF, and a match needs both chars.
     */
    private static final char[][] ADDITIONAL_SET = { Character.toChars(131416),
            Character.toChars(134071),
            Character.toChars(144332),
            Character.toChars(144382),
            Character.toChars(144836),
            Character.toChars(148206) };

    private static final String ARIB_SUPPORTED_FONT = Environment.getRootDirectory()
            + "/fonts/HGAEJHR4_LINUX.TTF";

    /**
     * Stays null while the file is missing or fails to load, so getAribFont tries again on each
     * call until it succeeds.
     */
    private static Typeface sTypeface;

    /**
     * Sets the given Typeface object instead of the family name passed to super. It is applied on
     * both the draw and the measure path, so measured widths match what is drawn.
     */
    private static class CustomTypefaceSpan extends TypefaceSpan {

        private static final float SKEW_X = -0.25f;

        private final Typeface mType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            mType = type;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            applyCustomTypeFace(ds, mType);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            applyCustomTypeFace(paint, mType);
        }

        /**
         * Keeps styles that the new font lacks: fake holds the style bits of the current paint
         * that tf doesn't have. Example: a bold-italic paint (3) with a normal tf (0) gives fake
         * 3, which turns on fake bold and a -0.25 skew. A bold tf on a bold paint gives 0 and adds
         * nothing.
         */
        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            Typeface old = paint.getTypeface();
            int oldStyle;
            // A paint with no typeface counts as normal style.
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                paint.setTextSkewX(SKEW_X);
            }

            paint.setTypeface(tf);
        }
    }

    /**
     * Sets Arib font to text view.
     * @param textView textView
     * @param text text
     */
    public static void setText(final TextView textView, final String text) {
        if ((textView == null) || (text == null)) {
            throw new IllegalArgumentException("arguments are not allowed to be null");
        }

        // When the font loads, the text stays intact and the whole view switches font. Otherwise
        // the view keeps its font and gets the text with the ARIB characters removed.
        String convertedTitle = text;
        Typeface typeface = getAribFont();
        if (typeface != null) {
            textView.setTypeface(typeface);
        } else {
            convertedTitle = getFilteredString(text);
        }
        textView.setText(convertedTitle);
    }

    /**
     * Receives String object, creates CharSequence object, apply Arib font and returns its instance.
     * @param str string object
     * @return string with Arib font applied
     */
    public static CharSequence applyAribFont(final String str) {
        // Null or empty input comes back unchanged. Other input becomes either a filtered String
        // or a span covering its full length.
        CharSequence newStr = str;
        if (!TextUtils.isEmpty(str)) {
            Typeface typeface = getAribFont();
            if (typeface == null) {
                newStr = getFilteredString(str);
            } else {
                SpannableString ss = new SpannableString(str);
                ss.setSpan(new CustomTypefaceSpan(null, typeface), 0, ss.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                newStr = ss;
            }
        }
        return newStr;
    }

    /**
     * Receives CharSequence object, applies Arib font and returns its instance.
     * @param chSequence CharSequence whose font to be applied to
     * @return CharSequence with Arib font applied
     */
    public static CharSequence applyAribFontForCharSequence(final CharSequence chSequence) {
        // Unlike applyAribFont, this filters nothing when the font is missing. Empty input or no
        // font returns the input itself.
        CharSequence newChSequence = chSequence;
        Typeface typeface = getAribFont();
        if (!(TextUtils.isEmpty(chSequence) || (typeface == null))) {
            SpannableString ss = new SpannableString(chSequence);
            newChSequence = ss;
            ss.setSpan(new CustomTypefaceSpan(null, typeface), 0, ss.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return newChSequence;
    }

    /**
     * @return returns true if executing device supports Arib font. false otherwise
     */
    public static boolean isSupportAribFont() {
        // Until the font has loaded once, each call checks for the file again.
        return getAribFont() != null;
    }

    /**
     * Receives string object and filters ARIB char set from the String object. The String object given parameter
     * won't be modified.
     * @param strData target object to filter ARIBchar
     * @return a new String object whose ARIBchar is filtered
     */
    public static CharSequence removeAribFont(final String strData) {
        String newStr = strData;
        if (!TextUtils.isEmpty(newStr)) {
            newStr = getFilteredString(strData);
        }
        return newStr;
    }

    /**
     * Removes every char that matches an ARIB table and returns a new String. Null or empty input,
     * or input with no match, comes back as is. The first pass records the indexes to drop; the
     * second copies the text between them.
     */
    public static String getFilteredString(String strTarget) {
        int nCharNum = 0;
        int nNextChar = 0;

        if (TextUtils.isEmpty(strTarget)) {
            return strTarget;
        }

        if (DISCRETE_ARIB_LIST.size() == 0) {
            int length = DISCRETE_ARIB_SET.length;
            for (int i = 0; i < length; ++i) {
                DISCRETE_ARIB_LIST.add(DISCRETE_ARIB_SET[i]);
            }
        }

        ArrayList<Integer> arrIndex = new ArrayList<Integer>();
        int nArrIndexSize = 0;
        int nStrLen = strTarget.length();

        // A matching pair records both indexes, and ++i skips the second char so it isn't tested
        // again on its own. Past the end nNextChar is 0, so a final single char is compared with
        // the pair table using 0 as its partner.
        for (int i = 0; i < nStrLen; i++) {
            nCharNum = strTarget.charAt(i);
            nNextChar = 0;
            if (i + 1 < nStrLen) {
                nNextChar = strTarget.charAt(i + 1);
            }
            if (isInAdditionalSet(nCharNum, nNextChar)) {
                arrIndex.add(i);
                arrIndex.add(i + 1);
                ++i;
            } else if (isInARIBCharSet(nCharNum)) {
                arrIndex.add(i);
            }
        }

        // Example: in "aXYb", where only X matches, the indexes are [1]. substring(0,1) gives "a",
        // nIdx becomes 2, and the tail "Yb" is appended, giving "aYb". Adjacent indexes 1 and 2
        // make substring(2,2) empty, which is skipped.
        if (arrIndex.size() != 0) {
            String strTemp = null;
            nArrIndexSize = arrIndex.size();
            int nIdx = 0;
            StringBuffer bufferResult = new StringBuffer();
            for (int i = 0; i < nArrIndexSize; i++) {
                int nTmp = arrIndex.get(i).intValue();
                try {
                    strTemp = strTarget.substring(nIdx, nTmp);

                    if (!strTemp.equals("")) {
                        bufferResult.append(strTemp);
                    }
                } catch (IndexOutOfBoundsException e) {
                    Logger.e("index:" + i + "out of bounds");
                }
                // The next copy starts just after the removed char. Indexes were recorded in
                // ascending order, so nIdx never passes the next one.
                nIdx = nTmp + 1;
            }
            try {
                bufferResult.append(strTarget.substring(nIdx));
            } catch (IndexOutOfBoundsException e) {
                Logger.e("head index:" + nIdx + "out of bounds");
            }
            strTarget = bufferResult.toString();
        }
        return strTarget;
    }

    // check ARIB additional set
    private static boolean isInAdditionalSet(int nCharNum, int nNextChar) {
        // The range test on the first char rejects most chars before the pair table is scanned.
        if (nCharNum >= ADDITIONAL_BEGIN && nCharNum <= ADDITIONAL_END) {
            for (int i = 0, length = ADDITIONAL_SET.length; i < length; i++) {
                if (nCharNum == ADDITIONAL_SET[i][0] && nNextChar == ADDITIONAL_SET[i][1]) {
                    return true;
                }
            }
        }
        return false;
    }

    // check ARIB char set
    private static boolean isInARIBCharSet(int num) {
        int result = -1;

        // Example: 200 is past the end of {189,190} and below 8531, so the loop breaks and the
        // single-value list decides.
        for (int i = 0, length = CONTINUOUS_ARIB_SET.length; i < length; i++) {
            if (num < CONTINUOUS_ARIB_SET[i][0])
                break;

            if (num <= CONTINUOUS_ARIB_SET[i][1]) {
                return true;
            }
        }

        try {
            // A non-negative result means an exact match. The result is only correct because the
            // list is in ascending order.
            result = Collections.binarySearch(DISCRETE_ARIB_LIST, num);
        } catch (ClassCastException e) {
            Logger.e("list has element that can't be compared!");
        } catch (NullPointerException e) {
            Logger.e("list is null!");
        }

        if (result < 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The file is read only while nothing is cached. A missing file returns null without caching
     * anything, and a load failure leaves null, so a later call checks again.
     */
    private static Typeface getAribFont() {
        if (sTypeface == null) {
            File arib = new File(ARIB_SUPPORTED_FONT);
            if (!arib.exists()) {
                return null;
            }
            try {
                sTypeface = Typeface.createFromFile(ARIB_SUPPORTED_FONT);
            } catch (Exception e) {
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}
