/*
 * Connects the ad row holder to its banner container: the constructor looks the view up by id in
 * the row view and stores it on the holder, and unbind later releases it.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.sydetor.videoeditor.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Binds the ad row's banner container. Unbinding nulls it, and a second unbind throws.
 */
public class MusicSingleAdapter$AdsHolder_ViewBinding implements Unbinder {
    private MusicSingleAdapter.AdsHolder target;

    public MusicSingleAdapter$AdsHolder_ViewBinding(MusicSingleAdapter.AdsHolder target, View source) {
        this.target = target;

        // Throws if the row has no view with this id or if that view is not a FrameLayout.
        target.nativeBanner = Utils.findRequiredViewAsType(source, R.id.nativeBanner, "field 'nativeBanner'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        MusicSingleAdapter.AdsHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nativeBanner = null;
    }
}
