/*
 * Binds the drag-and-drop row's check box and position label onto a
 * VideoDragDropAdapter.ViewHolder, after the parent binding has filled the shared cover, title,
 * date and size fields. unbind clears these two fields first and then runs the parent's unbind.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;

public class VideoDragDropAdapter$ViewHolder_ViewBinding extends VideoSelectionHolder_ViewBinding {
  private VideoDragDropAdapter.ViewHolder target;

  public VideoDragDropAdapter$ViewHolder_ViewBinding(VideoDragDropAdapter.ViewHolder target, View source) {
    super(target, source);

    this.target = target;

    // Fails if the inflated row has no view with this id or that view is not of the given type, so
    // the row layout must contain both views.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoDragDropAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of clearing again, because target was set to null by the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.position = null;

    super.unbind();
  }
}
