/*
 * Downloads an XML chapter list from a URI over HTTP and turns it into an int array of chapter
 * points. getChapterInfo reads the whole response as UTF-8 text and hands it to
 * getChapterPointArray. That method parses the text and walks every chapter element. It feeds each
 * chapter_point value through a ChapterPointOrganizer held by the instance, which collects the
 * points and is emptied again after every parse.
 */
package com.sonyericsson.video.dlna;

import android.net.Uri;

import com.sonyericsson.video.common.HttpConnection;
import com.sonyericsson.video.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StreamingChapterRetriever implements IChapterInfoRetriever {
    private static final String CHAPTER = "chapter";
    private static final String CHAPTER_POINT = "chapter_point";
    private static final String CHARSET_NAME = "UTF-8";
    private final HttpConnection mHttpConnection = new HttpConnection();
    private final Uri mUri;
    /**
     * Holds points across one parse only; getChapterPointArray clears it in its finally block so
     * the next call starts empty.
     */
    private final ChapterPointOrganizer mChapterPointOrganizer;

    /**
     * StreamingChapterRetriever c'tor.
     * @param uri {@link Uri}
     */
    public StreamingChapterRetriever(final Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is not allowed to be null");
        }
        mUri = uri;
        mChapterPointOrganizer = new ChapterPointOrganizer();
    }

    @Override
    public int[] getChapterInfo() {
        // Stays empty when the connection, stream or read fails, so callers get a zero-length
        // array instead of null.
        int[] chapterInfo = new int[0];
        final HttpConnection.Result result = mHttpConnection.connect(mUri.toString());
        if (result != null) {
            HttpURLConnection connection = result.getConnection();
            if (connection != null) {
                InputStream in = null;
                BufferedReader br = null;
                try {
                    in = connection.getInputStream();
                    if (in != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        String buffer;
                        // readLine strips line terminators, so lines are joined with no separator;
                        // a value split as "1" and "2" on two lines is read as "12".
                        br = new BufferedReader(new InputStreamReader(in, CHARSET_NAME));
                        while ((buffer = br.readLine()) != null) {
                            stringBuffer.append(buffer);
                        }
                        chapterInfo = getChapterPointArray(new StringReader(stringBuffer.toString()));
                    }
                } catch (IOException e) {
                    Logger.e("Cannot get chapter info.");
                } finally {
                    // Runs even when reading throws, so the stream is released on every path that
                    // opened it.
                    closeIO(br, in);
                }
            }
        }
        return chapterInfo;
    }

    /**
     * Each close has its own try so a failure closing the reader still lets the stream close; the
     * stream close also covers the case where the stream was opened but the reader was never
     * built.
     */
    private void closeIO(final BufferedReader br, final InputStream in) {
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                Logger.e("IO exception");
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.e("IO exception");
            }
        }
    }

    /**
     * Coverts chapter point string to int array.
     *
     * @param reader
     *            Target string.
     * @return chapter point array.
     */
    private int[] getChapterPointArray(final Reader reader) {
        int[] chapterPoints = new int[0];
        final InputSource source = new InputSource(reader);
        DocumentBuilder builder = null;
        Document doc = null;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Never resolve external entities of the received document.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(final String publicId, final String systemId) {
                    // Every external entity resolves to empty input, so the parser never fetches
                    // anything the document points to.
                    return new InputSource(new StringReader(""));
                }
            });
            doc = builder.parse(source);
        } catch (ParserConfigurationException e) {
            Logger.e("parse failed");
        } catch (SAXException e) {
            Logger.e("SAX exception");
        } catch (IOException e) {
            Logger.e("IO exception");
        }
        // A failed parse leaves doc null and skips extraction, returning the empty array.
        if (doc != null && builder != null) {
            try {
                // Have to check null-safe
                NodeList nodeList = doc.getElementsByTagName(CHAPTER);
                final int size = nodeList.getLength();
                for (int i = 0; i < size; i++) {
                    Element chapterNode = (Element)nodeList.item(i);
                    // A chapter with no chapter_point child yields -1, which is still passed to
                    // the organizer.
                    int chapterPoint = getChapterPointByXmlElement(chapterNode);
                    mChapterPointOrganizer.addChapterPoint(chapterPoint);
                }
                // Reached only if every chapter converts without throwing; one bad value discards
                // all points gathered so far.
                chapterPoints = mChapterPointOrganizer.getAllChapterPoints();
            } catch (NumberFormatException e) {
                Logger.e("parse failed");
            } catch (DOMException e) {
                Logger.e("DOM exception");
            } finally {
                // Clears on success and on failure, since the organizer outlives this call.
                mChapterPointOrganizer.clear();
            }
        }
        return chapterPoints;
    }

    /**
     * Converts the chapter element to int.
     *
     * @param chapterElement
     *            - {@link Element} which represents the chapter node
     * @return the chapter point represented as an int
     */
    private int getChapterPointByXmlElement(final Element chapterElement) {
        // Have to check null-safe
        NodeList childsNodes = chapterElement.getChildNodes();
        final int size = childsNodes.getLength();
        // Only direct element children are checked, and the first chapter_point found wins; later
        // ones are ignored.
        for (int j = 0; j < size; j++) {
            Node node = childsNodes.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element childNode = (Element)node;
                if (CHAPTER_POINT.equals(childNode.getNodeName())) {
                    return getChapterPointByChildNode(childNode);
                }
            }
        }
        return -1;
    }

    /**
     * Converts the chapter point element to int.
     *
     * @param childNode
     *            - {@link Element} which represents the chapter point node
     * @return the chapter point represented as an int
     */
    private int getChapterPointByChildNode(final Element childNode) {
        // Have to check null-safe
        Node firstChild = childNode.getFirstChild();
        // An empty element such as <chapter_point/> has no child node; throwing
        // NumberFormatException here makes getChapterPointArray return an empty array.
        if (firstChild == null) {
            throw new NumberFormatException("empty chapter_point");
        }
        // Only the first child's value is used, so text after a nested node or comment is not
        // read.
        String chapterPointStr = firstChild.getNodeValue();
        return mChapterPointOrganizer.convertChapterPoint(chapterPointStr);
    }
}
