package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sydetor.videoeditor.MainApplication;

import java.io.File;

/**
 * The app's preferences and its output folders for videos and music.
 */
public final class AppStorage {

    private static final String KEY_EXIT_FB = "exit_fb";
    private static final String FOLDER = "VideoEditor";

    private AppStorage() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        return prefs(MainApplication.getAppContext()).getBoolean(key, def);
    }

    public static void putBooleanPref(String key, boolean value) {
        prefs(MainApplication.getAppContext()).edit().putBoolean(key, value).apply();
    }

    public static long getLongPref(String key, long def) {
        return prefs(MainApplication.getAppContext()).getLong(key, def);
    }

    public static void putLongPref(String key, long value) {
        prefs(MainApplication.getAppContext()).edit().putLong(key, value).apply();
    }

    /**
     * Set once the user has rated the app or opened feedback from a dialog.
     */
    public static boolean isExitFb(Context context) {
        return prefs(context).getBoolean(KEY_EXIT_FB, false);
    }

    public static void setExitFb(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_EXIT_FB, value).apply();
    }

    /**
     * The app's folder under the shared Movies folder, made when missing.
     */
    public static File getMoviesDir() {
        return appDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * The app's folder under the shared Music folder, made when missing.
     */
    public static File getMusicDir() {
        return appDir(Environment.DIRECTORY_MUSIC);
    }

    /**
     * The shared folder of the type under the external storage root, which the file provider's
     * external-path names; on a device this is getExternalStoragePublicDirectory(type).
     */
    private static File appDir(String type) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), type), FOLDER);
        dir.mkdirs();
        return dir;
    }
}
