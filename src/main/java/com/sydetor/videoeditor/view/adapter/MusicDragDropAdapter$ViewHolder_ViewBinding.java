/*
 * Extends the shared song-row binding for the drag-and-drop row. The super constructor binds the
 * cover, title, date and size views first, and then this constructor adds the checkbox and the
 * position label. unbind nulls those two and then calls super.unbind, which clears the shared
 * four.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;

public class MusicDragDropAdapter$ViewHolder_ViewBinding extends MusicSelectionHolder_ViewBinding {
    private MusicDragDropAdapter.ViewHolder target;

    public MusicDragDropAdapter$ViewHolder_ViewBinding(MusicDragDropAdapter.ViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicDragDropAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;
        target.position = null;

        super.unbind();
    }
}
