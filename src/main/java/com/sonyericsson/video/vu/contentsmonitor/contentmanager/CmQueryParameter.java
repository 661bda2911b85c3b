package com.sonyericsson.video.vu.contentsmonitor.contentmanager;

/**
 * Utility Class for Query Parameter.
 * This class is dedicated for ContentManager.query().
 */
public final class CmQueryParameter {
    /**
     * Table Entities parameter.
     */
    public String[] projection;

    /**
     * Row Specification parameter.
     */
    public String where;

    /**
     * Row Specification parameter.
     */
    public String[] selectionArgs;

    /**
     * Sort order parameter.
     */
    public String sortOrder;

    /**
     * Limit values parameter.
     */
    public int limit;

    /**
     * Offset values parameter.
     */
    public int offset;
}
