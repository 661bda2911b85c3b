package com.sonyericsson.video.player.engine.states;

import com.sonyericsson.mediaproxy.player.Metadata;

/**
 * Retrieve SemcMetaData from SemcMediaPlayer. It will always return a SemcMetaData object.
 */
final class SemcMetadataRetriever {
    private SemcMetadataRetriever() {

    }

    /**
     * Get SemcMetadata including seekAvailable and pauseAvailable values.
     * It will always return a SemcMetaData object. Even it could not retrieve from SemcMediaPlayer.
     *
     * @param proxy SemcMediaPlayer engine for getting metadata.
     * @return a {@link SemcMetaData} queried.
     * @throw IllegalArgumentException when proxy is null.
     */
    static SemcMetaData getMetaData(IEngineControl proxy) {
        // A null proxy fails fast rather than causing a NullPointerException in the player call
        // below.
        if (proxy == null) {
            throw new IllegalArgumentException("IEngineControl not allowed to be null.");
        }

        // Default metadata (Sending always back a MetaData object)
        SemcMetaData semcMetaData = new SemcMetaData(true, true);

        Metadata metaData = (Metadata)proxy.getMediaPlayer().getMetadata(false, false);
        if (metaData != null) {
            // Player metadata, when present, replaces the default.
            semcMetaData = new SemcMetaData(metaData.isSeekAvailable(), metaData.isPauseAvailable());
        }
        return semcMetaData;
    }

}
