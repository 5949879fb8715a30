// Stand-in for the platform MediaStore provider (authority "media"), which Robolectric lacks: audio and
// video rows in SQLite, served on content://media/<volume>/audio/media and .../video/media (and /<id>).
package unnamed;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreStandIn extends ContentProvider {

    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
            + " display_name TEXT, mime_type TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
            + " date_modified INTEGER";
    private static final int AUDIO = 0, AUDIO_ID = 1, VIDEO = 2, VIDEO_ID = 3;
    /**
     * Only audio and video media URIs resolve here, with a numeric id for single items; image,
     * file and other platform URIs throw. Unlike the platform, which keeps internal and external
     * volumes in separate databases, every volume here lands in the same table.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Every volume (external, external_primary, internal) shares one table per media type.
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_stand_in.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (" + COLUMNS + ", artist TEXT, album TEXT, is_music INTEGER)");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ", width INTEGER, height INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    private static String table(int match) {
        return match == AUDIO || match == AUDIO_ID ? "audio" : "video";
    }

    /** For an item URI, its id goes first, as a parameter, before the caller's selection. */
    private static String where(int match, String selection) {
        if (match == AUDIO || match == VIDEO) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
        if (match == AUDIO || match == VIDEO) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        // No permission is checked here, unlike the platform provider, which requires storage read
        // access for external media.
        return helper.getReadableDatabase().query(table(match), projection, where(match, selection),
                whereArgs(uri, match, selectionArgs), null, null, sortOrder);
    }

    /** Like the real store, fills in the file size and the time added when the caller leaves them out. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match == AUDIO_ID || match == VIDEO_ID) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("_size") && row.getAsString("_data") != null) {
            row.put("_size", new File(row.getAsString("_data")).length());
        }
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(table(match), null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        return helper.getWritableDatabase().update(table(match), values, where(match, selection),
                whereArgs(uri, match, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // Only the rows go; the platform provider also deletes the media files they point to.
        return helper.getWritableDatabase().delete(table(match), where(match, selection),
                whereArgs(uri, match, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        int match = match(uri);
        return (match == AUDIO || match == VIDEO ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + table(match);
    }
}
