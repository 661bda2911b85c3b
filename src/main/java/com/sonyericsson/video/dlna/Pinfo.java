/*
 * Parses, builds and queries DLNA protocol-info strings of the form
 * protocol:network:contentFormat:additionalInfo, holding them as a four-entry field array.
 * Instances come only from getPinfo, which splits a string on ':' and keeps it only if exactly
 * four fields result. Builder assembles such a string from separate fields or from named DLNA
 * parameters and passes it back through getPinfo. The accessors read and replace fields by index,
 * pull key=value parameters out of the third or fourth field, and compare two instances loosely by
 * MIME type and DLNA.ORG_PN profile.
 */
package com.sonyericsson.video.dlna;

public class Pinfo {

    private static final String DELIM = ":";

    /**
     * A parameter counts only when splitting it on '=' gives exactly a key and a value, so "A=B=C"
     * and a bare "A" are both skipped by the parameter lookups.
     */
    private static final int PARAM_LENGTH = 2;
    private static final int PARAM_KEY_INDEX = 0;
    private static final int PARAM_VALUE_INDEX = 1;

    public static final int FIELD_LENGTH = 4;

    public static final int FIELD_INDEX_1ST = 0;
    public static final int FIELD_INDEX_2ND = 1;
    public static final int FIELD_INDEX_3RD = 2;
    public static final int FIELD_INDEX_4TH = 3;

    public static final String FIELD_VALUE_WILDCARD = "*";

    /**
     * Holds four null fields, so toString prints "null" for each. It is one shared static
     * instance, so setFieldValue on it changes what every holder of DUMMY_PINFO sees.
     */
    public static final Pinfo DUMMY_PINFO = new Pinfo(new String[4]);

    public static final String SONY_PN_PARAM = "SONY.COM_PN";
    public static final String PN_PARAM = "DLNA.ORG_PN";
    public static final String OP_PARAM = "DLNA.ORG_OP";
    public static final String CI_PARAM = "DLNA.ORG_CI";
    public static final String FLAGS_PARAM = "DLNA.ORG_FLAGS";

    public static final String OP_VALUE_10 = "10";
    public static final String OP_VALUE_01 = "01";
    public static final String OP_VALUE_11 = "11";

    public static final String BOOLEAN_TRUE = "1";
    public static final String BOOLEAN_FALSE = "0";

    public static final String SCHEME_VALUE_HTTP_GET = "http-get";

    // JPEG_SM 640x480
    public static final int JPEG_SM_MAX_WIDTH = 640;
    public static final int JPEG_SM_MAX_HEIGHT = 480;
    // JPEG_MED 1024x768
    public static final int JPEG_MED_MAX_WIDTH = 1024;
    public static final int JPEG_MED_MAX_HEIGHT = 768;
    // JPEG_TN 160x160
    public static final int JPEG_TN_MAX_WIDTH = 160;
    public static final int JPEG_TN_MAX_HEIGHT = 160;
    // JPEG_LRG 4096x4096
    public static final int JPEG_LRG_MAX_WIDTH = 4096;
    public static final int JPEG_LRG_MAX_HEIGHT = 4096;

    // DLNA protocol info format: protocol:network:contentFormat:additionalInfo
    // - protocol: <http-get, etc>
    // - network: <*, etc>
    // - contentFormat(mime): <video/mp4, video/mpeg, etc>
    // - additional info (list of parameters)
    //   - named parameters: < DLNA.ORG_PN=VALUE;DLNA.ORG_OP=VALUE[;...] >;
    // Field number: 1, 2, 3, 4

    // Image format profiles (DLNA.ORG_PN values)
    public static class ImageFormatProfile {
        public static final String JPEG_SM = "JPEG_SM";
        public static final String JPEG_SM_ICO = "JPEG_SM_ICO";
        public static final String JPEG_MED = "JPEG_MED";
        public static final String JPEG_TN = "JPEG_TN";
        public static final String JPEG_LRG = "JPEG_LRG";
        public static final String JPEG_LRG_ICO = "JPEG_LRG_ICO";
        public static final String PNG_TN = "PNG_TN";
        public static final String PNG_SM_ICO = "PNG_SM_ICO";
        public static final String PNG_LRG_ICO = "PNG_LRG_ICO";
        public static final String PNG_LRG = "PNG_LRG";
        public static final String GIF_LRG = "GIF_LRG";

