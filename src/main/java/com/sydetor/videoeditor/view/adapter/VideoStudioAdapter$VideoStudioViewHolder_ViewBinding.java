/*
 * Binds the studio row's check box and more button onto a VideoStudioAdapter.VideoStudioViewHolder
 * on top of the shared fields. unbind clears these two fields, then the parent's fields, and
 * throws if called a second time.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;

public class VideoStudioAdapter$VideoStudioViewHolder_ViewBinding extends VideoSelectionHolder_ViewBinding {
  private VideoStudioAdapter.VideoStudioViewHolder target;

  public VideoStudioAdapter$VideoStudioViewHolder_ViewBinding(VideoStudioAdapter.VideoStudioViewHolder target, View source) {
    // The parent binds the cover, title, date and size fields first, so a missing shared view
    // fails before the check box is looked up.
    super(target, source);

    this.target = target;

    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoStudioAdapter.VideoStudioViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.more = null;

    super.unbind();
  }
}
