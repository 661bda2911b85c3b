/*
 * Supplies a fixed array of six subtitle setting rows in display order, along with a key filter.
 * Each row pairs a preference key and title resource with a SettingType and reads its current
 * value from a SubtitleSetting: text rows return a display string, and colour rows return a Color
 * and an Opacity. contains names the stored keys whose changes should make the settings screen
 * refresh its rows.
 */
package com.sonyericsson.video.settings;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.SubtitleConstants.Color;
import com.sonyericsson.video.common.SubtitleConstants.Opacity;
import com.sonyericsson.video.common.SubtitleSetting;
import com.sonyericsson.video.settings.SubtitleSettingItemFragment.SettingType;

/**
 * The list item definitions for SubtitleSettingsFragment.
 */
final class SubtitleSettingsFragmentListItems {

    private SubtitleSettingsFragmentListItems() {
        // Do not instantiate.
    }

    /**
     * User settings that causes {@link SubtitleSettingsFragment} to be updated when changed.
     *
     * @param key The key of the setting that has changed.
     * @return {@code true} if the key settings is relevant for {@link SubtitleSettingsFragment},
     *            otherwise {@code false}.
     */
    static boolean contains(final String key) {
        // A key missing from this list would leave its row showing a stale value after a change;
        // the custom-values flag is included so that row enablement is refreshed too.
        return "is_enabled_subtitle_custom_values_prefs".equals(key)
                || "subtitle_fg_color".equals(key)
                || "subtitle_bg_color".equals(key)
                || "subtitle_edge_color".equals(key)
                || "subtitle_fg_opacity".equals(key)
                || "subtitle_bg_opacity".equals(key)
                || "subtitle_pensize".equals(key)
                || "subtitle_font".equals(key)
                || "subtitle_edge_type".equals(key);
    }

    /**
     * Order matters: it sets the row order in the list and the ListView positions computed by
     * getIndexFromType. Every entry is a SubtitleSettingItem subclass, which the fragment's casts
     * depend on.
     */
    private static final SubtitleSettingsFragment.ListItem[] SUBTITLE_SETTING_ITEMS =
            new SubtitleSettingsFragment.ListItem[] {
                    new SubtitleSettingsFragment.SubtitleSettingItem(R.string.pref_key_sbt_font_style,
                            R.string.mv_settings_sbt_font_style_txt, SettingType.FONT) {
                        // Text row: shows the stored font as a display string.
                        @Override
                        String getSelectedItemString(final Context context,
                                final SubtitleSetting subtitleSetting) {
                            return SubtitleSettingTextConverter.getFontText(context,
                                    subtitleSetting.getFont());
                        }
                    },
                    new SubtitleSettingsFragment.SubtitleSettingItem(R.string.pref_key_sbt_font_size,
                            R.string.mv_settings_sbt_font_size_txt, SettingType.FONT_SIZE) {
                        // Text row: shows the stored pen size as a display string.
                        @Override
                        String getSelectedItemString(final Context context,
                                final SubtitleSetting subtitleSetting) {
                            return SubtitleSettingTextConverter.getPenSizeText(context,
                                    subtitleSetting.getPenSize());
                        }
                    },
                    new SubtitleSettingsFragment.ColorSettingItem(R.string.pref_key_sbt_font_color,
                            R.string.mv_settings_sbt_font_color_txt, SettingType.CHARACTOR_COLOR) {
                        // Foreground colour row; its swatch combines the foreground colour with
                        // the foreground opacity.
                        @Override
                        Color getCurrentColor(final SubtitleSetting subtitleSetting) {
                            return subtitleSetting.getFgColor();
                        }

                        @Override
                        Opacity getCurrentOpacity(final SubtitleSetting subtitleSetting) {
                            return subtitleSetting.getFgOpacity();
                        }
                    },
                    new SubtitleSettingsFragment.SubtitleSettingItem(R.string.pref_key_sbt_edge_type,
                            R.string.mv_settings_sbt_edge_type_txt, SettingType.EDGE_TYPE) {
                        // Changing the edge type also affects whether the edge colour row is
                        // enabled, since that row is disabled when the type is NONE.
                        @Override
                        String getSelectedItemString(final Context context,
                                final SubtitleSetting subtitleSetting) {
                            return SubtitleSettingTextConverter.getEdgeTypeText(context,
                                    subtitleSetting.getEdgeType());
                        }
                    },
                    new SubtitleSettingsFragment.ColorSettingItem(R.string.pref_key_sbt_edge_color,
                            R.string.mv_settings_sbt_edge_color_txt, SettingType.EDGE_COLOR) {
                        @Override
                        Color getCurrentColor(final SubtitleSetting subtitleSetting) {
                            return subtitleSetting.getEdgeColor();
                        }

                        // The edge swatch is always drawn fully opaque, whatever opacity settings
                        // are stored.
                        @Override
                        Opacity getCurrentOpacity(final SubtitleSetting subtitleSetting) {
                            return Opacity.SOLID;
                        }
                    },
                    new SubtitleSettingsFragment.ColorSettingItem(
                            R.string.pref_key_sbt_background_color,
                            R.string.mv_settings_sbt_back_color_txt, SettingType.BACKGROUND_COLOR) {
                        // Background colour row; its swatch combines the background colour with
                        // the background opacity.
                        @Override
                        Color getCurrentColor(final SubtitleSetting subtitleSetting) {
                            return subtitleSetting.getBgColor();
                        }

                        @Override
                        Opacity getCurrentOpacity(final SubtitleSetting subtitleSetting) {
                            return subtitleSetting.getBgOpacity();
                        }
                    }
            };

    /**
     * Returns the array field itself, so every caller shares the same item objects.
     */
    static SubtitleSettingsFragment.ListItem[] getItems() {
        return SUBTITLE_SETTING_ITEMS;
    }
}
