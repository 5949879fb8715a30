package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import unnamed.ta;

/**
 * Base binding for the four shared song-row views. Subclass bindings call this constructor first
 * and this a() last.
 */
public class MusicSelectionHolder_ViewBinding implements Unbinder {
    private MusicSelectionHolder target;

    public MusicSelectionHolder_ViewBinding(MusicSelectionHolder target, View source) {
        this.target = target;

        target.songCover = ta.b(source, 2131230865, "field 'songCover'", ImageView.class);
        target.songTitle = ta.b(source, 2131231015, "field 'songTitle'", TextView.class);
        target.songDate = ta.b(source, 2131231012, "field 'songDate'", TextView.class);
        target.songSizeDuration = ta.b(source, 2131231014, "field 'songSizeDuration'", TextView.class);
    }

    @Override
    public void a() {
        MusicSelectionHolder target = this.target;
        // The target is nulled on the first unbind, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songCover = null;
        target.songTitle = null;
        target.songDate = null;
        target.songSizeDuration = null;
    }
}
