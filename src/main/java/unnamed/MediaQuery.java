/*
 * Builds a VideoItem or SoundItem for one path. It queries the external MediaStore table for the
 * row whose DATA column equals the path and uses the first match. With no cursor or no row it
 * falls back to reading the file through MediaUtils, with the title taken from the file name and
 * id -1; a sound built this way has no artist.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.model.VideoItem;

import java.io.File;

/**
 * Looks up single media files by path: the MediaStore row where there is one, otherwise what can
 * be read from the file itself, with id -1.
 */
public class MediaQuery {

    /**
     * A fresh lowercase array on each call; FileChooserDialog lowercases extensions before
     * matching them.
     */
    public static String[] getVideoExtensions() {
        return new String[]{"mp4", "3gp", "mkv", "webm", "avi", "mov"};
    }

    /**
     * The extensions AudioReader has a reader for.
     */
    public static String[] getAudioExtensions() {
        // Copies AudioReader's extension set into a new array on each call.
        return AudioReader.extensions.toArray(new String[0]);
    }

    public static VideoItem getVideoItem(Context context, String path) {
        // The projection order fixes the indexes read below: 0 is the id, 1 the title, 2 the
        // duration, 3 the size, 4 the width and 5 the height.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        // The resolver can return null, which goes straight to the fallback.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new VideoItem(cursor.getLong(0), cursor.getString(1), path, cursor.getLong(2),
                            cursor.getLong(3), cursor.getInt(4), cursor.getInt(5));
                }
            } finally {
                // The cursor is closed even when a row is returned from inside the try block.
                cursor.close();
            }
        }
        // The size comes from File.length, which is 0 for a missing file.
        return new VideoItem(-1, getTitle(path), path, MediaUtils.getDurationMs(context, path),
                new File(path).length(), MediaUtils.getVideoWidth(context, path),
                MediaUtils.getVideoHeight(context, path));
    }

    public static SoundItem getSoundItem(Context context, String path) {
        // The column order here is id, artist, title, duration, and the id is read as an int.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new SoundItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                            path, cursor.getLong(3));
                }
            } finally {
                cursor.close();
            }
        }
        // The artist is null because the file is not read for one.
        return new SoundItem(-1, null, getTitle(path), path, MediaUtils.getDurationMs(context, path));
    }

    /**
     * The file name without its extension.
     */
    private static String getTitle(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // A leading dot is not treated as an extension; for example ".nomedia" stays whole,
        // "clip.final.mp4" gives "clip.final", and a name with no dot is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
