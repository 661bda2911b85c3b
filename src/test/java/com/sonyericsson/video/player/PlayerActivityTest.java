package com.sonyericsson.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.player.service.IVideoPlayerController;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.player.service.VideoPlayerServiceListener;
import com.sonyericsson.video.player.service.VideoPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

/** An ACTION_VIEW of a MediaStore video opens the player, which plays it through the service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private ServiceController<VideoPlayerService> mService;
    private IVideoPlayerService mPlayerService;
    private ActivityController<PlayerActivity> mActivity;
    private VideoPlayerServiceListener mAttached;

    private Uri insertVideo(Application app, String name, boolean playable) throws Exception {
        TestMediaStore.register();
        File file = new File(app.getFilesDir(), name);
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, 60000);
        DataSource ds = DataSource.toDataSource(app, Uri.fromFile(file));
        if (playable) {
            ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(60000, 0));
        } else {
            ShadowMediaPlayer.addException(ds, new java.io.IOException("broken"));
        }
        return app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    private PlayerActivity start(boolean playable) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri uri = insertVideo(app, playable ? "a.mp4" : "b.mp4", playable);
        mService = Robolectric.buildService(VideoPlayerService.class).create();
        Intent bind = new Intent(app, VideoPlayerService.class);
        IBinder binder = mService.get().onBind(bind);
        mPlayerService = IVideoPlayerService.Stub.asInterface(binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, VideoPlayerService.class), binder);
        Intent view = new Intent(Intent.ACTION_VIEW, uri).setClass(app, PlayerActivity.class)
                .setDataAndType(uri, "video/mp4");
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, view).setup();
        mActivity = controller;
        shadowOf(Looper.getMainLooper()).idle();
        // The platform creates the video surface once the view is laid out.
        View surface = findSurface(controller.get().getWindow().getDecorView());
        assertNotNull(surface);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 720);
        }
        return controller.get();
    }

    private static View findSurface(View view) {
        if (view instanceof VideoSurfaceView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void viewIntentPlaysTheVideoInTheService() throws Exception {
        final PlayerActivity activity = start(true);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PlayerFragment"));
        // Another screen attaches to the service the way the browser checks the current content.
        final IVideoPlayerController[] attached = new IVideoPlayerController[1];
        mAttached = new VideoPlayerServiceListener.Stub() {
            @Override
            public void onCreated(IVideoPlayerController controller) {
            }

            @Override
            public void onCreateError(Bundle errorBundle) {
            }

            @Override
            public void onAttached(IVideoPlayerController controller) {
                attached[0] = controller;
            }

            @Override
            public void onAttachError() {
            }

            @Override
            public void onChanged(IVideoPlayerController controller) {
            }
        };
        mPlayerService.attach(mAttached);
        waitFor(() -> attached[0] != null && attached[0].isPlaying());
        assertEquals(60000, attached[0].getDuration());
    }

    @After
    public void tearDown() throws Exception {
        // The engine holds a process-wide lock until the player is released.
        mActivity.pause().stop().destroy();
        if (mAttached != null) {
            mPlayerService.detach(mAttached);
        }
        mPlayerService.release();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unplayableVideoShowsTheErrorDialog() throws Exception {
        final PlayerActivity activity = start(false);
        waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(PlaybackErrorFragment.FRAGMENT_TAG) != null);
    }
}
