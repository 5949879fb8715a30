/*
 * Callback interface that hands an array of path strings to its implementer.
 */
package unnamed;

public interface PathsListener {
    void onPathsSelected(String[] paths);
}
