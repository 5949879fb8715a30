/*
 * Holds the select mode, selectable item type, root and current directories, and extension filter
 * for browsing.
 */
package unnamed;

import java.io.File;

public class FileBrowserState {

    public int selectMode = 0;
    public int selectableType = 0;

    public File rootDir = new File(StorageConstants.externalStoragePath);
    public File currentDir = new File(StorageConstants.externalStoragePath);
    public String[] extensions = null;
}
