package unnamed;

/**
 * A row holder told when it is picked up for a drag and when it is dropped.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
