/*
 * Holds the cover image and the title, date and size/duration labels that rows of both video
 * adapters share. ButterKnife.bind in the constructor looks up the generated binding for the
 * runtime class, so a subclass constructor that only calls super still gets its own extra fields
 * filled.
 */
package com.sydetor.videoeditor.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydetor.videoeditor.R;

public class VideoSelectionHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.video_cover)
    public ImageView videoCover;
    @BindView(R.id.video_title)
    public TextView videoTitle;
    @BindView(R.id.video_date)
    public TextView videoDate;
    @BindView(R.id.video_size_duration)
    public TextView videoSizeDuration;

    public VideoSelectionHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
