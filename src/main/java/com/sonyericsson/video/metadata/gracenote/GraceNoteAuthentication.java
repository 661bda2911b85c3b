/*
 * Writes the AUTH element of lookup queries from the client id in resources and a user id. The
 * user id is read from the app's preferences. When no id is stored, getUser posts one REGISTER
 * query and stores the id from the answer. getUser is synchronized on the class, so concurrent
 * first calls register only once: a later caller waits and then reads the stored id.
 */
package com.sonyericsson.video.metadata.gracenote;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.video.R;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.metadata.download.DownloadUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the AUTH block of lookup queries: the app's client id and the user id that the service
 * gives once on REGISTER (kept in the app's preferences).
 */
final class GraceNoteAuthentication implements XmlConstants {
    private static final String AUTH = "AUTH";
    private static final String USER = "USER";
    private static final String PREFS = "metadata_lookup";
    private static final String KEY_USER = "user";

    private GraceNoteAuthentication() {
    }

    /**
     * @return false when no user id could be had; nothing is written then.
     */
    static boolean serializeAuth(Context context, XmlSerializer serializer) throws IOException {
        // The client id is needed both for the AUTH element and for registering.
        String client = context.getString(R.string.metadata_lookup_client_id);
        String user = getUser(context, client);
        // Without a user id no AUTH element is written, and the caller learns this from the false
        // result.
        if (user == null) {
            return false;
        }
        serializer.startTag(DEFAULT_NAMESPACE, AUTH);
        serializer.startTag(DEFAULT_NAMESPACE, CLIENT);
        serializer.text(client);
        serializer.endTag(DEFAULT_NAMESPACE, CLIENT);
        serializer.startTag(DEFAULT_NAMESPACE, USER);
        serializer.text(user);
        serializer.endTag(DEFAULT_NAMESPACE, USER);
        serializer.endTag(DEFAULT_NAMESPACE, AUTH);
        return true;
    }

    private static synchronized String getUser(Context context, String client) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String user = prefs.getString(KEY_USER, null);
        if (user != null) {
            return user;
        }
        // The REGISTER query is built with no language and no authentication block, since no user
        // id exists yet.
        String xml = GraceNoteQuery.getGraceNoteQueriesXML(context, false, null,
                new GraceNoteQuery(GraceNoteQuery.CMD_REGISTER, client, null, null));
        // A one-element array lets the anonymous parser pass the id back out.
        final String[] registered = new String[1];
        if (xml != null) {
            DownloadUtils.post(GraceNoteMetadataDownloader.getServiceUrl(context), xml,
                    new DownloadUtils.XmlResponseParser() {
                @Override
                public int parse(XmlPullParser parser) throws XmlPullParserException,
                        IOException {
                    // readStatus leaves the parser just inside RESPONSE, so the scan below starts
                    // there.
                    if (!RESPONSE_OK.equals(GraceNoteMetadataDownloader.readStatus(parser))) {
                        return DownloadUtils.RESULT_FAILED;
                    }
                    // Takes the text of the first USER element anywhere after RESPONSE.
                    while (parser.next() != XmlPullParser.END_DOCUMENT) {
                        if (parser.getEventType() == XmlPullParser.START_TAG
                                && USER.equals(parser.getName())) {
                            registered[0] = parser.nextText();
                            return DownloadUtils.RESULT_SUCCESS;
                        }
                    }
                    return DownloadUtils.RESULT_FAILED;
                }
            });
        }
        // Only a successful registration is stored, so a failure is retried on the next call.
        if (registered[0] == null) {
            Logger.w("Registration to the lookup service failed");
        } else {
            prefs.edit().putString(KEY_USER, registered[0]).apply();
        }
        return registered[0];
    }
}
