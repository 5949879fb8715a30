package unnamed;

import java.util.LinkedHashMap;

/**
 * Holds the files marked in the file browser, keyed by path.
 */
public class FileSelectionHelper {

    private static final LinkedHashMap<String, FileItem> selected = new LinkedHashMap<>();

    /**
     * Replaces any earlier mark, so only this item stays marked.
     */
    public static void addSingle(FileItem item) {
        selected.clear();
        selected.put(item.getPath(), item);
    }

    public static void addMultiple(FileItem item) {
        selected.put(item.getPath(), item);
    }

    public static void remove(String path) {
        selected.remove(path);
    }

    public static boolean isSelected(String path) {
        return selected.containsKey(path);
    }
}
