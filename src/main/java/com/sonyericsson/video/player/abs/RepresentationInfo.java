package com.sonyericsson.video.player.abs;

/**
 * One representation. Every field is fixed at construction except the selected flag, which
 * setSelected may change later.
 */
public final class RepresentationInfo {

    private final String mRepresentationId;

    private final int mBandwidth;

    private final int mHeight;

    private final int mWidth;

    private boolean mSelected;

    private final int mRepresentationIndex;

    private final String mBaseUrl;

    /**
     * The constructor of this class.
     *
     * @param representationId representation ID.
     * @param band bandwidth.
     * @param height height.
     * @param width width.
     * @param selected selected flag.
     * @param representationIndex representation index.
     * @param baseUrl base url.
     */
    public RepresentationInfo(String representationId, int band, int height, int width,
            boolean selected, int representationIndex, String baseUrl) {
        // Only the ID is checked. Bandwidth, size, index and a possibly null base URL are stored
        // as given.
        if (representationId == null) {
            throw new IllegalArgumentException("Representation Id null");
        }
        mRepresentationId = representationId;
        mBandwidth = band;
        mHeight = height;
        mWidth = width;
        mSelected = selected;
        mRepresentationIndex = representationIndex;
        mBaseUrl = baseUrl;
    }

    /**
     * Get representation ID.
     *
     * @return The representation ID.
     */
    public String getRepresentationId() {
        return mRepresentationId;
    }

    /**
     * Get bandwidth.
     *
     * @return The bandwidth.
     */
    public int getBandwidth() {
        return mBandwidth;
    }

    /**
     * Get the hight.
     *
     * @return The hight.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Get width.
     *
     * @return The width.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Get base URI.
     *
     * @return The base URI.
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * Get the flag for selected or not.
     *
     * @return The flag for selected or not.
     */
    public boolean getSelected() {
        return mSelected;
    }

    /**
     * Set the flag for selected or not.
     *
     * @param isSelected The flag for selected or not.
     */
    public void setSelected(boolean isSelected) {
        mSelected = isSelected;
    }

    /**
     * Get the index relating to representation.
     *
     * @return The index relating to representation.
     */
    public int getRepresentationIndex() {
        return mRepresentationIndex;
    }

}
