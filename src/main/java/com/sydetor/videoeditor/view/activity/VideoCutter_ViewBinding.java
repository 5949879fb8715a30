/*
 * Butter Knife binding for VideoCutter. After the base binding it looks up the video trimmer and
 * the banner ad by id, failing if either is missing or has the wrong type. unbind nulls both
 * fields and then calls the base unbind.
 */
package com.sydetor.videoeditor.view.activity;

import android.view.View;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import butterknife.internal.Utils;

public class VideoCutter_ViewBinding extends BaseActivity_ViewBinding {
  private VideoCutter target;

  public VideoCutter_ViewBinding(VideoCutter target, View source) {
    super(target, source);

    this.target = target;

    target.mVideoTrimmer = Utils.findRequiredViewAsType(source, R.id.video_loader, "field 'mVideoTrimmer'", K4LVideoTrimmer.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    VideoCutter target = this.target;
    // Calling unbind a second time throws, because the first call nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTrimmer = null;
    target.adView = null;

    super.unbind();
  }
}