        // Invalid profile
        public static final String INVALID = "";
    }

    // AV format profiles (DLNA.ORG_PN values)
    public static class AvFormatProfile {
        public static final String MPEG4_P2_MP4_SP_VGA_AAC = "MPEG4_P2_MP4_SP_VGA_AAC";
        public static final String MPEG4_P2_MP4_SP_VGA_HEAAC = "MPEG4_P2_MP4_SP_VGA_HEAAC";
        public static final String MPEG4_P2_MP4_SP_AAC = "MPEG4_P2_MP4_SP_AAC";
        public static final String MPEG4_P2_MP4_SP_HEAAC = "MPEG4_P2_MP4_SP_HEAAC";
        public static final String MPEG4_P2_3GPP_SP_L0B_AAC = "MPEG4_P2_3GPP_SP_L0B_AAC";
        public static final String MPEG4_P2_3GPP_SP_L0B_AMR = "MPEG4_P2_3GPP_SP_L0B_AMR";
        public static final String MPEG4_P2_MP4_SP_L2_AAC = "MPEG4_P2_MP4_SP_L2_AAC";
        public static final String MPEG4_P2_MP4_SP_L2_AMR = "MPEG4_P2_MP4_SP_L2_AMR";

        public static final String AVC_MP4_BL_CIF15_AAC = "AVC_MP4_BL_CIF15_AAC";
        public static final String AVC_MP4_BL_CIF15_AAC_350 = "AVC_MP4_BL_CIF15_AAC_350";
        public static final String AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
        public static final String AVC_MP4_BL_L2_CIF30_AAC = "AVC_MP4_BL_L2_CIF30_AAC";
        public static final String AVC_MP4_BL_CIF15_AMR = "AVC_MP4_BL_CIF15_AMR";

        public static final String AVC_MP4_BL_L3L_SD_AAC = "AVC_MP4_BL_L3L_SD_AAC";
        public static final String AVC_MP4_BL_L3_SD_AAC = "AVC_MP4_BL_L3_SD_AAC";
        public static final String AVC_MP4_MP_SD_AAC_LC = "AVC_MP4_MP_SD_AAC_LC";
        public static final String AVC_MP4_MP_HD_720p_AAC = "AVC_MP4_MP_HD_720p_AAC";
        public static final String AVC_MP4_MP_HD_1080i_AAC = "AVC_MP4_MP_HD_1080i_AAC";
        public static final String AVC_MP4_HP_HD_AAC = "AVC_MP4_HP_HD_AAC";

        public static final String AVC_MP4_BL_L31_HD_AAC = "AVC_MP4_BL_L31_HD_AAC";
        public static final String AVC_MP4_BL_L32_HD_AAC = "AVC_MP4_BL_L32_HD_AAC";

        public static final String WMVSPML_BASE = "WMVSPML_BASE";
    }

    // Audio format profiles (DLNA.ORG_PN values)
    public static class AudioFormatProfile {
        public static final String MP3 = "MP3";
        public static final String MP3X = "MP3X";
        public static final String LPCM = "LPCM";
        public static final String WMABASE = "WMABASE";
        public static final String WMAFULL = "WMAFULL";

        public static final String AAC_ISO_320 = "AAC_ISO_320";
        public static final String HEAAC_L2_ISO_320 = "HEAAC_L2_ISO_320";
        public static final String HEAAC_L3_ISO_320 = "HEAAC_L3_ISO_320";
        public static final String HEAACv2_L2_ISO_320 = "HEAACv2_L2_ISO_320";

        public static final String AMR_3GPP = "AMR_3GPP";
        public static final String AMR_WBplus = "AMR_WBplus";
    }

    public static final int DLNA_ORG_FLAGS_VALUE_LEN = 32;

    public static class DtcpParamKey {
        public static final String MIME_TYPE_PARAM = "MIME_TYPE";
        public static final String DTCP1HOST_PARAM = "DTCP1HOST";
        public static final String DTCP1PORT_PARAM = "DTCP1PORT";
        public static final String CONTENTFORMAT_PARAM = "CONTENTFORMAT";
    }

