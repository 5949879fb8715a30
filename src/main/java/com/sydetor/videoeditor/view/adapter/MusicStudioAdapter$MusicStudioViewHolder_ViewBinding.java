/*
 * Extends the shared song-row binding for the studio row. The super constructor binds the cover,
 * title, date and size views, and then this constructor binds the checkbox and the more button.
 * unbind nulls those two before super.unbind clears the shared four, and a second call throws at
 * the guard.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;

public class MusicStudioAdapter$MusicStudioViewHolder_ViewBinding extends MusicSelectionHolder_ViewBinding {
    private MusicStudioAdapter.MusicStudioViewHolder target;

    public MusicStudioAdapter$MusicStudioViewHolder_ViewBinding(MusicStudioAdapter.MusicStudioViewHolder target, View source) {
        super(target, source);

        this.target = target;

        target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
        target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    }

    @Override
    public void unbind() {
        MusicStudioAdapter.MusicStudioViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox = null;
        target.more = null;

        super.unbind();
    }
}
