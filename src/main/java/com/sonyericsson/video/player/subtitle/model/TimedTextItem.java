/*
 * Base node of the timed-text tree. Each node keeps a final parent link, plus id, lang and space
 * values; lang and space are inherited by children that leave them unset. Root lookup, id matching
 * and visitor traversal up (acceptAscendant) or down (acceptDescendant) the tree build on that
 * parent link.
 */
package com.sonyericsson.video.player.subtitle.model;

public class TimedTextItem {
    public static enum Space {
        Default, Preserve,
    }

    public String id = null;
    public String lang = null;
    public Space space = null;

    public final TimedTextItem parent;

    protected TimedTextItem(TimedTextItem parent) {
        this.parent = parent;
    }

    public String getLang() {
        // Walks up the parents until one has lang set, and returns the empty string if none does.
        // getSpace works the same way, with Default as its fallback.
        return lang != null ? lang : (parent != null ? parent.getLang() : "");
    }

    public Space getSpace() {
        return space != null ? space : (parent != null ? parent.getSpace() : Space.Default);
    }

    /**
     * Returns this for a node without a parent, otherwise the topmost ancestor.
     */
    public TimedTextItem getRoot() {
        TimedTextItem root = this;
        if (parent != null) {
            root = null;
            TimedTextItem ref = parent;
            while (ref != null) {
                root = ref;
                ref = ref.parent;
            }
        }
        return root;
    }

    TimedTextItem find(String id) {
        return id != null && id.equals(this.id) ? this : null;
    }

    /**
     * With isParentFirst true, ancestors are visited from the root down and this node last; with
     * false, this node comes first and then each ancestor upward. The walk stops as soon as a
     * visit returns true.
     */
    public boolean acceptAscendant(Visitor visitor, boolean isParentFirst) {
        boolean ret = false;
        if (!isParentFirst) {
            ret = accept(visitor);
        }
        if (!ret) {
            if (parent != null) {
                ret = parent.acceptAscendant(visitor, isParentFirst);
            }
        }
        if (!ret) {
            if (isParentFirst) {
                ret = accept(visitor);
            }
        }
        return ret;
    }

    public boolean acceptDescendant(Visitor visitor) {
        return accept(visitor);
    }

    protected boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    public TimedTextRoot.Profile getProfile() {
        // Casts the root, so this throws ClassCastException if the topmost node is not a
        // TimedTextRoot.
        TimedTextRoot root = (TimedTextRoot) getRoot();
        return root.profile;
    }

    public void dump() {
        dump(0);
    }

    protected void dump(int indent) {
        dump("id=" + id + ",lang=" + lang + ",space=" + space, indent);
    }

    protected void dump(String msg, int indent) {
    }

    /**
     * Two spaces per level, so an index of 3 gives six spaces.
     */
    protected String getIndentString(int index) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < index; ++i) {
            ret.append("  ");
        }
        return ret.toString();
    }
}