    // check validity of pinfo
    public static Pinfo getPinfo(String protocol) {
        Pinfo entry = null;
        try {
            // A null protocol throws NullPointerException here and yields null. String.split drops
            // trailing empty fields, so "http-get:*:video/mp4:" gives three fields and the
            // constructor rejects it. A fourth field that itself contains ':' gives five fields
            // and is rejected too.
            String[] fieldArray = protocol.split(DELIM);
            entry = new Pinfo(fieldArray);
        } catch (NullPointerException e) {
            // invalid protocol info string
        } catch (IllegalArgumentException e) {
            // array is non null but length != 4
        }
        return entry;
    }

    public static class Builder {
        private final static char FIELD_SEPARATOR = ':';
        private final static char PARAM_SEPARATOR = ';';
        private final static char PARAM_EQUAL = '=';

        private String mFirstField;
        private String mSecondField;
        private String mThirdField;
        private String mFourthField;

        private String mSonyComPn;
        private String mDlnaOrgPn;
        private String mDlnaOrgOp;
        private String mDlnaOrgCi;
        private String mDlnaOrgFlags;

        /**
         * Null or empty fields are left out together with their ':' separator, so a missing field
         * shifts the later fields left and normally leaves too few fields for getPinfo.
         */
        public String buildString() {
            StringBuilder sb = new StringBuilder();
            if (mFirstField != null && !mFirstField.isEmpty()) {
                sb.append(mFirstField).append(FIELD_SEPARATOR);
            }
            if (mSecondField != null && !mSecondField.isEmpty()) {
                sb.append(mSecondField).append(FIELD_SEPARATOR);
            }
            if (mThirdField != null && !mThirdField.isEmpty()) {
                sb.append(mThirdField).append(FIELD_SEPARATOR);
            }
            // A non-empty fourth field wins outright, and every named parameter, including the
            // Sony one, is ignored.
            if (mFourthField != null && !mFourthField.isEmpty()) {
                sb.append(mFourthField);
            } else {
                // Only append parameter if FourthField is not set
                boolean hasParameters = false;
                // Parameters are written in a fixed order (SONY.COM_PN, DLNA.ORG_PN, DLNA.ORG_OP,
                // DLNA.ORG_CI, DLNA.ORG_FLAGS), each followed by ';'. For example, setting the
                // fields "http-get", "*" and "video/mp4" and then dlnaOrgPn("MP3") gives
                // "http-get:*:video/mp4:DLNA.ORG_PN=MP3;" before trimming.
                if (mSonyComPn != null && !mSonyComPn.isEmpty()) {
                    hasParameters = true;
                    sb.append(SONY_PN_PARAM).append(PARAM_EQUAL).append(mSonyComPn).append(
                            PARAM_SEPARATOR);
                }
                if (mDlnaOrgPn != null && !mDlnaOrgPn.isEmpty()) {
                    hasParameters = true;
                    sb.append(PN_PARAM).append(PARAM_EQUAL).append(mDlnaOrgPn).append(
                            PARAM_SEPARATOR);
                }
                if (mDlnaOrgOp != null && !mDlnaOrgOp.isEmpty()) {
                    hasParameters = true;
                    sb.append(OP_PARAM).append(PARAM_EQUAL).append(mDlnaOrgOp).append(
                            PARAM_SEPARATOR);
                }
                if (mDlnaOrgCi != null && !mDlnaOrgCi.isEmpty()) {
                    hasParameters = true;
                    sb.append(CI_PARAM).append(PARAM_EQUAL).append(mDlnaOrgCi).append(
                            PARAM_SEPARATOR);
                }
                if (mDlnaOrgFlags != null && !mDlnaOrgFlags.isEmpty()) {
                    hasParameters = true;
                    sb.append(FLAGS_PARAM).append(PARAM_EQUAL).append(mDlnaOrgFlags).append(
                            PARAM_SEPARATOR);
                }
                // Drops the trailing ';' of the last parameter. With no parameters and no fourth
                // field the string ends in ':' after the third field, so build() gets only three
                // fields and returns null.
                if (hasParameters) {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            return sb.toString();
        }

        /**
         * Returns null whenever the built string does not split into exactly four fields.
         */
        public Pinfo build() {
            return getPinfo(buildString());
        }

        public Builder firstField(String field) {
            mFirstField = field;
            return this;
        }

        public Builder secondField(String field) {
            mSecondField = field;
            return this;
        }

        public Builder thirdField(String field) {
            mThirdField = field;
            return this;
        }

        /**
         * Clears the DLNA.ORG_* parameters so they cannot reappear if the fourth field is later
         * cleared. mSonyComPn is kept, but buildString ignores it while the fourth field is set.
         */
        public Builder fourthField(String field) {
            mFourthField = field;

            // reset parameters when user sets fourth field
            mDlnaOrgPn = null;
            mDlnaOrgOp = null;
            mDlnaOrgCi = null;
            mDlnaOrgFlags = null;
            return this;
        }

        public Builder sonyComPn(String value) {
            mSonyComPn = value;
            return this;
        }

        public Builder dlnaOrgPn(String value) {
            // Setting any DLNA.ORG_* parameter discards a fourth field given earlier, because
            // buildString would otherwise ignore the parameters.
            mDlnaOrgPn = value;

            // reset whole fourth field when user sets parameters
            mFourthField = null;
            return this;
        }

        public Builder dlnaOrgOp(String value) {
            mDlnaOrgOp = value;

            // reset whole fourth field when user sets parameters
            mFourthField = null;
            return this;
        }

        public Builder dlnaOrgCi(String value) {
            mDlnaOrgCi = value;

            // reset whole fourth field when user sets parameters
            mFourthField = null;
            return this;
        }

        public Builder dlnaOrgFlags(String value) {
            mDlnaOrgFlags = value;

            // reset whole fourth field when user sets parameters
            mFourthField = null;
            return this;
        }
    }

    /**
     * Always exactly FIELD_LENGTH entries, as the constructor checks. Elements are null only in
     * DUMMY_PINFO or after setFieldValue with null.
     */
    private String[] mFieldArray;

    // private constructor, instances come from getPinfo
    private Pinfo(String[] fieldArray) throws IllegalArgumentException {
        // Check for null and the 4 field
        if (fieldArray == null || fieldArray.length != FIELD_LENGTH) {
            // reject array with length other than 4
            throw new IllegalArgumentException();
        }
        // The array is kept as given, not copied. getPinfo passes a freshly split array, so
        // nothing outside shares it.
        mFieldArray = fieldArray;
    }

    /**
     * Joins the fields with ':', the reverse of the split in getPinfo. A null field is appended as
     * the text "null".
     */
    private String toPinfoString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mFieldArray.length; i++) {
            sb.append(mFieldArray[i]);
            if (i < mFieldArray.length - 1) {
                sb.append(DELIM);
            }
        }
        return sb.toString();
    }

