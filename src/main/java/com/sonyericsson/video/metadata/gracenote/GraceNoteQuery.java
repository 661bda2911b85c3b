/*
 * Builds GraceNote request XML. getGraceNoteQueriesXML opens a QUERIES root, writes an optional
 * authentication block through GraceNoteAuthentication.serializeAuth and an optional LANG element,
 * then has one query write itself. It returns the resulting text, or null if authentication fails
 * or the serializer throws. A query is set up through its constructor, then setRange and
 * addOption, and must be configured before serialize runs. serialize writes a QUERY element with a
 * CMD attribute, optional CLIENT, GN_ID and TEXT children, a MODE or RANGE element, and each
 * option in the order it was added.
 */
package com.sonyericsson.video.metadata.gracenote;

import android.content.Context;
import android.util.Xml;

import com.sonyericsson.video.common.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for GraceNote queries. Call {@link #serialize(XmlSerializer)} to get the XML representation
 * for this query.
 */
public class GraceNoteQuery implements XmlConstants {
    static final String CMD_AV_WORK_FETCH = "AV_WORK_FETCH";
    static final String CMD_AV_WORK_SEARCH = "AV_WORK_SEARCH";
    static final String CMD_SEASON_FETCH = "SEASON_FETCH";
    static final String CMD_SERIES_FETCH = "SERIES_FETCH";
    static final String CMD_SERIES_SEARCH = "SERIES_SEARCH";
    static final String CMD_REGISTER = "REGISTER";
    public static final String LANG = "LANG";
    static final String MODE_SINGLE_BEST = "SINGLE_BEST";
    private static final String START = "START";
    private static final String END = "END";
    private static final String RANGE = "RANGE";
    private static final String MODE = "MODE";
    private static final String TEXT = "TEXT";
    private static final String GN_ID = "GN_ID";
    private static final String QUERY = "QUERY";
    private static final String CMD = "CMD";
    private static final String QUERIES = "QUERIES";
    private static final String TEXT_TYPE = "TYPE";
    private static final String TITLE = "TITLE";

    /**
     * The pieces go in a fixed order inside QUERIES: authentication, then LANG, then the query.
     * The result is built in a StringWriter and only returned once endDocument has completed.
     */
    static String getGraceNoteQueriesXML(final Context context, final boolean authentication,
            final String lang, final GraceNoteQuery query) {
        // ret stays null unless every step below succeeds, so callers must treat null as a failed
        // build.
        String ret = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument(UTF_8, true);
            serializer.startTag(DEFAULT_NAMESPACE, QUERIES);
            // When authentication is requested and serializeAuth returns false, null is returned
            // at once and the partly written document is dropped.
            if (authentication) {
                boolean success = GraceNoteAuthentication.serializeAuth(context, serializer);
                if (!success) {
                    return ret;
                }
            }
            if (lang != null) {
                serializer.startTag(DEFAULT_NAMESPACE, LANG);
                serializer.text(lang);
                serializer.endTag(DEFAULT_NAMESPACE, LANG);
            }
            // query must not be null, since it is dereferenced here and a NullPointerException is
            // not among the caught exceptions.
            query.serialize(serializer);
            serializer.endTag(DEFAULT_NAMESPACE, QUERIES);
            serializer.endDocument();
            ret = writer.toString();
        } catch (IllegalArgumentException e) {
            Logger.w("getAuthenticateXml caught an exception: " + e.toString());
        } catch (IllegalStateException e) {
            Logger.w("getAuthenticateXml caught an exception: " + e.toString());
        } catch (IOException e) {
            Logger.w("getAuthenticateXml caught an exception: " + e.toString());
        }
        return ret;
    }

    private final String mCommand;

    private final String mClientId;

    private final String mGnId;

    private final String mText;

    /**
     * Zero means neither MODE nor RANGE is written. setRange can only move it to 1 or more.
     */
    private int mRange = 0;

    /**
     * Created lazily by addOption, so null simply means the query has no options.
     */
    private List<Option> mOptions;

    /**
     * clientId, gnId and text may each be null to leave out their element. command becomes the CMD
     * attribute and is written unconditionally.
     */
    GraceNoteQuery(final String command, final String clientId, final String gnId,
            final String text) {
        mCommand = command;
        mClientId = clientId;
        mGnId = gnId;
        mText = text;
    }

    /**
     * Serialize this GraceNote Query to XML.
     * @param serializer An {@link XmlSerializer} to which to write this query.
     * @throws IllegalArgumentException If an {@link XmlSerializer} method throws
     * @throws IllegalStateException If an {@link XmlSerializer} method throws
     * @throws IOException If an {@link XmlSerializer} method throws
     */
    public void serialize(final XmlSerializer serializer) throws IllegalArgumentException,
            IllegalStateException, IOException {
        serializer.startTag(DEFAULT_NAMESPACE, QUERY);
        serializer.attribute(DEFAULT_NAMESPACE, CMD, mCommand);
        if (mClientId != null) {
            serializer.startTag(DEFAULT_NAMESPACE, CLIENT);
            serializer.text(mClientId);
            serializer.endTag(DEFAULT_NAMESPACE, CLIENT);
        }
        if (mGnId != null) {
            serializer.startTag(DEFAULT_NAMESPACE, GN_ID);
            serializer.text(mGnId);
            serializer.endTag(DEFAULT_NAMESPACE, GN_ID);
        }
        // TEXT always carries TYPE="TITLE", so free text is sent as a title search.
        if (mText != null) {
            serializer.startTag(DEFAULT_NAMESPACE, TEXT);
            serializer.attribute(DEFAULT_NAMESPACE, TEXT_TYPE, TITLE);
            serializer.text(mText);
            serializer.endTag(DEFAULT_NAMESPACE, TEXT);
        }
        // Example: a range of 1 writes MODE with SINGLE_BEST; a range of 10 writes RANGE with
        // START 1 and END 10, asking for results one through ten.
        if (mRange == 1) {
            serializer.startTag(DEFAULT_NAMESPACE, MODE);
            serializer.text(MODE_SINGLE_BEST);
            serializer.endTag(DEFAULT_NAMESPACE, MODE);
        } else if (mRange > 1) {
            serializer.startTag(DEFAULT_NAMESPACE, RANGE);
            serializer.startTag(DEFAULT_NAMESPACE, START);
            serializer.text("1");
            serializer.endTag(DEFAULT_NAMESPACE, START);
            serializer.startTag(DEFAULT_NAMESPACE, END);
            serializer.text(String.valueOf(mRange));
            serializer.endTag(DEFAULT_NAMESPACE, END);
            serializer.endTag(DEFAULT_NAMESPACE, RANGE);
        }
        if (mOptions != null) {
            for (Option option : mOptions) {
                option.serialize(serializer);
            }
        }
        serializer.endTag(DEFAULT_NAMESPACE, QUERY);
    }

    /**
     * Options keep their insertion order and duplicates are not filtered, so adding the same
     * parameter twice writes two OPTION elements.
     */
    void addOption(final Option option) {
        if (mOptions == null) {
            mOptions = new LinkedList<Option>();
        }
        mOptions.add(option);
    }

    /**
     * Zero or a negative value throws IllegalArgumentException and leaves the earlier range
     * unchanged.
     */
    void setRange(final int range) {
        if (range >= 1) {
            mRange = range;
        } else {
            throw new IllegalArgumentException("Range must be at least 1!");
        }
    }

    /**
     * One OPTION element: a parameter name with one or more values, such as PARAMETER_IMAGE_SIZE
     * with VALUE_IMAGE_SIZE_LARGE.
     */
    static class Option {
        static final String PARAMETER_IMAGE_SIZE = "IMAGE_SIZE";
        static final String VALUE_CONTRIBUTOR_IMAGE = "CONTRIBUTOR_IMAGE";
        static final String VALUE_IMAGE = "IMAGE";
        static final String VALUE_IMAGE_SIZE_SMALL = "SMALL";
        static final String VALUE_IMAGE_SIZE_MEDIUM = "MEDIUM";
        static final String VALUE_IMAGE_SIZE_LARGE = "LARGE";
        static final String VALUE_IMAGE_SIZE_THUMBNAIL = "THUMBNAIL";
        static final String VALUE_IMAGE_SIZE_EXTRA_LARGE = "EXTRA_LARGE";
        static final String PARAMETER_SELECT_EXTENDED = "SELECT_EXTENDED";

        static final String PARAMETER = "PARAMETER";

        static final String VALUE = "VALUE";

        static final String OPTION = "OPTION";

        private final String mParameter;

        private final String[] mValues;

        /**
         * Wraps a single value in a one-element array, so serialize handles both constructors the
         * same way.
         */
        Option(final String parameter, final String value) {
            this(parameter, new String[] {
                value
            });
        }

        Option(final String parameter, final String[] values) {
            mParameter = parameter;
            mValues = values;
        }

        /**
         * Writes OPTION containing PARAMETER, then VALUE. All values are merged into the single
         * VALUE text.
         */
        void serialize(final XmlSerializer serializer) throws IllegalArgumentException,
                IllegalStateException, IOException {
            serializer.startTag(DEFAULT_NAMESPACE, OPTION);
            serializer.startTag(DEFAULT_NAMESPACE, PARAMETER);
            serializer.text(mParameter);
            serializer.endTag(DEFAULT_NAMESPACE, PARAMETER);
            serializer.startTag(DEFAULT_NAMESPACE, VALUE);
            // The comma goes only between items. Example: {"IMAGE", "CONTRIBUTOR_IMAGE"} becomes
            // "IMAGE,CONTRIBUTOR_IMAGE"; one value gets no comma; an empty array yields empty
            // VALUE text.
            StringBuffer values = new StringBuffer();
            final int n = mValues.length;
            for (int i = 0; i < n; i++) {
                values.append(mValues[i]);
                if (i < n - 1) {
                    values.append(",");
                }
            }
            serializer.text(values.toString());
            serializer.endTag(DEFAULT_NAMESPACE, VALUE);
            serializer.endTag(DEFAULT_NAMESPACE, OPTION);
        }
    }

}
