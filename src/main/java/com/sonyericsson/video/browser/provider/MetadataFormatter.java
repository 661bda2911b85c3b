package com.sonyericsson.video.browser.provider;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.video.common.BidiUtils;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * This class has utility methods to create metadata strings.
 */
public class MetadataFormatter {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String SEPARATE_STRING = " - ";

    /**
     * Prevents initialization.
     */
    private MetadataFormatter() {
    }

    /**
     * Create a date and start - end time string.
     * @param context The context.
     * @param recordedDate the recorded date.
     * @param duration the duration.
     * @return the string.
     */
    public static String createDateAndStartEndTime(
            Context context, String recordedDate, int duration) {
        String ret;
        // A null or empty date gives an empty string rather than the default date value.
        if (TextUtils.isEmpty(recordedDate)) {
            ret = "";
        } else {
            ret = createDateAndStartEndTime(context, recordedDate, duration, false);
        }
        return ret;
    }

    /**
     * Create a date and start - end time string without year.
     * @param context The context.
     * @param recordedDate the recorded date.
     * @param duration the duration.
     * @return the string.
     */
    public static String createDateAndStartEndTimeWithoutYear(
            Context context, String recordedDate, int duration) {
        String ret;
        if (TextUtils.isEmpty(recordedDate)) {
            ret = "";
        } else {
            ret = createDateAndStartEndTime(context, recordedDate, duration, true);
        }
        return ret;
    }

    /**
     * The result is "<date> - <end time>", or the date alone when no end time can be computed.
     */
    private static String createDateAndStartEndTime(
            Context context, String recordedDate, int duration, boolean withoutYear) {
        StringBuilder startEndTime = new StringBuilder();
        startEndTime.append(convertRecordedDate(context, recordedDate, withoutYear));
        String endTime = createEndTime(context, recordedDate, duration);
        if (!TextUtils.isEmpty(endTime)) {
            startEndTime.append(SEPARATE_STRING);
            startEndTime.append(endTime);
        }
        return startEndTime.toString();
    }

    /**
     * Create a string of station name and play time text.
     *
     * @param context The context.
     * @param metadataGetter the metadata getter.
     * @return the string.
     */
    public static String createStationNameAndPlayTimeText
    (Context context, IMetadataGetter metadataGetter) {
        String ret = metadataGetter.getTVStation();
        String remain = BrowserValueCreator.createPlayTimeText(context, metadataGetter);
        if (BidiUtils.isRtlLanguage(context) && !TextUtils.isEmpty(remain)) {
            // A right-to-left mark as an HTML entity.
            remain = "&#8207;" + remain;
        }
        // Joined as "station | rest"; either part is used alone when the other is empty.
        if (TextUtils.isEmpty(ret)) {
            ret = remain;
        } else {
            ret = ret + (TextUtils.isEmpty(remain) ? "" : " | " + remain);
        }
        return ret;
    }

    /**
     * Create a string of station name and channel text.
     *
     * @param context The context.
     * @param metadataGetter the metadata getter.
     * @return the string.
     */
    public static String createStationNameAndChannelText(Context context, IMetadataGetter metadataGetter) {
        String ret = metadataGetter.getTVStation();
        String channel = metadataGetter.getChannel();
        if (BidiUtils.isRtlLanguage(context)) {
            channel = "&#8207;" + channel;
        }
        if (TextUtils.isEmpty(ret)) {
            ret = channel;
        } else {
            ret = ret + (TextUtils.isEmpty(channel) ? "" : " | " + channel);
        }
        return ret;
    }

    private static String convertRecordedDate(
            Context context, String recordedDate, boolean withoutYear) {
        // Stays at the default date value when both parse attempts fail.
        String ret = DateFormatter.getDateDefaultValue();
        if (!TextUtils.isEmpty(recordedDate)) {
            try {
                // Tries DateFormatter's default format first, then plain "yyyy-MM-dd".
                Date date = DateFormatter.getDateFromStringTime(recordedDate);
                ret = formatDateAndTime(context, date, withoutYear);
            } catch (ParseException e) {
                try {
                    Date date = DateFormatter.getDateFromStringTime(recordedDate, DATE_FORMAT);
                    ret = formatDateAndTime(context, date, withoutYear);
                } catch (ParseException e1) {
                    Logger.w("parse failed : " + e);
                }
            }
        }
        return ret;
    }

    private static String formatDateAndTime(Context context, Date date, boolean withoutYear) {
        return withoutYear ?
                DateFormatter.formatDateAndTimeWithoutYear(context, date)
                : DateFormatter.formatDateAndTime(context, date, "UTC");
    }

    /**
     * The end time is the start plus duration in milliseconds; for example, 20:00 plus 5400000
     * gives 21:30. Only the default format is parsed, so a date-only string gives no end time. A
     * zero or negative duration gives an empty string.
     */
    private static String createEndTime(Context context, String recordedDate, int duration) {
        String endTime = "";
        if (duration > 0) {
            Date date = null;
            try {
                date = DateFormatter.getDateFromStringTime(recordedDate);
            } catch (ParseException e) {
                Logger.w("parse failed : " + e);
            }
            if (date != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.MILLISECOND, duration);

                endTime = DateFormatter.formatTime(
                        context, cal.getTime(), "UTC");
            }
        }
        return endTime;
    }
}
