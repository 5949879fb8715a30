/*
 * Binds the single-video selector activity's views after the base binding has run. Four required
 * views go straight into the activity's fields, and the open-video button gets a click handler
 * that calls openVideo. unbind reverses this: it clears this class's fields and listener, then
 * delegates to the base binding.
 */
package com.sydetor.videoeditor.view.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import com.sydetor.videoeditor.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the activity's views on construction and releases them in unbind(); a second unbind() throws.
 */
public class VideoSelectorSingle_ViewBinding extends BaseActivity_ViewBinding {
    private VideoSelectorSingle target;

    /**
     * Kept only so unbind can detach the click listener, whose closure holds the activity.
     */
    private View openVideoView;

    public VideoSelectorSingle_ViewBinding(final VideoSelectorSingle target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        target.rvVideoList = Utils.findRequiredViewAsType(source, R.id.rvVideoList, "field 'rvVideoList'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
        // A required lookup fails at bind time when the layout lacks the id, so the activity never
        // runs with a missing view.
        view = Utils.findRequiredView(source, R.id.openVideo, "method 'openVideo'");
        openVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openVideo();
            }
        });
    }

    @Override
    public void unbind() {
        VideoSelectorSingle target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvEmpty = null;
        target.rvVideoList = null;
        target.mProgressBar = null;
        target.adView = null;

        // Dropping the listener releases the closure's reference to the activity.
        openVideoView.setOnClickListener(null);
        this.openVideoView = null;

        super.unbind();
    }
}
