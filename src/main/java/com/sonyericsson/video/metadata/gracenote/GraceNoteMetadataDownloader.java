/*
 * Implements MetadataDownloader over an XML lookup service. Each operation builds a GraceNoteQuery
 * and sends it through post, which reads the STATUS of the RESPONSE element. Only an OK status
 * hands the rest to a BasicResultsParser with AvWorkParser, which parses each AV_WORK element.
 * search asks for up to 20 hits. downloadMetadata fetches by provider id or takes the best title
 * hit, then stores the poster. downloadContributors fetches again with contributor images.
 */
package com.sonyericsson.video.metadata.gracenote;

import android.content.Context;

import com.sonyericsson.video.R;
import com.sonyericsson.video.metadata.common.ContributorMetadata;
import com.sonyericsson.video.metadata.common.Metadata;
import com.sonyericsson.video.metadata.download.BasicResultsParser;
import com.sonyericsson.video.metadata.download.DownloadUtils;
import com.sonyericsson.video.metadata.download.MetadataDownloader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Looks up video metadata on the online lookup service (XML queries, see GraceNoteQuery).
 */
public class GraceNoteMetadataDownloader extends MetadataDownloader implements XmlConstants {
    private static final String AV_WORK = "AV_WORK";
    private static final String GN_ID = "GN_ID";
    private static final String TITLE = "TITLE";
    private static final String DATE = "DATE";
    private static final String SYNOPSIS = "SYNOPSIS";
    private static final String GENRE = "GENRE";
    private static final String URL = "URL";
    private static final String TYPE = "TYPE";
    private static final String CONTRIBUTOR = "CONTRIBUTOR";
    private static final String NAME = "NAME";
    private static final String ROLE = "ROLE";
    private static final String RANK = "RANK";
    private static final String ROLE_DIRECTOR = "Director";
    private static final String NO_MATCH = "NO_MATCH";
    /**
     * Largest number of hits asked for in a search query.
     */
    private static final int SEARCH_RANGE = 20;

    /**
     * Sent with every query through post.
     */
    private final String mLanguage;

    public GraceNoteMetadataDownloader(Context context, String language) {
        super(context);
        mLanguage = language;
    }

    @Override
    protected String getDownloadUrl() {
        return getServiceUrl(mContext);
    }

    /**
     * Static so that GraceNoteAuthentication posts its REGISTER query to the same address.
     */
    static String getServiceUrl(Context context) {
        return context.getString(R.string.metadata_lookup_url);
    }

    @Override
    protected List<Metadata> search(String title, int expectedType) {
        GraceNoteQuery query = new GraceNoteQuery(GraceNoteQuery.CMD_AV_WORK_SEARCH, null, null,
                title);
        query.setRange(SEARCH_RANGE);
        query.addOption(imageOption(GraceNoteQuery.Option.VALUE_IMAGE));
        BasicResultsParser results = new BasicResultsParser(new AvWorkParser(), AV_WORK,
                expectedType, title);
        int result = post(query, results);
        // On a NO_MATCH status the parser's list is still returned instead of null, so no match is
        // told apart from failure.
        return result == DownloadUtils.RESULT_SUCCESS || result == DownloadUtils.RESULT_NO_MATCH
                ? results.getResults() : null;
    }

    @Override
    protected int downloadMetadata(Metadata metadata) {
        // A chosen hit carries its id and is fetched as is; otherwise the best title match.
        GraceNoteQuery query;
        if (metadata.getProviderId() != null) {
            query = new GraceNoteQuery(GraceNoteQuery.CMD_AV_WORK_FETCH, null,
                    metadata.getProviderId(), null);
        } else {
            query = new GraceNoteQuery(GraceNoteQuery.CMD_AV_WORK_SEARCH, null, null,
                    metadata.getTitle());
            // Range 1 asks only for the best hit for the title.
            query.setRange(1);
        }
        query.addOption(imageOption(GraceNoteQuery.Option.VALUE_IMAGE));
        // The parser is given the metadata itself, so a valid hit is copied into it.
        int result = post(query, new BasicResultsParser(new AvWorkParser(), AV_WORK, metadata,
                metadata.getTitle()));
        if (result != DownloadUtils.RESULT_SUCCESS) {
            return result;
        }
        // A success marks the metadata as looked up and stamps the time.
        metadata.setHasMetadata(1);
        metadata.setMetadataTimestamp(System.currentTimeMillis());
        // A poster URL exists only when the parsed work had a URL element of the image type.
        if (metadata.getPosterUrl() != null) {
            try {
                File poster = DownloadUtils.downloadImage(mContext, metadata.getPosterUrl(),
                        "poster_" + metadata.getProviderId());
                if (poster != null) {
                    metadata.setPosterPath(poster.getPath());
                }
            } catch (IOException e) {
                return Integer.parseInt(e.getMessage());
            }
        }
        return result;
    }

    @Override
    protected int downloadContributors(Metadata metadata) {
        // A provider id is needed to fetch the work.
        if (metadata.getProviderId() == null) {
            return DownloadUtils.RESULT_INVALID;
        }
        GraceNoteQuery query = new GraceNoteQuery(GraceNoteQuery.CMD_AV_WORK_FETCH, null,
                metadata.getProviderId(), null);
        // One option asks for both the work image and the contributor images.
        query.addOption(new GraceNoteQuery.Option(GraceNoteQuery.Option.PARAMETER_SELECT_EXTENDED,
                new String[] {GraceNoteQuery.Option.VALUE_IMAGE,
                    GraceNoteQuery.Option.VALUE_CONTRIBUTOR_IMAGE}));
        return post(query, new BasicResultsParser(new AvWorkParser(), AV_WORK, metadata,
                metadata.getTitle()));
    }

