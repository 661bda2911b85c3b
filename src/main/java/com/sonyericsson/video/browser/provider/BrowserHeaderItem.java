package com.sonyericsson.video.browser.provider;

import com.sonyericsson.video.common.Logger;

/**
 * Header items.
 */
public enum BrowserHeaderItem {
    /** preview.*/
    Preview("preview", 1L),
    /** banner.*/
    Banner("banner", 2L),
    /** bgimage. */
    BgImage("bgimage", 4L),
    /** preview title. */
    PreviewTitle("previewtitle", 8L),
    /**
     * The flags are distinct powers of two, so several items can be OR-ed into one long. A new
     * item needs the next unused bit, 16L.
     */
    ;

    private final String mStringInPreset;
    private final long mFlag;

    /**
     * Constructor.
     *
     * @param preset The string that define in preset file.
     * @param flag flag to manage.
     */
    private BrowserHeaderItem(String preset, long flag) {
        mStringInPreset = preset;
        mFlag = flag;
    }

    /**
     * Find the item that corresponds to <code>preset</code>.
     *
     * @param preset The string that define in preset file.
     * @return An item if it exists, null otherwise.
     */
    public static BrowserHeaderItem find(String preset) {
        for (BrowserHeaderItem item : values()) {
            // The match is exact and case-sensitive. A null or unknown preset logs a warning and
            // returns null.
            if (item.mStringInPreset.equals(preset)) {
                return item;
            }
        }
        Logger.w("Specified item is not found[" + preset + "]");
        return null;
    }

    /**
     * Get flag for an item.
     *
     * @return flag.
     */
    public long getFlag() {
        return mFlag;
    }

    /**
     * Returns if an item is contained in value.
     *
     * @param value flag.
     * @return True if contained.
     */
    public boolean isContained(long value) {
        // True if this item's bit is set. For example, value 5 (Preview | BgImage) contains
        // Preview and BgImage but not Banner.
        return ((mFlag & value) != 0L);
    }
}
