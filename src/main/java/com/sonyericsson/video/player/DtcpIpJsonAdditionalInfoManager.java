/*
 * Writes DTCP-IP playback details as JSON name/value pairs and parses them back into an immutable
 * DtcpIpJsonAdditionalInfo holder. The details are the player type, chapter-info URI, channel,
 * station, duration, seek type, remote-access flag, live parent and server identifiers, and a list
 * of resource entries. writeInfoToJson adds its pairs to an object the caller already has open and
 * never opens or closes one itself. createInfoFromJson reads a whole document and looks for the
 * data under a top-level "PlaylistSeed" key. The key strings must match between the write and read
 * paths: if only one side is renamed, the reader skips that value and keeps its default.
 */
package com.sonyericsson.video.player;

import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.video.common.JsonKey;
import com.sonyericsson.video.common.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/* package */class DtcpIpJsonAdditionalInfoManager {

    /* package */DtcpIpJsonAdditionalInfoManager() {
    }

    /* package */void writeInfoToJson(JsonWriter jsonWriter, String dtcpIpPlayerType, Uri chapterInfoUri, String channelNumber,
            String broadcastStation, long duration, String seekType, List<ResourceInformation> resInfoList,
            boolean isRemoteAccess, String liveParentId, String liveServerUdn) throws IOException {

        // Null or empty strings are left out instead of being written, so the reader keeps those
        // fields null; every optional string below follows the same rule.
        if (!TextUtils.isEmpty(dtcpIpPlayerType)) {
            jsonWriter.name("mDtcpIpPlayerType").value(dtcpIpPlayerType);
        }

        if (chapterInfoUri != null) {
            jsonWriter.name("mChapterInfoUri").value(chapterInfoUri.toString());
        }

        if (!TextUtils.isEmpty(channelNumber)) {
            jsonWriter.name("mChannelNumber").value(channelNumber);
        }

        if (!TextUtils.isEmpty(broadcastStation)) {
            jsonWriter.name("mBroadcastStation").value(broadcastStation);
        }

        // Duration is always written, even when negative, so a default of -1 survives a round
        // trip.
        jsonWriter.name("mDuration").value(duration);


        if (!TextUtils.isEmpty(seekType)) {
            jsonWriter.name("mSeekType").value(seekType);
        }

        // The flag is stored as an integer, 1 for true and 0 for false, because readFromJson
        // treats only 1 as true.
        jsonWriter.name("mIsRemoteAcess").value(isRemoteAccess ? 1 : 0);

        if (!TextUtils.isEmpty(liveParentId)) {
            jsonWriter.name("mLiveParentId").value(liveParentId);
        }

        if (!TextUtils.isEmpty(liveServerUdn)) {
            jsonWriter.name("mLiveServerUdn").value(liveServerUdn);
        }

        writeResourceInformationList(jsonWriter, resInfoList);
    }

    private void writeResourceInformationList(JsonWriter jsonWriter, List<ResourceInformation> resInfoList) throws IOException {

        // A null list writes no key, so the reader's list stays null; an empty list writes an
        // empty array, which reads back as an empty list.
        if (resInfoList != null) {
            jsonWriter.name("ResourceInformation");
            jsonWriter.beginArray();

            for (ResourceInformation resInfo : resInfoList) {
                writeResourceInformation(jsonWriter, resInfo);
            }
            jsonWriter.endArray();
        }
    }

    /**
     * Null entries are skipped, so the written array can be shorter than the list. Each other
     * entry becomes an object with four fields taken from its getters.
     */
    private void writeResourceInformation(JsonWriter jsonWriter, ResourceInformation resInfo) throws IOException {

        if (resInfo != null) {
            jsonWriter.beginObject();

            jsonWriter.name("mContentUri").value(resInfo.getContentUri());
            jsonWriter.name("mMimeType").value(resInfo.getMimeType());
            jsonWriter.name("mDuration").value(resInfo.getDuration());
            jsonWriter.name("mProtocolInfo").value(resInfo.getProtocolInfo());

            jsonWriter.endObject();
        }
    }

    /* package */DtcpIpJsonAdditionalInfo createInfoFromJson(String jsonStr) throws IOException {
        // Both are declared outside the try so that finally can close the reader and the method
        // can return whatever was parsed.
        JsonReader jsonReader = null;
        DtcpIpJsonAdditionalInfo intentExtra = null;
        try {
            jsonReader = new JsonReader(new StringReader(jsonStr));
            // The input must be a top-level object. Keys other than "PlaylistSeed" are skipped
            // whole, including nested values.
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = JsonKey.nextName(jsonReader);
                // If "PlaylistSeed" appears twice, the last one wins; if it is absent, the method
                // returns null.
                if ("PlaylistSeed".equals(name)) {
                    intentExtra = readFromJson(jsonReader);
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();

        } catch (IOException e) {
            Logger.e("Cannot convert Json to Intent." + e.toString());
        } catch (Exception e) {
            Logger.e("Cannot convert Json to Intent." + e.toString());
        } finally {
            if (jsonReader != null) {
                try {
                    // A failure to close is ignored because the result is already settled.
                    jsonReader.close();
                } catch (IOException e) {
                }
            }
        }
        return intentExtra;
    }

    private DtcpIpJsonAdditionalInfo readFromJson(JsonReader jsonReader) throws IOException {

        // These are the defaults for absent keys: strings stay null, duration is -1, remote access
        // is false and the resource list is null.
        String dtcpIpPlayerType = null;
        String chapterInfoUriStr = null;
        String channelNumber = null;
        String broadcastStation = null;
        long duration = -1;
        String seekType = null;
        List<ResourceInformation> resInfoList = null;
        boolean isRemoteAccess = false;
        String liveParentId = null;
        String liveServerUdn = null;

        jsonReader.beginObject();

        // Keys may come in any order, and unknown keys are skipped, so extra fields do not break
        // parsing.
        while (jsonReader.hasNext()) {
            String name = JsonKey.nextName(jsonReader);
            if ("mDtcpIpPlayerType".equals(name)) {
                dtcpIpPlayerType = JsonKey.nextString(jsonReader);
            } else if ("mChapterInfoUri".equals(name)) {
                chapterInfoUriStr = JsonKey.nextString(jsonReader);
            } else if ("mChannelNumber".equals(name)) {
                channelNumber = JsonKey.nextString(jsonReader);
            } else if ("mBroadcastStation".equals(name)) {
                broadcastStation = JsonKey.nextString(jsonReader);
            } else if ("ResourceInformation".equals(name)) {
                resInfoList = readResourceInformationList(jsonReader);
            } else if ("mDuration".equals(name)) {
                duration = JsonKey.nextLong(jsonReader);
            } else if ("mSeekType".equals(name)) {
                seekType = JsonKey.nextString(jsonReader);
            } else if ("mIsRemoteAcess".equals(name)) {
                // Any integer other than 1, such as 0 or 2, yields false.
                isRemoteAccess = (JsonKey.nextInt(jsonReader) == 1) ? true : false;
            } else if ("mLiveParentId".equals(name)) {
                liveParentId = JsonKey.nextString(jsonReader);
            } else if ("mLiveServerUdn".equals(name)) {
                liveServerUdn = JsonKey.nextString(jsonReader);
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        // The URI is parsed only when the key was present, so a missing key gives a null Uri.
        Uri chapterInfoUri = null;
        if (chapterInfoUriStr != null) {
            chapterInfoUri = Uri.parse(chapterInfoUriStr);
        }

        // The constructor order differs from writeInfoToJson's parameter order, because
        // isRemoteAccess and resInfoList come before duration here; keep the two aligned by name,
        // not by position.
        return new DtcpIpJsonAdditionalInfo(dtcpIpPlayerType, chapterInfoUri, channelNumber, broadcastStation, isRemoteAccess,
                resInfoList, duration, seekType, liveParentId, liveServerUdn);
    }

    /**
     * Returns a non-null list, possibly empty, with entries in array order.
     */
    private List<ResourceInformation> readResourceInformationList(JsonReader jsonReader) throws IOException {

        List<ResourceInformation> resInfoList = new ArrayList<ResourceInformation>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            ResourceInformation resInfo = readResourceInformation(jsonReader);
            resInfoList.add(resInfo);
        }
        jsonReader.endArray();

        return resInfoList;
    }

    /**
     * All four fields are read as strings, mDuration included, and any missing key leaves its
     * field null.
     */
    private ResourceInformation readResourceInformation(JsonReader jsonReader) throws IOException {

        String contentUri = null;
        String mimeType = null;
        String duration = null;
        String protocolInfo = null;

        jsonReader.beginObject();

        while (jsonReader.hasNext()) {
            String name = JsonKey.nextName(jsonReader);
            if ("mContentUri".equals(name)) {
                contentUri = JsonKey.nextString(jsonReader);
            } else if ("mMimeType".equals(name)) {
                mimeType = JsonKey.nextString(jsonReader);
            } else if ("mDuration".equals(name)) {
                duration = JsonKey.nextString(jsonReader);
            } else if ("mProtocolInfo".equals(name)) {
                protocolInfo = JsonKey.nextString(jsonReader);
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        return new ResourceInformation(contentUri, mimeType, duration, protocolInfo);
    }

    /* package */
    static class DtcpIpJsonAdditionalInfo {

        /**
         * All fields are set once in the constructor. The list reference is stored without a copy,
         * so changes made through the original list show up in getResInfoList.
         */
        private final String mDtcpIpPlayerType;
        private final Uri mChapterInfoUri;
        private final String mChannelNumber;
        private final String mBroadcastStation;
        private final boolean mIsRemoteAccess;
        private final List<ResourceInformation> mResInfoList;
        private final long mDuration;
        private final String mSeekType;
        private final String mLiveParentId;
        private final String mLiveServerUdn;

        /* package */DtcpIpJsonAdditionalInfo(final String dtcpIpPlayerType,
                final Uri chapterInfoUri, final String channelNumber,
                final String broadcastStation, final boolean isRemoteAccess,
                final List<ResourceInformation> resInfoList, final long duration,
                final String seekType,
                final String liveParentId, final String liveServerUdn) {
            mDtcpIpPlayerType = dtcpIpPlayerType;
            mChapterInfoUri = chapterInfoUri;
            mChannelNumber = channelNumber;
            mBroadcastStation = broadcastStation;
            mIsRemoteAccess = isRemoteAccess;
            mResInfoList = resInfoList;
            mDuration = duration;
            mSeekType = seekType;
            mLiveParentId = liveParentId;
            mLiveServerUdn = liveServerUdn;
        }

        public String getDtcpIpPlayerType() {
            return mDtcpIpPlayerType;
        }

        public Uri getChapterInfoUri() {
            return mChapterInfoUri;
        }

        public String getChannelNumber() {
            return mChannelNumber;
        }

        public String getBroadcastStation() {
            return mBroadcastStation;
        }

        public boolean getIsRemoteAccess() {
            return mIsRemoteAccess;
        }

        public List<ResourceInformation> getResInfoList() {
            return mResInfoList;
        }

        public long getDuration() {
            return mDuration;
        }

        public String getSeekType() {
            return mSeekType;
        }

        public String getLiveParentId() {
            return mLiveParentId;
        }

        public String getLiveServerUdn() {
            return mLiveServerUdn;
        }
    }
}
