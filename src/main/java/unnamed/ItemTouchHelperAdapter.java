package unnamed;

/**
 * Told when a dragged row passes a neighbour, or when a row is swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
