package com.sonyericsson.video.vu;

import android.content.Context;

import com.sonyericsson.video.R;

/**
 * Constants used across Video Unlimited.
 *
 */
public final class VUConstants {

    /**
     * Intent constants used for launching Video Unlimited from other applications.
     */
    public static final class Intent {

        /**
         * An {@link java.lang.String} parameter specifying the action token.
         */
        public static final String KEY_ACTION_TOKEN = "vu_action_token";

        /**
         * An {@link java.lang.String} parameter specifying the account id.
         */
        public static final String KEY_ACCOUNT_ID = "vu_account_id";

        /**
         * An {@link java.lang.String} parameter specifying a hashed account id.
         */
        public static final String KEY_HASHED_ACCOUNT_ID = "vu_hashed_account_id";

        /**
         * An {@link java.lang.String} parameter indicating where the launch came from.
         */
        public static final String KEY_LAUNCHED_FROM = "vu_launched_from";

        /**
         * An {@link java.lang.String} parameter containing the current page URL.
         */
        public static final String KEY_CURRENT_PAGE_URL = "vu_current_page_url";

        /**
         * An optional {@link java.lang.String} parameter specifying the beacon token.
         */
        public static final String KEY_BEACON_TOKEN = "vu_beacon_token";

        /**
         * An optional parameter specifying
         * the initial play position when a content is opened.
         */
        public static final String KEY_START_POSITION = "vu_start_position";

        /**
         * An optional parameter specifying the beacon URL.
         */
        public static final String KEY_BEACON_URL = "vu_beacon_url";

        /**
         * An {@link java.lang.String} parameter specifying language code.
         */
        public static final String KEY_LANGUAGE_CODE = "vu_language_code";

        /**
         * An {@link java.lang.String} parameter specifying the country code.
         */
        public static final String KEY_COUNTRY_CODE = "vu_country_code";

        /**
         * A parameter indicating the text track index to select when a content is opened.
         */
        public static final String KEY_TEXT_TRACK_INDEX = "vu_text_track_index";

        /**
         * A parameter indicating the index of the audio stream to use.
         */
        public static final String KEY_AUDIO_TRACK_INDEX = "vu_audio_track_index";

        /**
         * An {@link java.lang.String} parameter specifying the series name of the video.
         */
        public static final String KEY_SERIES_NAME = "vu_series_name";

        /**
         * A parameter specifying the season number.
         */
        public static final String KEY_SEASON_NUMBER = "vu_season_number";

        /**
         * A parameter specifying the episode number.
         */
        public static final String KEY_EPISODE_NUMBER = "vu_episode_number";

        /**
         * A parameter specifying whether playing is allowed.
         */
        public static final String KEY_ALLOW_PLAY = "vu_allow_play";

        /**
         * Private constructor: this class only holds the extra keys and is never instantiated.
         */
        private Intent() {
        }
    }

    /**
     * A value representing no expiration date.
     */
    public static final long NO_EXPIRATION_DATE_VALUE = 0;

    /**
     * Crew role codes are compared as strings in convertCrewRole; any other code maps to an empty
     * string.
     */
    private static final String ROLE_DIRECTOR = "1";
    private static final String ROLE_PRODUCER = "2";
    private static final String ROLE_WRITER = "3";

