package com.sonyericsson.video.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.format.DateUtils;

import com.sonyericsson.video.R;

import java.util.Date;

/**
 * Helper class for converting Strings, e.g., converting a time into a
 * formatted string.
 */
public final class StringConverter {

    /**
     * Converts a time into minutes or seconds string
     * @param duration The time in milliseconds
     * @return A formatted string
     */
    public static String convertRemainingTime(final Context context, final int duration) {
        // Below one minute (60000 ms) the text is in seconds, from one minute up in minutes; zero
        // or negative durations are not filtered out here.
        String retVal;
        Resources resources = context.getResources();
        if (duration < 60000) {
            int seconds = Integer.parseInt(Utils.getDurationAsSeconds(duration));
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            retVal = resources.getQuantityString(R.plurals.mv_second_remaining_txt,
                    seconds, seconds);
        } else {
            int minutes = Integer.parseInt(Utils.getDurationAsMinutes(duration));
            retVal = resources.getQuantityString(R.plurals.mv_minute_remaining_txt,
                    minutes, minutes);
        }
        return retVal;
    }

    /**
     * Converts a time into minutes or seconds string
     * @param duration The time in milliseconds
     * @return A formatted string
     */
    public static String convertPlayTime(final Context context, final int duration) {
        String retVal = "";
        // Zero or negative durations give an empty string, not a seconds text.
        if (0 < duration) {
            Resources resources = context.getResources();
            if (duration < 60000) {
                int seconds = Integer.parseInt(Utils.getDurationAsSeconds(duration));
                retVal = resources.getQuantityString(R.plurals.mv_second_txt,
                        seconds, seconds);
            } else {
                int minutes = Integer.parseInt(Utils.getDurationAsMinutes(duration));
                retVal = resources.getQuantityString(R.plurals.mv_minute_txt,
                        minutes, minutes);
            }
        }
        return retVal;
    }

    /**
     * Converts a size to string
     * @param size The size in bytes
     * @return Formatted string
     */
    public static String convertSize(final Context context, final long size) {
        return convertSizeString(context, size, "%.1f");
    }

    /**
     * Converts a size to string with decimal digit less than 100
     *
     * @param context the context
     * @param size the size in bytes
     * @return formatted string
     */
    public static String convertSizeSecondDecimalAlign(final Context context, final long size) {
        return convertSizeString(context, size, "%.2f");
    }

    private static String convertSizeString(final Context context, final long size,
            final String format) {
        // Bytes are rounded to whole kB first, then MB is truncated: 1,572,864 bytes gives kB 1536
        // and MB 1, so it shows 1 MB, not 1.5. Sizes up to 511 bytes show 0 kB.
        long kB = Math.round(((double)size) / 1024);
        long MB = kB / 1024;
        String s;
        if (kB < 1024) {
            s = context.getString(R.string.kilobyte);
            // The placeholder is replaced as literal text, so the resource must contain exactly
            // "%1$d"; all three branches rely on that token.
            s = s.replace("%1$d", String.format("%d", kB));
        } else if (MB < 1024) {
            s = context.getString(R.string.megabyte);
            s = s.replace("%1$d", String.format("%d", MB));
        } else {
            // Gigabytes keep decimals from kB: 1,572,864 kB gives 1.5, shown as "1.5" with "%.1f"
            // or "1.50" with "%.2f". String.format uses the default locale, so the separator may
            // be a comma.
            double GB = ((double)kB) / (1024 * 1024);
            s = context.getString(R.string.gigabyte);
            // The decimal text goes into the same "%1$d" token, since the token is replaced as
            // text and never used as a format.
            s = s.replace("%1$d", String.format(format, GB));
        }
        return s;
    }

    /**
     * Converts a date to date and time string
     * @param time The time in milliseconds
     * @return Formatted string
     */
    public static String convertDateString(final Context context, final long time) {
        // Returns null, not an empty string, when time is zero or negative.
        String timeString = null;
        if (0 < time) {
            Date date = new Date();
            date.setTime(time);
            // Both formats follow the device locale and its 12/24-hour setting; date and time are
            // joined by one space.
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            timeString = dateFormat.format(date) + " " + timeFormat.format(date);
        }
        return timeString;
    }

