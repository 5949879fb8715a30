/*
 * Small media and display helpers: time formatting, reading duration and video size from a file, a
 * case-insensitive reverse search, unit conversion and color darkening. Each metadata reader
 * creates its own MediaMetadataRetriever and frees it in finally through release. Each returns 0
 * when the value cannot be read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

	public static String formatTime(long millis) {
		return formatTimeStyled(millis, 1);
	}
	
	/**
	 * Style 1 shows hours only when they are nonzero and style 2 always shows them. Any other
	 * style drops hours, so minutes can exceed 59. Negative input is clamped to 0.
	 */
	public static String formatTimeStyled(long millis, int style) {
		if (millis < 0) millis = 0;
		
		// Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3600 - 120 =
		// 5, so style 1 prints "01:02:05"; 125,000 ms prints "02:05".
		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
		
        if (style == 1) {
        	if (hours > 0) {
            	return String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        	} else {
            	return String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
        	}
        } else if (style == 2) {
    		return String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
        } else {
    		return String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
        }
	}
    
	// return duration (milliseconds)
	public static int getDurationMs(Context context, String file){
	    int result = 0;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        retriever.setDataSource(file);
	        // A missing duration key makes extractMetadata return null and parseInt throw, which
	        // sends the lookup to the MediaPlayer fallback below.
	        result = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	    } catch (Exception e) {
	        try {
		        // The player is created only to read its duration and is released right away. A
		        // null player or a second failure leaves the result at 0.
		        MediaPlayer player = MediaPlayer.create(context, Uri.parse("file://" + file));
		        if (player != null) {
		        	result = player.getDuration();
		        	player.release();
		        }
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    } finally {
	        release(retriever);
	    }
	    return result;
	}
	
	public static int getVideoWidth(Context context, String file) {
		int result = 0;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        retriever.setDataSource(file);
            result = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        release(retriever);
	    }
	    return result;
	}
	
	public static int getVideoHeight(Context context, String file) {
		int result = 0;
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	    try {
	        retriever.setDataSource(file);
            result = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        release(retriever);
	    }
	    return result;
	}

	/** Frees the retriever's native resources, also after a file it could not read. */
	private static void release(MediaMetadataRetriever retriever) {
	    try {
	        retriever.release();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * The index in text of the last match of part, ignoring case, or -1. Chars are compared in place,
	 * so the index is the text's own even where upper-casing changes a length ("ß" gives "SS").
	 */
	public static int lastIndexOfIgnoreCase(String text, String part) {
		// Starts at the last place where part fits and moves left. Example: "abcABC" and "bc"
		// start at 4, match "BC" and return 4. A part longer than text starts below 0 and yields
		// -1; an empty part matches at once and returns text.length().
		int index = text.length() - part.length();
		while (index >= 0 && !text.regionMatches(true, index, part, 0, part.length())) index--;
		return Math.max(index, -1);
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
	
	public static int spToPx(Context context, int sp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
	}
	
	/**
	 * Scales each color channel to 80% and truncates, keeping alpha: red 200 becomes 160 and 255
	 * becomes 204.
	 */
	public static int darkenColor(int c) {
		return Color.argb(Color.alpha(c),
				Math.max((int) (Color.red(c) * 0.8f), 0),
				Math.max((int) (Color.green(c) * 0.8f), 0),
				Math.max((int) (Color.blue(c) * 0.8f), 0));
	}

}
