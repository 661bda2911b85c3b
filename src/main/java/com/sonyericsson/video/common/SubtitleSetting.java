/*
 * An immutable set of subtitle style choices: an enable flag, three colors, two opacities, a pen
 * size, an edge type and a font. It can be loaded from SharedPreferences, changed one field at a
 * time, and passed through a Parcel. Builder collects the values, read(pref) fills them from
 * stored enum names with fallbacks, and build() copies them into the final fields. Each update
 * overload copies the current values through buildUpon, replaces the one field its key names, and
 * returns a new instance, leaving the receiver unchanged. isUpdate lets a caller check whether a
 * changed preference key belongs to this set before calling update.
 */
package com.sonyericsson.video.common;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sonyericsson.video.common.SubtitleConstants.Color;
import com.sonyericsson.video.common.SubtitleConstants.EdgeType;
import com.sonyericsson.video.common.SubtitleConstants.Font;
import com.sonyericsson.video.common.SubtitleConstants.Opacity;
import com.sonyericsson.video.common.SubtitleConstants.PenSize;

public class SubtitleSetting implements Parcelable {

    private final boolean mIsEnabled;
    private final Color mForegroundColor;
    private final Color mBackgroundColor;
    private final Opacity mForegroundOpacity;
    private final Opacity mBackgroundOpacity;
    private final PenSize mPenSize;
    private final EdgeType mEdgeType;
    private final Color mEdgeColor;
    private final Font mFont;

    /**
     * Copies every builder field, so later changes to the same builder do not affect this
     * instance.
     */
    private SubtitleSetting(final Builder builder) {
        mIsEnabled = builder.mIsEnabled;
        mForegroundColor = builder.mForegroundColor;
        mBackgroundColor = builder.mBackgroundColor;
        mForegroundOpacity = builder.mForegroundOpacity;
        mBackgroundOpacity = builder.mBackgroundOpacity;
        mPenSize = builder.mPenSize;
        mEdgeType = builder.mEdgeType;
        mEdgeColor = builder.mEdgeColor;
        mFont = builder.mFont;
    }