    public String getFieldValue(int fieldIndex) throws IndexOutOfBoundsException {
        // Valid indices are 0 to 3, which are the FIELD_INDEX_* constants.
        if (fieldIndex < 0 || fieldIndex > (FIELD_LENGTH - 1)) {
            throw new IndexOutOfBoundsException();
        }
        return mFieldArray[fieldIndex];
    }

    /**
     * Unlike getFieldValue, an out-of-range index is reported by returning false instead of
     * throwing. The value is stored unchecked and may be null or contain ':'.
     */
    public boolean setFieldValue(int fieldIndex, String value) {
        if (fieldIndex < 0 || fieldIndex > (FIELD_LENGTH - 1)) {
            return false;
        }
        mFieldArray[fieldIndex] = value;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("pinfo: 1st: [").append(mFieldArray[FIELD_INDEX_1ST]).append("], ");
        sb.append("2nd: [").append(mFieldArray[FIELD_INDEX_2ND]).append("], ");
        sb.append("3rd: [").append(mFieldArray[FIELD_INDEX_3RD]).append("], ");
        sb.append("4th: [").append(mFieldArray[FIELD_INDEX_4TH]).append("]");
        return sb.toString();
    }

    /*
     * Return parameter value if @param is "key=<value>"
     */
    public String get4thFieldParamValue(String param) {
        String value = null;

        if (param != null) {
            // For the fourth field "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01", asking for "dlna.org_op"
            // returns "01", because key matching ignores case. The first matching key wins, and
            // null comes back when no key matches or the param is null.
            String[] params = mFieldArray[FIELD_INDEX_4TH].split(";");
            for (int i = 0; i < params.length; i++) {
                String[] param_kv = params[i].split("=");
                if (param_kv != null && param_kv.length == PARAM_LENGTH) {
                    String k = param_kv[PARAM_KEY_INDEX];
                    if (param.equalsIgnoreCase(k)) {
                        value = param_kv[PARAM_VALUE_INDEX];
                        break;
                    }
                }
            }
        }
        return value;
    }

