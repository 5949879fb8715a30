// Stand-in for the ffmpeg Android wrapper, which ships Android binaries only: it runs this machine's
// ffmpeg (system property "ffmpeg.path", default /usr/bin/ffmpeg) and reports on the main thread.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegManager {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static FfmpegManager instance;

    private volatile boolean loaded;
    /** The current run's process until its end is reported; set and cleared on the main thread. */
    private volatile Process process;

    public static synchronized FfmpegManager getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegManager();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "/usr/bin/ffmpeg");
    }

    /**
     * Throws when the binary is missing; otherwise runs "ffmpeg -version" on a worker thread and
     * reports a failing run to the listener on the main thread.
     */
    public void load(final LoadListener listener) throws LoadException {
        if (!new File(binary()).canExecute()) {
            throw new LoadException("ffmpeg not found at " + binary());
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                loaded = new ProcessBuilder(binary(), "-version").redirectErrorStream(true)
                        .redirectOutput(new File("/dev/null")).start().waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                loaded = false;
            }
            if (!loaded) {
                handler.post(listener::onFailure);
            }
        }).start();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Runs ffmpeg with exactly these arguments on a worker thread. Each output line is reported as
     * progress, then success (exit 0) or failure. A killed run reports nothing more.
     */
    public void execute(String[] command, final CommandCallback callback) throws CommandException {
        if (process != null && process.isAlive()) {
            throw new CommandException("ffmpeg is already running");
        }
        String[] cmd = new String[command.length + 1];
        cmd[0] = binary();
        System.arraycopy(command, 0, cmd, 1, command.length);
        final Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new CommandException(e.getMessage());
        }
        process = p;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (p == process) callback.onStart();
        });
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            // ffmpeg ends its progress lines with '\r', which readLine also takes as a line end.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                p.getOutputStream().close();
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                    final String progress = line;
                    handler.post(() -> {
                        if (p == process) callback.onProgress(progress);
                    });
                }
            } catch (IOException e) {
                // The stream closes when the process is killed.
            }
            int code;
            try {
                code = p.waitFor();
            } catch (InterruptedException e) {
                code = -1;
            }
            final boolean success = code == 0;
            final String message = output.toString();
            handler.post(() -> {
                if (p != process) return;
                process = null;
                if (success) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(message);
                }
            });
        }).start();
    }

    /** Kills the running ffmpeg and waits for it to end; its callback hears nothing more. */
    public boolean killRunningProcesses() {
        Process p = process;
        process = null;
        if (p == null) {
            return false;
        }
        try {
            p.destroyForcibly().waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    /** The ms of a "time=HH:MM:SS.xx" progress line, or 0 when the line holds none. */
    public static int parseProgress(String line) {
        Matcher m = TIME.matcher(line);
        if (!m.find()) {
            return 0;
        }
        return (int) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60) * 1000
                + Math.round(Double.parseDouble(m.group(3)) * 1000));
    }
}
