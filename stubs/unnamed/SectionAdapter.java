// Stand-in for the selection sidebar library's full-list adapter base:
// the items with section labels; a picked item leaves the list until the sidebar gives it back.
package unnamed;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Every item, in the order given. */
    private final List<T> items = new ArrayList<>();
    /** The items not picked, as the list shows them. */
    private final List<T> shown = new ArrayList<>();

    /** The class only fixes T for subclasses that name it. */
    public SectionAdapter(Class<T> type) {
    }

    /** The label of the section the item at this position belongs to. */
    public abstract String getSectionName(int position);

    /** Subclasses call this first; the base has nothing of its own to bind, as picked items are not shown. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        shown.clear();
        shown.addAll(items);
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return shown.get(position);
    }

    public int positionOf(T item) {
        return shown.indexOf(item);
    }

    /** Picks the item at this position: it leaves the list. */
    public void setPositionSelected(int position) {
        shown.remove(position);
        notifyItemRemoved(position);
    }

    /** Gives a picked item back, at its place in the order given. */
    public void restoreItem(T item) {
        int index = items.indexOf(item);
        int position = 0;
        while (position < shown.size() && items.indexOf(shown.get(position)) < index) {
            position++;
        }
        shown.add(position, item);
        notifyItemInserted(position);
    }
}
