package unnamed;

import android.widget.CompoundButton;

/**
 * Told when a row's checkbox changes in selection mode.
 */
public interface ItemCheckedChangeListener<T> {
    void onCheckedChanged(CompoundButton view, boolean isChecked, T item);
}
