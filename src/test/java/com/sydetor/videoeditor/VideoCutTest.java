/*
 * Robolectric tests that run the single-video flow end to end: each test first calls
 * TestSupport.setUpHost, then makes real video files, registers them in the media store and builds
 * the activities. Results are read from views, toasts, started intents and files on disk. The
 * intent that VideoSelectorSingle starts is fed into a freshly built VideoCutter, so picking and
 * cutting are tested as one path. In the cutter, prepare must come before confirmName: the crop
 * action stays hidden and the range stays unset until the player reports the video prepared.
 */
package com.sydetor.videoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.activity.VideoCutter;
import com.sydetor.videoeditor.view.activity.VideoSelectorSingle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import unnamed.AppStorage;
import unnamed.FileChooserDialog;
import unnamed.StorageConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cut a video: pick it from the media list or the file browser, trim it with ffmpeg, find it in My Studio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScannerShadow.class)
public class VideoCutTest {

    @Test
    public void listShowsStoreVideosAndSearchFiltersByTitle() throws Exception {
        TestSupport.setUpHost();
        File dir = Environment.getExternalStorageDirectory();
        TestSupport.registerVideo(TestSupport.video(new File(dir, "Beach.mp4"), 1), "Beach");
        TestSupport.registerVideo(TestSupport.video(new File(dir, "Forest.mp4"), 1), "Forest");
        // This file is registered and then deleted, so the list below checks that a store row
        // whose file is missing is left out.
        File gone = TestSupport.registerVideo(TestSupport.video(new File(dir, "Gone.mp4"), 1), "Gone");
        assertTrue(gone.delete());

        VideoSelectorSingle selector = Robolectric.buildActivity(VideoSelectorSingle.class).setup().get();
        RecyclerView list = selector.findViewById(R.id.rvVideoList);
        // The rows are read only once the progress bar is gone, which marks the end of loading.
        TestSupport.waitUntil(() -> selector.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(List.of("Beach", "Forest"), TestSupport.texts(list, R.id.video_title));

        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        // With submit false the filter works on the typed text alone; "EAC" matches "Beach" but
        // not "Forest", so the match ignores case.
        searchView.setQuery("EAC", false);
        assertEquals(List.of("Beach"), TestSupport.texts(list, R.id.video_title));
        searchView.setQuery("xyz", false);
        assertEquals(List.of(), TestSupport.texts(list, R.id.video_title));
        // Collapsing the search brings back the full list, not the last filtered one.
        search.collapseActionView();
        assertEquals(List.of("Beach", "Forest"), TestSupport.texts(list, R.id.video_title));
    }

    @Test
    public void cutOfAtLeastFiveSecondsIsWrittenRegisteredAndShownInStudio() throws Exception {
        TestSupport.setUpHost();
        File clip = TestSupport.registerVideo(
                TestSupport.video(new File(Environment.getExternalStorageDirectory(), "Beach.mp4"), 10), "Beach");
        VideoSelectorSingle selector = Robolectric.buildActivity(VideoSelectorSingle.class).setup().get();
        RecyclerView list = selector.findViewById(R.id.rvVideoList);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        TestSupport.rows(list).get(0).performClick();
        // Clicking a row starts the cutter and finishes the selector; the captured intent builds
        // the cutter below.
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertTrue(selector.isFinishing());

        VideoCutter cutter = Robolectric.buildActivity(VideoCutter.class, open).setup().get();
        K4LVideoTrimmer trimmer = cutter.findViewById(R.id.video_loader);
        MenuItem crop = ((Toolbar) cutter.findViewById(R.id.toolbar)).getMenu().findItem(R.id.cutter_action_crop);
        // Crop stays hidden until the player is prepared, because the range is only known from the
        // duration.
        assertFalse(crop.isVisible());
        // The prepared player reports 10 000 ms, and the trimmer was given the clip's file Uri.
        assertEquals(Uri.fromFile(clip).toString(), prepare(trimmer, 10_000).getVideoURIString());
        assertTrue(crop.isVisible());

        File movies = AppStorage.getMoviesDir();
        // A range of 1 000 to 4 000 ms is 3 s, under the five-second minimum, so the cut is
        // refused with a toast and the movies folder stays empty.
        trimmer.setStartPosition(1_000);
        trimmer.setEndPosition(4_000);
        confirmName(cutter, "Beach_cropped");
        assertEquals(cutter.getString(R.string.trim_time_must_be_more_than_x_secs), ShadowToast.getTextOfLatestToast());
        assertEquals(0, movies.list().length);

        // The start is still 1 000, so the range is now 6 s and the same name is offered again.
        trimmer.setEndPosition(7_000);
        confirmName(cutter, "Beach_cropped");
        // The cutter finishes only after the cut is done, so waiting on it also waits for ffmpeg.
        TestSupport.waitUntil(cutter::isFinishing);
        File out = new File(movies, "Beach_cropped.mp4");
        // 7 000 − 1 000 ms gives 6 s, checked to within 0.1 s.
        assertEquals(6.0, TestSupport.duration(out), 0.1);
        // The output is looked up in the media store by its path; its title is the chosen name
        // without ".mp4".
        try (Cursor row = cutter.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE}, MediaStore.Video.Media.DATA + "=?",
                new String[]{out.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Beach_cropped", row.getString(0));
        }
        assertEquals(cutter.getString(R.string.trim_success), ShadowToast.getTextOfLatestToast());
        // The studio opens on tab 1, the tab the extra picks for saved work.
        Intent studio = shadowOf(cutter).getNextStartedActivity();
        assertEquals(MyStudio.class.getName(), studio.getComponent().getClassName());
        assertEquals(1, studio.getIntExtra("extra_current_tab", 0));
    }

    @Test
    public void fileBrowserListsFoldersFirstAndOpensThePickedVideo() throws Exception {
        TestSupport.setUpHost();
        // The browser opens at the path read when the app first asked for it, which earlier
        // tests in this run may have filled: this test's files are in a folder of their own.
        File dir = new File(StorageConstants.externalStoragePath, "VideoCutTest");
        // Only Beach.mp4 is registered. a.mp4 is a video the store does not know, notes.txt is not
        // a video, and Zoo is an empty folder.
        File clip = TestSupport.registerVideo(TestSupport.video(new File(dir, "Clips/Beach.mp4"), 1), "Beach");
        TestSupport.video(new File(dir, "a.mp4"), 1);
        assertTrue(new File(dir, "notes.txt").createNewFile());
        assertTrue(new File(dir, "Zoo").mkdirs());

        VideoSelectorSingle selector = Robolectric.buildActivity(VideoSelectorSingle.class).setup().get();
        TestSupport.click(selector.findViewById(R.id.openVideo));
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser instanceof FileChooserDialog && browser.isShowing());
        RecyclerView files = TestSupport.find(browser.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Clicking a folder row refills the same list with that folder's entries.
        row(files, "VideoCutTest").performClick();
        // After the "..." row come folders by name, then a.mp4; notes.txt is not listed.
        assertEquals(List.of("...", "Clips", "Zoo", "a.mp4"), TestSupport.texts(files, R.id.fname));
        row(files, "Clips").performClick();
        assertEquals(List.of("...", "Beach.mp4"), TestSupport.texts(files, R.id.fname));
        // Picking a video closes the dialog and starts the cutter straight away.
        TestSupport.click(row(files, "Beach.mp4"));
        assertFalse(browser.isShowing());
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(VideoCutter.class.getName(), open.getComponent().getClassName());
        // The picked item carries the file's path and a positive id; the file was registered
        // above, so that id can come from the media store.
        VideoItem picked = open.getParcelableExtra("extra_video_detail");
        assertEquals(clip.getPath(), picked.getPath());
        assertTrue(picked.getId() > 0);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void cancelStopsFfmpegAndLeavesNoOutput() throws Exception {
        TestSupport.setUpHost();
        File dir = Environment.getExternalStorageDirectory();
        // The bytes of a 10 s transport stream become the source's content.
        byte[] data = Files.readAllBytes(TestSupport.video(new File(dir, "whole.ts"), 10).toPath());
        // A source that gives 10 s of a 30 s video and then stalls, as a slow share does.
        File slow = new File(dir, "Slow.ts");
        Thread source = TestSupport.stallingSource(slow, data);
        VideoCutter cutter = Robolectric.buildActivity(VideoCutter.class, new Intent().putExtra("extra_video_detail",
                new VideoItem(-1, "Slow", slow.getPath(), 30_000, 0, 160, 120))).setup().get();
        K4LVideoTrimmer trimmer = cutter.findViewById(R.id.video_loader);
        prepare(trimmer, 30_000);
        // Ending at 20 s asks for more than the 10 s the source gives before stalling, so ffmpeg
        // cannot finish.
        trimmer.setEndPosition(20_000);
        confirmName(cutter, "Slow_cropped");

        File out = new File(AppStorage.getMoviesDir(), "Slow_cropped.mp4");
        // The output appears while ffmpeg is still running, so the cancel below hits a live job.
        TestSupport.waitUntil(out::exists);
        assertTrue(TestSupport.ffmpegRunning());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's negative button cancels.
        TestSupport.click(progress.getButton(ProgressDialog.BUTTON_NEGATIVE));
        // Cancelling stops ffmpeg and removes the partly written output.
        assertFalse(TestSupport.ffmpegRunning());
        assertFalse(out.exists());
        // Once the source thread is released and the looper has run for a second, the output is
        // still absent and no studio screen was started.
        source.interrupt();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(out.exists());
        assertNull(shadowOf(cutter).getNextStartedActivity());
    }

    /** The player reports the video prepared, as it does once it has opened the file. */
    private static ShadowVideoView prepare(K4LVideoTrimmer trimmer, int duration) {
        // The first VideoView inside the trimmer is its player; its shadow is made to report the
        // given duration.
        ShadowVideoView player = shadowOf(TestSupport.find(trimmer, VideoView.class).get(0));
        player.setDuration(duration);
        // A null player is accepted here because the trimmer's prepared listener reads the
        // duration from its VideoView, not from its argument.
        player.getOnPreparedListener().onPrepared(null);
        return player;
    }

    /** Clicks crop, checks the offered name and confirms it. */
    private static void confirmName(Activity cutter, String expected) {
        shadowOf(cutter).clickMenuItem(R.id.cutter_action_crop);
        // Idling lets the name dialog be shown before it is fetched.
        TestSupport.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expected, ((EditText) dialog.findViewById(R.id.inputFileName)).getText().toString());
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static View row(RecyclerView list, String name) {
        // The row is found by its name's index; a name that is not listed gives −1, and get
        // throws.
        return TestSupport.rows(list).get(TestSupport.texts(list, R.id.fname).indexOf(name));
    }
}
