/*
 * Shows a reorderable list of songs with drag handles, 1-based position labels and optional
 * checkboxes. The adapter keeps its own copy of the songs, and moveItem reorders that copy as a
 * drag proceeds. When the dragged row's holder is cleared, the whole list is rebound so every
 * position label matches the new order. Touching a cover asks the DragStartListener to start a
 * drag. Checkbox changes update selectedSongs before any listener hears of them, and bind reads
 * selectedSongs back to restore each recycled row's checkbox.
 */
package com.sydetor.videoeditor.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.DragStartListener;
import unnamed.ItemCheckedChangeListener;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.ItemTouchViewHolder;
import unnamed.MediaUtils;

public class MusicDragDropAdapter extends RecyclerView.Adapter<MusicDragDropAdapter.ViewHolder> {
    private Context context;

    /**
     * A copy of the constructor's list, so moves here never reorder the caller's list.
     */
    private ArrayList<SoundItem> songs = new ArrayList<>();
    private ArrayList<SoundItem> selectedSongs = new ArrayList<>();

    private DragStartListener dragStarter;

    private ItemClickListener<SoundItem> itemClickListener;
    private ItemCheckedChangeListener<SoundItem> checkedChangeListener;
    private ItemLongClickListener<SoundItem> itemLongClickListener;

    /**
     * When true, bind shows each row's checkbox; when false, it hides it.
     */
    private boolean selectionMode;
    /**
     * -1 means the themed background is not resolved yet; getSelectableBackground resolves it once
     * and caches the id.
     */
    private int selectableBackgroundResId = -1;

    public MusicDragDropAdapter(Context context, List<SoundItem> songs, DragStartListener dragStarter) {
        this.context = context;
        this.dragStarter = dragStarter;
        this.songs.addAll(songs);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_music_selection_changeable, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SoundItem song = getItem(position);

        // Starting the drag on ACTION_DOWN means a touch on the cover drags at once, with no long
        // press. Returning false leaves the event for the view's other handlers.
        holder.songCover.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragStarter.startDrag(holder);
            }
            return false;
        });

        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_thumbnail)
                        .error(R.drawable.default_thumbnail))
                .load(song.getAlbumArtUri())
                .into(new BitmapImageViewTarget(holder.songCover) {
                    // Wraps the loaded bitmap in a drawable with 2 dp corners; the placeholder and
                    // error drawables are not routed through here, so they are not rounded.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCornerRadius(MediaUtils.dpToPx(context, 2));
                        holder.songCover.setImageDrawable(drawable);
                    }
                });


        // Labels are position + 1, so the first row reads 1. After moves, the labels stay stale
        // until onItemClear rebinds everything.
        holder.position.setText(String.valueOf(position + 1));

        File file = new File(song.getPath());
        holder.songTitle.setText(song.getTitle());
        // File.lastModified returns 0 for a missing file, which formats as the epoch date in the
        // short local format.
        holder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        // Shows the size and the formatted duration separated by two spaces; a missing file gives
        // a length of 0.
        holder.songSizeDuration.setText(String.format(Locale.getDefault(),
                "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()),
                MediaUtils.formatTime(song.getDuration())));

        holder.itemView.setOnClickListener(v -> onItemClick(song, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(song, v));

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The old listener belongs to whichever song this recycled row last showed. Removing
            // it first keeps setChecked from recording this change against the wrong song.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedSongs.contains(song));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCheckedChanged(song, buttonView, isChecked));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    private void onItemClick(SoundItem song, View itemView) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemView, song);
        }
    }

    private boolean onItemLongClick(SoundItem song, View itemView) {
        // Returns false when no listener is set, so the long press is not consumed.
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(itemView, song);
    }

    private void onCheckedChanged(SoundItem song, CompoundButton buttonView, boolean isChecked) {
        setSelected(song, isChecked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked, song);
        }
    }

    /**
     * Adding does not check for duplicates, and remove drops only the first equal entry.
     */
    private void updateSelection(int position, boolean selected) {
        if (selected) {
            selectedSongs.add(getItem(position));
        } else {
            selectedSongs.remove(getItem(position));
        }
    }

    private void setSelected(SoundItem song, boolean selected) {
        // indexOf matches by equals. A song not in the list gives -1, and getItem(-1) throws
        // IndexOutOfBoundsException.
        updateSelection(indexOf(song), selected);
    }

    public int indexOf(SoundItem song) {
        return songs.indexOf(song);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public SoundItem getItem(int position) {
        return songs.get(position);
    }

    public void setItemClickListener(ItemClickListener<SoundItem> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Swaps the two entries. For neighbours such as 2 and 3, this is the same as moving one past
     * the other, which matches the notifyItemMoved that follows.
     */
    public void moveItem(int fromPosition, int toPosition) {
        Collections.swap(songs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Row holder that adds a position label and a checkbox to the shared song views. The drag
     * callbacks grey the row while it is held and restore it on release.
     */
    class ViewHolder extends MusicSelectionHolder implements ItemTouchViewHolder {
        @BindView(R.id.position)
        TextView position;

        @BindView(R.id.checkbox)
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundResource(getSelectableBackground());
            // A full rebind is what refreshes every position label after a drag.
            MusicDragDropAdapter.this.notifyDataSetChanged();
        }
    }


    /*
     * utility
     */

    private int getSelectableBackground() {
        // Resolved lazily from the theme's selectableItemBackground and cached, so later drops
        // skip the theme lookup.
        if (selectableBackgroundResId == -1) {
            TypedValue value = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
            selectableBackgroundResId = value.resourceId;
        }
        return selectableBackgroundResId;
    }

}
