/*
 * Lazily resolves an id to a tree item of the expected class and caches the hit.
 */
package com.sonyericsson.video.player.subtitle.model;

public class Ref<T extends TimedTextItem> {

    private final String mId;
    private final Class<T> mClass;
    private T mRef = null;

    public Ref(String refId, Class<T> clazz) {
        mId = refId;
        mClass = clazz;
    }

    public String getId() {
        return mId;
    }

    /**
     * A hit is cached and later roots are ignored; misses, including items of the wrong class,
     * retry on each call.
     */
    public T find(TimedTextItem root) {
        if (mRef == null && root != null) {
            TimedTextItem ref = root.find(mId);
            if (ref != null && mClass.isInstance(ref)) {
                mRef = mClass.cast(root.find(mId));
            }
        }
        return mRef;
    }
}
