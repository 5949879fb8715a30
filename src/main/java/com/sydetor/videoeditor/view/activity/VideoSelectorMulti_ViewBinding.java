/*
 * Binds VideoSelectorMulti's annotated views and its sidebar dimension from the layout and
 * resources, and connects the floating button to resultSelectedList. The constructor fails if any
 * required view is missing or has the wrong type. unbind() nulls each field, detaches the button's
 * listener and can be called only once.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sydetor.videoeditor.R;
import com.google.android.gms.ads.AdView;

public class VideoSelectorMulti_ViewBinding extends BaseActivity_ViewBinding {
  private VideoSelectorMulti target;

  private View fabView;

  public VideoSelectorMulti_ViewBinding(VideoSelectorMulti target, View source) {
    super(target, source);

    this.target = target;

    target.mMountPoint = Utils.findRequiredViewAsType(source, R.id.mountPoint, "field 'mMountPoint'", RelativeLayout.class);
    target.mListVideoFull = Utils.findRequiredViewAsType(source, R.id.listVideoFull, "field 'mListVideoFull'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'resultSelectedList'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    // The button is kept in its own field so that unbind can remove the click listener even after
    // the target's fields are nulled.
    fabView = view;
    // A debouncing listener passes on only one of several quick taps, so the merger is not started
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resultSelectedList();
      }
    });
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'mTvEmpty'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);

    Context context = source.getContext();
    // getDimensionPixelSize gives whole pixels, and the activity divides this by density to get
    // dp.
    target.mSidebarWidth = context.getResources()
      .getDimensionPixelSize(R.dimen.media_selection_sidebar);
  }

  @Override
  public void unbind() {
    VideoSelectorMulti target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMountPoint = null;
    target.mListVideoFull = null;
    target.mFab = null;
    target.mTvEmpty = null;
    target.mProgressBar = null;
    target.adView = null;

    // Removing the listener drops its reference to the target, so the activity is not kept alive
    // by the view.
    fabView.setOnClickListener(null);
    fabView = null;

    super.unbind();
  }
}
