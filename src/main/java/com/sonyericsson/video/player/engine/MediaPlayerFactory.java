/*
 * Chooses and creates the IPlayer used for one video. A Builder collects the context and URI plus
 * optional play-anywhere, timed-text and subtitle settings, and build() copies them into the
 * factory. The factory's constructor immediately picks a player and keeps it for getMediaPlayer().
 * The choice runs in order: a statically forced player if one is set, else the play-anywhere
 * service player when requested and available, else the default player, which is told whether the
 * URI is VU or Abs content. A static map of format parameters, built once per class load, is
 * passed to each default player.
 */
package com.sonyericsson.video.player.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sonyericsson.mediaproxy.player.IPlayer;
import com.sonyericsson.mediaproxy.player.defaultplayer.DefaultPlayerImpl;
import com.sonyericsson.mediaproxy.player.serviceplayer.ServicePlayer;
import com.sonyericsson.video.common.PlatformApi;
import com.sonyericsson.video.playanywhere.PlayAnywhereUtils;
import com.sonyericsson.video.player.abs.AbsUtils;
import com.sonyericsson.video.vu.VUUtils;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayerFactory {

    private static final int PLAYER_TYPE_DEFAULT = 0;

    private static final int PLAYER_TYPE_PLAYANYWHERE = 1;

    private static IPlayer sMediaPlayerForceUse;

    /**
     * Holds AllowSystemPostProcessing=1 only when the image enhancer API is available, otherwise
     * null; the same map is shared by all default players created afterwards.
     */
    private static Map<String, Integer> sCustomMediaFormatParams;

    static {
        if (PlatformApi.IMAGE_ENHANCER.isAvailable()) {
            sCustomMediaFormatParams = new HashMap<String, Integer>();
            sCustomMediaFormatParams.put("AllowSystemPostProcessing", 1);
        } else {
            sCustomMediaFormatParams = null;
        }

        sMediaPlayerForceUse = null;
    }

    private final Context mContext;

    private final boolean mIsPlayAnywhere;

    private final IPlayer mPlayer;

    private final Uri mVideoUri;

    private final String mTimedTextPath;

    private final MediaPlayer.OnTimedTextListener mTimedTextListener;

    private final IPlayer.OnSubtitleDataListener mOnSubtitleDataListener;

    /**
     * Not final because getPlayerInterfaces sets it during construction; it stays false when a
     * forced or play-anywhere player is chosen.
     */
    private boolean mIsVUContent;

    private MediaPlayerFactory(final Builder builder) {
        mContext = builder.mContext;
        mVideoUri = builder.mVideoUri;
        mIsPlayAnywhere = builder.mIsPlayAnywhere;
        mTimedTextPath = builder.mTimedTextPath;
        mTimedTextListener = builder.mTimedTextListener;
        mOnSubtitleDataListener = builder.mOnSubtitleDataListener;
        // Must run after the fields above are copied, since the player choice reads the context,
        // URI, play-anywhere flag and listeners.
        PlayerInterfacesHolder playerInterfaces = getPlayerInterfaces();
        mPlayer = playerInterfaces.getPlayer();
    }

    public static class Builder {
        private final Context mContext;

        private final Uri mVideoUri;

        private boolean mIsPlayAnywhere;

        private String mTimedTextPath;

        private MediaPlayer.OnTimedTextListener mTimedTextListener;

        private IPlayer.OnSubtitleDataListener mOnSubtitleDataListener;

        /**
         * Only the context and URI are mandatory; optional values left unset stay false or null
         * and are passed to the player as such.
         */
        public Builder(final Context context, final Uri videoUri) {
            if (context == null || videoUri == null) {
                throw new IllegalArgumentException("No values can be null.");
            }
            mContext = context;
            mVideoUri = videoUri;
        }

        Builder setPlayAnywhereParam(final boolean isPlayAnywhere) {
            mIsPlayAnywhere = isPlayAnywhere;
            return this;
        }

        Builder setTimedTextParam(final String timedTextPath,
                final MediaPlayer.OnTimedTextListener timedTextListener) {
            mTimedTextPath = timedTextPath;
            mTimedTextListener = timedTextListener;
            return this;
        }

        Builder setSubtitleDataParam(final IPlayer.OnSubtitleDataListener listener) {
            mOnSubtitleDataListener = listener;
            return this;
        }

        MediaPlayerFactory build() {
            return new MediaPlayerFactory(this);
        }

    }

    private PlayerInterfacesHolder getPlayerInterfaces() {
        PlayerInterfacesHolder playerInterfaces;
        // A forced player wins over every other setting, and the same static instance is reused on
        // each construction.
        if (sMediaPlayerForceUse != null) {
            playerInterfaces = new PlayerInterfacesHolder(sMediaPlayerForceUse);
        } else if (mIsPlayAnywhere && PlayAnywhereUtils.isPlayAnywhereAvailable(mContext)) {
            playerInterfaces = createPlayerInterfacesHolder(PLAYER_TYPE_PLAYANYWHERE);
        } else {
            // The flag must be set before createPlayerInterfacesHolder, which reads it when
            // constructing the default player.
            if (VUUtils.isVUContent(mVideoUri, null) || AbsUtils.isAbsContent(mVideoUri)) {
                mIsVUContent = true;
            }
            playerInterfaces = createPlayerInterfacesHolder(PLAYER_TYPE_DEFAULT);
        }

        return playerInterfaces;
    }

    public IPlayer getMediaPlayer() {
        return mPlayer;
    }

    private PlayerInterfacesHolder createPlayerInterfacesHolder(final int playerType) {
        PlayerInterfacesHolder holder;
        switch (playerType) {
            case PLAYER_TYPE_DEFAULT:
                IPlayer impl = new DefaultPlayerImpl(mTimedTextPath, mTimedTextListener,
                        mOnSubtitleDataListener, mIsVUContent, sCustomMediaFormatParams);
                holder = new PlayerInterfacesHolder(impl);
                break;
            case PLAYER_TYPE_PLAYANYWHERE:
                // The second argument is null; the three strings name the service's intent action,
                // package and service class.
                ServicePlayer player = new ServicePlayer(mContext,
                        null,
                        "com.velnenor.playanywhere.intent.action.PLAYANYWHERE_PLAYER_SERVICE",
                        "com.velnenor.playanywhere",
                        "com.velnenor.playanywhere.player.PlayAnywherePlayerService"
                );

                holder = new PlayerInterfacesHolder(player);
                break;
            // Reached only for a type other than the two constants above.
            default:
                throw new IllegalArgumentException("Type is illegal.");
        }
        return holder;
    }

    private static class PlayerInterfacesHolder {
        private final IPlayer mPlayer;

        private PlayerInterfacesHolder(final IPlayer player) {
            mPlayer = player;
        }

        private IPlayer getPlayer() {
            return mPlayer;
        }
    }
}
