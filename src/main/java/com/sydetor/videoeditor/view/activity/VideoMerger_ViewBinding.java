/*
 * Connects VideoMerger's annotated fields to its layout: the constructor looks up the list and ad
 * views, and it fails if either is missing or has the wrong type. unbind() clears those fields
 * once.
 */
package com.sydetor.videoeditor.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

public class VideoMerger_ViewBinding extends BaseActivity_ViewBinding {
  private VideoMerger target;

  public VideoMerger_ViewBinding(VideoMerger target, View source) {
    super(target, source);

    this.target = target;

    target.mMergerList = Utils.findRequiredViewAsType(source, R.id.mergerList, "field 'mMergerList'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    VideoMerger target = this.target;
    // A second unbind finds the target already null and throws, so bindings can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMergerList = null;
    target.adView = null;

    super.unbind();
  }
}
