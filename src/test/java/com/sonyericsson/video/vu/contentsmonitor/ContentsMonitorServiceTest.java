/*
 * Exercises the contents monitor service through its intent actions: a start on boot, tracking a
 * rental in the monitor database, asking the user and deleting an expired item, stopping on a
 * request missing its id, the delete question shown once across an activity restart, and removing
 * the caption beside a deleted video. setUp fakes the store app's provider, registers a test media
 * store and binds the DRM licence service in-process. await and nextStarted poll, advancing the
 * main looper's clock each round, for a result or for a started service or activity with a given
 * action.
 */
package com.sonyericsson.video.vu.contentsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.vu.contentsmonitor.activity.ContentsMonitorAskIfDeleteActivity;
import com.sonyericsson.video.vu.contentsmonitor.database.ContentsMonitorDatabaseOperator;
import com.velnenor.android.media.marlindrmlicenseservice.MarlinDrmLicenseService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContentsMonitorServiceTest {
    /**
     * Each action is this prefix plus a name such as START_CMONITOR_SERVICE.
     */
    private static final String ACTION = "com.sonyericsson.video.vu.contentsmonitor.service.action.";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The store app with its content provider makes the store support full.
        ProviderInfo store = shadowOf(mApp.getPackageManager()).addProviderIfNotPresent(
                new ComponentName("com.draratro.snei.vu",
                        "com.draratro.snei.vu.vuplugin.storeprovider.StoreProvider"));
        store.metaData = new Bundle();
        store.metaData.putInt("com.velnenor.video.contentplugin.VERSION", 4);
        TestMediaStore.register();
        // Licence queries go to the DRM licence service, bound as the platform binds it.
        ComponentName drm = new ComponentName(mApp, MarlinDrmLicenseService.class);
        // Binding to the licence service component returns the binder of a service instance
        // created here.
        shadowOf(mApp).setComponentNameAndServiceForBindService(drm, Robolectric
                .buildService(MarlinDrmLicenseService.class).create().get()
                .onBind(new Intent().setComponent(drm)));
    }

    /**
     * Up to 200 rounds, each advancing the main-looper clock by one second and then sleeping 50
     * ms, so about 200 s of device time and 10 s of real time; null means not yet, and running out
     * throws AssertionError.
     */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            // The monitor's tasks wait out their exclusive period on the device clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * activity picks started activities, otherwise started services; a null action accepts any.
     * Each getNext call removes the intent it returns, so a non-matching one is dropped and the
     * next round looks at later starts.
     */
    private Intent nextStarted(final boolean activity, final String action) throws Exception {
        return await(new Callable<Intent>() {
            @Override
            public Intent call() {
                Intent next = activity ? shadowOf(mApp).getNextStartedActivity()
                        : shadowOf(mApp).getNextStartedService();
                return next != null && (action == null || action.equals(next.getAction()))
                        ? next : null;
            }
        });
    }

    @Test
    public void bootStartsMonitor() throws Exception {
        // The boot broadcast must lead to a started ContentsMonitorService with the START action.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ContentsMonitorService.class.getName(),
                nextStarted(false, ACTION + "START_CMONITOR_SERVICE").getComponent()
                        .getClassName());
    }

    @Test
    public void tracksRentalAndDeletesExpiredOneAfterAsking() throws Exception {
        // A real temp file gives the media store entry a path that exists.
        final File movie = File.createTempFile("rental", ".mnv");
        TestMediaStore.addVideo(mApp, movie.getPath(), "Rental", "video/vnd.sony.mnv");
        // The same controller is reused below, so each later command reaches this one service
        // instance, with start ids 1, 2 and 3.
        ServiceController<ContentsMonitorService> service = Robolectric.buildService(
                ContentsMonitorService.class, new Intent(ACTION + "START_CMONITOR_SERVICE"))
                .create().startCommand(0, 1);
        // The rental is tracked in the monitor's own database.
        final ContentsMonitorDatabaseOperator db =
                ContentsMonitorDatabaseOperator.getInstance(mApp);
        // Waits until row 1 of the monitor's database holds the rental's path.
        assertEquals(movie.getPath(), await(new Callable<String>() {
            @Override
            public String call() {
                return db.getContentPath(1);
            }
        }));

        // Asks about deleting row 1, the id the tracked rental got.
        service.withIntent(new Intent(ACTION + "ASK_IF_DELETE_EXPIRED_CONTENTS")
                .putExtra(ContentsMonitorService.EXTRA_LOCAL_DB_ID, 1L)).startCommand(0, 2);
        // The ask request should start an activity, whatever its action.
        Intent ask = nextStarted(true, null);
        assertEquals(ContentsMonitorAskIfDeleteActivity.class.getName(),
                ask.getComponent().getClassName());
        // The activity is launched with the very intent the service started, and its dialog's
        // positive button is clicked.
        Robolectric.buildActivity(ContentsMonitorAskIfDeleteActivity.class, ask).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The click must start an EXPIRED_DELETION service intent, which is fed back into the same
        // service.
        service.withIntent(nextStarted(false, ACTION + "EXPIRED_DELETION")).startCommand(0, 3);
        // SHOW_MESSAGE marks that the deletion has run.
        nextStarted(false, ACTION + "SHOW_MESSAGE");
        // The media store entry and the monitor's row are both gone.
        assertEquals(0, mApp.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertNull(db.getContentPath(1));
        // delete succeeding shows the file itself was still on disk after the expired deletion.
        assertTrue(movie.delete());
    }

    @Test
    public void requestWithoutItsIdStillLetsTheMonitorStop() throws Exception {
        // The intent carries no EXTRA_LOCAL_DB_ID, yet the service must still stop itself with
        // start id 1.
        ServiceController<ContentsMonitorService> service = Robolectric.buildService(
                ContentsMonitorService.class, new Intent(ACTION + "ASK_IF_DELETE_EXPIRED_CONTENTS"))
                .create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(service.get()).getStopSelfId());
    }

    @Test
    public void returningToTheDeleteQuestionShowsItOnce() throws Exception {
        final File movie = File.createTempFile("rental", ".mnv");
        ActivityController<ContentsMonitorAskIfDeleteActivity> ask = Robolectric.buildActivity(
                ContentsMonitorAskIfDeleteActivity.class,
                new Intent().putExtra(ContentsMonitorService.EXTRA_CONTENT_PATH, movie.getPath()))
                .setup();
        // A full pause, stop, restart and resume cycle; exactly one dialog may be showing
        // afterwards.
        ask.pause().stop().restart().start().resume();
        int showing = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
        assertTrue(movie.delete());
    }

    @Test
    public void deletingExpiredVideoInDottedFolderDeletesItsCaption() throws Exception {
        // The dot appears only in the folder name; the video name rental has none, and its caption
        // rental.M4T sits beside it.
        File folder = new File(mApp.getFilesDir(), "my.videos");
        folder.mkdirs();
        File movie = new File(folder, "rental");
        File caption = new File(folder, "rental.M4T");
        assertTrue(movie.createNewFile() && caption.createNewFile());
        TestMediaStore.addVideo(mApp, movie.getPath(), "Rental", "video/vnd.sony.mnv");
        // EXPIRED_DELETION is sent directly with the path, without the rental being tracked first.
        Robolectric.buildService(ContentsMonitorService.class,
                new Intent(ACTION + "EXPIRED_DELETION")
                        .putExtra(ContentsMonitorService.EXTRA_CONTENT_PATH, movie.getPath()))
                .create().startCommand(0, 1);
        // SHOW_MESSAGE marks that the deletion finished, so the caption check comes after it.
        nextStarted(false, ACTION + "SHOW_MESSAGE");
        assertFalse(caption.exists());
    }
}
