// Stand-in for the online video metadata lookup service (the XML QUERIES/RESPONSES protocol that
// metadata.gracenote.GraceNoteQuery writes): REGISTER gives a user id to the known client id,
// AV_WORK_SEARCH and AV_WORK_FETCH answer from the works given by addWork, for registered users.
package com.velnenor.stubserver;

import com.sonyericsson.video.vuplugin.testserver.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LookupServer implements StandInServer.Handler {

    /** One work of the catalogue. */
    public static class Work {
        final String mId;
        final String mTitle;
        final int mYear;
        final String mSynopsis;
        final String[] mGenres;
        final List<String[]> mContributors = new ArrayList<String[]>();
        String mImageUrl;

        Work(String id, String title, int year, String synopsis, String[] genres) {
            mId = id;
            mTitle = title;
            mYear = year;
            mSynopsis = synopsis;
            mGenres = genres;
        }

        /** @param role "Actor" or "Director". */
        public Work addContributor(String id, String name, String role) {
            mContributors.add(new String[] {id, name, role});
            return this;
        }

        /** Serves the image at this server and lists it as the work's image. */
        public Work setImage(LookupServer server, String path, byte[] data) {
            server.mImages.put(path, data);
            mImageUrl = "http://" + server.mHost + path;
            return this;
        }
    }

    private final String mClientId;
    private final String mHost;
    private final List<Work> mWorks = new ArrayList<Work>();
    private final Set<String> mUsers = new HashSet<String>();
    private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();

    /**
     * @param host the host name of the service URL the app uses.
     * @param clientId the client id the service knows.
     */
    public LookupServer(String host, String clientId) {
        mHost = host;
        mClientId = clientId;
    }

    public synchronized Work addWork(String id, String title, int year, String synopsis,
            String... genres) {
        Work work = new Work(id, title, year, synopsis, genres);
        mWorks.add(work);
        return work;
    }

    @Override
    public synchronized StandInServer.Response answer(String method, URI uri,
            Map<String, String> headers, byte[] body) throws IOException {
        if ("GET".equals(method)) {
            return xml(mImages.get(uri.getPath()));
        }
        Element queries;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
            queries = doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        Element query = child(queries, "QUERY");
        String cmd = query == null ? null : query.getAttribute("CMD");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<RESPONSES>");
        if ("REGISTER".equals(cmd) && mClientId.equals(text(query, "CLIENT"))) {
            String user = "user" + (mUsers.size() + 1);
            mUsers.add(user);
            out.append("<RESPONSE STATUS=\"OK\"><USER>").append(user).append("</USER></RESPONSE>");
        } else if (!authorized(child(queries, "AUTH"))) {
            out.append("<RESPONSE STATUS=\"ERROR\"/>");
        } else {
            List<Work> hits = find(cmd, query);
            String options = "";
            NodeList values = query.getElementsByTagName("VALUE");
            for (int i = 0; i < values.getLength(); i++) {
                options += "," + values.item(i).getTextContent() + ",";
            }
            if (hits.isEmpty()) {
                out.append("<RESPONSE STATUS=\"NO_MATCH\"/>");
            } else {
                out.append("<RESPONSE STATUS=\"OK\">");
                for (Work work : hits) {
                    appendWork(out, work, options);
                }
                out.append("</RESPONSE>");
            }
        }
        return xml(out.append("</RESPONSES>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Response xml(byte[] body) {
        return body == null ? null
                : new StandInServer.Response(200, body).header("Content-Type", "application/xml");
    }

    private boolean authorized(Element auth) {
        return auth != null && mClientId.equals(text(auth, "CLIENT"))
                && mUsers.contains(text(auth, "USER"));
    }

    private List<Work> find(String cmd, Element query) {
        List<Work> hits = new ArrayList<Work>();
        if ("AV_WORK_FETCH".equals(cmd)) {
            String id = text(query, "GN_ID");
            for (Work work : mWorks) {
                if (work.mId.equals(id)) {
                    hits.add(work);
                }
            }
        } else if ("AV_WORK_SEARCH".equals(cmd)) {
            String text = String.valueOf(text(query, "TEXT")).toLowerCase(Locale.US);
            for (Work work : mWorks) {
                String title = work.mTitle.toLowerCase(Locale.US);
                if (title.equals(text)) {
                    hits.add(0, work);
                } else if (title.contains(text)) {
                    hits.add(work);
                }
            }
            int end = "SINGLE_BEST".equals(text(query, "MODE")) ? 1 : hits.size();
            String rangeEnd = text(query, "END");
            if (rangeEnd != null) {
                end = Integer.parseInt(rangeEnd);
            }
            hits = new ArrayList<Work>(hits.subList(0, Math.min(end, hits.size())));
        }
        return hits;
    }

    private static void appendWork(StringBuilder out, Work work, String options) {
        out.append("<AV_WORK>");
        tag(out, "GN_ID", work.mId);
        tag(out, "TITLE", work.mTitle);
        tag(out, "DATE", String.valueOf(work.mYear));
        tag(out, "SYNOPSIS", work.mSynopsis);
        for (String genre : work.mGenres) {
            tag(out, "GENRE", genre);
        }
        if (work.mImageUrl != null && options.contains(",IMAGE,")) {
            out.append("<URL TYPE=\"IMAGE\">").append(escape(work.mImageUrl)).append("</URL>");
        }
        int rank = 1;
        for (String[] contributor : work.mContributors) {
            out.append("<CONTRIBUTOR>");
            tag(out, "GN_ID", contributor[0]);
            tag(out, "NAME", contributor[1]);
            tag(out, "ROLE", contributor[2]);
            tag(out, "RANK", String.valueOf(rank++));
            out.append("</CONTRIBUTOR>");
        }
        out.append("</AV_WORK>");
    }

    private static void tag(StringBuilder out, String name, String value) {
        if (value != null) {
            out.append('<').append(name).append('>').append(escape(value)).append("</")
                    .append(name).append('>');
        }
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Element parent, String name) {
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent();
    }
}
