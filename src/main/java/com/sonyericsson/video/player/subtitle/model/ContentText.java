package com.sonyericsson.video.player.subtitle.model;

public class ContentText extends TimedTextContent {

    public final String text;

    public ContentText(TimedTextContents parent, String text) {
        super(parent);
        this.text = text;
    }

    /**
     * Text made only of spaces and newlines counts as having no character unless space is
     * preserved.
     */
    public boolean hasCharacter() {
        if (text == null || text.length() == 0) {
            return false;
        } else if (getSpace() == Space.Preserve) {
            return true;
        } else {
            /**
             * "1. A line break element is treated as a space character;
             * 2. Newline characters and any character in a sequence of space
             *    characters adjacent to a newline character are removed."
             */
            String tmp = text.replaceAll("[\n ]+", " ");
            // For example, "\n  \n" collapses to " " and gives false, while "a\n" becomes "a " and
            // gives true.
            if (tmp.length() == 1 && tmp.charAt(0) == ' ') {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    protected void dump(int indent) {
        dump("text=" + text, indent);
        super.dump(indent + 1);
    }

}