    /**
     * Converts item count to string
     * @param itemCount The number of items
     * @return Formatted string
     */
    public static String convertItemsString(final Context context, final int itemCount) {
        Resources resources = context.getResources();
        return resources.getQuantityString(R.plurals.mv_item_txt, itemCount, itemCount);
    }

    /**
     * @param format The resource id of the format string
     * @return The text to display, in format 5  Title
     */
    public static String convertTitleWithEpisodeNumber(final Context context, String title,
            long episodeOrder, final int format) {
        // Non-positive episode numbers return the title unchanged; the format resource must
        // contain the literal token "%1$s".
        if (0 < episodeOrder) {
            String episodeFormat = context.getResources().getString(format);
            String episodeNumber = episodeFormat.replace("%1$s",
                    Long.toString(episodeOrder));
            // Two spaces separate the number from the title, matching the season variant.
            return episodeNumber + "  " + title;
        }
        return title;
    }

    /**
     * @return The text to display, in format Season 5  Title
     */
    public static String convertTitleWithSeasonString(final Context context,
            final long seasonOrder, String title) {
        if (0 < seasonOrder) {
            return convertSeasonString(context, seasonOrder) + "  " + title;
        }
        return title;
    }

    /**
     * @return String of season, ie season 5
     */
    public static String convertSeasonString(final Context context, final long seasonOrder) {
        // No check on seasonOrder here; only convertTitleWithSeasonString skips non-positive
        // values.
        return context.getResources().getString(R.string.mv_season_txt).replace("%1$s",
                Long.toString(seasonOrder));
    }

    /**
     * @param context context
     * @param expireTime expire time.
     * @return ➞ (remaining time) hours/minutes/days.
     */
    public static String convertRemainingTimeToExpiredString(final Context context,
            final long expireTime) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }

        String remainingTimeStr;
        // Zero or less is expired, under one hour shows minutes, under one day hours, otherwise
        // days; e.g. 90 minutes left gives the hours text.
        long leftDuration = expireTime - System.currentTimeMillis();
        if (leftDuration <= 0) {
            // Only the expired case returns HTML font markup; the other branches return plain
            // plural text, so the caller must render the result as HTML.
            remainingTimeStr = getStringWithTextColor(context.getResources()
                    .getString(R.string.rental_expire_title_txt), Color.RED);
        } else if (leftDuration < DateUtils.HOUR_IN_MILLIS) {
            // display minute.
            int minutes = Integer.parseInt(Utils.getDurationAsMinutes(leftDuration));
            remainingTimeStr = context.getResources().getQuantityString(R.plurals.mv_minute_txt,
                    minutes, minutes);
        } else if (leftDuration < DateUtils.DAY_IN_MILLIS) {
            // display hours.
            int hour = Integer.parseInt(Utils.getDurationAsHours(leftDuration));
            remainingTimeStr = context.getResources().getQuantityString(R.plurals.mv_hour_txt, hour, hour);
        } else {
            // display days.
            int day = Integer.parseInt(Utils.getDurationAsDays(leftDuration));
            remainingTimeStr = context.getResources().getQuantityString(R.plurals.mv_day_txt, day, day);
        }

        return remainingTimeStr;
    }

    /**
     * Get String with text color.
     *
     * @param str
     *            source string
     * @param color
     *            color, example Color.RED.
     * @return string with color, for display TextView.
     */
    public static String getStringWithTextColor(final String str, final int color) {
        int len = 6; // it is enough for color.
        // The alpha byte is masked off and the rest zero-padded, e.g. 0xFF0000FF becomes
        // "#0000ff"; without padding it would be "#ff".
        String colorStr = String.format("#%0" + len + "x", 0xFFFFFF & color);
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"");
        sb.append(colorStr);
        sb.append("\">");
        sb.append(str);
        sb.append("</font>");
        return sb.toString();
    }

    /**
     * Get String as Bold text.
     *
     * @param str
     *            source string
     * @return bold string, for display TextView.
     */
    public static String getStringBold(final String str) {
        StringBuilder sb = new StringBuilder();
        sb.append("<b>");
        sb.append(str);
        sb.append("</b>");
        return sb.toString();
    }
}
