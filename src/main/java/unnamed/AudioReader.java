/*
 * Picks a reader for an audio file by its lower-cased extension and loads the file through it. The
 * static block fills the extension table from the factories array, so that array must stay above
 * the block, since static initializers run in text order. open checks that the file exists and
 * looks up the factory. It then creates a reader, sets its listener before load so loading can
 * report progress, and returns it. The instance getters give zeros, null or "Unknown" unless a
 * subclass overrides them, and load here only records the file.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for audio file readers; the reader for a file is chosen
 * by its extension.
 */

public class AudioReader {
	
	public interface Factory {
		AudioReader create();
		String[] getExtensions();
	}
	
	public interface ProgressListener {
		/**
		 * @param progress a value between 0 and 1
		 * @return whether the job should be continued
		 */
		boolean reportProgress(double progress);
	}
	
	static Factory[] factories = new Factory[] {
		WavReader.createFactory(),
		AacReader.createFactory(),
		Mp3Reader.createFactory(),
		OggReader.createFactory()
	};
	
	static ArrayList<String> extensions = new ArrayList<String>();
	static HashMap<String, Factory> handlersByExtension = new HashMap<String, Factory>();
	
	static {
		// When two factories share an extension, the later one wins in the map, while the list
		// keeps both entries.
		for (Factory f : factories) {
			for (String ext : f.getExtensions()) {
				extensions.add(ext);
				handlersByExtension.put(ext, f);
			}
		}
	}

	public static AudioReader open(String filepath, ProgressListener progressListener) throws IOException {
		final File file = new File(filepath);
		
		if (!file.exists())
			throw new FileNotFoundException(filepath);
		
		// Only the text after the last dot counts, so "Song.Live.MP3" gives "mp3". A name with no
		// dot yields one part and returns null.
		final String[] parts = file.getName().toLowerCase().split("\\.");

		if (parts.length < 2)
			return null;
		
		final Factory factory = handlersByExtension.get(parts[parts.length-1]);
		
		if (factory == null)
			return null;
		
		final AudioReader reader = factory.create();
		reader.setProgressListener(progressListener);
		reader.load(file);
		
		return reader;
	}
	
	public static boolean isSupported(String filepath) {
		// Unlike open, this splits the whole path rather than the file name and never checks that
		// the file exists.
		final String[] parts = filepath.toLowerCase().split("\\.");
		
		if (parts.length < 2)
			return false;

		return handlersByExtension.containsKey(parts[parts.length-1]);
	}
	
	protected ProgressListener progressListener = null;
	protected File file = null;
	
	protected AudioReader() {}
	
	public void load(File file) throws IOException {
		this.file = file;
	}
	
	public void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}
	
	public void exportFrames(File destFile, int startFrame, int count) throws IOException {}
	
	/**
	 * Returns the frame count.
	 */
	public int getFrameCount() { return 0; }
	
	public int getSamplesPerFrame() { return 0; }
	public int[] getFrameGains() { return null; }
	
	public int getAverageBitrate() { return 0; }
	public int getSampleRate() { return 0; }
	
	public String getFormatName() { return "Unknown"; }
	
	private final static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
