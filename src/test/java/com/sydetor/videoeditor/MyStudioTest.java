/*
 * Tests MyStudio's music and video tabs over media files written into AppStorage's music and
 * movies folders. setUp grants the host permissions and finds the two folders. start builds the
 * activity and waits until each page's progress bar is gone, so its list is loaded before any
 * check. The helpers page, rows and titles read a page and its laid-out rows. choose, rename and
 * confirm drive a row's popup menu and the dialog that follows. selected and clickAction read and
 * tap the selection bar. The tests cover sort order, file filtering, search, play and share
 * intents, rename, multi-delete and the rate dialog.
 */
package com.sydetor.videoeditor;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.custom.SwipeViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppStorage;
import unnamed.MusicStudioFragment;
import unnamed.VideoStudioFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Studio over the files the test puts in the app's Music and Movies folders. */
@RunWith(RobolectricTestRunner.class)
public class MyStudioTest {

    /**
     * Folders are read afresh in setUp for each test, because Robolectric gives every test its own
     * storage folder.
     */
    private File music;
    private File movies;

    @Before
    public void setUp() {
        // Must come before the folders are used, so the file provider resolves paths under this
        // test's storage.
        TestSupport.setUpHost();
        music = AppStorage.getMusicDir();
        movies = AppStorage.getMoviesDir();
    }

