package unnamed;

/**
 * Told when the set of marked rows changes.
 */
public interface OnSelectionChangedListener {
    void onSelectionChanged();
}
