package com.sonyericsson.video.dlna;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;

import com.sonyericsson.dlna.dtcpplayer.ResourceInformation;
import com.sonyericsson.video.common.CursorHelper;
import com.velnenor.mediacontent.ContentPlugin;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers only; the private constructor prevents instantiation.
 */
public class ResourceInfoRetriever {

    private static final String LIVE_INFO = "DLNA.ORG_OP";
    private static final String TAG_ITEM = "item";
    private static final String TAG_RES = "res";
    private static final String ATTR_PROTOCOL_INFO = "protocolInfo";
    private static final String ATTR_DURATION = "duration";

    private static final String KEY_VALUE_TRUE = "true";

    private ResourceInfoRetriever() {

    }

    /**
     * Retrieves the resource information of a DLNA media from DLNA resource information list.
     * The {@link ResourceInformation} chosen by the CDS selection service is returned.
     *
     * @param context the context
     * @param resInfoList the resource info list.
     * @param isRemoteAccess the remote access.
     * @return {@link ResourceInformation}
     */
    public static ResourceInformation getHighestPriorityResInfo(Context context,
            List<ResourceInformation> resInfoList, boolean isRemoteAccess) {
        // Stays null when context or the list is missing or empty, when the XML cannot be built,
        // when the query returns no cursor, or when no entry matches the returned path.
        ResourceInformation rinfo = null;
        if (context != null && resInfoList != null && !resInfoList.isEmpty()) {

            // A single entry is returned without a query, even if that entry is null.
            if (resInfoList.size() == 1) {
                // Just one exists no need to calculate
                rinfo = resInfoList.get(0);
            } else {
                // 2.1. Generate DIDL-Lite format XML
                String didl = toDidlLiteXmlString(resInfoList);
                if (didl != null) {

                    // 2.2. Send query to CDS selection service, pass DIDL-Lite XML document
                    Uri queryUri = ContentPlugin.Items.getUri(
                            "com.velnenor.dlna.provider.cds", null, null, null);
                    Uri.Builder builder = queryUri.buildUpon();
                    builder.appendQueryParameter("offline", KEY_VALUE_TRUE);
                    if (isRemoteAccess) {
                        builder.appendQueryParameter("remote_access", KEY_VALUE_TRUE);
                    }
                    queryUri = builder.build();

                    if (queryUri != null) {
                        Cursor cursor = context.getContentResolver().query(
                                queryUri, null, null, null, null);
                        if (cursor != null) {
                            // The DIDL document goes to the cursor through respond extras, not
                            // through the query URI.
                            Bundle extras = new Bundle();
                            extras.putString("didl_xml", didl);
                            cursor.respond(extras);
                            String contentPath = null;

                            // 2.3. Get response _data string key from response end of selection
                            // service
                            cursor.requery();
                            if (cursor.getCount() > 0) {
                                if (cursor.moveToFirst()) {
                                    contentPath =
                                               CursorHelper.getString(cursor, "_data");
                                }
                            }

                            // 2.4. Compare _data string key with resource uri string key.
                            if (contentPath != null && !contentPath.isEmpty()) {
                                for (ResourceInformation resInfo : resInfoList) {
                                    // The match is exact and case-sensitive, and the first
                                    // matching entry is taken.
                                    if (resInfo != null
                                            && contentPath.equals(resInfo.getContentUri())) {
                                        // Matched
                                        rinfo = resInfo;
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        }
                    }
                }
            }
        }
        return rinfo;
    }

    /**
     * Checking if the protocol info string "DLNA.ORG_OP" field define Time-based seek.
     *
     * @param protocol the protocol string.
     * @return String which define the time seek type.
     */
    public static String checkTimeSeek(String protocol) {
        // "DLNA.ORG_OP"
        // Semantics of each seek mode are as follows:
        // "00": Time and Byte-based seek not supported.
        // "01": Byte-based seek supported (only).
        // "10": Time-based seek supported (only).
        // "11": Both Byte-based and Time-based Seek supported.
        if (protocol == null || protocol.length() <= 0) {
            // Every path returns one of "NONE", "BYTE" or "TIME".
            return "NONE";
        }
        String[] finfo = protocol.split(":");
        // Exactly four colon-separated fields are required; any other count gives "NONE".
        if (finfo.length == 4) {
            String[] params = finfo[3].split(";");
            for (String param : params) {
                if (param.contains(LIVE_INFO)) {
                    // "01" is tested before "10" and "11", so "DLNA.ORG_OP=01" gives BYTE, while
                    // "10" or "11" give TIME. A parameter matching none of these is skipped, and
                    // the loop goes on.
                    if (param.contains(Pinfo.OP_VALUE_01)) {
                        // Only Byte seek
                        return "BYTE";
                    } else if (param.contains(Pinfo.OP_VALUE_10)
                            || param.contains(Pinfo.OP_VALUE_11)) {
                        // Only Time seek, or Time and Byte Seek
                        return "TIME";
                    } else if (param.contains("00")) {
                        // None
                        return "NONE";
                    }
                }
            }
        }
        return "NONE";
    }

    /**
     * Converting {@link ResourceInformation} list to DIDL-Lite xml.
     *
     * @param resInfoList the resource info list.
     * @return DIDL-Lite format xml string.
     */
    private static String toDidlLiteXmlString(List<ResourceInformation> resInfoList) {
        // Writes an "item" element holding one "res" element per non-null entry. The protocolInfo
        // and duration attributes are left out when null, and the content URI is the text.
        String didlString = null;
        if (resInfoList != null) {
            final String TAG_ROOT = "item";
            final String TAG_RES = "res";
            final String ATTR_PROTOCOL_INFO = "protocolInfo";
            final String ATTR_DURATION = "duration";

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();

            try {
                serializer.setOutput(writer);
                // startDocument is never called, so the output has no XML declaration.
                serializer.startTag("", TAG_ROOT);

                for (ResourceInformation resInfo : resInfoList) {
                    if (resInfo != null) {
                        serializer.startTag("", TAG_RES);
                        {
                            String value = resInfo.getProtocolInfo();
                            if (value != null) {
                                // Attributes must be written before text, or XmlSerializer throws
                                // IllegalStateException.
                                serializer.attribute("", ATTR_PROTOCOL_INFO, value);
                            }
                            value = resInfo.getDuration();
                            if (value != null) {
                                serializer.attribute("", ATTR_DURATION, value);
                            }
                            serializer.text(resInfo.getContentUri());
                        }
                        serializer.endTag("", TAG_RES);
                    }
                }

                serializer.endTag("", TAG_ROOT);
                serializer.endDocument();
            } catch (IllegalArgumentException e) {
                return null;
            } catch (IllegalStateException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
            didlString = writer.toString();
        }
        return didlString;
    }
}
