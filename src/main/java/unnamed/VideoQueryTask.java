/*
 * Loads device videos from MediaStore on a background thread and hands the list to a callback on
 * the main thread. doInBackground queries the external video table sorted by title without regard
 * to case and skips rows whose file is missing. onPostExecute passes the list to the callback
 * without a null check, so the callback given to the constructor must be non-null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.sydetor.videoeditor.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoQueryTask extends AsyncTask<Void, Void, List<VideoItem>> {

	private final ContentResolver resolver;
	private final LoadCallback<List<VideoItem>> callback;

	public VideoQueryTask(Context context, LoadCallback<List<VideoItem>> callback) {
		// Only the resolver is kept, not the Context.
		this.resolver = context.getContentResolver();
		this.callback = callback;
	}

	/**
	 * Lists the MediaStore videos by title, leaving out entries whose file is gone. Returns null
	 * as soon as the task is cancelled.
	 */
	@Override
	protected List<VideoItem> doInBackground(Void... params) {
		List<VideoItem> videos = new ArrayList<>();

		// The reads below follow the projection order.
		String[] projection = new String[] {
				MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.SIZE, MediaStore.Video.Media.WIDTH,
				MediaStore.Video.Media.HEIGHT
		};

		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Video.Media.TITLE + " COLLATE NOCASE");
		// query may return null; then the empty list is returned.
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Checked on every row, so a cancel stops a long scan early.
					if (isCancelled()) return null;

					String filepath = cursor.getString(2);
					if (filepath == null || !new File(filepath).exists())
						continue;

					videos.add(new VideoItem(cursor.getLong(0), cursor.getString(1), filepath,
							cursor.getLong(3), cursor.getLong(4), cursor.getInt(5), cursor.getInt(6)));
				}
			} finally {
				// In finally, so a failing row read or the early null return on cancel still
				// releases the cursor.
				cursor.close();
			}
		}

		return videos;
	}

	@Override
	protected void onPostExecute(List<VideoItem> result) {
		callback.onLoaded(result);
	}
}