    /*
     * Return DTCP-IP parameter value if @param is "key=<value>".
     * Note it is only for 3rd field of Protocol Info
     */
    public String get3rdFieldDtcpParamValue(String param) {
        String value = null;
        if (param != null) {
            // A DTCP third field looks like a MIME type followed by ';'-separated key=value pairs,
            // e.g. application/x-dtcp1;DTCP1HOST=host;DTCP1PORT=4999;CONTENTFORMAT="video/mpeg".
            String[] params = mFieldArray[FIELD_INDEX_3RD].split(";");
            for (int i = 0; i < params.length; i++) {
                // Return the first param for Mime Type param
                if (DtcpParamKey.MIME_TYPE_PARAM.equals(param)) {
                    value = params[i];
                    break;
                }
                String[] param_kv = params[i].split("=");
                if (param_kv != null && param_kv.length == PARAM_LENGTH) {
                    String k = param_kv[PARAM_KEY_INDEX];
                    if (param.equalsIgnoreCase(k)) {
                        // This branch needs the exact-case name CONTENTFORMAT, while the key match
                        // above ignores case. It returns the text between the first pair of double
                        // quotes after the key, so CONTENTFORMAT="video/mpeg" gives video/mpeg
                        // without quotes. If no closing quote exists, value stays null.
                        if (DtcpParamKey.CONTENTFORMAT_PARAM.equals(param)) {
                            // Found e.g. CONTENTFORMAT="video/mpeg"
                            int index = params[i].indexOf(DtcpParamKey.CONTENTFORMAT_PARAM);
                            if (index != -1) {
                                int quoteStart = params[i].indexOf("\"", index);
                                int quoteEnd = params[i].indexOf("\"", quoteStart + 1);
                                if ((quoteStart != -1) && (quoteEnd != -1)) {
                                    value = params[i].substring(quoteStart + 1, quoteEnd);
                                }
                            }
                        } else {
                            // Other keys return the raw text after '=', with any quotes kept.
                            value = param_kv[PARAM_VALUE_INDEX];
                        }
                        break;
                    }
                }
            }
        }
        return value;
    }

    public String getPnValue() {
        return getPnValue(this);
    }

    /**
     * DLNA.ORG_PN is preferred, and SONY.COM_PN is consulted only when no DLNA.ORG_PN value is
     * found. A null info gives null.
     */
    public static String getPnValue(Pinfo info) {
        String pnValue = null;
        if (info != null) {
            pnValue = info.get4thFieldParamValue(PN_PARAM);
            if (pnValue == null) {
                // If not present, check for Sony PN profile value
                pnValue = info.get4thFieldParamValue(SONY_PN_PARAM);
            }
        }
        return pnValue;
    }

    /*
     * return true if objects equal or 3rd and 4th(DLNA.ORG_PN) field both are identical.
     */
    public boolean almostEquals(Pinfo pinfo) {
        boolean result = false;
        if (pinfo == null) {
            return result;
        }

        String pinfoStr = null;
        String objPinfoStr = null;
        pinfoStr = this.toPinfoString();
        objPinfoStr = pinfo.toPinfoString();
        // First tries an exact, case-insensitive match of all four fields joined with ':'.
        if (pinfoStr.equalsIgnoreCase(objPinfoStr)) {
            // Pinfo identically equals
            result = true;
        } else {
            // Otherwise the two match when the MIME types are equal ignoring case and both carry
            // the same DLNA.ORG_PN value ignoring case. For example,
            // "http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_HP_HD_AAC;DLNA.ORG_OP=01" matches the same
            // string with DLNA.ORG_OP=11. SONY.COM_PN is not considered, and a missing DLNA.ORG_PN
            // on this instance makes the result false.
            String mime = this.getFieldValue(FIELD_INDEX_3RD);
            String pn = this.get4thFieldParamValue(Pinfo.PN_PARAM);
            if (mime != null && mime.equalsIgnoreCase(pinfo.getFieldValue(FIELD_INDEX_3RD))
                    && pn != null
                    && pn.equalsIgnoreCase(pinfo.get4thFieldParamValue(Pinfo.PN_PARAM))) {
                result = true;
            }
        }

        return result;
    }
}
