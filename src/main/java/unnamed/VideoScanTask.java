package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.sydetor.videoeditor.model.VideoItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class VideoScanTask extends AsyncTask<Void, Void, List<VideoItem>> {

	private final Context context;
	private final LoadCallback<List<VideoItem>> callback;

	public VideoScanTask(Context context, LoadCallback<List<VideoItem>> callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Lists MP4 files larger than 512 bytes in the movies directory. Returns null as soon as the
	 * task is cancelled.
	 */
	@Override
	protected List<VideoItem> doInBackground(Void... params) {
		List<VideoItem> videos = new ArrayList<>();
		File[] files = AppStorage.getMoviesDir().listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.length() > 512 && pathname.getPath().toLowerCase().endsWith(".mp4");
			}
		});
		// A folder that cannot be listed holds no videos.
		if (files == null) return videos;

		for (File file : files) {
			if (isCancelled()) return null;
			videos.add(MediaQuery.getVideoItem(context, file.getPath()));
		}

		return videos;
	}

	@Override
	protected void onPostExecute(List<VideoItem> result) {
		if (callback != null) {
			callback.onLoaded(result);
		}
	}
}
