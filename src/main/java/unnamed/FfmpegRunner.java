/*
 * Wraps FfmpegManager, fetched for the application context on each call, to load the library,
 * check it, run commands and stop them. A load failure reported to the listener and one thrown as
 * an exception both end in the same short toast. loadLibrary returns nothing, so callers can check
 * isLoaded.
 */
package unnamed;

import com.sydetor.videoeditor.MainApplication;
import com.sydetor.videoeditor.R;

public class FfmpegRunner {

    public static void loadLibrary() {
        try {
            FfmpegManager.getInstance(MainApplication.getAppContext()).load(new LoadListener() {
                @Override
                public void onFailure() {
                    ToastUtils.showShortToast(R.string.app_failed);
                }
            });
        } catch (LoadException e) {
            ToastUtils.showShortToast(R.string.app_failed);
        }
	}
	
	public static boolean isLoaded() {
		return FfmpegManager.getInstance(MainApplication.getAppContext()).isLoaded();
	}
	
	/**
	 * A CommandException reaches the caller only through callback.onFailure, never as a thrown
	 * exception.
	 */
	public static void execute(String[] command, CommandCallback callback) {
		// callback must be non-null, since the catch calls it directly.
		try {
            FfmpegManager.getInstance(MainApplication.getAppContext()).execute(command, callback);
        } catch (CommandException e) {
            callback.onFailure(e.getMessage());
        }
	}

	/** Ends the running ffmpeg; its callback hears nothing more. */
	public static void cancel() {
		FfmpegManager.getInstance(MainApplication.getAppContext()).killRunningProcesses();
	}
}
