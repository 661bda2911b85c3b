package com.sonyericsson.video.metadata.provider;

import android.provider.BaseColumns;

/**
 * The columns of the metadata in the database
 */
public interface MetadataBaseColumns extends BaseColumns {

    /**
     * <P>
     * Type: INTEGER
     * </P>
     * This field is to check if the media has been scanned for metadata.
     */
    String HAS_METADATA = "has_metadata";

    /**
     * <P>
     * Type: INTEGER
     * </P>
     * The timestamp for previous metadata search.
     */
    String METADATA_TIMESTAMP = "metadata_timestamp";

    /**
     * <P>
     * Type: TEXT
     * </P>
     * The provider_id is the unique identifier assigned to a media item by the
     * query provider.
     */
    String PROVIDER_ID = "provider_id";

    /**
     * <P>
     * Type: TEXT
     * </P>
     * The synopsis of the media item.
     */
    String SYNOPSIS = "synopsis";

    /**
     * <P>
     * Type: TEXT
     * </P>
     * The internal filesystem path to the poster image for this media.
     */
    String POSTER = "poster";

    /**
     * <P>
     * Type: TEXT
     * </P>
     * The title of the media item.
     */
    String TITLE = "title";

    /**
     * <P>
     * Type: INTEGER
     * </P>
     * The width of the media item in pixels.
     */
    String WIDTH = "width";

    /**
     * <P>
     * Type: INTEGER
     * </P>
     * The height of the media item in pixels.
     */
    String HEIGHT = "height";

    /**
     * <P>
     * Type: INTEGER
     * </P>
     * The year when the media item was produced.
     */
    String YEAR = "year";
}
