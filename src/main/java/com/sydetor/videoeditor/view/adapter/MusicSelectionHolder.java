package com.sydetor.videoeditor.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Shared row holder for song lists. Extra subclass fields are set by their own bindings, which
 * extend MusicSelectionHolder_ViewBinding.
 */
public class MusicSelectionHolder extends RecyclerView.ViewHolder {

    @BindView(2131231015)
    public TextView songTitle;

    @BindView(2131231012)
    public TextView songDate;

    @BindView(2131231014)
    public TextView songSizeDuration;

    @BindView(2131230865)
    public ImageView songCover;

    public MusicSelectionHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
