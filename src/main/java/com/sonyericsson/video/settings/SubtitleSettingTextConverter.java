/*
 * Maps each subtitle option value to its localized label by choosing a string resource id in a
 * switch and resolving it with the given context. Each of the four methods throws
 * IllegalArgumentException, naming the constant, when a value has no case, so any constant added
 * to these enums needs a matching case here. A null argument fails in the switch itself with a
 * NullPointerException.
 */
package com.sonyericsson.video.settings;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.SubtitleConstants.Color;
import com.sonyericsson.video.common.SubtitleConstants.EdgeType;
import com.sonyericsson.video.common.SubtitleConstants.Font;
import com.sonyericsson.video.common.SubtitleConstants.PenSize;

/**
 * Some stuff for set the settings item text.
 */
final class SubtitleSettingTextConverter {
    private SubtitleSettingTextConverter() {
    }

    /**
     * NONE shares its label resource with EdgeType.NONE, while every other Color constant has its
     * own colour name. For example, getColorText(context, RED) returns the red colour string.
     */
    static String getColorText(Context context, Color color) {
        int msgId;
        switch (color) {
        case NONE:
            msgId = R.string.mv_settings_sbt_none_txt;
            break;
        case BLACK:
            msgId = R.string.mv_settings_sbt_color_black_txt;
            break;
        case BLUE:
            msgId = R.string.mv_settings_sbt_color_blue_txt;
            break;
        case CYAN:
            msgId = R.string.mv_settings_sbt_color_cyan_txt;
            break;
        case GREEN:
            msgId = R.string.mv_settings_sbt_color_green_txt;
            break;
        case MAGENTA:
            msgId = R.string.mv_settings_sbt_color_magenta_txt;
            break;
        case RED:
            msgId = R.string.mv_settings_sbt_color_red_txt;
            break;
        case WHITE:
            msgId = R.string.mv_settings_sbt_color_white_txt;
            break;
        case YELLOW:
            msgId = R.string.mv_settings_sbt_color_yellow_txt;
            break;
        default:
            // Only a Color constant without a case above reaches this line.
            throw new IllegalArgumentException("Color("+color.name()+") does not have name resource!");
        }

        // The label is resolved through the given context, so the text follows that context's
        // current locale and resources.
        return context.getString(msgId);
    }

    /**
     * Pen sizes reuse the font-size labels, and STANDARD maps to the normal font-size string
     * rather than a "standard" one.
     */
    static String getPenSizeText(Context context, PenSize pensize) {
        int msgId;
        switch (pensize) {
        case SMALL:
            msgId = R.string.mv_settings_sbt_fontsize_small_txt;
            break;
        case STANDARD:
            msgId = R.string.mv_settings_sbt_fontsize_normal_txt;
            break;
        case LARGE:
            msgId = R.string.mv_settings_sbt_fontsize_large_txt;
            break;
        default:
            throw new IllegalArgumentException("PenSize("+pensize.name()+") does not have name resource!");
        }
        return context.getString(msgId);
    }

    /**
     * DEFAULT uses the general default label rather than a font name, while each other font has
     * its own name string.
     */
    static String getFontText(Context context, Font font) {
        int msgId;
        switch (font) {
        case DEFAULT:
            msgId = R.string.mv_settings_sbt_default_txt;
            break;
        case MONO_WITH_SERIF:
            msgId = R.string.mv_settings_sbt_fontname_mono_with_serif_txt;
            break;
        case PROP_WITH_SERIF:
            msgId = R.string.mv_settings_sbt_fontname_prop_with_serif_txt;
            break;
        case MONO_WITHOUT_SERIF:
            msgId = R.string.mv_settings_sbt_fontname_mono_without_serif_txt;
            break;
        case PROP_WITHOUT_SERIF:
            msgId = R.string.mv_settings_sbt_fontname_prop_without_serif_txt;
            break;
        case CASUAL:
            msgId = R.string.mv_settings_sbt_fontname_casual_txt;
            break;
        case CURSIVE:
            msgId = R.string.mv_settings_sbt_fontname_cursive_txt;
            break;
        case SMALL_CAPTIONS:
            msgId = R.string.mv_settings_sbt_fontname_smallcaptions_txt;
            break;
        default:
            throw new IllegalArgumentException("Font("+font.name()+") does not have name resource!");
        }

        return context.getString(msgId);
    }

    /**
     * RIGHT_SHADOW uses the drop-shadow label, and NONE uses the same none label as Color.NONE.
     */
    static String getEdgeTypeText(Context context, EdgeType edgeType) {
        int msgId;
        switch (edgeType) {
        case NONE:
            msgId = R.string.mv_settings_sbt_none_txt;
            break;
        case RIGHT_SHADOW:
            msgId = R.string.mv_settings_sbt_edgetype_dropshadow_txt;
            break;
        case RAISED:
            msgId = R.string.mv_settings_sbt_edgetype_raised_txt;
            break;
        case DEPRESSED:
            msgId = R.string.mv_settings_sbt_edgetype_depressed_txt;
            break;
        case UNIFORM:
            msgId = R.string.mv_settings_sbt_edgetype_uniform_txt;
            break;
        default:
            throw new IllegalArgumentException("EdgeType("+edgeType.name()+") does not have name resource!");
        }

        return context.getString(msgId);
    }
}
