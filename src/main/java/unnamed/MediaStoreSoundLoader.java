/*
 * Queries the device media store for music in the background and passes the matching MP3 files to
 * a callback on the main thread. loadSounds keeps rows whose path ends in ".mp3", whose file
 * exists and is over 512 bytes, and that last at least 5000 ms. A failure while reading rows is
 * printed, and the sounds gathered so far are still returned. A cancelled run returns null, so
 * AsyncTask skips onPostExecute and the callback is not called.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.sydetor.videoeditor.model.SoundItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreSoundLoader extends AsyncTask<Void, Void, List<SoundItem>> {

	private final ContentResolver resolver;
	private final LoadCallback<List<SoundItem>> callback;

	public MediaStoreSoundLoader(Context context, LoadCallback<List<SoundItem>> callback) {
		// Only the resolver is kept, not the context.
		this.resolver = context.getContentResolver();
		this.callback = callback;
	}
	
	protected List<SoundItem> loadSounds(Void... params) {
		List<SoundItem> sounds = new ArrayList<>();
		
		String[] projection = new String[] {
				MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DURATION
		};
		
		String selection = MediaStore.Audio.Media.IS_MUSIC + " = 1";
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		Cursor cursor = resolver.query(uri, projection, selection, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() >= 1) {
					// Column indices follow the projection's order, so reordering the projection
					// array means changing these positions too.
					int colId = cursor.getColumnIndex(projection[0]);
					int colArtist = cursor.getColumnIndex(projection[1]);
					int colTitle = cursor.getColumnIndex(projection[2]);
					int colData = cursor.getColumnIndex(projection[3]);
					int colDuration = cursor.getColumnIndex(projection[4]);
					
					String filepath;
					long duration;
					
					while (cursor.moveToNext()) {
						// The finally block still closes the cursor on this early return.
						if (isCancelled()) return null;
						
						filepath = cursor.getString(colData);
						// A row with no path has no file to list.
						if (filepath == null) continue;
						duration = cursor.getLong(colDuration);
						
						File file = new File(filepath);
						
						// Example: a valid MP3 row with duration 3000 fails the 5000 ms floor and
						// is skipped.
						if ( !filepath.toLowerCase().endsWith(".mp3")
								|| !file.exists()
								|| file.length() <= 512 || duration < 5000 )
							continue;

						int sound_id = cursor.getInt(colId);
						String artist = cursor.getString(colArtist);
						String title = cursor.getString(colTitle);

						sounds.add(new SoundItem(sound_id, artist, title, filepath, duration));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return sounds;
	}

	@Override
	protected List<SoundItem> doInBackground(Void... params) {
		return loadSounds(params);
	}
	
	@Override
	protected void onPostExecute(List<SoundItem> result) {
		deliverResult(result);
	}
	
	protected void deliverResult(List<SoundItem> result) {
		if (callback != null) {
			callback.onLoaded(result);
		}
	}
}
