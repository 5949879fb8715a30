/*
 * Robolectric tests for joining videos. In VideoSelectorMulti, picks move from the full list into
 * a sidebar, and the fab starts VideoMerger with the picks in sidebar order. In the merger, rows
 * can be reordered by dragging before the merge menu item asks for a name and runs ffmpeg. Results
 * are checked on disk, in the media store, in toasts and in the started MyStudio intent. Decoded
 * first frames are compared to prove which clip comes first. Row helpers read the lists through
 * settled, which idles the main looper for a second first so that moves and removals have finished
 * animating.
 */
package com.sydetor.videoeditor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.activity.VideoMerger;
import com.sydetor.videoeditor.view.activity.VideoSelectorMulti;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merge videos: pick them in the selection sidebar, order them by dragging, join them with ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.ScannerShadow.class)
public class VideoMergeTest {

    @Test
    public void picksDraggedIntoOrderAreJoinedRegisteredAndShownInStudio() throws Exception {
        TestSupport.setUpHost();
        File clips = new File(Environment.getExternalStorageDirectory(), "Clips");
        // Alpha lasts 3 s.
        File alpha = TestSupport.registerVideo(TestSupport.video(new File(clips, "Alpha.mp4"), 3), "Alpha");
        // A quote would break the ffmpeg list the merge writes.
        File bob = TestSupport.registerVideo(TestSupport.video(new File(clips, "Bob's.mp4"), "smptebars", 5), "Bob's");

        VideoSelectorMulti selector = Robolectric.buildActivity(VideoSelectorMulti.class).setup().get();
        TestSupport.waitUntil(() -> selector.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Inside the mount point the first RecyclerView found is the full list and the second is
        // the sidebar.
        List<RecyclerView> lists = TestSupport.find(selector.findViewById(R.id.mountPoint), RecyclerView.class);
        RecyclerView full = lists.get(0);
        RecyclerView sidebar = lists.get(1);
        assertEquals(List.of("Alpha", "Bob's"), titles(full));
        // A picked row leaves the full list.
        TestSupport.click(row(full, "Bob's"));
        assertEquals(List.of("Alpha"), titles(full));
        // With only one pick the fab gives a hint toast instead of starting the merger.
        TestSupport.click(selector.findViewById(R.id.fab));
        assertEquals(selector.getString(R.string.hint_chooser_more_1_item), ShadowToast.getTextOfLatestToast());
        TestSupport.click(row(full, "Alpha"));
        // The sidebar keeps the order of picking, so Bob's comes before Alpha.
        assertEquals(List.of("Bob's", "Alpha"), titles(sidebar));
        TestSupport.click(selector.findViewById(R.id.fab));
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertTrue(selector.isFinishing());
        List<VideoItem> picks = open.getParcelableArrayListExtra("extra_video_detail_list");
        // The merger receives the picks in sidebar order.
        assertEquals(List.of(bob.getPath(), alpha.getPath()), Arrays.asList(picks.get(0).getPath(), picks.get(1).getPath()));

        VideoMerger merger = Robolectric.buildActivity(VideoMerger.class, open).setup().get();
        RecyclerView list = merger.findViewById(R.id.mergerList);
        // The merger numbers its rows from 1 in that order.
        assertEquals(List.of("1 Bob's", "2 Alpha"), numbered(list));
        // A press on the second row's cover picks it up; dragging it above the first swaps them.
        View second = TestSupport.rows(list).get(1);
        View cover = second.findViewById(R.id.video_cover);
        // The point is the centre of the cover; its y is the row's top in the list plus the
        // cover's top within the row.
        float x = cover.getLeft() + cover.getWidth() / 2f;
        float y = second.getTop() + cover.getTop() + cover.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A light grey background marks the row that was picked up.
        assertEquals(Color.LTGRAY, ((ColorDrawable) second.getBackground()).getColor());
        TestSupport.rows(list);
        // The looper stays still while the finger is down: above the list the helper asks to
        // scroll on every frame.
        for (int step = 1; step <= 4; step++) {
            // Each step goes up by half of one row plus a pixel. For a 100-pixel row the finger is
            // at y − 50.5, −101, −151.5 and −202, which is above the first row.
            touch(list, MotionEvent.ACTION_MOVE, x, y - step * (second.getHeight() + 1) / 2f);
        }
        assertEquals(Color.LTGRAY, ((ColorDrawable) second.getBackground()).getColor());
        // The finger is lifted where the last move ended, 2 × (height + 1) above the start.
        touch(list, MotionEvent.ACTION_UP, x, y - 2 * (second.getHeight() + 1));
        // The rows swap and are renumbered, and the grey highlight is gone.
        assertEquals(List.of("1 Alpha", "2 Bob's"), numbered(list));
        assertFalse(second.getBackground() instanceof ColorDrawable);

        shadowOf(merger).clickMenuItem(R.id.action_merge);
        TestSupport.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String name = ((EditText) dialog.findViewById(R.id.inputFileName)).getText().toString();
        // The offered name is "VideoFragment " followed by 8 digits, a dash and 6 digits; passing
        // it as the message shows the actual name if the match fails.
        assertTrue(name, name.matches("VideoFragment \\d{8}-\\d{6}"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(merger::isFinishing);

        File out = new File(AppStorage.getMoviesDir(), name + ".mp4");
        // The source folder still holds just the two inputs under their own names.
        assertEquals(List.of("Alpha.mp4", "Bob's.mp4"), sorted(clips.list()));
        // 3 s + 5 s gives 8 s, checked to within 0.1 s.
        assertEquals(8.0, TestSupport.duration(out), 0.1);
        // The output starts with Alpha's frame, not Bob's, so the merge follows the dragged order
        // rather than the order of picking.
        assertEquals(firstFrame(alpha), firstFrame(out));
        assertNotEquals(firstFrame(bob), firstFrame(out));
        try (Cursor row = merger.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE}, MediaStore.Video.Media.DATA + "=?",
                new String[]{out.getPath()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(name, row.getString(0));
        }
        // The success toast and the studio intent on tab 1 come after the output is registered.
        assertEquals(merger.getString(R.string.message_saved_successful), ShadowToast.getTextOfLatestToast());
        Intent studio = shadowOf(merger).getNextStartedActivity();
        assertEquals(MyStudio.class.getName(), studio.getComponent().getClassName());
        assertEquals(1, studio.getIntExtra("extra_current_tab", 0));
    }

    @Test
    public void searchFindsAPickGivenBackAndItsPickLandsInTheSidebar() throws Exception {
        TestSupport.setUpHost();
        File clips = new File(Environment.getExternalStorageDirectory(), "Search");
        // This video is registered with an empty title.
        TestSupport.registerVideo(TestSupport.video(new File(clips, "Untitled.mp4"), 1), "");
        TestSupport.registerVideo(TestSupport.video(new File(clips, "Alpha.mp4"), 1), "Alpha");
        TestSupport.registerVideo(TestSupport.video(new File(clips, "Bob.mp4"), 1), "Bob's");

        VideoSelectorMulti selector = Robolectric.buildActivity(VideoSelectorMulti.class).setup().get();
        TestSupport.waitUntil(() -> selector.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        List<RecyclerView> lists = TestSupport.find(selector.findViewById(R.id.mountPoint), RecyclerView.class);
        RecyclerView full = lists.get(0);
        RecyclerView sidebar = lists.get(1);
        // The list's top row labels its section; an empty title has none.
        assertEquals(List.of("", "Alpha", "Bob's"), titles(full));
        // Clicking the pick in the sidebar gives it back, which leaves the sidebar empty.
        TestSupport.click(row(full, "Bob's"));
        TestSupport.click(row(sidebar, "Bob's"));
        assertEquals(List.of(), titles(sidebar));

        MenuItem search = ((Toolbar) selector.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("B", false);
        RecyclerView results = selector.findViewById(R.id.listVideoFull);
        assertEquals(List.of("Bob's"), titles(results));
        ((SearchView) search.getActionView()).setQuery("BO", false);
        TestSupport.click(row(results, "Bob's"));
        assertFalse(search.isActionViewExpanded());
        assertEquals(List.of("Bob's"), titles(sidebar));
        assertEquals(List.of("", "Alpha"), titles(full));
    }

    @Test
    public void aRefusedMergeGivesEveryQuotedInputItsNameBack() throws Exception {
        TestSupport.setUpHost();
        File dir = new File(Environment.getExternalStorageDirectory(), "Quotes");
        assertTrue(dir.mkdirs());
        File ann = new File(dir, "Ann's.mp4");
        File bob = new File(dir, "Bob's.mp4");
        // Each input holds 3 bytes, far below what a merge accepts.
        Files.write(ann.toPath(), "ann".getBytes());
        Files.write(bob.toPath(), "bob".getBytes());
        ArrayList<VideoItem> picks = new ArrayList<>(List.of(new VideoItem(1, "Ann's", ann.getPath(), 1000, 3, 160, 120),
                new VideoItem(2, "Bob's", bob.getPath(), 1000, 3, 160, 120)));
        VideoMerger merger = Robolectric.buildActivity(VideoMerger.class,
                new Intent().putExtra("extra_video_detail_list", picks)).setup().get();

        shadowOf(merger).clickMenuItem(R.id.action_merge);
        TestSupport.idleMainLooper();
        // Confirming the offered name starts the merge.
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Under 5000 bytes in all, the merge is refused.
        assertEquals(merger.getString(R.string.error_file_invalid_data), ShadowToast.getTextOfLatestToast());
        // Both quoted inputs keep their original names and their content after the refusal.
        assertEquals(List.of("Ann's.mp4", "Bob's.mp4"), sorted(dir.list()));
        assertEquals("ann", new String(Files.readAllBytes(ann.toPath())));
    }

    /** The md5 of the decoded first frame. */
    private static String firstFrame(File video) throws Exception {
        // ffmpeg writes the md5 of the first decoded video frame to one shared cache file. Each
        // call overwrites it, so the result is read before the next call.
        File md5 = TestSupport.ffmpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame.md5"),
                "-i", video.getPath(), "-frames:v", "1", "-f", "md5");
        return new String(Files.readAllBytes(md5.toPath()));
    }

    private static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0; the event is recycled
        // once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The rows shown once the list's animations have ended. */
    private static List<View> settled(RecyclerView list) {
        TestSupport.rows(list);
        // Idling a second lets pending item animations end before the rows are read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return TestSupport.rows(list);
    }

    private static List<String> titles(RecyclerView list) {
        return TestSupport.texts(list, R.id.video_title);
    }

    private static List<String> numbered(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (View row : settled(list)) {
            // Each row becomes its number and title joined by a space, such as "1 Bob's".
            rows.add(((TextView) row.findViewById(R.id.position)).getText() + " "
                    + ((TextView) row.findViewById(R.id.video_title)).getText());
        }
        return rows;
    }

    private static View row(RecyclerView list, String title) {
        // Titles are read after settling, so the index matches the settled rows; a missing title
        // gives −1 and get throws.
        return settled(list).get(titles(list).indexOf(title));
    }

    private static List<String> sorted(String[] names) {
        // File.list gives no set order, so names are copied and sorted in natural order before
        // comparing.
        List<String> list = new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }
}
