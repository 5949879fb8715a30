/*
 * Drives the multi-pick selector and the merger under Robolectric. The selector test moves a pick
 * between the full list, the sidebar and search results, and checks that the fab opens the merger
 * only with two picks, in pick order. merge() starts MusicMerger with a sound list, confirms the
 * name dialog and keeps the offered name and the controller in fields. The other tests check the
 * joined mp3 and its MediaStore row, that closing the screen mid-merge stops ffmpeg and leaves
 * nothing, and that under 5 s in total writes nothing.
 */
package com.sydetor.videoeditor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.activity.MusicMerger;
import com.sydetor.videoeditor.view.activity.MusicSelectorMulti;
import com.sydetor.videoeditor.view.activity.MyStudio;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merge audio: two picks open the merger, which joins the sounds into one mp3 of at least 5 s. */
@RunWith(RobolectricTestRunner.class)
public class AudioMergeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    private File mp3(String name, int seconds) throws Exception {
        return TestSupport.sound(tmp.newFile(name + ".mp3"), seconds);
    }

    @Test
    public void twoPicksThenTheFabOpenTheMergerWithThem() throws Exception {
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"first", "second"}) {
            // registerSound returns the file, so paths holds the order expected in the merger's
            // intent.
            paths.add(TestSupport.registerSound(mp3(name, 5), 5000).getPath());
        }
        MusicSelectorMulti selector = Robolectric.buildActivity(MusicSelectorMulti.class).setup().get();
        TestSupport.waitUntil(() -> selector.findViewById(R.id.pbMusicLoading).getVisibility() == View.GONE);
        View mountPoint = selector.findViewById(R.id.mp3merger_ssb_mount_point);
        // The mount point holds two RecyclerViews, the full list first and the sidebar second.
        RecyclerView full = TestSupport.find(mountPoint, RecyclerView.class).get(0);
        RecyclerView sidebar = TestSupport.find(mountPoint, RecyclerView.class).get(1);

        TestSupport.click(TestSupport.rows(full).get(0));
        TestSupport.click(selector.findViewById(R.id.mp3merger_fab));
        // One pick is not enough: the fab shows a toast and starts nothing.
        assertEquals(selector.getString(R.string.select_two_music_detail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selector).getNextStartedActivity());
        // A tap in the sidebar gives the pick back, and search finds it again.
        TestSupport.click(TestSupport.rows(sidebar).get(0));
        // The unpicked sound goes back to the full list, which shows both again.
        assertEquals(Arrays.asList("first", "second"), TestSupport.texts(full, R.id.song_title));
        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("FIR", false);
        // Search results are shown in a separate list.
        RecyclerView results = selector.findViewById(R.id.rvMusicList);
        assertEquals(Arrays.asList("first"), TestSupport.texts(results, R.id.song_title));
        TestSupport.click(TestSupport.rows(results).get(0));
        // Picking from the results puts first in the sidebar.
        assertEquals(Arrays.asList("first"), TestSupport.texts(sidebar, R.id.song_title));

        // The pick left the full list, so the other sound is now its first row.
        List<View> rows = TestSupport.rows(full);
        // Only second is left in the full list.
        assertEquals(1, rows.size());
        TestSupport.click(rows.get(0));
        TestSupport.click(selector.findViewById(R.id.mp3merger_fab));
        Intent merge = shadowOf(selector).getNextStartedActivity();
        assertEquals(MusicMerger.class.getName(), merge.getComponent().getClassName());
        List<String> picked = new ArrayList<>();
        for (SoundItem item : merge.<SoundItem>getParcelableArrayListExtra("extra_sound_detail_list")) {
            picked.add(item.getPath());
        }
        // The list extra follows pick order: first through search, then second.
        assertEquals(paths, picked);
        // The selector closes once it has handed off.
        assertTrue(selector.isFinishing());
    }

    /**
     * Set by merge() for the tests that check the offered name later.
     */
    private String offeredName;
    /**
     * Kept so a test can take the merger through pause, stop and destroy.
     */
    private ActivityController<MusicMerger> mergerScreen;

    /** Opens the merger on the sounds as the selector sends them, and confirms the offered name. */
    private MusicMerger merge(SoundItem... sounds) {
        mergerScreen = Robolectric.buildActivity(MusicMerger.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicMerger.class)
                        .putExtra("extra_sound_detail_list", new ArrayList<>(Arrays.asList(sounds)))).setup();
        MusicMerger merger = mergerScreen.get();
        // menu_done opens the name dialog, whose prefilled name is read before confirming.
        shadowOf(merger).clickMenuItem(R.id.menu_done);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        offeredName = ((EditText) dialog.findViewById(R.id.inputFileName)).getText().toString();
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        return merger;
    }

    @Test
    public void threeAndFourSecondsMergeIntoASevenSecondMonoMp3() throws Exception {
        // 48 kHz stereo sources, so the 44100 Hz mono output is the merger's doing.
        File a = TestSupport.ffmpeg(tmp.newFile("three.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3:sample_rate=48000", "-ac", "2");
        File b = TestSupport.ffmpeg(tmp.newFile("four.mp3"), "-f", "lavfi", "-i",
                "sine=frequency=440:duration=4:sample_rate=48000", "-ac", "2");
        MusicMerger merger = merge(new SoundItem(1, "Artist", "three", a.getPath(), 3000),
                new SoundItem(2, "Artist", "four", b.getPath(), 4000));
        String name = offeredName;
        // The default name is Audio followed by an 8-digit group and a 6-digit group joined by a
        // dash.
        assertTrue(name, name.matches("Audio \\d{8}-\\d{6}"));
        RecyclerView list = merger.findViewById(R.id.mp3merger_rv_mps);
        assertEquals(Arrays.asList("three", "four"), TestSupport.texts(list, R.id.song_title));
        // The merger closes once the merge has finished.
        TestSupport.waitUntil(merger::isFinishing);

        File out = new File(AppStorage.getMusicDir(), name + ".mp3");
        // 3 s plus 4 s, with a 0.2 s tolerance.
        assertEquals(7.0, TestSupport.duration(out), 0.2);
        assertEquals("1", TestSupport.probe(out, "stream=channels"));
        assertEquals("44100", TestSupport.probe(out, "stream=sample_rate"));
        // The name is also written into the file as its title tag.
        assertEquals(name, TestSupport.probe(out, "format_tags=title"));
        // The merger inserts into getContentUriForPath's volume; the stand-in serves all volumes from one table.
        try (Cursor row = merger.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_music", "duration", "title"}, "_data = ?", new String[]{out.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            // The row stores the duration in ms: 3000 + 4000 = 7000.
            assertEquals(7000, row.getLong(1));
            assertEquals(name, row.getString(2));
        }
        assertEquals(merger.getString(R.string.msg_finished_merging_music), ShadowToast.getTextOfLatestToast());
        Intent studio = shadowOf(merger).getNextStartedActivity();
        assertEquals(MyStudio.class.getName(), studio.getComponent().getClassName());
        assertEquals(0, studio.getIntExtra("extra_current_tab", -1));
    }

    @Test
    public void leavingTheScreenDuringAMergeStopsItAndKeepsNothing() throws Exception {
        File slow = new File(tmp.getRoot(), "slow.mp3");
        // The returned thread is interrupted only after the screen is torn down, so the merge is
        // still running when the screen goes.
        Thread source = TestSupport.stallingSource(slow, Files.readAllBytes(mp3("three", 3).toPath()));
        MusicMerger merger = merge(new SoundItem(1, "Artist", "slow", slow.getPath(), 3000),
                new SoundItem(2, "Artist", "four", mp3("four", 4).getPath(), 4000));
        File out = new File(AppStorage.getMusicDir(), offeredName + ".mp3");
        // The progress dialog shows once the merge has started, so ffmpeg must be running at that
        // point.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestSupport.ffmpegRunning());

        // Takes the screen through the end of its life while ffmpeg is still running.
        mergerScreen.pause().stop().destroy();
        // Runs the main-thread work posted during teardown before the source is released.
        TestSupport.idleMainLooper();
        source.interrupt();
        TestSupport.waitUntil(() -> !TestSupport.ffmpegRunning());
        // Neither a partial output file nor a MediaStore row may remain.
        assertFalse(out.exists());
        try (Cursor rows = merger.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{out.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void soundsUnderFiveSecondsInAllWriteNothing() throws Exception {
        File a = mp3("short1", 2);
        File b = mp3("short2", 2);
        MusicMerger merger = merge(new SoundItem(1, "Artist", "short1", a.getPath(), 2000),
                new SoundItem(2, "Artist", "short2", b.getPath(), 2000));
        // 2 s plus 2 s is under 5 s, so the merger refuses with a toast.
        assertEquals(merger.getString(R.string.merge_time_must_be_more_than_5_secs), ShadowToast.getTextOfLatestToast());
        // No ffmpeg run: its start would have shown the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The music folder stays empty.
        assertEquals(0, AppStorage.getMusicDir().list().length);
        // The screen stays open and starts no other activity.
        assertFalse(merger.isFinishing());
        assertNull(shadowOf(merger).getNextStartedActivity());
    }
}
