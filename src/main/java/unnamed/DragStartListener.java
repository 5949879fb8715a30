package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a row, e.g. when a finger touches its cover.
 */
public interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
