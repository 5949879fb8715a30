/*
 * Connects MusicMerger's view fields to its layout. The constructor finds the list and the ad view
 * by id and stores them in the activity, and unbind clears them; a second unbind throws
 * IllegalStateException.
 */
package com.sydetor.videoeditor.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;

public class MusicMerger_ViewBinding extends BaseActivity_ViewBinding {
  private MusicMerger target;

  public MusicMerger_ViewBinding(MusicMerger target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type.
    target.mMergerList = Utils.findRequiredViewAsType(source, R.id.mp3merger_rv_mps, "field 'mMergerList'", RecyclerView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MusicMerger target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMergerList = null;
    target.adView = null;

    super.unbind();
  }
}
