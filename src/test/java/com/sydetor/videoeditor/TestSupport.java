package com.sydetor.videoeditor;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.MediaStoreStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app on a device: the media store, the storage permission and the media
 * scanner's answer; plus media files made with this machine's ffmpeg.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Registers the media store stand-in and grants the storage permissions. The file provider keeps
     * the storage root it first read for the life of the process, while Robolectric gives each test
     * a storage folder of its own: its cache is emptied, as a new process would find it.
     */
    public static void setUpHost() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs ffmpeg with the given arguments, writing {@code out}. */
    public static File ffmpeg(File out, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(args));
        cmd.add(out.getPath());
        out.getParentFile().mkdirs();
        assertEquals(0, run(cmd).exit);
        return out;
    }

    /** A test video of the given length, made as {@link #video(File, String, int)} makes it from testsrc. */
    public static File video(File out, int seconds) throws Exception {
        return video(out, "testsrc", seconds);
    }

    /**
     * A 160x120 video from one of ffmpeg's test sources, as a phone camera records it: H.264 with no
     * B-frames and a key frame every second (10 frames), so it cuts cleanly.
     */
    public static File video(File out, String source, int seconds) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", source + "=duration=" + seconds + ":size=160x120:rate=10",
                "-c:v", "libx264", "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p");
    }

    /** A sine tone of the given length, in the format the file name's extension gives. */
    public static File sound(File out, int seconds) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds);
    }

    /** Asks ffprobe for one entry, e.g. {@code format=duration} or {@code stream=sample_rate}. */
    public static String probe(File file, String entry) throws Exception {
        Result r = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getPath()));
        assertEquals(r.output, 0, r.exit);
        return r.output.trim().split("\n")[0];
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** Adds a video to the media store as the device's scanner would. */
    public static File registerVideo(File file, String title) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DURATION, Math.round(duration(file) * 1000));
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.WIDTH, 160);
        values.put(MediaStore.Video.Media.HEIGHT, 120);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Adds an mp3 to the media store as music, titled by its file name without ".mp3". */
    public static File registerSound(File file, int durationMs) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("title", file.getName().replace(".mp3", ""));
        values.put("artist", "Artist");
        values.put("duration", durationMs);
        values.put("_size", file.length());
        values.put("is_music", 1);
        values.put("mime_type", "audio/mpeg");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Makes {@code fifo} a named pipe that gives {@code data} and then stalls, as a slow share does. */
    public static Thread stallingSource(File fifo, byte[] data) throws Exception {
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        Thread source = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(fifo)) {
                out.write(data);
                Thread.sleep(Long.MAX_VALUE);
            } catch (Exception e) {
                // Ends when ffmpeg is gone or the test is over.
            }
        });
        source.setDaemon(true);
        source.start();
        return source;
    }

    /** Whether an ffmpeg that this JVM started is still running. */
    public static boolean ffmpegRunning() {
        return ProcessHandle.current().children()
                .anyMatch(p -> p.info().command().map(c -> c.endsWith("ffmpeg")).orElse(false));
    }

    /** Runs the main looper until the condition holds, while worker threads go on. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idleMainLooper();
    }

    /** Runs what is due on the main looper, which Robolectric keeps paused. */
    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, then runs what the click posted on the main looper. */
    public static void click(View view) {
        view.performClick();
        idleMainLooper();
    }

    /** The view and all views below it that are of the given type, depth first. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Lays out a list so that its rows exist, and returns the row views. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The given text of each row shown once the list's animations have ended. */
    public static List<String> texts(RecyclerView list, int id) {
        rows(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static final class Result {
        int exit;
        String output;
    }

    private static Result run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                out.append(line).append('\n');
            }
        }
        Result r = new Result();
        r.exit = p.waitFor();
        r.output = out.toString();
        return r;
    }

    /**
     * The device's media scanner answers every scan; Robolectric's only records it. This one
     * answers with no uri, as the scanner does for a file it could not add.
     */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        @Implementation
        protected static void scanFile(android.content.Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            if (callback != null) {
                for (String path : paths) {
                    callback.onScanCompleted(path, null);
                }
            }
        }
    }
}
