// Stand-in for the selection sidebar library's sidebar adapter base:
// the picked items, in the order they were picked.
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /** Subclasses call this first; the base has nothing of its own to bind. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Adds a pick at the end; with scrollTo the sidebar scrolls to show it. */
    public void setItemSelected(T item, boolean scrollTo) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
        if (scrollTo && recyclerView != null) {
            recyclerView.scrollToPosition(items.size() - 1);
        }
    }

    /** Takes the pick at this position out of the sidebar and returns it. */
    public T removePosition(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public List<T> getItems() {
        return items;
    }
}
