/*
 * Wraps one row of a DTCP/IP store cursor behind IMetadataGetter, reading each value by column
 * name through CursorHelper at the cursor's current position. No method here moves or closes the
 * cursor, so the caller must position it on a row first and close it afterwards. A download_state
 * of 5 switches the accessors between a local file (filepath, odf_filesize) and a
 * not-yet-downloaded item (filesize, plus an info uri carrying bdr_uri). Text columns for
 * duration, resume point, download date and channel are parsed here, and parse failures fall back
 * to 0 or null.
 */
package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sonyericsson.video.R;
import com.sonyericsson.video.browser.provider.MetadataFormatter;
import com.sonyericsson.video.common.AribFontManager;
import com.sonyericsson.video.common.CursorHelper;
import com.sonyericsson.video.common.DateFormatter;
import com.sonyericsson.video.common.IMetadataGetter;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.VideoTypeChecker;
import com.sonyericsson.video.details.provider.DetailsUri;
import com.sonyericsson.video.metadata.common.ChannelInfoMetadata;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * DtcpIp implementation for metadata retrieval implementation.
 */
public class DtcpIpStoreMetadataGetter implements IMetadataGetter {

    /**
     * Represents the ARIB object type BS - The broadcast station type.
     */
    private static final String ARIB_OBJECT_TYPE_BS = "ARIB_BS";
    /**
     * Represents the ARIB object type CS - The broadcast station type.
     */
    private static final String ARIB_OBJECT_TYPE_CS = "ARIB_CS";
    /**
     * Represents the ARIB object type TB - The broadcast station type.
     */
    private static final String ARIB_OBJECT_TYPE_TB = "ARIB_TB";

    /**
     * Tried first when parsing download_date; DATE_FORMAT below is the fallback for values without
     * a time part.
     */
    private static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Read at whatever row it points to on each call, so values follow the caller's positioning.
     */
    private final Cursor mCursor;
    private final Context mContext;

    /**
     * Constructor
     *
     * @param cursor to access the data.
     * @param context a valid context object.
     */
    public DtcpIpStoreMetadataGetter(final Cursor cursor, final Context context) {
        // Both values are needed by later calls, so a null is rejected here rather than failing
        // later inside an accessor.
        if (cursor == null || context == null) {
            throw new IllegalArgumentException("Parameter not allowed to be null.");
        }
        mCursor = cursor;
        mContext = context;
    }

    @Override
    public int getVideoDbId() {
        // Not supported for DTCP/IP
        return -1;
    }

    @Override
    public int getDatabaseId() {
        // The stored long is narrowed to int; -1 is passed as the fallback, and getDeleteSelection
        // and getChapterInfo build on this value.
        return (int) CursorHelper.getLong(mCursor, "_id", -1);
    }

    @Override
    public Uri getDeleteUri() {
        // Deletes go to DtcpIpServiceProvider rather than the store itself; that provider reads
        // the id from the selection, appends it to DtcpIpStore.EXTERNAL_CONTENT_URI and asks the
        // DTCP/IP service to delete it.
        return DtcpIpServiceStore.CONTENT_URI;
    }

    @Override
    public String getDeleteSelection() {
        // For example, "_id=42" is what the provider's integer pattern turns back into 42.
        return "_id=" + getDatabaseId();
    }

    @Override
    public String getTitle() {
        return CursorHelper.getString(mCursor, "title");
    }

    @Override
    public int getPlayedTimestamp() {
        // Not supported for DTCP/IP
        return 0;
    }

    @Override
    public boolean isBookmarkNull() {
        // is_already_watched of 0, or a missing value through the 0 fallback, reports a null
        // bookmark; any other value reports one.
        int bookmark = CursorHelper.getInt(mCursor,
                "is_already_watched", 0);
        boolean isBookmarkNull = false;
        if (bookmark == 0) {
            isBookmarkNull = true;
        }
        return isBookmarkNull;
    }

    @Override
    public long getFileSize() {
        long fileSize = -1;
        String column;
        // Downloaded items report odf_filesize and all others report filesize; -1 is the fallback
        // for either column.
        if (isAlreadyDownloaded()) {
            column = "odf_filesize";
        } else {
            column = "filesize";
        }
        fileSize = CursorHelper.getLong(mCursor, column, -1);
        return fileSize;
    }