    /**
     * Returns true only for the nine keys that read() loads and the update overloads accept.
     * Calling equals on the constant makes a null key give false instead of throwing.
     */
    public boolean isUpdate(final String key) {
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
     * The overload is chosen by the value's type, and the key must match that type. For example,
     * update("subtitle_fg_color", true) throws IllegalArgumentException because only the enable
     * key goes with a boolean.
     */
    public SubtitleSetting update(final String key, final boolean newValue) {
        SubtitleSetting ret;
        if ("is_enabled_subtitle_custom_values_prefs".equals(key)) {
            ret = buildUpon().setEnable(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    /**
     * One overload serves three Color fields; the key decides which one is replaced, and any other
     * key throws.
     */
    public SubtitleSetting update(final String key, final Color newValue) {
        SubtitleSetting ret;
        if ("subtitle_fg_color".equals(key)) {
            ret = buildUpon().setFgColor(newValue).build();
        } else if ("subtitle_bg_color".equals(key)) {
            ret = buildUpon().setBgColor(newValue).build();
        } else if ("subtitle_edge_color".equals(key)) {
            ret = buildUpon().setEdgeColor(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    /**
     * The opacity setters do no null check, so a null value is stored as-is, like the Builder's
     * own null default.
     */
    public SubtitleSetting update(final String key, final Opacity newValue) {
        SubtitleSetting ret;
        if ("subtitle_fg_opacity".equals(key)) {
            ret = buildUpon().setFgOpacity(newValue).build();
        } else if ("subtitle_bg_opacity".equals(key)) {
            ret = buildUpon().setBgOpacity(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    /**
     * setPenSize rejects null with IllegalArgumentException, so a null value fails here even with
     * a valid key.
     */
    public SubtitleSetting update(final String key, final PenSize newValue) {
        SubtitleSetting ret;
        if ("subtitle_pensize".equals(key)) {
            ret = buildUpon().setPenSize(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    /**
     * A null font is rejected by setFont with IllegalArgumentException.
     */
    public SubtitleSetting update(final String key, final Font newValue) {
        SubtitleSetting ret;
        if ("subtitle_font".equals(key)) {
            ret = buildUpon().setFont(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    /**
     * A null edge type is rejected by setEdgeType with IllegalArgumentException.
     */
    public SubtitleSetting update(final String key, final EdgeType newValue) {
        SubtitleSetting ret;
        if ("subtitle_edge_type".equals(key)) {
            ret = buildUpon().setEdgeType(newValue).build();
        } else {
            throw new IllegalArgumentException("update(" + key + ") does not supported!");
        }
        return ret;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public Color getFgColor() {
        return mForegroundColor;
    }

    public Color getBgColor() {
        return mBackgroundColor;
    }

    public Opacity getFgOpacity() {
        return mForegroundOpacity;
    }

    public Opacity getBgOpacity() {
        return mBackgroundOpacity;
    }

    public PenSize getPenSize() {
        return mPenSize;
    }

    public EdgeType getEdgeType() {
        return mEdgeType;
    }

    public Color getEdgeColor() {
        return mEdgeColor;
    }

    public Font getFont() {
        return mFont;
    }

    /**
     * Preloads a Builder with all nine current values, so a caller can change one field and build
     * without losing the others.
     */
    public Builder buildUpon() {
        Builder ret = new Builder();
        ret.setEnable(mIsEnabled);
        ret.setFgColor(mForegroundColor);
        ret.setBgColor(mBackgroundColor);
        ret.setFgOpacity(mForegroundOpacity);
        ret.setBgOpacity(mBackgroundOpacity);
        ret.setPenSize(mPenSize);
        ret.setEdgeType(mEdgeType);
        ret.setEdgeColor(mEdgeColor);
        ret.setFont(mFont);
        return ret;
    }

    public static class Builder {

        /**
         * Unless read() or a setter overrides them, these initial values are what build() uses.
         * read() uses the same values as fallbacks.
         */
        private boolean mIsEnabled = false;
        private Color mForegroundColor = Color.WHITE;
        private Color mBackgroundColor = Color.BLACK;
        /**
         * Both opacities start as null and stay null unless set. read() also yields null when the
         * key is missing or invalid.
         */
        private Opacity mForegroundOpacity;
        private Opacity mBackgroundOpacity;
        private PenSize mPenSize = PenSize.STANDARD;
        private EdgeType mEdgeType = EdgeType.NONE;
        private Color mEdgeColor = Color.RED;
        private Font mFont = Font.DEFAULT;

        public Builder setEnable(final boolean enable) {
            mIsEnabled = enable;
            return this;
        }

        public Builder setFgColor(final Color color) {
            mForegroundColor = color;
            return this;
        }

        public Builder setBgColor(final Color color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setFgOpacity(final Opacity opacity) {
            mForegroundOpacity = opacity;
            return this;
        }

        public Builder setBgOpacity(final Opacity opacity) {
            mBackgroundOpacity = opacity;
            return this;
        }

        public Builder setPenSize(final PenSize size) {
            // Null is refused here and in setEdgeType and setFont, so those three fields are never
            // null. The color and opacity setters have no such check.
            if (size == null) {
                throw new IllegalArgumentException("PenSize cannot be null!");
            }
            mPenSize = size;
            return this;
        }

        public Builder setEdgeColor(final Color color) {
            mEdgeColor = color;
            return this;
        }

        public Builder setEdgeType(final EdgeType type) {
            if (type == null) {
                throw new IllegalArgumentException("EdgeType cannot be null!");
            }
            mEdgeType = type;
            return this;
        }

        public Builder setFont(final Font font) {
            if (font == null) {
                throw new IllegalArgumentException("Font cannot be null!");
            }
            mFont = font;
            return this;
        }

        /**
         * Loads all nine fields from their preference keys. The enable flag defaults to false, and
         * each enum falls back to the initial value of its field when the stored name is missing,
         * empty or unknown. The opacities fall back to null. Returns this so build() can be
         * chained.
         */
        public Builder read(final SharedPreferences pref) {
            setEnable(pref.getBoolean("is_enabled_subtitle_custom_values_prefs", false));
            setFgColor(readFgColor(pref, "subtitle_fg_color"));
            setBgColor(readBgColor(pref, "subtitle_bg_color"));
            setFgOpacity(readOpacity(pref, "subtitle_fg_opacity"));
            setBgOpacity(readOpacity(pref, "subtitle_bg_opacity"));
            setEdgeColor(readEdgeColor(pref, "subtitle_edge_color"));
            setEdgeType(readEdgeType(pref));
            setPenSize(readPenSize(pref));
            setFont(readFont(pref));
            return this;
        }

        private Opacity readOpacity(final SharedPreferences pref, final String key) {
            return readEnum(pref, key, Opacity.class, null);
        }

        private Color readFgColor(final SharedPreferences pref, final String key) {
            return readEnum(pref, key, Color.class, Color.WHITE);
        }

        private Color readBgColor(final SharedPreferences pref, final String key) {
            return readEnum(pref, key, Color.class, Color.BLACK);
        }

        private Color readEdgeColor(final SharedPreferences pref, final String key) {
            return readEnum(pref, key, Color.class, Color.RED);
        }

        private EdgeType readEdgeType(final SharedPreferences pref) {
            return readEnum(pref, "subtitle_edge_type", EdgeType.class, EdgeType.NONE);
        }

        private PenSize readPenSize(final SharedPreferences pref) {
            return readEnum(pref, "subtitle_pensize", PenSize.class, PenSize.STANDARD);
        }

        private Font readFont(final SharedPreferences pref) {
            return readEnum(pref, "subtitle_font", Font.class, Font.DEFAULT);
        }

        /**
         * The stored string must equal a constant name exactly, including case. For example,
         * "WHITE" gives Color.WHITE, while "white" or "PINK" makes valueOf throw
         * IllegalArgumentException, which is caught so that defaultVal is returned.
         */
        private <T extends Enum<T>> T readEnum(final SharedPreferences pref, final String key,
                final Class<T> classVal, final T defaultVal) {
            T ret = defaultVal;
            String valStr = pref.getString(key, null);
            if (!TextUtils.isEmpty(valStr)) {
                try {
                    ret = Enum.valueOf(classVal, valStr);
                } catch (final IllegalArgumentException e) {
                    // Nothing to do
                }
            }
            return ret;
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several settings.
         */
        public SubtitleSetting build() {
            return new SubtitleSetting(this);
        }

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would shift every later field. An empty or null opacity string becomes null, but every
     * other string must be a valid constant name or valueOf throws.
     */
    private SubtitleSetting(Parcel source) {
        mIsEnabled =  source.readInt() != 0;
        mForegroundColor = Color.valueOf(source.readString());
        mBackgroundColor = Color.valueOf(source.readString());
        String foregroundOpacity = source.readString();
        mForegroundOpacity = !TextUtils.isEmpty(foregroundOpacity)
                ? Opacity.valueOf(foregroundOpacity) : null;
        String backgroundOpacity = source.readString();
        mBackgroundOpacity = !TextUtils.isEmpty(backgroundOpacity)
                ? Opacity.valueOf(backgroundOpacity) : null;
        mPenSize = PenSize.valueOf(source.readString());
        mEdgeType = EdgeType.valueOf(source.readString());
        mEdgeColor = Color.valueOf(source.readString());
        mFont = Font.valueOf(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as an int, 1 or 0, and read back by comparing it with 0.
        dest.writeInt(mIsEnabled ? 1 : 0);
        dest.writeString(mForegroundColor.name());
        dest.writeString(mBackgroundColor.name());
        // A null opacity is written as a null string, which the Parcel constructor turns back into
        // null via TextUtils.isEmpty.
        dest.writeString(mForegroundOpacity != null ? mForegroundOpacity.name() : null);
        dest.writeString(mBackgroundOpacity != null ? mBackgroundOpacity.name() : null);
        dest.writeString(mPenSize.name());
        dest.writeString(mEdgeType.name());
        dest.writeString(mEdgeColor.name());
        dest.writeString(mFont.name());
    }

    /**
     * Parcelable requires this static field to rebuild instances; createFromParcel hands the
     * Parcel to the private constructor.
     */
    public static final Parcelable.Creator<SubtitleSetting> CREATOR =
            new Parcelable.Creator<SubtitleSetting>() {
                public SubtitleSetting createFromParcel(Parcel source) {
                    return new SubtitleSetting(source);
                }

                public SubtitleSetting[] newArray(int size) {
                    return new SubtitleSetting[size];
                }
            };
}
