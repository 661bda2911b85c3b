package com.sonyericsson.video.player.abs;

/**
 * Manages beacon signatures exchanged with the ABS beacon server.
 */
public interface IBeaconManager {
    /**
     * Error kind.
     */
    enum ErrorKind {
        /**
         * Not playable.
         */
        BEACON_PLAY_NOT_ALLOWED,
        /**
         * Unknown error.
         */
        BEACON_UNKNOWN_ERROR,
        /**
         * Received server error.
         */
        BEACON_SERVER_ERROR,
        /**
         * HTTP 4xx.
         */
        BEACON_CLIENT_ERROR,
        /**
         * There is an error in successive interval beaconing.
         */
        BEACON_INVALID_INTERVALS,
        /**
         * Signature notfound.
         */
        BEACON_SIGNATURE_NOTFOUND,
        /**
         * Invalid signature.
         */
        BEACON_INVALID_SIGNATURE,
        /**
         * HTTP 400.
         */
        BEACON_HTTP_BAD_REQUEST,
        /**
         * HTTP 403.
         */
        BEACON_HTTP_FORBIDDEN,
        /**
         * HTTP 503.
         */
        BEACON_UNDER_MAINTENANCE,
        /**
         * Time to live expired.
         */
        BEACON_TIMETOLIVE_EXPIRED
    }
    /**
     * The state of playable.
     */
    enum PlayableState {
        /**
         * Not allowed to play.
         */
        PLAY_NOT_ALLOWED,
        /**
         * It is playable.
         */
        PLAY_ALLOWED,
        /**
         * Invalid signature.
         */
        INVALID_SIGNATURE,
        /**
         * Time to live expired.
         */
        TIME_TO_LIVE_EXPIRED,
        /**
         * Unknown error.
         */
        UNKNOWN_ERROR
    }
    /**
     * Starts Beacon manager. This method should be called before updating beacon status.
     */
    void start();
    /**
     * Stops Beacon manager. This method should be called when not updating beacon status anymore.
     */
    void stop();
    /**
     * Consumes signature cached in response.
     *
     * @param response sent from beacon server
     * @param liveExtraData for Production environment
     * @param testExtraData for integration environment
     * @return the playable state.
     * @throws IllegalArgumentException if the arguments are not valid.
     * @throws IllegalStateException if this method is called while it is not expected.
     */
    PlayableState consumeBeacon(BeaconResponse response, String liveExtraData, String testExtraData)
        throws IllegalStateException, IllegalArgumentException;
    /**
     * Gets a signature of the parameters. The signature should be added to BeaconRequest
     * construction.
     *
     * @param beaconId refer to BeaconRequest#getContentId()
     * @param beaconToken refer to BeaconRequest#getToken()
     * @param position refer to BeaconRequest#getPosition()
     * @param audioIndex refer to BeaconRequest#getAudioTrackIndex()
     * @param textIndex refer to BeaconRequest#getTextTrackIndex()
     * @param liveExtraData for Production environment
     * @param testExtraData for integration environment
     * @return the signature.
     * @throws NullPointerException if the signature could not be created
     * @throws IllegalArgumentException if the signature could not be created
     * @throws IllegalStateException if this method is called while it is not expected.
     */
    String getSignature(String beaconId, String beaconToken, long position, long audioIndex,
        long textIndex, String liveExtraData, String testExtraData)
        throws IllegalStateException, NullPointerException, IllegalArgumentException;
}