    @Override
    public int getDuration() {
        int duration = 0;

        // The duration column holds text such as "01:02:03", so it is converted to milliseconds by
        // convertDurationFromText.
        String text = CursorHelper.getString(mCursor, "duration");
        if (!TextUtils.isEmpty(text)) {
            duration = convertDurationFromText(text);
        }
        return duration;
    }

    @Override
    public int getBookmark() {
        int bookmark = 0;
        // resume_point is stored as text and must be a plain integer; anything else, such as
        // "1:00", gives 0.
        String text = CursorHelper.getString(mCursor,
                "resume_point");
        if (!TextUtils.isEmpty(text)) {
            bookmark = convertBookmarkFromText(text);
        }
        return bookmark;
    }

    @Override
    public Uri getFileUri() {
        Uri uri = null;
        if (isAlreadyDownloaded()) {
            String filePath = CursorHelper.getString(mCursor,
                    "filepath");
            // A file uri is built only for downloaded items; an empty path or the text "undefined"
            // gives null.
            if (!TextUtils.isEmpty(filePath) && !"undefined".contains(filePath)) {
                uri = Uri.fromFile(new File(filePath));
            }
        }
        return uri;
    }

    @Override
    public String getMimeType() {
        String mimeType = CursorHelper.getString(mCursor,
                "mimetype");
        // Any mime type that VideoTypeChecker does not treat as DTCP/IP, including null, is
        // replaced with "application/x-dtcp1" so callers still see DTCP/IP content.
        if (!VideoTypeChecker.isDtcpIpContent(mimeType)) {
            mimeType = "application/x-dtcp1";
        }
        return mimeType;
    }

    @Override
    public long getDateAdded() {
        long date = 0;

        String text = CursorHelper.getString(mCursor,
                "download_date");
        if (!TextUtils.isEmpty(text)) {
            // An empty or missing download_date leaves the result at 0 without attempting a parse.
            date = convertDateAddedFromText(text);
        }
        return date;
    }

    @Override
    public boolean hasMetadata() {
        //Metadata is not needed for Dtcp/Ip videos.
        return false;
    }

    @Override
    public String getProductId() {
        //PurchaseId not supported in Dtcp/Ip videos.
        return null;
    }

    @Override
    public long getExpireDateLong() {
        //Expire date not supported in Dtcp/Ip videos.
        return 0;
    }

    @Override
    public String getGenre() {
        return CursorHelper.getString(mCursor,
                "genre");
    }

    @Override
    public String getTVStation() {
        return CursorHelper.getString(mCursor,
                "station_name");
    }

    @Override
    public String getChannel() {
        String channel = CursorHelper.getString(mCursor,
                "channel");

        String aribObjectType = CursorHelper.getString(mCursor,
                "arib_object_type");
        // The raw channel is only reformatted for ARIB TB, BS and CS objects; see
        // parseChannelNumber.
        return parseChannelNumber(channel, aribObjectType);
    }

    @Override
    public String getRecordedStartEndDate() {
        String recordedDate = getRawRecordedDate();
        // The formatter receives the raw record_date text and the duration in milliseconds from
        // getDuration.
        return MetadataFormatter
                .createDateAndStartEndTime(mContext, recordedDate, getDuration());
    }

    @Override
    public String getRawRecordedDate() {
        return CursorHelper.getString(mCursor,
                "record_date");
    }

    public int[] getChapterInfo() {
        // Chapter points are read from "<id>/chapter" under DtcpIpStore.EXTERNAL_CONTENT_URI,
        // using the row's _id.
        Uri uri = OdekakeChapterRetriever.createUri(Integer.toString(getDatabaseId()));
        IChapterInfoRetriever retriever = new OdekakeChapterRetriever(mContext, uri);
        int[] chapterInfo = retriever.getChapterInfo();

        // A copy of the retriever's array is returned to the caller.
        return Arrays.copyOf(chapterInfo, chapterInfo.length);
    }

    public ChannelInfoMetadata getCurrentChannelInfo(final Uri uri) {
        String channel = getChannel();
        String tvStation = getTVStation();
        String title = getTitle();
        // The title is passed through AribFontManager so ARIB characters in it are rendered with
        // the matching font.
        CharSequence channelTitle = AribFontManager.applyAribFont(title);

        return new ChannelInfoMetadata(uri, channel, tvStation, channelTitle);
    }

    private int convertBookmarkFromText(final String text) {
        int bookmark = 0;
        try {
            bookmark = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Logger.w("convert from text was failed : " + e);
        }
        return bookmark;
    }

