/*
 * Connects MusicSelectorSingle to its layout. The constructor finds the empty text, list, progress
 * bar, button and ad view by id. It wires the button to openMusicFolder through a debouncing
 * listener, so rapid repeat taps open the chooser once. unbind nulls each field, detaches the
 * button's listener and throws IllegalStateException on a second call.
 */
package com.sydetor.videoeditor.view.activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicSelectorSingle_ViewBinding extends BaseActivity_ViewBinding {
  private MusicSelectorSingle target;

  /**
   * Held so unbind can remove the listener set on the button.
   */
  private View fabView;

  public MusicSelectorSingle_ViewBinding(final MusicSelectorSingle target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.rvMusicList = Utils.findRequiredViewAsType(source, R.id.mp3merger_rv_mps, "field 'rvMusicList'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pbMusicLoading, "field 'mProgressBar'", ProgressBar.class);
    // One lookup serves both the mFab field and the click binding.
    view = Utils.findRequiredView(source, R.id.mp3merger_fab, "field 'mFab' and method 'openMusicFolder'");
    target.mFab = Utils.castView(view, R.id.mp3merger_fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openMusicFolder();
      }
    });
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
  }

  @Override
  public void unbind() {
    MusicSelectorSingle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmpty = null;
    target.rvMusicList = null;
    target.mProgressBar = null;
    target.mFab = null;
    target.adView = null;

    fabView.setOnClickListener(null);
    fabView = null;

    super.unbind();
  }
}
