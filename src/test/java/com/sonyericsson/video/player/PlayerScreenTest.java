/*
 * Robolectric tests drive the player screen's audio track choice, closed captions, scene search
 * strip and chapter skip buttons, and check what reaches the platform player. play() inserts a
 * MediaStore row, creates files beside the video, gives each new shadow player a 1280x720 size,
 * binds the player service and waits until PlayerActivity plays. openStreamDialog and
 * chooseAndConfirm open, fill and confirm the stream selection dialog in that order.
 * TwoAudioTracks replaces the platform player to report three tracks and record the one selected.
 * DtcpIpStoreProvider stands in for the recording store that supplies chapters.
 */
package com.sonyericsson.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.TextView;

import com.sonyericsson.dtcpctrl.DtcpIpStore;
import com.sonyericsson.video.R;
import com.sonyericsson.video.ReadOnlyProvider;
import com.sonyericsson.video.browser.TestMediaStore;
import com.sonyericsson.video.metadata.common.StreamData;
import com.sonyericsson.video.player.service.IVideoPlayerService;
import com.sonyericsson.video.widget.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** The player screen's audio track choice, closed captions, scene search and chapters. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    /** The platform player of a video holding a video, an English and a Japanese audio track. */
    @Implements(MediaPlayer.class)
    public static class TwoAudioTracks extends ShadowMediaPlayer {
        /**
         * The track index last passed to selectTrack, or -1 before any selection.
         */
        int mSelected = -1;

        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() {
            // Types 1 and 2 are the platform's video and audio track types, so index 0 is the
            // video track, 1 English audio and 2 Japanese audio.
            return new MediaPlayer.TrackInfo[] {track(1, "und"), track(2, "eng"), track(2, "jpn")};
        }

        private static MediaPlayer.TrackInfo track(int type, String language) {
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_LANGUAGE, language);
            // TrackInfo has no public constructor, so it is built by reflection from a track type
            // and a format carrying the language.
            return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                    ClassParameter.from(int.class, type),
                    ClassParameter.from(MediaFormat.class, format));
        }

        @Implementation
        protected void selectTrack(int index) {
            // Only records the index, so the test can see which track the player was told to use.
            mSelected = index;
        }
    }

    private IVideoPlayerService mService;
    private ActivityController<PlayerActivity> mActivity;
    private final MediaPlayer[] mPlayer = new MediaPlayer[1];

    /** Plays a 1280x720 MediaStore video with files of the given suffixes beside it. */
    private PlayerActivity play(int duration, String... beside) throws Exception {
        // Uses the default name v.mp4, so sibling files named v plus a suffix share the video's
        // base name.
        return play("v.mp4", duration, beside);
    }

    /**
     * Sibling files are always named v plus the suffix, so ".M4T" gives v.M4T whatever the video's
     * own name.
     */
    private PlayerActivity play(String name, int duration, String... beside) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        TestMediaStore.register();
        File file = new File(app.getFilesDir(), name);
        file.createNewFile();
        for (String suffix : beside) {
            new File(app.getFilesDir(), "v" + suffix).createNewFile();
        }
        // The same duration goes into the shadow's media info and the MediaStore row, so both
        // report one length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            // Set on every created player's shadow, so the player reports a 1280x720 picture.
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
            mPlayer[0] = mp;
        });
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, "v");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        // The row is inserted straight into the external video table, so PlayerActivity opens it
        // by a real MediaStore URI.
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values);
        mService = PlayerActivityTest.bindPlayerService(app);
        Intent view = new Intent(Intent.ACTION_VIEW).setClass(app, PlayerActivity.class)
                .setDataAndType(uri, "video/mp4");
        mActivity = PlayerActivityTest.open(view);
        PlayerActivityTest.waitFor(() -> mPlayer[0] != null && mPlayer[0].isPlaying());
        return mActivity.get();
    }

    /** Opens a stream choice from the option menu once the service has sent its streams. */
    private ListView openStreamDialog(PlayerActivity activity, int item, int rows)
            throws Exception {
        // The list fills only after the service sends its streams, so the wait also demands the
        // expected row count.
        shadowOf(activity).clickMenuItem(item);
        StreamSelectionDialog[] dialog = new StreamSelectionDialog[1];
        // The assignment inside the condition keeps the found dialog, so its list can be returned
        // after the wait.
        PlayerActivityTest.waitFor(() -> (dialog[0] = (StreamSelectionDialog) activity
                .getFragmentManager().findFragmentByTag(
                        StreamSelectionDialog.TAG_STREAM_SELECT_DIALOG)) != null
                && dialog[0].getListView().getCount() == rows);
        return dialog[0].getListView();
    }

    private void chooseAndConfirm(PlayerActivity activity, ListView list, int row) {
        // Checks the row, then confirms with the positive button; idling the main looper runs the
        // work the confirmation posts.
        list.performItemClick(null, row, row);
        StreamSelectionDialog dialog = (StreamSelectionDialog) activity.getFragmentManager()
                .findFragmentByTag(StreamSelectionDialog.TAG_STREAM_SELECT_DIALOG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = TwoAudioTracks.class)
    public void audioTrackChosenInTheMenuIsSelectedInThePlayer() throws Exception {
        PlayerActivity activity = play(60000);
        // Without this the menu is never built, and the audio item's visibility can only be
        // checked once it is.
        activity.invalidateOptionsMenu(); // the menu is opened
        PlayerActivityTest.waitFor(() -> shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_audio_option).isVisible());
        // Two rows, one for each audio track; the video track is not offered.
        ListView list = openStreamDialog(activity, R.id.menu_audio_option, 2);
        // Row 1, the Japanese track, maps to the player's track index 2, since index 0 is the
        // video track.
        chooseAndConfirm(activity, list, 1);
        // The second audio track is the media's third track.
        TwoAudioTracks shadow = (TwoAudioTracks) shadowOf(mPlayer[0]);
        PlayerActivityTest.waitFor(() -> shadow.mSelected == 2);
    }

    @Test
    public void closedCaptionFileBesideTheVideoIsTurnedOnInTheSubtitleDialog() throws Exception {
        // The empty v.M4T file beside v.mp4 is the caption source, offered as the first of two
        // subtitle rows.
        PlayerActivity activity = play(60000, ".M4T");
        ListView list = openStreamDialog(activity, R.id.menu_subtitle_option, 2);
        assertEquals(activity.getString(R.string.mvp_closed_caption_txt),
                ((StreamData) list.getAdapter().getItem(0)).getLanguage());
        chooseAndConfirm(activity, list, 0);
        // Waits for the dialog to close before reopening it, so the second lookup cannot find the
        // old dialog.
        PlayerActivityTest.waitFor(() -> activity.getFragmentManager()
                .findFragmentByTag(StreamSelectionDialog.TAG_STREAM_SELECT_DIALOG) == null);
        // The service now reports the captions on: the choice opens with them checked.
        ListView again = openStreamDialog(activity, R.id.menu_subtitle_option, 2);
        PlayerActivityTest.waitFor(() -> again.getCheckedItemPosition() == 0);
    }

    @Test
    public void sceneChosenInTheSceneSearchStripIsPlayedFrom() throws Exception {
        // A 120000 ms video gives 12 scene entries, one per 10000 ms, so entry 3 starts at 3 ×
        // 10000 = 30000 ms.
        PlayerActivity activity = play(120000);
        button(activity, R.string.mvp_accessibility_scene_select_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HorizontalListView strip = activity.findViewById(R.id.scene_search_list);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(12, strip.getAdapter().getCount());
        // Choosing a scene seeks there, resumes playback and hides the strip again.
        strip.performItemClick(null, 3, 3);
        // It plays on from the fourth scene's start (30 s).
        PlayerActivityTest.waitFor(() -> mPlayer[0].isPlaying());
        int position = mPlayer[0].getCurrentPosition();
        // The position lies within the fourth scene, from 30000 ms up to the next scene's 40000 ms
        // start.
        assertTrue(position >= 30000 && position < 40000);
        assertEquals(View.GONE, strip.getVisibility());
    }

    /** The outside DTCP-IP control app's store: a recorded video with chapters at 0, 20 and 50 s. */
    public static class DtcpIpStoreProvider extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // Only the first requested column is filled and every other column is left null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The chapter query for recording 7 gets chapter points 0, 20 and 50; any other query
            // gets the single row id 7, which leads the player to that chapter query.
            boolean chapters = uri.getPath().endsWith("/7/chapter");
            for (String point : chapters ? new String[] {"0", "20", "50"} : new String[] {"7"}) {
                Object[] row = new Object[projection.length];
                row[0] = point; // chapter_point, or the recording's _id
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Test
    public void chapterSkipButtonsMoveBetweenTheRecordingsChapters() throws Exception {
        // The store must be registered before the video opens, so the player finds the recording's
        // chapters at startup.
        Robolectric.setupContentProvider(DtcpIpStoreProvider.class, DtcpIpStore.AUTHORITY);
        // The .odf name marks the file as a recording; a 60000 ms length holds all three chapter
        // points.
        PlayerActivity activity = play("v.odf", 60000);
        TextView info = activity.findViewById(R.id.video_chapter_info);
        // The label counts chapters from 1, so playback starting at 0 shows chapter 1 of 3.
        PlayerActivityTest.waitFor(() -> "Chapter 1/3".equals(info.getText().toString()));
        button(activity, R.string.mvp_accessibility_next_chapter_txt).performClick();
        PlayerActivityTest.waitFor(() -> "Chapter 2/3".equals(info.getText().toString()));
        // The second chapter point, 20, is reached at 20000 ms, so the points are in seconds.
        assertTrue(mPlayer[0].getCurrentPosition() >= 20000);
        // A second tap soon after the first goes back past the current chapter's start.
        View previous = button(activity, R.string.mvp_accessibility_previous_chapter_txt);
        previous.performClick();
        previous.performClick();
        // After the double tap the label reads chapter 1 and the position is back below the 20000
        // ms start of chapter 2.
        PlayerActivityTest.waitFor(() -> "Chapter 1/3".equals(info.getText().toString())
                && mPlayer[0].getCurrentPosition() < 20000);
    }

    /**
     * Finds a view by its content description, the accessibility text given by the resource id.
     */
    private static View button(PlayerActivity activity, int description) {
        String text = activity.getString(description);
        return PlayerActivityTest.find(activity.getWindow().getDecorView(),
                v -> text.equals(v.getContentDescription()));
    }

    @After
    public void tearDown() throws Exception {
        PlayerActivityTest.close(mActivity, mService, null);
    }
}
