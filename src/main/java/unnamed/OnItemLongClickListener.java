/*
 * Callback for a long press on a row, given its view and position.
 */
package unnamed;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View v, int position);
}
