/*
 * Connects MusicSelectorMulti to its layout. The constructor finds the mount point, list, button,
 * empty text, progress bar and ad view by id. It also wires the button to resultSelectedList and
 * reads the sidebar width resource in pixels. unbind clears every field and the button's listener,
 * and throws IllegalStateException if called twice.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MusicSelectorMulti_ViewBinding extends BaseActivity_ViewBinding {
  private MusicSelectorMulti target;

  /**
   * Kept so unbind can remove the click listener set on the button.
   */
  private View fabView;

  public MusicSelectorMulti_ViewBinding(final MusicSelectorMulti target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mMountPoint = Utils.findRequiredViewAsType(source, R.id.mp3merger_ssb_mount_point, "field 'mMountPoint'", RelativeLayout.class);
    target.mListSongFull = Utils.findRequiredViewAsType(source, R.id.rvMusicList, "field 'mListSongFull'", RecyclerView.class);
    // One lookup serves both the mFab field and the click binding, so the description names both.
    view = Utils.findRequiredView(source, R.id.mp3merger_fab, "field 'mFab' and method 'resultSelectedList'");
    target.mFab = Utils.castView(view, R.id.mp3merger_fab, "field 'mFab'", FloatingActionButton.class);
    fabView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls resultSelectedList once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resultSelectedList();
      }
    });
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'mTvEmpty'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pbMusicLoading, "field 'mProgressBar'", ProgressBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Stored in pixels; MusicSelectorMulti converts it to dp before passing it to the selection
    // builder.
    target.mSidebarWidth = res.getDimensionPixelSize(R.dimen.sidebar_width);
  }

  @Override
  public void unbind() {
    MusicSelectorMulti target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMountPoint = null;
    target.mListSongFull = null;
    target.mFab = null;
    target.mTvEmpty = null;
    target.mProgressBar = null;
    target.adView = null;

    // Removing the listener drops the reference its anonymous class holds to the activity.
    fabView.setOnClickListener(null);
    fabView = null;

    super.unbind();
  }
}