    private long convertDateAddedFromText(final String text) {
        long date = 0;
        // The device's default time zone is used, so the same text gives a different epoch time on
        // devices set to other zones.
        TimeZone tz = TimeZone.getDefault();
        try {
            Date resultDate = DateFormatter.getDateFromStringTime(text,
                    DATE_AND_TIME_FORMAT,
                    tz.getID());
            if (resultDate != null) {
                date = resultDate.getTime();
            }
        } catch (ParseException e) {
            // Only reached when the date-and-time format fails, so "2014-05-01" is read as
            // midnight of that day.
            try {
                Date resultDate = DateFormatter.getDateFromStringTime(text, DATE_FORMAT,
                        tz.getID());
                if (resultDate != null) {
                    date = resultDate.getTime();
                }
            } catch (ParseException ex) {
                Logger.w("parse failed : " + e);
            }
        }
        return date;
    }

    private int convertDurationFromText(final String text) {
        int duration = 0;
        // Splits on ':' and weights parts from the right by powers of 60. For example "01:02:03.5"
        // gives 1*1000*3600 + 2*1000*60 + 3.5*1000 = 3723500 ms. Text without ':' or with more
        // than three parts gives 0, and any unparsable part resets the whole result to 0.
        String durationText = text.trim();

        if (durationText.contains(":")) {
            String[] timeParts = durationText.split(":");
            int timeTypeCount = timeParts.length;

            try {
                if (timeTypeCount <= 3) {
                    for (int i = 0; i < timeTypeCount; i++) {
                        int time = timeTypeCount - i - 1;
                        if (timeParts[i].contains(".")) {
                            // Parts containing '.' are read as float, so fractional seconds
                            // survive; the compound addition narrows the double total back to int.
                            duration += (Float.valueOf(timeParts[i]) * 1000)
                                    * Math.pow(60, time);
                        } else {
                            duration += (Integer.parseInt(timeParts[i]) * 1000)
                                    * Math.pow(60, time);
                        }
                    }
                }
            } catch (NumberFormatException e) {
                duration = 0;
                Logger.w("convert from text was failed : " + e);
            }
        }
        return duration;
    }

    /**
     * For ARIB TB, BS and CS objects the numeric channel keeps its last four digits, drops the
     * final digit and is zero-padded to three places. For example "1210" gives 1210 % 10000 / 10 =
     * 121, giving "121", and "10120" gives 120 / 10 = 12, giving "012". A non-numeric channel
     * gives null; other object types return the channel unchanged.
     */
    private String parseChannelNumber(final String channel, final String aribObjectType) {
        String channelString = channel;
        if (!TextUtils.isEmpty(channelString) && !TextUtils.isEmpty(aribObjectType)) {
            int channelNumber = -1;
            if ((aribObjectType.equals(ARIB_OBJECT_TYPE_TB)
                    || aribObjectType.equals(ARIB_OBJECT_TYPE_BS)
                    || aribObjectType.equals(ARIB_OBJECT_TYPE_CS))) {
                try {
                    channelNumber = Integer.parseInt(channel);
                } catch (NumberFormatException e) {
                    Logger.w("convert from text was failed : " + e);
                    channelString = null;
                }
                if (channelNumber != -1) {
                    channelNumber = channelNumber % 10000 / 10;
                    channelString = String.format("%1$03d", channelNumber);
                }
            }
        }
        return channelString;
    }

    private boolean isAlreadyDownloaded() {
        int state = CursorHelper.getInt(mCursor,
                "download_state", 0);
        // Only download_state 5 counts as downloaded; the 0 fallback means a missing value is
        // treated as not downloaded.
        return state == 5;
    }

    @Override
    public boolean isContainer() {
        //Container not supported in Dtcp/Ip videos.
        return false;
    }

    @Override
    public Uri getContentUri() {
        String uriString = CursorHelper.getString(mCursor,
                "bdr_uri");
        // The bdr_uri text is parsed as stored, with no check for an empty value.
        return Uri.parse(uriString);
    }

    @Override
    public boolean isLiveContent() {
        //LiveContent is not supported in Dtcp/Ip videos.
        return false;
    }

    @Override
    public boolean isDownloadable() {
        return false;
    }

