/*
 * Butter Knife binding for MusicCutter that assigns the waveform, two markers, info text, play and
 * zoom buttons, start and end text views and ad view to the activity's fields. It attaches
 * debounced click handlers for play or pause, zoom in, zoom out, rewind and forward, and reads two
 * dimension resources as pixel sizes. Every lookup is required, so a missing id throws during
 * construction.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.view.custom.MarkerView;
import com.sydetor.videoeditor.view.custom.WaveformView;
import com.google.android.gms.ads.AdView;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class MusicCutter_ViewBinding extends BaseActivity_ViewBinding {
  private MusicCutter target;

  private View viewPlay;

  private View viewZoomIn;

  private View viewZoomOut;

  private View viewRewind;

  private View viewForward;

  public MusicCutter_ViewBinding(MusicCutter target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mWaveformView = Utils.findRequiredViewAsType(source, R.id.waveform, "field 'mWaveformView'", WaveformView.class);
    target.mStartMarker = Utils.findRequiredViewAsType(source, R.id.startmarker, "field 'mStartMarker'", MarkerView.class);
    target.mEndMarker = Utils.findRequiredViewAsType(source, R.id.endmarker, "field 'mEndMarker'", MarkerView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfo'", TextView.class);
    // One view serves both the mPlayPauseButton field and the click method, so the description
    // string names both for the lookup error.
    view = Utils.findRequiredView(source, R.id.play, "field 'mPlayPauseButton' and method 'onBtnPlayPauseClicked'");
    // castView throws IllegalStateException if the view is not an ImageView.
    target.mPlayPauseButton = Utils.castView(view, R.id.play, "field 'mPlayPauseButton'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnPlayPauseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_in, "field 'mZoomIn' and method 'waveformZoomIn'");
    target.mZoomIn = Utils.castView(view, R.id.zoom_in, "field 'mZoomIn'", ImageView.class);
    viewZoomIn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.waveformZoomIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out, "field 'mZoomOut' and method 'waveformZoomOut'");
    target.mZoomOut = Utils.castView(view, R.id.zoom_out, "field 'mZoomOut'", ImageView.class);
    viewZoomOut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.waveformZoomOut();
      }
    });
    target.edtStart = Utils.findRequiredViewAsType(source, R.id.edtStart, "field 'edtStart'", TextView.class);
    // edtEnd is filled from the view with id edtStartEnd.
    target.edtEnd = Utils.findRequiredViewAsType(source, R.id.edtStartEnd, "field 'edtEnd'", TextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    // Rewind and forward are bound to methods only, so no activity fields hold them.
    view = Utils.findRequiredView(source, R.id.rew, "method 'onBtnRewindClicked'");
    viewRewind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnRewindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ffwd, "method 'onBtnForwardClicked'");
    viewForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnForwardClicked();
      }
    });

    // getDimensionPixelSize converts each dimension to whole pixels for the display density,
    // rounding and keeping any nonzero size at least one pixel.
    Resources res = source.getContext().getResources();
    target.mMarkerSize = res.getDimensionPixelSize(R.dimen.marker_size);
    target.mDefaultMargin = res.getDimensionPixelSize(R.dimen.default_margin);
  }

  @Override
  public void unbind() {
    // Copied locally so the fields can still be cleared after this.target is nulled.
    MusicCutter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // mMarkerSize and mDefaultMargin are plain ints and keep their values.
    target.mWaveformView = null;
    target.mStartMarker = null;
    target.mEndMarker = null;
    target.mInfo = null;
    target.mPlayPauseButton = null;
    target.mZoomIn = null;
    target.mZoomOut = null;
    target.edtStart = null;
    target.edtEnd = null;
    target.adView = null;

    // Detaching the listeners drops the views' references to the activity.
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewZoomIn.setOnClickListener(null);
    viewZoomIn = null;
    viewZoomOut.setOnClickListener(null);
    viewZoomOut = null;
    viewRewind.setOnClickListener(null);
    viewRewind = null;
    viewForward.setOnClickListener(null);
    viewForward = null;

    // The superclass then clears mToolbar and throws if its own binding was already cleared.
    super.unbind();
  }
}
