/*
 * State used when playback was reset instead of paused. play rebuilds playback from the proxy's
 * last DataSource: it checks DRM rights, sets the source, prepares it and starts it, passing
 * through numbered states. Each failure maps to a state change with its own code. stop only moves
 * to RESETED, pause does nothing, and setDisplay forwards to the player.
 */
package com.sonyericsson.video.player.engine.states;

import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.video.common.DrmChecker;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;

import java.io.IOException;

/**
 * ResetedPausedState
 */
public class ResetedPausedState extends State {
    private static ResetedPausedState mState = null;

    private ResetedPausedState() {

    }

    /**
     * Get ResetedPausedState instance
     * @return ResetedPausedState instance
     */
    public static final ResetedPausedState createState() {
        if (mState == null) {
            mState = new ResetedPausedState();
        }
        return mState;
    }

    /**
     * Sets the last data source again, prepares it and starts playback.
     */
    @Override
    public void play(IEngineControl proxy) {
        DataSource ds = proxy.getLastDataSource();
        // Without a remembered source there is nothing to reload, so ERROR is set with the general
        // illegal-state code.
        if (ds == null) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        } else {
            try {
                Uri uri = ds.getUri();
                // The rights value picks the branch: 0 and 3 reload and play, 2 gives one code
                // pair, and any other value gives a different one.
                int rights = DrmChecker.hasDrmRights(ds.getContext(), uri);
                switch (rights) {
                    case 0:
                    case 3:
                        // setDataSourceImp chooses progressive download when the file size is
                        // positive.
                        setDataSourceImp(proxy, ds);
                        // The state is switched before prepare and again after it returns. If
                        // prepare throws, the first state stays until a catch block replaces it.
                        proxy.createState(21);
                        proxy.getMediaPlayer().prepare();
                        proxy.createState(9);
                        // The speed is reset to normal before starting, whatever speed the player
                        // used earlier.
                        proxy.getMediaPlayer().setPlaySpeed(1.0f);
                        proxy.getMediaPlayer().start();
                        break;
                    case 2:
                        proxy.createState(7, -1084, -1085);
                        break;
                    default:
                        proxy.createState(7, -1084, -1086);
                        break;
                }
            } catch (IllegalArgumentException e) {
                proxy.createState(7, 1, -1081);
            } catch (IllegalStateException e) {
                proxy.createState(7, 1, -1083);
            } catch (IOException e) {
                proxy.createState(7, 1, -1004);
            } catch (SecurityException e) {
                proxy.createState(7, 1, -1082);
            }
        }
    }

    /**
     * This state cannot be paused.
     * Do nothing.
     */
    @Override
    public void pause(IEngineControl proxy) {

    }

    @Override
    public void stop(IEngineControl proxy) {
        // The player is not called because it has already been reset.
        proxy.createState(RESETED);
    }

    @Override
    public int getStateType() {
        return RESETED_PAUSED;
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException e) {
            Logger.e("The surface has been released");
        }
    }

    private static void setDataSourceImp(IEngineControl proxy, DataSource ds)
            throws IOException {
        // A positive size selects progressive download and passes the size along. A size of zero
        // or less falls back to plain setDataSource; for example, 0 takes the else branch.
        if (ds.getFileSize() > 0) {
            proxy.getMediaPlayer().setDataSourceProgressiveDL(ds.getContext(),
                    ds.getUri(), ds.getFileSize());
        } else {
            proxy.getMediaPlayer().setDataSource(ds.getContext(),
                    ds.getUri());
        }
    }
}
