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
public class MusicSelectionHolder extends RecyclerView.v {

    @BindView
    public TextView songTitle;

    @BindView
    public TextView songDate;

    @BindView
    public TextView songSizeDuration;

    @BindView
    public ImageView songCover;

    public MusicSelectionHolder(View itemView) {
        super(itemView);
        ButterKnife.a(this, itemView);
    }
}
