/*
 * Parses SMPTE-TT (TTML) XML into a TimedTextRoot by driving an XmlPullParser over a stack of
 * Element handlers. The byte-array parse wraps a slice of the array in a stream, the stream parse
 * builds a pull parser reading UTF-8, and the private parse walks the events. On each start tag
 * the handler on top of the stack supplies a child handler, which is pushed; text goes to the top
 * handler; each end tag pops a handler and notifies it. The root model is created once in the
 * constructor, so every parse call on one instance returns that same root object.
 */
package com.sonyericsson.video.player.subtitle.parser;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;
import com.sonyericsson.video.player.subtitle.parser.element.Element;
import com.sonyericsson.video.player.subtitle.parser.element.TTElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parser of SMPTE-TT.
 */
public class TTMLParser {
    /**
     * Handlers that mirror the currently open tags; the RootElement pushed at the start of parse
     * sits at the bottom, so a well-formed document leaves exactly one entry.
     */
    private final Stack<Element<?>> mStack = new Stack<Element<?>>();
    private final TimedTextRoot mResult;
    /**
     * Shared handler for any tag its parent does not recognize; it returns itself for nested tags
     * and ignores everything, so a whole unknown subtree is skipped while pushes and pops stay
     * paired.
     */
    private final EmptyElement mEmptyElement = new EmptyElement();

    /**
     * Constructor.
     *
     * @param startedTime start time
     * @param duration period duration
     * @param offset offset before this period started
     * @param frameRate frame rate
     */
    public TTMLParser(int startedTime, int duration, int offset, float frameRate) {
        // The given rate is kept in the profile as the video frame rate; a non-positive value is
        // only logged, not rejected.
        mResult = new TimedTextRoot(startedTime, duration, offset, frameRate);
        if (frameRate <= 0.f) {
            Logger.w("frame rate is illegal (" + frameRate + ")");
        }
    }

    /**
     * parse TTML text and return result as {@link TimedTextRoot}.
     *
     * @param text ttml text to parse.
     * @param offset start offset of text
     * @param length length of text
     * @return parsed result.
     */
    public TimedTextRoot parse(final byte[] text, final int offset, final int length) {
        TimedTextRoot result = null;
        // Offset must be non-negative and length positive; for example, length 0 logs an error and
        // returns null without creating a parser.
        if (text != null && 0 <= offset && 0 < length) {
            ByteArrayInputStream stream = new ByteArrayInputStream(text, offset, length);
            result = parse(stream);
        } else {
            Logger.e("parameter is illegal: offset=" + offset + ", length= " + length);
        }
        return result;
    }

    /**
     * parse TTML file and return result as {@link TimedTextRoot}.
     *
     * @param is InputStream to read
     * @return parsed result.
     */
    public TimedTextRoot parse(final InputStream is) {
        TimedTextRoot result = null;
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser pu = factory.newPullParser();

            // Pull-parser errors and I/O errors are caught below, logged and turned into a null
            // result instead of propagating.
            pu.setInput(is, "UTF-8");

            result = parse(pu);
        } catch (XmlPullParserException e) {
            Logger.e("parse error : " + e);
        } catch (IOException e) {
            Logger.e("parse error : " + e);
        }
        return result;
    }

    private TimedTextRoot parse(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Clearing first discards handlers left behind by an earlier parse that ended in an
        // exception, because the clear at the end is skipped in that case.
        mStack.clear();
        mStack.push(new RootElement(mResult));

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // A null child handler is replaced by the empty element, so each START_TAG
                    // pushes one entry and its END_TAG pops it.
                    Element<?> creator = mStack.peek().enterTag(parser);
                    if (creator == null) {
                        creator = mEmptyElement;
                    }
                    mStack.push(creator);
                    break;
                case XmlPullParser.TEXT:
                    mStack.peek().handleText(parser);
                    break;
                case XmlPullParser.END_TAG:
                    // exitTag runs on the handler of the tag being closed, after it has left the
                    // stack.
                    creator = mStack.pop();
                    creator.exitTag(parser);
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        // Any size other than one means start and end tags did not pair up; this is only logged
        // and the root is still returned.
        if (mStack.size() != 1) {
            Logger.w("tag handling is invalid");
        }
        mStack.clear();
        return mResult;
    }

    /**
     * Bottom handler whose only recognized child is tt, handed a TTElement bound to the same root;
     * any other top-level tag gets the empty element.
     */
    private static class RootElement extends Element<TimedTextRoot> {

        public RootElement(TimedTextRoot root) {
            super(root, root);
        }

        @Override
        protected Element<?> onNewTag(XmlPullParser parser, TimedTextRoot model, TimedTextRoot root) {
            Element<?> result = null;
            if (parser.getName().equals("tt")) {
                result = new TTElement(root);
            }
            return result;
        }
    }

    private static class EmptyElement extends Element<TimedTextItem> {

        public EmptyElement() {
            super(null, null);
        }

        @Override
        protected Element<?> onNewTag(XmlPullParser parser, TimedTextItem m, TimedTextRoot r) {
            return this;
        }

        @Override
        protected void onEnterTag(XmlPullParser parser, TimedTextItem model) {
            ;
        }

        @Override
        protected void onExitTag(XmlPullParser parser, TimedTextItem model) {
            ;
        }

        @Override
        protected void onHandleText(XmlPullParser parser, TimedTextItem model) {
            ;
        }
    }

}
