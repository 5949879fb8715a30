package unnamed;

import android.widget.Toast;

import com.sydetor.videoeditor.MainApplication;

/**
 * Shows a string resource as a toast from the application context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showShortToast(int resId) {
        Toast.makeText(MainApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId) {
        Toast.makeText(MainApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
    }
}
