/*
 * Holds one browser entry's name, path, directory flag, modification time and selection mark, and
 * orders entries so directories come before files, with each group sorted by name ignoring case.
 */
package unnamed;

/**
 * Description: Store information about a file item
 */
public class FileItem implements Comparable {

    private String name;
    private String path;
    private boolean isDirectory;
    private long lastModified;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Casts to FileItem, so comparing against any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareItem((FileItem) o);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A negative result means this item sorts first. A directory against a file gives -1, and a
     * file against a directory gives 1. Two files named "b.txt" and "A.txt" compare as "b.txt"
     * against "a.txt", which gives a positive result.
     */
    public int compareItem(FileItem other) {
        if (other.isDirectory() && isDirectory()) {
            return name.toLowerCase().compareTo(other.getName().toLowerCase());
        } else if (!other.isDirectory() && !isDirectory()) {
            return name.toLowerCase().compareTo(other.getName().toLowerCase());
        } else if (other.isDirectory() && !isDirectory()) {
            return 1;
        } else {
            return -1;
        }
    }
}