    /** Aspect Ratio number to text res id */
    static final int[] ASPECT_RATIO_TXT_RES_ID = {
        0, /* 0 */
        R.string.mv_detailview_aspect_ratio_value_s_txt, /* 1 */
        R.string.mv_detailview_aspect_ratio_value_t_txt, /* 2 */
        R.string.mv_detailview_aspect_ratio_value_l_txt, /* 3 */
        R.string.mv_detailview_aspect_ratio_value_w_txt, /* 4 */
        R.string.mv_detailview_aspect_ratio_value_f_txt, /* 5 */
        R.string.mv_detailview_aspect_ratio_value_u_txt, /* 6 */
        R.string.mv_detailview_aspect_ratio_value_v_txt, /* 7 */
        R.string.mv_detailview_aspect_ratio_value_r_txt, /* 8 */
        R.string.mv_detailview_aspect_ratio_value_q_txt, /* 9 */
        R.string.mv_detailview_aspect_ratio_value_p_txt, /* 10 */
        R.string.mv_detailview_aspect_ratio_value_o_txt, /* 11 */
        R.string.mv_detailview_aspect_ratio_value_n_txt, /* 12 */
        R.string.mv_detailview_aspect_ratio_value_m_txt, /* 13 */
        R.string.mv_detailview_aspect_ratio_value_k_txt, /* 14 */
        R.string.mv_detailview_aspect_ratio_value_j_txt, /* 15 */
        R.string.mv_detailview_aspect_ratio_value_i_txt, /* 16 */
        R.string.mv_detailview_aspect_ratio_value_h_txt, /* 17 */
        R.string.mv_detailview_aspect_ratio_value_g_txt, /* 18 */
        R.string.mv_detailview_aspect_ratio_value_e_txt, /* 19 */
        R.string.mv_detailview_aspect_ratio_value_d_txt, /* 20 */
        R.string.mv_detailview_aspect_ratio_value_c_txt, /* 21 */
        R.string.mv_detailview_aspect_ratio_value_b_txt, /* 22 */
        R.string.mv_detailview_aspect_ratio_value_a_txt, /* 23 */
    };

    /**
     * Gets aspect ratio string from value.
     *
     * @param context {@link Context}
     * @param value aspect ratio value
     * @return aspect ratio string
     */
    public static String getAspectRatioString(Context context, long value) {
        // The context is checked first, so a null context throws even when the value would map to
        // nothing.
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        String aspectRatioString = null;
        // Index 0 holds a placeholder 0 rather than a resource id, so only 1 to 23 are looked up.
        // Anything else, including 0, negatives and 24, returns null. The int cast cannot truncate
        // because the value is already below the array length.
        if ((value > 0) && (value < ASPECT_RATIO_TXT_RES_ID.length)) {
            aspectRatioString = context.getString(ASPECT_RATIO_TXT_RES_ID[(int)value]);
        }
        return aspectRatioString;
    }

    /**
     * Gets audio channel name from value.
     *
     * @param context {@link Context}
     * @param value audio channel type
     * @return audio channel name
     */
    public static String getAudioTypeName(Context context, long value) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        // Unknown channel types give an empty string, not null as in getAspectRatioString.
        String audioTypeName = "";
        if (value == 1) {
            audioTypeName = context.getString(R.string.mv_detailview_audio_ch_txt);
        } else if (value == 2) {
            audioTypeName = context.getString(R.string.mv_detailview_audio_channel_txt);
        }
        return audioTypeName;
    }

    /**
     * Gets role string from role number.
     *
     * @param context {@link Context}
     * @param role role number
     * @return role string
     */
    public static String convertCrewRole(Context context, String role) {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        // A null role is fine here because equals is called on the constant. It simply yields the
        // empty string.
        String result = "";
        if (ROLE_DIRECTOR.equals(role)) {
            result = context.getString(R.string.mv_detailview_contributor_director_txt);
        } else if (ROLE_PRODUCER.equals(role)) {
            result = context.getString(R.string.mv_detailview_contributor_producer_txt);
        } else if (ROLE_WRITER.equals(role)) {
            result = context.getString(R.string.mv_detailview_contributor_writer_txt);
        }
        return result;
    }

    /**
     * Keys for debug preferences. Changing a value makes anything stored under the old key
     * unreachable.
     */
    public static final String VU_DEBUG_NP_ENV_PREFS = "vu_debug_np_env_prefs";
    public static final String VU_DEBUG_COUNTRY_PREFS = "vu_debug_country_prefs";
    public static final String VU_DEBUG_IGNORE_GEOFILTER_PREFS = "vu_debug_ignore_geofilter_prefs";

    /**
     * Private constructor: static members only.
     */
    private VUConstants() {
    }
}
