/*
 * Remembers the integer id that the player service returns when it saves a playlist seed, and
 * later uses that id to fetch or remove the seed through the service's remote interface. The id
 * starts at -1, which means nothing is saved, so fetching and removing do nothing until
 * savePlaylistSeed has stored an id. When a VU content seed is fetched, it may be rebuilt with a
 * new URI path before being returned. A RemoteException is only logged; the stored id or the
 * returned result stays as it was.
 */
package com.sonyericsson.video.player;

import android.net.Uri;
import android.net.Uri.Builder;
import android.os.RemoteException;

import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.vu.VUUtils;

class SavedPlaylistSeedController {

    private int mSavedPlaylistSeedId = -1;

    void savePlaylistSeed(IVideoPlayerService service, VideoPlayerControllerWrapper controller) {
        try {
            if (service != null && controller.isVideoPlayerControllerAvailable()) {
                // The id is stored only when the service exists and the controller is available;
                // otherwise, or on a RemoteException, any id saved earlier is kept.
                mSavedPlaylistSeedId = service.savePlaylistSeed();
            }
        } catch (RemoteException e) {
            Logger.e("savePlaylistSeed failed");
        }
    }

    PlaylistSeed getSavedPlaylistSeed(IVideoPlayerService service) {
        PlaylistSeed seed = null;
        // With the -1 "nothing saved" value, no remote call is made and null is returned.
        if (service != null && mSavedPlaylistSeedId != -1) {
            try {
                seed = service.getSavedPlaylistSeed(mSavedPlaylistSeedId);
                if (seed != null) {
                    seed = recreatePlaylistSeedIfNeed(seed);
                }
            } catch (RemoteException e) {
                Logger.e("getSavedPlaylistSeed failed");
            }
        }
        return seed;
    }

    void removeSavedPlaylistSeed(IVideoPlayerService service) {
        if (service != null && mSavedPlaylistSeedId != -1) {
            try {
                // The stored id is not reset here, so a later getSavedPlaylistSeed still asks the
                // service for the same id.
                service.removeSavedPlaylistSeed(mSavedPlaylistSeedId);
            } catch (RemoteException e) {
                Logger.e("removeSavedPlaylistSeed failed");
            }
        }
    }

    /**
     * Returns the seed unchanged unless it is a VU content seed with a URI that VUUtils says must
     * be switched; in that case a new seed is built from the same params with only the URI path
     * replaced.
     */
    private PlaylistSeed recreatePlaylistSeedIfNeed(PlaylistSeed seed) {
        PlaylistSeed newSeed = seed;
        if (seed != null) {
            PlaylistSeedParams params = seed.getParams();
            // Type 2 is a VU content seed.
            if (params.getType() == PlaylistSeed.PLAYLIST_TYPE_VU_CONTENT
                    && params.getUri() != null) {
                boolean isNeedToSwitch =
                        VUUtils.isNeedToSwitchMNVTempFilePath(params.getUri());
                if (isNeedToSwitch) {
                    // The cast relies on the type check above: params of this type are expected to
                    // be VUContentPlaylistSeedParams.
                    VUContentPlaylistSeedParams vuContentSeed =
                            (VUContentPlaylistSeedParams)params;
                    String mnvPath = VUUtils.switchToMNVFile(params.getUri().getPath());
                    // buildUpon keeps the scheme, authority and query of the original URI, and
                    // path() replaces only the path.
                    Builder builder = vuContentSeed.getUri().buildUpon();
                    Uri uri = builder.path(mnvPath).build();
                    newSeed = PlaylistSeed.createVUContentPlaylistSeed(uri,
                            vuContentSeed.getMimeType(),
                            vuContentSeed.getTitle(),
                            vuContentSeed.getData(),
                            vuContentSeed.getContentId(),
                            vuContentSeed.getProductId(), -1L);
                }
            }
        }
        return newSeed;
    }

}
