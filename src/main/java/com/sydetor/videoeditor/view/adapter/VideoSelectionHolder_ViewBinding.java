/*
 * Generated-style view binding for VideoSelectionHolder. The constructor finds the cover image and
 * the three text views in the row by id and stores them on the holder. unbind nulls them again and
 * can run only once. Subclass bindings call this constructor first and this unbind last.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;

public class VideoSelectionHolder_ViewBinding implements Unbinder {
  private VideoSelectionHolder target;

  public VideoSelectionHolder_ViewBinding(VideoSelectionHolder target, View source) {
    this.target = target;

    // Each lookup throws if the row has no view with that id or if the view has the wrong type.
    // The quoted field name is used in that error message.
    target.videoCover = Utils.findRequiredViewAsType(source, R.id.video_cover, "field 'videoCover'", ImageView.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'videoTitle'", TextView.class);
    target.videoDate = Utils.findRequiredViewAsType(source, R.id.video_date, "field 'videoDate'", TextView.class);
    target.videoSizeDuration = Utils.findRequiredViewAsType(source, R.id.video_size_duration, "field 'videoSizeDuration'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoSelectionHolder target = this.target;
    // target doubles as the bound flag: it is null after the first unbind, so a repeated call
    // throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoCover = null;
    target.videoTitle = null;
    target.videoDate = null;
    target.videoSizeDuration = null;
  }
}
