package com.sonyericsson.video.player.subtitle.parser.element;

import com.sonyericsson.video.player.subtitle.model.TimedTextItem;
import com.sonyericsson.video.player.subtitle.model.TimedTextRoot;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class handles XML tag.
 *
 * @param <T> type of model. this type extends TimedTextItem.
 */
public abstract class Element<T extends TimedTextItem> {
    private final T mModel;
    private final TimedTextRoot mRoot;

    /**
     * constructor.
     *
     * @param model base model to set into this class.
     * @param root root element.
     */
    protected Element(T model, TimedTextRoot root) {
        this.mRoot = root;
        this.mModel = model;
    }

    /**
     * create child elemeent. This method calls {@link #onNewTag(XmlPullParser, TimedTextItem, TimedTextRoot)},
     * {@link #setAttributeIfNecessary(XmlPullParser)} and {@link #onEnterTag(XmlPullParser)}.
     *
     * @param parser {@link XmlPullParser}
     * @return child Element
     */
    public Element<?> enterTag(XmlPullParser parser) {
        // The parent's handler builds the child model and its handler. Attributes are applied to
        // the child, not to this element.
        Element<?> result = onNewTag(parser, mModel, mRoot);
        if (result != null) {
            result.setAttributeIfNecessary(parser);

            // this is called after setAttributeIfNecessary, because model
            // should be set.
            result.onEnterTag(parser);
        }
        else {
            result = null;
        }
        return result;
    }

    /**
     * If this tag is finished, this method is called.
     * This method calls {@link #onExitTag(XmlPullParser, TimedTextItem)}.
     *
     * @param parser xml parser
     */
    public void exitTag(XmlPullParser parser) {
        onExitTag(parser, mModel);
    }

    /**
     * text is given, this method is called.
     *
     * @param parser xml parser
     */
    public void handleText(XmlPullParser parser) {
        onHandleText(parser, mModel);
    }

    /**
     * Called when a child tag is found.
     * This method return Element to create.
     * If it is used, return this. null is allowed.
     *
     * <p/>This method is used to create child element.
     *
     * @param parser XML parser
     * @param parent parent model
     * @param root layout element
     * @return added element. if it is not used, return null
     */
    protected abstract Element<?> onNewTag(XmlPullParser parser, T parent, TimedTextRoot root);

    /**
     * Called when element is entered.
     *
     * @param parser XML parser
     * @param model model to handle
     */
    protected void onEnterTag(XmlPullParser parser, T model) { }

    /**
     * Called when element is exiting.
     *
     * @param parser XML parser
     * @param model model to handle
     */
    protected void onExitTag(XmlPullParser parser, T model) { }

    /**
     * Called when text is found.
     *
     * @param parser XML parser
     * @param model model to handle
     */
    protected void onHandleText(XmlPullParser parser, T model) { }

    /**
     * return typed model to child element.
     *
     * @return model.
     */
    protected T getModel() {
        return mModel;
    }

    protected TimedTextRoot.Profile getProfile() {
        return mRoot.profile;
    }

    /**
     * call {@link #onEnterTag(XmlPullParser, TimedTextItem)} methos.
     *
     * @param parser {@link XmlPullParser} to parse
     */
    private void onEnterTag(XmlPullParser parser) {
        // The private overload lets enterTag reach the child's onEnterTag with the child's own
        // model.
        onEnterTag(parser, getModel());
    }

    /**
     * set common string attribute. The attribute set here is id, lang and space.
     *
     * @param parser {@link XmlPullParser} to parse
     */
    private void setAttributeIfNecessary(XmlPullParser parser) {
        // Only the empty element has no model.
        if (mModel != null) {
            int size = parser.getAttributeCount();
            for (int index = 0; index < size; index++) {
                // Names are compared with their prefix as written, so only the literal "xml:id"
                // matches.
                if (parser.getAttributeName(index).equals("xml:id")) {
                    mModel.id = parser.getAttributeValue(index);
                }
                if (parser.getAttributeName(index).equals("xml:lang")) {
                    mModel.lang = parser.getAttributeValue(index);
                }
                if (parser.getAttributeName(index).equals("xml:space")) {
                    mModel.space = getSpace(parser.getAttributeValue(index));
                }
            }
        }
    }

    /**
     * return {@link TimedTextItem.Space} for String.
     *
     * @param space string of space attribute
     * @return {@link TimedTextItem.Space} for string
     */
    private TimedTextItem.Space getSpace(String space) {
        if (space.equals("default")) {
            return TimedTextItem.Space.Default;
        } else if (space.equals("preserve")) {
            return TimedTextItem.Space.Preserve;
        } else {
            // Any other value is treated as default.
            return TimedTextItem.Space.Default;
        }
    }
}
