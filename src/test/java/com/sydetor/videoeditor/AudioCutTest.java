/*
 * Drives the audio cutter, the format readers and the single-pick selector end to end under
 * Robolectric, checking outputs through TestSupport's ffprobe and ffmpeg helpers. openCutter
 * starts MusicCutter with a SoundItem extra and waits until loading fills the info text or the
 * screen closes. drag then moves a marker onto a waveform frame. The cut tests check the saved
 * length, the MediaStore row and the files left behind; the reader test checks each reader's rate
 * and frame count against ffprobe.
 */
package com.sydetor.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.activity.MusicCutter;
import com.sydetor.videoeditor.view.activity.MusicSelectorSingle;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.custom.MarkerView;
import com.sydetor.videoeditor.view.custom.WaveformView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppStorage;
import unnamed.AudioReader;
import unnamed.DirectorySoundLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cut audio: the cutter on a marked part, the four readers, an unreadable file, the selector. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    /** Starts the cutter as the selector does and waits until the sound is loaded or the screen closes. */
    private MusicCutter openCutter(File sound) {
        // Uses the same extra key that the selector puts in its intent, as the selector test below
        // reads it.
        SoundItem item = new SoundItem(1, "Tone", "Tone", sound.getPath(), 10000);
        MusicCutter cutter = Robolectric.buildActivity(MusicCutter.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicCutter.class)
                        .putExtra("extra_sound_detail", item)).setup().get();
        TextView info = cutter.findViewById(R.id.info);
        // Either outcome ends the wait: the info text appears once loading succeeds, and the
        // unreadable-file test depends on the closing branch.
        TestSupport.waitUntil(() -> info.length() > 0 || cutter.isFinishing());
        return cutter;
    }

    /** Drags the marker so that it sits on the given frame of the waveform. */
    private static void drag(MusicCutter cutter, int id, int frame) {
        WaveformView waveform = cutter.findViewById(R.id.waveform);
        MarkerView marker = cutter.findViewById(id);
        // The event x is local to the marker, so the frame's pixel is shifted by the waveform's x
        // and the marker's own x: waveform at 16, frame pixel 100 and marker at 40 give 76.
        float x = waveform.getX() + waveform.frameToPixel(frame) - marker.getX();
        long now = SystemClock.uptimeMillis();
        // A single MOVE is sent with y fixed at 10, since only x places the marker.
        marker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 10, 0));
    }

    @Test
    public void markedPartOfAnMp3IsSavedAsMusicAndOpensTheStudio() throws Exception {
        File source = TestSupport.sound(tmp.newFile("tone.mp3"), 10);
        MusicCutter cutter = openCutter(source);
        assertTrue(((TextView) cutter.findViewById(R.id.info)).getText().toString().startsWith("MP3, 44100 Hz"));
        // An MPEG-1 frame holds 1152 samples.
        drag(cutter, R.id.startmarker, 2 * 44100 / 1152);
        // By integer division the markers land on frames 76 and 229, a 153-frame part:
        // 153*1152/44100 ≈ 3.997 s, inside the 0.1 s tolerance of 4.
        drag(cutter, R.id.endmarker, 6 * 44100 / 1152);

        shadowOf(cutter).clickMenuItem(R.id.cutter_action_crop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for the cutter to close, which here marks the end of the save.
        TestSupport.waitUntil(cutter::isFinishing);

        // The output name is the source's base name plus _cut, keeping the mp3 extension.
        File out = new File(AppStorage.getMusicDir(), "tone_cut.mp3");
        assertEquals(4.0, TestSupport.duration(out), 0.1);
        assertEquals(cutter.getString(R.string.message_saved_successful), ShadowToast.getTextOfLatestToast());
        // The saved file must be registered under its own path as music, with the mp3 MIME type
        // and its base name as title.
        try (Cursor row = cutter.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_music", "mime_type", "title"}, "_data = ?", new String[]{out.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
            assertEquals("audio/mpeg", row.getString(1));
            assertEquals("tone_cut", row.getString(2));
        }
        Intent studio = shadowOf(cutter).getNextStartedActivity();
        assertEquals(MyStudio.class.getName(), studio.getComponent().getClassName());
        // The studio is opened on tab 0.
        assertEquals(0, studio.getIntExtra("extra_current_tab", -1));
    }

    @Test
    public void markedPartOfAWavIsSavedAsAnMp3ThatMyStudioLists() throws Exception {
        File source = TestSupport.sound(tmp.newFile("rain.wav"), 8);
        // Opened only to learn the frame rate; a progress callback that returns true never stops
        // the load.
        AudioReader wav = AudioReader.open(source.getPath(), progress -> true);
        // Integer frames per second, used to turn seconds into frame numbers for the markers.
        int framesPerSecond = wav.getSampleRate() / wav.getSamplesPerFrame();
        MusicCutter cutter = openCutter(source);
        drag(cutter, R.id.startmarker, 2 * framesPerSecond);
        drag(cutter, R.id.endmarker, 6 * framesPerSecond);

        shadowOf(cutter).clickMenuItem(R.id.cutter_action_crop);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(cutter::isFinishing);

        File out = new File(AppStorage.getMusicDir(), "rain_cut.mp3");
        // The source is a WAV, but the cut is written as mp3.
        assertEquals("mp3", TestSupport.probe(out, "format=format_name"));
        assertEquals(4.0, TestSupport.duration(out), 0.1);
        // The music folder holds only the cut and the cache folder is empty, so no intermediate
        // file is left behind.
        assertEquals(Arrays.asList(out.getName()), Arrays.asList(AppStorage.getMusicDir().list()));
        assertEquals(0, cutter.getCacheDir().list().length);
        List<List<SoundItem>> listed = new ArrayList<>();
        // The listener collects each list the loader delivers, so the first delivery is at index
        // 0.
        new DirectorySoundLoader(cutter, listed::add).execute();
        TestSupport.waitUntil(() -> !listed.isEmpty());
        assertEquals(out.getPath(), listed.get(0).get(0).getPath());
    }

    /** ffprobe's sample rate and packet count of the first audio stream. */
    private static int[] probePackets(File file) throws Exception {
        // Counts the packets of the first audio stream and prints csv without a section prefix, so
        // the one output line reads rate,count.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-select_streams", "a:0",
                "-show_entries", "stream=sample_rate,nb_read_packets", "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        String line;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // stderr is merged in, so with -v error a problem line would replace the numbers and
            // make the parse or the exit check fail.
            line = in.readLine();
        }
        assertEquals(0, p.waitFor());
        String[] parts = line.trim().split(",");
        return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    @Test
    public void eachReaderWalksItsFormatAndExportsAPlayablePart() throws Exception {
        List<File> sources = new ArrayList<>();
        for (String ext : new String[]{"mp3", "wav", "aac", "ogg"}) {
            sources.add(TestSupport.sound(tmp.newFile("tone." + ext), 10));
        }
        // At 22050 Hz an mp3 is MPEG-2, whose frames hold 576 samples.
        sources.add(TestSupport.ffmpeg(tmp.newFile("low.mp3"), "-f", "lavfi", "-i", "sine=frequency=440:duration=10",
                "-ar", "22050"));
        for (File source : sources) {
            String name = source.getName();
            // A reader's frame count must equal ffprobe's packet count, so one frame is one packet
            // in every format.
            AudioReader reader = AudioReader.open(source.getPath(), progress -> true);
            int[] probed = probePackets(source);
            assertEquals(name, probed[0], reader.getSampleRate());
            assertEquals(name, probed[1], reader.getFrameCount());

            // Half the frames starting a quarter in, so frameCount/4 + frameCount/2 never exceeds
            // frameCount.
            int count = reader.getFrameCount() / 2;
            File part = new File(tmp.getRoot(), "part-" + name);
            reader.exportFrames(part, reader.getFrameCount() / 4, count);
            // Expected length from the frames: 191 frames of 576 samples at 22050 Hz give
            // 191*576/22050 ≈ 4.99 s.
            double expected = (double) count * reader.getSamplesPerFrame() / reader.getSampleRate();
            assertEquals(name, expected, TestSupport.duration(part), 0.1);
        }
    }

    @Test
    public void unreadableFileGivesTheToastAndClosesTheScreen() throws Exception {
        // One with no frames to find, one that is not the format its name gives.
        for (String name : new String[]{"noise.mp3", "noise.wav"}) {
            File file = tmp.newFile(name);
            // 4096 zero bytes.
            java.nio.file.Files.write(file.toPath(), new byte[4096]);
            // Reset, so the toast checked below belongs to this file's cutter.
            ShadowToast.reset();
            MusicCutter cutter = openCutter(file);
            // openCutter returned because the screen closed, not because loading filled the info
            // text.
            assertTrue(name, cutter.isFinishing());
            assertEquals(name, cutter.getString(R.string.app_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void selectorListsMediaStoreMp3sOfFiveSecondsAndOpensTheCutter() throws Exception {
        File song = TestSupport.sound(tmp.newFile("song.mp3"), 6);
        // Registered in MediaStore with its duration in ms, which the list is checked against.
        TestSupport.registerSound(song, 6000);
        // Too short to cut: the list leaves it out.
        File jingle = TestSupport.sound(tmp.newFile("jingle.mp3"), 3);
        TestSupport.registerSound(jingle, 3000);

        MusicSelectorSingle selector = Robolectric.buildActivity(MusicSelectorSingle.class).setup().get();
        // The progress bar is GONE once loading ends, so the rows are in place.
        TestSupport.waitUntil(() -> selector.findViewById(R.id.pbMusicLoading).getVisibility() == View.GONE);
        RecyclerView list = selector.findViewById(R.id.mp3merger_rv_mps);
        assertEquals(Arrays.asList("song"), TestSupport.texts(list, R.id.song_title));
        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ON", false);
        // The search ignores case: ON matches song.
        assertEquals(Arrays.asList("song"), TestSupport.texts(list, R.id.song_title));
        ((SearchView) search.getActionView()).setQuery("xyz", false);
        // A query with no match leaves the list empty.
        assertEquals(Arrays.asList(), TestSupport.texts(list, R.id.song_title));
        search.collapseActionView();
        // Collapsing the search restores the full list.
        assertEquals(Arrays.asList("song"), TestSupport.texts(list, R.id.song_title));
        TestSupport.click(TestSupport.rows(list).get(0));

        Intent cut = shadowOf(selector).getNextStartedActivity();
        assertEquals(MusicCutter.class.getName(), cut.getComponent().getClassName());
        SoundItem item = cut.getParcelableExtra("extra_sound_detail");
        assertEquals(song.getPath(), item.getPath());
        // The item passed on carries the registered artist and the 6000 ms duration.
        assertEquals("Artist", item.getArtist());
        assertEquals(6000, item.getDuration());
    }
}
