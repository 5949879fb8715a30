/*
 * Long-press callback given the view and the row's item, returning a boolean.
 */
package unnamed;

import android.view.View;

public interface ItemLongClickListener<T> {
    boolean onItemLongClick(View view, T item);
}