    @Override
    public Uri getInfoUri() {
        Uri uri = null;

        // Only items not yet downloaded get an info uri; it points at the "odekake" details item
        // for this row's id and carries bdr_uri as a query parameter.
        if (!isAlreadyDownloaded()) {
            // Add the bdr uri as query parameter
            List<DetailsUri.QueryParameter> params = new ArrayList<DetailsUri.QueryParameter>();
            params.add(new DetailsUri.QueryParameter("bdr_uri",
                    CursorHelper.getString(mCursor,
                            "bdr_uri")));
            DetailsUri.getItemUri("odekake", String.valueOf(getDatabaseId()));
            uri = DetailsUri.getItemUriWithParameters("odekake",
                    String.valueOf(getDatabaseId()), params);
        }

        return uri;
    }

    @Override
    public Bundle getDownloadExtra() {
        Bundle bundle = new Bundle();
        // The extras carry the odekake list label under the track event label key.
        bundle.putString("bundle_key_track_event_label",
                mContext.getString(R.string.label_odekake_list));
        return bundle;
    }

    @Override
    public String getItemId() {
        return null;
    }

    @Override
    public boolean isDtcpIp() {
        return false;
    }

    /**
     * Dump and print Cursor information.
     */
    public void dumpCursorInfo() {
        // Logs every known column of the current row at debug level; integer and long columns use
        // the same fallbacks as the accessors above.
        Logger.d("DtcpIpStore cursor info begin ----------------------------------------------------");
        Logger.d("_ID: " + CursorHelper.getString(mCursor, "_id"));
        Logger.d("BDR_CONTENT_URI: "
                + CursorHelper.getString(mCursor, "bdr_uri"));
        Logger.d("FILE_PATH: "
                + CursorHelper.getString(mCursor, "filepath"));
        Logger.d("LICENSE_PATH: "
                + CursorHelper.getString(mCursor,
                        "licensepath"));
        Logger.d("MIMETYPE: "
                + CursorHelper.getString(mCursor,
                        "mimetype"));
        Logger.d("FILE_SIZE: "
                + CursorHelper.getLong(mCursor, "filesize", -1));
        Logger.d("ODF_FILE_SIZE: "
                + CursorHelper.getLong(mCursor, "odf_filesize", -1));
        Logger.d("GENRE: "
                + CursorHelper.getString(mCursor, "genre"));
        Logger.d("TITLE: "
                + CursorHelper.getString(mCursor, "title"));
        Logger.d("STATION_NAME: "
                + CursorHelper.getString(mCursor, "station_name"));
        Logger.d("DEVICE_NAME: "
                + CursorHelper.getString(mCursor, "device_name"));
        Logger.d("ARIB_OBJECT_TYPE: "
                + CursorHelper.getString(mCursor,
                        "arib_object_type"));
        Logger.d("CHANNEL: "
                + CursorHelper.getString(mCursor, "channel"));
        Logger.d("RECORD_DATE: "
                + CursorHelper.getString(mCursor,
                        "record_date"));
        Logger.d("DURATION: "
                + CursorHelper.getString(mCursor, "duration"));
        Logger.d("IS_ALREADY_WATCHED: "
                + CursorHelper.getInt(mCursor,
                        "is_already_watched", 0));
        Logger.d("VOLUME_ID: "
                + CursorHelper.getInt(mCursor, "volume_id", -1));
        Logger.d("CHAPTER_URL: "
                + CursorHelper.getString(mCursor, "chapter_url"));
        Logger.d("DOWNLOAD_DATE: "
                + CursorHelper.getString(mCursor,
                        "download_date"));
        Logger.d("DOWNLOAD_STATE: "
                + CursorHelper.getInt(mCursor, "download_state", 0));
        Logger.d("RESUME_POINT: "
                + CursorHelper.getString(mCursor, "resume_point"));
        Logger.d("DTCP_IP_ADDRESS: "
                + CursorHelper.getString(mCursor, "dtcp_ip_address"));
        Logger.d("DTCP_PORT_NUMBER: "
                + CursorHelper.getString(mCursor, "dtcp_port_number"));
        Logger.d("PROFILE_NAME: "
                + CursorHelper.getString(mCursor, "profile_name"));
        Logger.d("UDN: "
                + CursorHelper.getString(mCursor, "udn"));
        Logger.d("ITEM_ID: "
                + CursorHelper.getString(mCursor, "itemId"));
        Logger.d("UPDATE_TRANSFER_FLAG: "
                + CursorHelper.getInt(mCursor,
                        "update_transfer_flag", 0));
        Logger.d("RESULT_CODE: "
                + CursorHelper.getInt(mCursor, "result_code", -1));

        Logger.d("DtcpIpStore cursor info end ----------------------------------------------------");
    }
}
