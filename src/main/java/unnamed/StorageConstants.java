/*
 * Holds the external storage directory path as a string, computed once when the class loads.
 */
package unnamed;

import android.os.Environment;

public abstract class StorageConstants {
    public static final String externalStoragePath = Environment.getExternalStorageDirectory() + "";
}
