package unnamed;

import android.view.View;

/**
 * Told when a row's more button is tapped.
 */
public interface ItemMoreClickListener<T> {
    void onMoreClick(View view, T item);
}