    private static GraceNoteQuery.Option imageOption(String value) {
        return new GraceNoteQuery.Option(GraceNoteQuery.Option.PARAMETER_SELECT_EXTENDED, value);
    }

    private int post(GraceNoteQuery query, final ResultsParser results) {
        String xml = GraceNoteQuery.getGraceNoteQueriesXML(mContext, true, mLanguage, query);
        if (xml == null) {
            return DownloadUtils.RESULT_FAILED;
        }
        return DownloadUtils.post(getDownloadUrl(), xml, new DownloadUtils.XmlResponseParser() {
            @Override
            public int parse(XmlPullParser parser) throws XmlPullParserException, IOException {
                // readStatus moves the parser just inside RESPONSE, where the results parser then
                // starts.
                String status = readStatus(parser);
                if (RESPONSE_OK.equals(status)) {
                    return results.parse(parser);
                }
                // Any other status, including null when no RESPONSE element was found, counts as
                // failure.
                return NO_MATCH.equals(status) ? DownloadUtils.RESULT_NO_MATCH
                        : DownloadUtils.RESULT_FAILED;
            }
        });
    }

    /**
     * Moves the parser to the RESPONSE element and returns its STATUS.
     */
    static String readStatus(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Returns null when the document ends without a RESPONSE element.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && RESPONSE.equals(parser.getName())) {
                return parser.getAttributeValue(DEFAULT_NAMESPACE, STATUS);
            }
        }
        return null;
    }

    /**
     * Parses one AV_WORK element.
     */
    private static class AvWorkParser implements MetadataParser {
        @Override
        public int parse(XmlPullParser parser, Metadata metadata) throws XmlPullParserException,
                IOException {
            // Parsed into a fresh object and copied, so earlier lists are replaced, not extended.
            Metadata hit = new Metadata(null);
            // Fields the service does not send are copied into the fresh hit, so metadata.copy
            // keeps them.
            hit.setDatabaseId(metadata.getDatabaseId());
            hit.setWidth(metadata.getWidth());
            hit.setHeight(metadata.getHeight());
            hit.setHasMetadata(metadata.getHasMetadata());
            hit.setMetadataTimestamp(metadata.getTimestamp());
            hit.setPosterPath(metadata.getPosterPath());
            // A new empty list, so addGenre builds the genres of this hit only.
            hit.setGenres(new LinkedList<String>());
            int depth = parser.getDepth();
            // The loop ends at the AV_WORK end tag, when the depth drops back. Only direct
            // children (depth + 1) are handled here, so tags nested inside CONTRIBUTOR are left to
            // parseContributor.
            while (parser.next() != XmlPullParser.END_DOCUMENT && parser.getDepth() > depth) {
                if (parser.getEventType() != XmlPullParser.START_TAG
                        || parser.getDepth() != depth + 1) {
                    continue;
                }
                String name = parser.getName();
                if (CONTRIBUTOR.equals(name)) {
                    parseContributor(parser, hit);
                } else if (URL.equals(name)) {
                    // The attribute is read before nextText, which moves past the start tag.
                    String type = parser.getAttributeValue(DEFAULT_NAMESPACE, TYPE);
                    String url = parser.nextText();
                    if (GraceNoteQuery.Option.VALUE_IMAGE.equals(type)) {
                        hit.setPosterUrl(url);
                    }
                } else if (GN_ID.equals(name)) {
                    hit.setProviderId(parser.nextText());
                } else if (TITLE.equals(name)) {
                    hit.setTitle(parser.nextText());
                } else if (DATE.equals(name)) {
                    String date = parser.nextText();
                    // The year is the first four characters: "2009-05-08" gives 2009. Shorter
                    // dates leave the year unset.
                    if (date.length() >= 4) {
                        hit.setYear(Integer.parseInt(date.substring(0, 4)));
                    }
                } else if (SYNOPSIS.equals(name)) {
                    hit.setSynopsis(parser.nextText());
                } else if (GENRE.equals(name)) {
                    hit.addGenre(parser.nextText());
                }
            }
            // A hit with no title or no id is rejected, and the given metadata stays untouched.
            if (hit.getTitle() == null || hit.getProviderId() == null) {
                return DownloadUtils.RESULT_INVALID;
            }
            metadata.copy(hit);
            return DownloadUtils.RESULT_SUCCESS;
        }

        private static void parseContributor(XmlPullParser parser, Metadata hit)
                throws XmlPullParserException, IOException {
            // The provider keeps no null image or id.
            String name = null;
            String role = null;
            String id = "";
            String image = "";
            int rank = 0;
            int depth = parser.getDepth();
            // Start tags at any depth inside CONTRIBUTOR are matched, and the last one of a name
            // wins.
            while (parser.next() != XmlPullParser.END_DOCUMENT && parser.getDepth() > depth) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (NAME.equals(tag)) {
                    name = parser.nextText();
                } else if (ROLE.equals(tag)) {
                    role = parser.nextText();
                } else if (GN_ID.equals(tag)) {
                    id = parser.nextText();
                } else if (RANK.equals(tag)) {
                    rank = Integer.parseInt(parser.nextText().trim());
                } else if (URL.equals(tag)) {
                    image = parser.nextText();
                }
            }
            ContributorMetadata contributor = new ContributorMetadata(name, rank, image, id);
            // Only the role "Director" makes a director; any other or missing role adds an actor.
            if (ROLE_DIRECTOR.equals(role)) {
                hit.addDirector(contributor);
            } else {
                hit.addActor(contributor);
            }
        }
    }
}
