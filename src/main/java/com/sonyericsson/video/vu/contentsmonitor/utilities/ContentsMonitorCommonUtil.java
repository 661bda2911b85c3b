/*
 * Static helpers for the contents monitor: computing future wall-clock times, scheduling an expiry
 * alarm broadcast, formatting expiry times for display, posting and cancelling status-bar
 * notifications for a content id, and escaping single quotes for query strings.
 * setNotificationTray picks the icon, texts and tap action from the notification type and the
 * content status, and posts only if that pair is accepted. Notifications are posted and cancelled
 * under one shared tag, with the content id cast to int as the notification id. Because of this,
 * either cancelNotificationTray overload removes the notification that setNotificationTray posted
 * for the same id.
 */
package com.sonyericsson.video.vu.contentsmonitor.utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorColumns;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ContentsMonitorCommonUtil {
    /**
     * Values accepted as notificationType by setNotificationTray; any other value makes it log and
     * return -1 without posting.
     */
    public static final int NOTIFICATION_TYPE_NOTIFY = 49;
    public static final int NOTIFICATION_TYPE_DELETE = 50;
    /**
     * Tag shared by notify and both cancel overloads; within it, notification ids are content ids
     * cast to int.
     */
    private static final String NOTIFICATION_TAG = "CMonitor";

    /**
     * Return time which is xx days.
     *
     * @param conts value of days
     *
     * @return The time after xx days
     */
    public static long getAfterDaysTime(int conts)
    {
        long retTime;

        retTime = System.currentTimeMillis();
        // 86,400,000 ms per day, multiplied in long after widening the count; e.g. conts = 3 adds
        // 259,200,000 ms to now, and a negative count gives a past time.
        retTime = retTime + (86400000L * (long)conts);

        return retTime;
    }

    /**
     * Return time which is xx hours.
     *
     * @param conts value of hours
     *
     * @return The time after xx hours
     */
    public static long getAfterHoursTime(int conts)
    {
        long retTime;

        retTime = System.currentTimeMillis();
        // 3,600,000 ms per hour, multiplied in long; e.g. conts = 2 adds 7,200,000 ms to now.
        retTime = retTime + (3600000L * (long)conts);

        return retTime;
    }

    /**
     * Schedules an RTC_WAKEUP alarm at the absolute wall-clock time expiration that broadcasts the
     * EXPIRE_ALARM action; returns -1 if the alarm service is unavailable, otherwise 0.
     */
    public static int setAlarmManager(long expiration, Context context)
    {
        int ret = 0;
        AlarmManager aMgr;
        Intent intent;
        PendingIntent pendingIntent;
        String action;

        aMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if(null == aMgr)
        {
            ret  = -1;
        }
        else
        {
            action = "com.sonyericsson.video.vu.contentsmonitor.service.action.EXPIRE_ALARM";
            intent = new Intent(action);
            // Request code 0 and an intent carrying only this action make every call resolve to
            // the same PendingIntent, so AlarmManager.set replaces any earlier expiry alarm and
            // only the latest expiration stays scheduled.
            pendingIntent = PendingIntent.getBroadcast(context,0,intent,0);
            aMgr.set(AlarmManager.RTC_WAKEUP,expiration, pendingIntent);
        }

        return ret;
    }

    public static void logDebug(String message)
    {
    }

    public static void logError(String message)
    {
    }

    /**
     * Return expire time with string
     *
     * @param expiration expire time.
     *
     * @return String expire time with string.
    */
    public static String expirationToString(long expiration, Context context)
    {
        String ret;

        if(null == context) {
            ret = null;
        } else {
            // Uses the device's own date and time formats, which follow its locale and 12/24-hour
            // setting, joined by one space.
            java.util.Date date = new java.util.Date(expiration);
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            ret = dateFormat.format(date) + " " + timeFormat.format(date);
        }

        return ret;
    }

    /**
     * Create notification to StatusBar
     *
     * @param notificationType Type of notification,which will be notified to user.
     * @param title Title of content.
     * @param expiration Expiration-time of content.
     * @param status Expiration status of content.
     * @param id ContenID.
     * @param context Instance of Context.
     *
     * @return 0 on success, -1 otherwise
    */
    public static int setNotificationTray(int notificationType, CharSequence title,
            long expiration, int status, long id, Context context)
    {
        Notification.Builder builder = null;
        PendingIntent contentIntent;
        NotificationManager nMgr = null;
        Intent intent;
        String action;
        String type;
        Uri uri;
        int remainHour;
        String str = null;
        String date;
        String expirationStr;
        final CharSequence subText;
        int ret = 0;

        nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(null == nMgr)
        {
            ret  = -1;
        } else {

            builder = new Notification.Builder(context);

            // Each branch either fills the builder and leaves ret at 0, or sets ret to -1 for a
            // status it does not handle; the notification is built and posted only while ret is
            // still 0.
            switch(notificationType) {
                case NOTIFICATION_TYPE_NOTIFY:
                    builder.setSmallIcon(com.sonyericsson.video.R.drawable.mv_notification_rental_expiration_icn);

                    // Only statuses 3 and 2 get the expiry reminder; any other status under this
                    // type posts nothing and returns -1.
                    if( (status == 3) ||
                       (status == 2) ) {
                        remainHour = getRemainingHours(expiration);

                        // Zero remaining hours, meaning under one hour left or already expired,
                        // falls back to the ticker text without a count.
                        if (remainHour > 0) {
                            str = context.getResources().getQuantityString(
                                                  com.sonyericsson.video.R.plurals.mv_ticker_rental_exipration_in_hours_2_txt,
                                                  remainHour,
                                                  remainHour);

                            builder.setTicker(str);

                        } else {
                            builder.setTicker(context
                                        .getString(com.sonyericsson.video.R.string.mv_ticker_rental_exipration_in_hours_txt));
                        }

                        action = "com.sonyericsson.video.vu.contentsmonitor.service.action.TAPPED_TRAY_PLAY";
                        type = "vnd.android.cursor.item/vnd.sonyericsson.video.vu.contentsmonitor.contents";

                        intent = new Intent(action);
                        // The data URI is this content's row, and intents with different data are
                        // distinct, so each content gets its own PendingIntent despite request
                        // code 0.
                        uri = ContentUris.withAppendedId(ContentsMonitorColumns.CONTENT_URI, id);
                        intent.setDataAndType(uri, type);
                        contentIntent = PendingIntent.getBroadcast(context,0,intent,0);
                        builder.setContentIntent(contentIntent);
                        builder.setContentTitle(title);

                        date = "";

                        expirationStr = expirationToString(expiration, context);

                        if(null != expirationStr) {
                            date = context.getString(com.sonyericsson.video.R.string.video_unlimited_expiry_date, expirationStr);
                        }

                        builder.setContentText(date);

                        subText = context.getString(com.sonyericsson.video.R.string.mv_tap_here_to_watch_txt);
                        builder.setSubText(subText);
                    } else {
                        ret = -1;
                    }

                    break;

                case NOTIFICATION_TYPE_DELETE:
                    // Only status 4 posts the removal notification.
                    if(status == 4){
                        builder.setTicker(context
                                .getString(com.sonyericsson.video.R.string.mv_ticker_rental_exipration_completed_txt));
                        builder.setSmallIcon(com.sonyericsson.video.R.drawable.mv_notification_rental_expiration_icn);

                        action = "com.sonyericsson.video.vu.contentsmonitor.service.action.TAPPED_TRAY_DELETE";
                        type = "vnd.android.cursor.item/vnd.sonyericsson.video.vu.contentsmonitor.contents";
                        intent = new Intent(action);
                        uri = ContentUris.withAppendedId(ContentsMonitorColumns.CONTENT_URI, id);
                        intent.setDataAndType(uri, type);
                        contentIntent = PendingIntent.getBroadcast(context,0,intent,0);
                        builder.setContentIntent(contentIntent);

                        // A null title falls back to the default video title; the NOTIFY branch
                        // passes the title through unchanged.
                        if(null != title) {
                            builder.setContentTitle(title);
                        } else {
                            builder.setContentTitle(context.getString(
                                    com.sonyericsson.video.R.string.mv_default_video_title_txt));
                        }

                        builder.setContentText(context
                                .getString(com.sonyericsson.video.R.string.rental_expire_title_txt));

                        subText = context.getString(
                                com.sonyericsson.video.R.string.mv_dls_tap_here_to_remove_txt);

                        builder.setSubText(subText);
                    } else {
                        ret = -1;
                    }
                    break;

                default:
                    ret = -1;
                    ContentsMonitorCommonUtil
                            .logError("ContentsMonitorCommonUtil : setNotificationTray : Wrong case");
                    break;
            }

            // Auto-cancel removes the notification once it is tapped; posting again with the same
            // tag and id replaces the earlier notification for that content.
            if(0 == ret) {
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);

                Notification noti = builder.build();

                nMgr.notify(NOTIFICATION_TAG, (int)id, noti);
            }
        }

        return ret;
    }
    /**
     * Cancel notification from statusBar
     *
     * @param context Instance of Context.
     *
     * @return 0 on success, -1 otherwise
     */
    public static int cancelNotificationTray(ArrayList<Long> id, Context context)
    {
        NotificationManager nMgr;
        int length;
        int i;
        int ret = 0;

        nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(null == nMgr)
        {
            ret = -1;
        } else {
            length = id.size();

            for(i=0;i < length;i++)
            {
                nMgr.cancel(NOTIFICATION_TAG, (int)id.get(i).longValue());
            }
        }

        return ret;
    }

    /**
     * Cancel notification from statusBar
     *
     * @param context Instance of Context.
     *
     * @return void
     */
    public static void cancelNotificationTray(Long id, Context context)
    {
        NotificationManager nMgr;

        nMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(null != nMgr)
        {
            nMgr.cancel(NOTIFICATION_TAG, (int)id.longValue());
        }
    }

    /**
     * Whole hours from now until expirationDate, truncated toward zero and floored at 0; e.g. 90
     * minutes left gives 1, 59 minutes gives 0, and a past expiry gives 0.
     */
    private static int getRemainingHours(long expirationDate) {
        Date today = new Date();

        int remainingHours = (int) ((expirationDate - today.getTime())
                                    / 3600000L);

        if (remainingHours < 0) {
            remainingHours = 0;
        }

        return remainingHours;
    }

    /**
     * Doubles every single quote so the text can sit inside a quoted SQL literal; e.g. it's
     * becomes it''s, and null comes back as null.
     */
    public static String checkQueryString (String string) {
        String retStr = null;
        if (string != null) {
            retStr = string.replace("'", "''");
        }
        return retStr;
    }
}