    @Test
    public void musicTabListsItsMp3sByTitleAndTheRateDialogSetsItsFlag() throws Exception {
        // The names differ in case, so the order "A tone", "b tone", "C" shows that the sort
        // ignores case.
        sounds("b tone", "A tone", "C");
        // Kept: mp3 files over 512 bytes only.
        Files.write(new File(music, "noise.wav").toPath(), new byte[4096]);
        Files.write(new File(music, "stub.mp3").toPath(), new byte[100]);
        MyStudio studio = start(new Intent());

        TabLayout tabs = studio.findViewById(R.id.tabs);
        // Two tabs only, with music first and videos second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(studio.getString(R.string.music), tabs.getTabAt(0).getText());
        assertEquals(studio.getString(R.string.your_videos), tabs.getTabAt(1).getText());
        // With no "extra_current_tab" extra, the pager opens on the music page.
        assertEquals(0, ((SwipeViewPager) studio.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(Arrays.asList("A tone", "b tone", "C"), titles(page(studio, MusicStudioFragment.class)));
        // A tap plays the sound through the app's file provider.
        TestSupport.click(rows(page(studio, MusicStudioFragment.class)).get(0));
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // The flag is masked out so that other flags on the intent don't affect the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.sydetor.videoeditor.provider", play.getData().getAuthority());
        // Querying the provider URI gives back the real file's name and size, which shows the URI
        // points at "A tone.mp3".
        try (Cursor file = studio.getContentResolver().query(play.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("A tone.mp3", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(music, "A tone.mp3").length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Sharing it goes through the provider too.
        choose(page(studio, MusicStudioFragment.class), 0, R.id.select_mode_share);
        // Sharing starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(studio).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The shared stream is the same provider URI that play used.
        assertEquals(play.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The videos page has nothing to show but its empty text.
        assertEquals(View.VISIBLE, page(studio, VideoStudioFragment.class).getView()
                .findViewById(R.id.tvEmpty).getVisibility());

        // This test sets neither the exit-feedback flag nor SHOW_RATE_VIDEO, so the rate dialog
        // shows on first open; the video test sets the flag and sees none.
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // "After work" closes the dialog and stores SHOW_RATE_VIDEO as true.
        rate.findViewById(R.id.btnAfterWork).performClick();
        assertFalse(rate.isShowing());
        assertTrue(AppStorage.getBooleanPref("SHOW_RATE_VIDEO", false));
        start(new Intent());
        // A second open shows no new dialog: the latest dialog is still the old object.
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videosTabOpensOnTheExtraAndListsItsMp4sByTitle() throws Exception {
        // With the exit-feedback flag set, no rate dialog appears, as the null check below
        // confirms.
        AppStorage.setExitFb(RuntimeEnvironment.getApplication(), true);
        for (String name : new String[]{"trip", "Beach"}) {
            TestSupport.video(new File(movies, name + ".mp4"), 1);
        }
        // Upper-cased, the sharp s is two letters.
        TestSupport.registerVideo(new File(movies, "trip.mp4"), "Stra\u00dfe trip");
        // Tab extra 1 opens the videos page.
        MyStudio studio = start(new Intent().putExtra("extra_current_tab", 1));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, ((SwipeViewPager) studio.findViewById(R.id.view_pager)).getCurrentItem());
        Fragment page = page(studio, VideoStudioFragment.class);
        // "trip" is listed under its media store title, while "Beach", which has no store row, is
        // listed under its file name; the two are sorted.
        assertEquals(Arrays.asList("Beach", "Stra\u00dfe trip"), titles(page));

        MenuItem search = ((Toolbar) studio.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("TRIP", false);
        // The query filter runs through posted work, so the looper is idled before reading rows.
        TestSupport.idleMainLooper();
        // "TRIP" matches "trip", so the search ignores case.
        assertEquals(Arrays.asList("Stra\u00dfe trip"), titles(page));
        Spanned title = (Spanned) ((TextView) rows(page).get(0).findViewById(R.id.video_title)).getText();
        Object bold = title.getSpans(0, title.length(), TextAppearanceSpan.class)[0];
        // The span must cover "trip" exactly. Offsets taken from the upper-cased "STRASSE TRIP"
        // would start at 8 instead of 7 and miss the word.
        assertEquals("trip", title.subSequence(title.getSpanStart(bold), title.getSpanEnd(bold)).toString());
        search.collapseActionView();
        TestSupport.idleMainLooper();
        // Closing search brings back the full list.
        assertEquals(Arrays.asList("Beach", "Stra\u00dfe trip"), titles(page));
        // A video with no media store row plays through the app's file provider.
        TestSupport.click(rows(page).get(0));
        // "Beach" is the first row and has no store row, so it plays through the app's provider
        // rather than a media store URI.
        Intent play = shadowOf(studio).getNextStartedActivity();
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("com.sydetor.videoeditor.provider", play.getData().getAuthority());
    }

    @Test
    public void foldersThatCannotBeListedShowTheEmptyText() throws Exception {
        // A file stands where each folder should be.
        for (File dir : new File[]{music, movies}) {
            // Both the delete and the file creation must succeed, or the folders would still be
            // listable and the check would prove nothing.
            assertTrue(dir.delete() && dir.createNewFile());
        }
        MyStudio studio = start(new Intent());
        for (Class<?> type : new Class<?>[]{MusicStudioFragment.class, VideoStudioFragment.class}) {
            // A folder that cannot be listed gives an empty page rather than an error.
            assertEquals(View.VISIBLE, page(studio, type).getView().findViewById(R.id.tvEmpty).getVisibility());
        }
    }

    @Test
    public void searchKeepsMatchingTitlesAndHidesTheTabsUntilItCloses() throws Exception {
        sounds("b tone", "A tone", "C");
        MyStudio studio = start(new Intent());
        Fragment page = page(studio, MusicStudioFragment.class);
        TabLayout tabs = studio.findViewById(R.id.tabs);
        SwipeViewPager pager = studio.findViewById(R.id.view_pager);
        MenuItem search = ((Toolbar) studio.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);

        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(" TONE ", false);
        TestSupport.idleMainLooper();
        // " TONE " matches both tones but not "C", so the query is trimmed and case is ignored.
        assertEquals(Arrays.asList("A tone", "b tone"), titles(page));
        assertEquals(View.GONE, tabs.getVisibility());
        // While searching, the pager refuses touches, so the page cannot be swiped.
        assertFalse(pager.onTouchEvent(down()));

        search.collapseActionView();
        TestSupport.idleMainLooper();
        assertEquals(Arrays.asList("A tone", "b tone", "C"), titles(page));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // After search closes, the tabs come back and swiping works again.
        assertTrue(pager.onTouchEvent(down()));
    }

    @Test
    public void renameChangesTheFileAndTheList() throws Exception {
        sounds("b tone", "c");
        MyStudio studio = start(new Intent());
        Fragment page = page(studio, MusicStudioFragment.class);

        // Row 0 is "b tone", since it sorts before "c".
        EditText name = rename(page, 0);
        name.setText("d song");
        confirm();
        assertFalse(new File(music, "b tone.mp3").exists());
        // The renamed file keeps the old content: it is still above the 512-byte floor, so it
        // stays listed.
        assertTrue(new File(music, "d song.mp3").length() > 512);
        // A rename reloads the list, so the test waits for the progress bar to hide again.
        TestSupport.waitUntil(() -> loaded(page));
        // The new name sorts after "c".
        assertEquals(Arrays.asList("c", "d song"), titles(page));

        // A file gone from disk cannot be renamed.
        rename(page, 0);
        // The file is deleted between opening the dialog and confirming it, so the rename must
        // fail and show the failure toast.
        new File(music, "c.mp3").delete();
        confirm();
        assertEquals(studio.getString(R.string.failed_to_rename_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void multiSelectDeleteRemovesTheFilesTheirStoreRowsAndTheirRows() throws Exception {
        // Three one-second videos are made, and only b gets a media store row below.
        File a = TestSupport.video(new File(movies, "a.mp4"), 1);
        File b = TestSupport.video(new File(movies, "b.mp4"), 1);
        File c = TestSupport.video(new File(movies, "c.mp4"), 1);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, b.getPath());
        row.put(MediaStore.Video.Media.TITLE, "b");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        MyStudio studio = start(new Intent().putExtra("extra_current_tab", 1));
        Fragment page = page(studio, VideoStudioFragment.class);

        // A long click enters selection mode with that row selected; the bar's title then counts
        // 1.
        rows(page).get(0).performLongClick();
        TestSupport.idleMainLooper();
        assertEquals("1", selected(studio));
        // Select-all toggles: the first tap selects all three rows, and the second clears them to
        // 0.
        clickAction(studio, R.id.select_mode_select_all);
        assertEquals("3", selected(studio));
        clickAction(studio, R.id.select_mode_select_all);
        assertEquals("0", selected(studio));
        // Rows 0 and 1 are a and b, in title order.
        rows(page).get(0).findViewById(R.id.checkbox).performClick();
        rows(page).get(1).findViewById(R.id.checkbox).performClick();
        assertEquals("2", selected(studio));
        clickAction(studio, R.id.select_mode_delete);
        // The delete waits for the dialog's positive button.
        confirm();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
        assertEquals(Arrays.asList("c"), titles(page));
        try (Cursor rows = studio.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // b's store row is gone as well, so the store is left empty.
            assertEquals(0, rows.getCount());
        }
    }

    private void sounds(String... names) throws Exception {
        for (String name : names) {
            TestSupport.sound(new File(music, name + ".mp3"), 1);
        }
    }

    /**
     * Fragments without a progress bar in their view are skipped, so only list pages are waited
     * on.
     */
    private static MyStudio start(Intent intent) {
        MyStudio studio = Robolectric.buildActivity(MyStudio.class, intent).setup().get();
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.progressBar) != null) {
                // waitUntil fails the test after 60 seconds if the page never loads.
                TestSupport.waitUntil(() -> loaded(f));
            }
        }
        return studio;
    }

    private static boolean loaded(Fragment page) {
        // A hidden progress bar marks the end of a page's load.
        return page.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
    }

    private static Fragment page(MyStudio studio, Class<?> type) {
        for (Fragment f : studio.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test when no fragment of that type is attached.
        throw new AssertionError(type + " not shown");
    }

    private static List<View> rows(Fragment page) {
        // TestSupport.rows lays the list out at 1080 by 1920, so its row views exist before they
        // are read.
        return TestSupport.rows((RecyclerView) page.getView().findViewById(R.id.rvMyStudioList));
    }

    private static List<String> titles(Fragment page) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(page)) {
            // The music and video rows keep their titles in views with different ids.
            TextView title = row.findViewById(page instanceof MusicStudioFragment ? R.id.song_title : R.id.video_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /** The row's more button, then the popup's rename item: returns the name field of the dialog. */
    private static EditText rename(Fragment page, int row) {
        choose(page, row, R.id.select_mode_rename);
        // The rename dialog is taken to be the latest dialog, and its name field is returned for
        // editing.
        return ShadowDialog.getLatestDialog().findViewById(R.id.inputFileName);
    }

    /** The row's more button, then the popup's item. */
    private static void choose(Fragment page, int row, int id) {
        TestSupport.click(rows(page).get(row).findViewById(R.id.more));
        // The popup menu shows its items in a ListView inside Robolectric's latest popup window.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = TestSupport.find(popup, ListView.class).get(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                // The click goes by position with no item view; every item with a matching id is
                // clicked.
                items.performItemClick(null, i, i);
            }
        }
        // Runs the dialog or intent that the item posted.
        TestSupport.idleMainLooper();
    }

    private static void confirm() {
        // The latest dialog must be an AlertDialog, or the cast fails the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The selection bar's title: the count of selected rows. */
    private static String selected(MyStudio studio) {
        View decor = studio.getWindow().getDecorView();
        // The first selection bar found in the window is the one read.
        return TestSupport.find(decor, ActionBarContextView.class).get(0).getTitle().toString();
    }

    /** Taps the selection bar's item. */
    private static void clickAction(MyStudio studio, int id) {
        // Only the first item with a matching id is tapped; if none is found, the test fails.
        for (ActionMenuItemView item : TestSupport.find(studio.getWindow().getDecorView(), ActionMenuItemView.class)) {
            if (item.getItemData().getItemId() == id) {
                TestSupport.click(item);
                return;
            }
        }
        throw new AssertionError("no action item " + id);
    }

    private static MotionEvent down() {
        // A single down event at (10, 10), used to test whether the pager takes touches.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }
}
