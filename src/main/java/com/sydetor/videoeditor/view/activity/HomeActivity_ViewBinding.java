/*
 * Butter Knife binding that wires five required home-layout views to HomeActivity's click methods
 * through debouncing listeners, on top of the superclass's toolbar binding. Each view is kept in a
 * field so unbind can detach its listener. unbind clears this class's views, then calls
 * super.unbind, and a second call throws.
 */
package com.sydetor.videoeditor.view.activity;

import android.view.View;

import com.sydetor.videoeditor.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class HomeActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Kept apart from the superclass's own target so this class can detect a second unbind itself.
   */
  private HomeActivity target;

  private View viewBtnCutAudio;

  private View viewBtnCutVideo;

  private View viewBtnMergeAudio;

  private View viewBtnMergeVideo;

  private View viewTvMore;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup throws IllegalStateException, naming the method from this string, when the
    // layout lacks the id.
    view = Utils.findRequiredView(source, R.id.tv_more, "method 'onTvMoreClicked'");
    viewTvMore = view;
    // The debouncing listener ignores clicks that arrive before its posted reset runs, so a quick
    // double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cut_video, "method 'onBtnCutVideoClicked'");
    viewBtnCutVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCutVideoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_merge_video, "method 'onBtnMergeVideoClicked'");
    viewBtnMergeVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnMergeVideoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cut_audio, "method 'onBtnCutAudioClicked'");
    viewBtnCutAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnCutAudioClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_merge_audio, "method 'onBtnMergeAudioClicked'");
    viewBtnMergeAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnMergeAudioClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewTvMore.setOnClickListener(null);
    viewTvMore = null;
    viewBtnCutVideo.setOnClickListener(null);
    viewBtnCutVideo = null;
    viewBtnMergeVideo.setOnClickListener(null);
    viewBtnMergeVideo = null;
    viewBtnCutAudio.setOnClickListener(null);
    viewBtnCutAudio = null;
    viewBtnMergeAudio.setOnClickListener(null);
    viewBtnMergeAudio = null;

    // Runs last, so the toolbar binding is cleared after this class's views.
    super.unbind();
  }
}
