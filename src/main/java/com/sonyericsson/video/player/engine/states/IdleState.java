/*
 * Handles engine calls while the player has no source yet, through one lazily created shared
 * instance. setDataSource asks DrmChecker for rights on the source URI, hands the source to the
 * media player through one of three setters, and moves the engine to state 1 when that succeeds.
 * Refused rights or a thrown exception move it to state 7 with a pair of codes instead. The other
 * calls pass straight to the media player held by the proxy, and reset moves the engine to
 * RESETED.
 */
package com.sonyericsson.video.player.engine.states;

import android.net.Uri;
import android.view.SurfaceHolder;

import com.sonyericsson.video.common.DrmChecker;
import com.sonyericsson.video.common.Logger;
import com.sonyericsson.video.common.MediaCodes;
import com.sonyericsson.video.common.VideoTypeChecker;

import java.io.IOException;

public class IdleState extends State {
    /**
     * Single shared instance, built on the first createState call and returned by every later one.
     */
    private static IdleState mState = null;

    protected IdleState() {
        // Intentionally left void
    }

    public static IdleState createState() {
        if (mState == null) {
            mState = new IdleState();
        }

        return mState;
    }

    @Override
    public void setDataSource(IEngineControl proxy, DataSource ds) {
        // A null source is ignored and leaves the state as it is.
        if (ds != null) {
            try {
                Uri uri = ds.getUri();
                // The DRM rights of the content decide whether the source can be opened
                int ret = DrmChecker.hasDrmRights(ds.getContext(), uri);
                // Results 0 and 3 open the source, 2 gives state 7 with -1085, and any other
                // result gives state 7 with -1086. The move to state 1 comes after
                // setDataSourceImp, so it happens only if that call returns without throwing.
                switch (ret) {
                    case 0:
                    case 3:
                        setDataSourceImp(proxy, ds);
                        proxy.createState(1);
                        break;
                    case 2:
                        proxy.createState(7, -1084, -1085);
                        break;
                    default:
                        proxy.createState(7, -1084, -1086);
                        break;
                }
            } catch (IllegalArgumentException ex) {
                // Each exception maps to state 7 with code 1 and its own second code; the
                // IOException can come from setDataSourceImp.
                proxy.createState(7, 1, -1081);
            } catch (IllegalStateException ex) {
                proxy.createState(7, 1, -1083);
            } catch (IOException ex) {
                proxy.createState(7, 1, -1004);
            } catch (SecurityException ex) {
                proxy.createState(7, 1, -1082);
            } catch (UnsupportedOperationException ex) {
                proxy.createState(7, 1, Integer.MIN_VALUE);
            }
        }
    }

    /**
     * Picks one setter in this order: a DTCP-IP MIME type with a positive duration, then a
     * positive file size, then the plain setter. For example, DTCP-IP content with duration 0 and
     * file size 5000 takes the progressive path.
     */
    private static void setDataSourceImp(IEngineControl proxy, DataSource ds) throws IOException {
        if (VideoTypeChecker.isDtcpIpContent(ds.getMimeType()) && ds.getDuration() > 0) {
            proxy.getMediaPlayer().setDataSourceDtcpIpOikake(ds.getContext(), ds.getUri(),
                    ds.getDuration());
        } else if (ds.getFileSize() > 0) {
            proxy.getMediaPlayer().setDataSourceProgressiveDL(ds.getContext(), ds.getUri(),
                    ds.getFileSize());
        } else {
            proxy.getMediaPlayer().setDataSource(ds.getContext(), ds.getUri());
        }
    }

    @Override
    public int getCurrentPosition(IEngineControl proxy) {
        return proxy.getMediaPlayer().getCurrentPosition();
    }

    @Override
    public int getVideoHeight(IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoHeight();
    }

    @Override
    public int getVideoWidth(IEngineControl proxy) {
        return proxy.getMediaPlayer().getVideoWidth();
    }

    @Override
    public void setMute(IEngineControl proxy, boolean isMute) {
        proxy.getMediaPlayer().setMute(isMute);
    }

    @Override
    public void setAudioStreamType(IEngineControl proxy, int streamtype) {
        proxy.getMediaPlayer().setAudioStreamType(streamtype);
    }

    @Override
    public int getStateType() {
        return IDLE;
    }

    @Override
    public void setDisplay(IEngineControl proxy, SurfaceHolder sh) {
        // A released surface is only logged, and the state does not change.
        try {
            proxy.getMediaPlayer().setDisplay(sh);
        } catch (IllegalArgumentException ex) {
            Logger.e("The surface has been released");
        }
    }

    @Override
    public void setSubtitleDisplay(IEngineControl proxy, SurfaceHolder sh) {
        // Unlike setDisplay, a failure here moves the engine to ERROR.
        try {
            proxy.getMediaPlayer().setSubtitleSurfaceHolder(sh);
        } catch (IllegalStateException ex) {
            proxy.createState(ERROR, 1, MediaCodes.GeneralErrors.ILLEGAL_STATE);
        }
    }

    @Override
    public void reset(IEngineControl proxy) {
        proxy.createState(RESETED);
    }

}
