/*
 * ItemTouchHelper drives this callback. getMovementFlags allows vertical drags and sideways
 * swipes, onMove and onSwiped forward adapter positions to the ItemTouchHelperAdapter, and
 * onSelectedChanged and clearView bracket each gesture for holders that implement
 * ItemTouchViewHolder. Two flags let the owner turn off long-press dragging or swiping at runtime.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drags rows up and down, each step swapping neighbours through the ItemTouchHelperAdapter, and
 * swipes them sideways. A dragged ItemTouchViewHolder is told when picked up and when dropped.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter adapter;
    /**
     * Both gestures are on by default, and the helper reads these flags through the two getters.
     */
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled = true;

    public ItemTouchCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The same flags apply to every row; swiping is turned off through swipeEnabled rather
        // than here.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The adapter's result tells the helper whether the move took place.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The direction is ignored, so a swipe to either side dismisses the row.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a drag or swipe start reaches onItemSelected; the idle state that ends a gesture is
        // handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // The holder is told only after the base cleanup has run.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
