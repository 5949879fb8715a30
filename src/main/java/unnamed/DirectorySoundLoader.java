/*
 * Lists the music folder in the background and hands the MP3 files it finds to a callback on the
 * main thread. doInBackground delegates to loadSounds, which keeps files over 512 bytes whose
 * names end in ".mp3" in any case. It turns each one into a SoundItem through MediaQuery. A
 * cancelled run returns null, and AsyncTask then skips onPostExecute, so the callback hears
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.sydetor.videoeditor.model.SoundItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class DirectorySoundLoader extends AsyncTask<Void, Void, List<SoundItem>> {
	
	private final Context context;
	private final LoadCallback<List<SoundItem>> callback;

	public DirectorySoundLoader(Context context, LoadCallback<List<SoundItem>> callback) {
		this.context = context;
		this.callback = callback;
	}
	
	protected List<SoundItem> loadSounds(Void... params) {
		List<SoundItem> sounds = new ArrayList<>();
		File musicDir = AppStorage.getMusicDir();
		
		File[] files = musicDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.length() > 512 && pathname.getPath().toLowerCase().endsWith(".mp3");
			}
		});
		// A folder that cannot be listed holds no sounds.
		if (files == null) return sounds;
		
		for (File file : files) {
			if (isCancelled()) return null;
			sounds.add(MediaQuery.getSoundItem(context, file.getPath()));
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
	
	/**
	 * A null callback drops the result.
	 */
	protected void deliverResult(List<SoundItem> result) {
		if (callback != null) {
			callback.onLoaded(result);
		}
	}
}
