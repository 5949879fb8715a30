/*
 * Holds the cover, title, date and size/duration views shared by every song row and binds them in
 * its constructor. ButterKnife picks the binding for the runtime subclass, so a subclass's extra
 * fields are filled by this same call.
 */
package com.sydetor.videoeditor.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetor.videoeditor.R;

import butterknife.BindView;
import butterknife.ButterKnife;

public class MusicSelectionHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.song_title)
    public TextView songTitle;

    @BindView(R.id.song_date)
    public TextView songDate;

    @BindView(R.id.song_size_duration)
    public TextView songSizeDuration;

    @BindView(R.id.song_cover)
    public ImageView songCover;

    public MusicSelectionHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
