/*
 * Returns the two executors it was built with, unchanged; both are fixed at construction and can
 * be any ExecutorService the caller supplies, null included.
 */
package com.sonyericsson.video.browser.adapter;

import java.util.concurrent.ExecutorService;

/**
 * Holds executors specific for specific data types.
 */
public class ExecutorHolder {

    private final ExecutorService mCategoryExecutor;

    private final ExecutorService mItemExecutor;

    public ExecutorHolder(final ExecutorService categoryExecutor, final ExecutorService itemExecutor) {
        mCategoryExecutor = categoryExecutor;
        mItemExecutor = itemExecutor;
    }

    public ExecutorService getCategoryExecutor() {
        return mCategoryExecutor;
    }

    public ExecutorService getItemExecutor() {
        return mItemExecutor;
    }
}
