/*
 * Fills a song-row holder's four shared view fields from the row view and nulls them on unbind.
 * The target field serves as the bound flag: it is non-null from construction until the first
 * unbind, and any later unbind call throws.
 */
package com.sydetor.videoeditor.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetor.videoeditor.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Base binding for the four shared song-row views. Subclass bindings call this constructor first
 * and this unbind() last.
 */
public class MusicSelectionHolder_ViewBinding implements Unbinder {
    private MusicSelectionHolder target;

    public MusicSelectionHolder_ViewBinding(MusicSelectionHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is of another type; the quoted text
        // names the field in that error.
        target.songCover = Utils.findRequiredViewAsType(source, R.id.song_cover, "field 'songCover'", ImageView.class);
        target.songTitle = Utils.findRequiredViewAsType(source, R.id.song_title, "field 'songTitle'", TextView.class);
        target.songDate = Utils.findRequiredViewAsType(source, R.id.song_date, "field 'songDate'", TextView.class);
        target.songSizeDuration = Utils.findRequiredViewAsType(source, R.id.song_size_duration, "field 'songSizeDuration'", TextView.class);
    }

    @Override
    public void unbind() {
        MusicSelectionHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.songCover = null;
        target.songTitle = null;
        target.songDate = null;
        target.songSizeDuration = null;
    }
}
