package com.velnenor.cardview.item;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * <p>
 * An object to manage view cache in an adapter.
 * </p>
 *
 */
public class CardItemViewCache {
    /**
     * One stack of scrap panel-view arrays per view type, indexed by view type. The list always
     * holds exactly mViewTypeCount stacks.
     */
    private final List<Stack<View[]>> mCache;
    private final Stack<Drawable> mDrawableCache;
    private final int mViewTypeCount;

    /**
     * Constructor
     *
     * @param viewTypeCount number of view types in the adapter.
     */
    public CardItemViewCache(int viewTypeCount) {
        mCache = new ArrayList<Stack<View[]>>();
        mDrawableCache = new Stack<Drawable>();
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("viewTypeCount should be larger than 0");
        } else {
            mViewTypeCount = viewTypeCount;
        }

        for (int i = 0; i < mViewTypeCount; i++) {
            mCache.add(new Stack<View[]>());
        }
    }

    /**
     * check an empty flag for viewType.
     *
     * @param viewType index number of an adapter view type.
     * @return true if no cache is in viewType, false if not.
     */
    boolean isEmpty(int viewType) {
        if (viewType >= mViewTypeCount) {
            throw new IllegalArgumentException("type should be lower thant viewTypeCount!");
        } else if (viewType < 0) { // viewType for Free panel view
            return true;
        } else {
            Stack<View[]> stack = mCache.get(viewType);
            return stack.empty();
        }
    }

    /**
     * Push recycled view on a slot corresponds to viewType.
     *
     * @param viewType index number of an adapter view type.
     * @param order    order array.
     */
    void push(int viewType, View[] order) {
        // Unlike isEmpty, negative types are rejected here, so negative types can never be cached.
        if (viewType >= mViewTypeCount || viewType < 0) {
            throw new IllegalArgumentException("type should be lower thant viewTypeCount!");
        } else {
            Stack<View[]> stack = mCache.get(viewType);
            stack.push(order);
        }
    }

    /**
     * Pop recycled view on a slot corresponds to viewType.
     *
     * @param viewType index number of an adapter view type.
     * @return order array.
     */
    View[] pop(int viewType) {
        if (viewType >= mViewTypeCount || viewType < 0) {
            throw new IllegalArgumentException("type should be lower thant viewTypeCount!");
        } else {
            Stack<View[]> stack = mCache.get(viewType);
            // Stack.pop throws EmptyStackException on an empty stack, so check isEmpty first.
            return stack.pop();
        }
    }

    /**
     * clear all stacks.
     */
    void clearAll() {
        for (Stack<View[]> s : mCache) {
            s.clear();
        }
        // The per-type stacks are then recreated empty, one per view type.
        mCache.clear();
        for (int i = 0; i < mViewTypeCount; i++) {
            mCache.add(new Stack<View[]>());
        }
        mDrawableCache.clear();
    }

    /**
     * Push recycled Drawable.
     *
     * @param drawable to push.
     */
    void pushDrawable(Drawable drawable) {
        // Null is dropped, so popDrawable never returns null.
        if (drawable != null) {
            mDrawableCache.push(drawable);
        }
    }

    /**
     * Pop recycled Drawable.
     *
     * @return the Drawable.
     */
    Drawable popDrawable() {
        // Throws EmptyStackException when nothing is cached, so check isDrawableEmpty first.
        return mDrawableCache.pop();
    }

    /**
     * Returns whether the cache is empty or not.
     *
     * @return true if no Drawable is cached, false if at least one is.
     */
    boolean isDrawableEmpty() {
        return mDrawableCache.isEmpty();
    }
}
