/*
 * Shows a music library sorted by title, with a filter, a per-row more menu and a multi-select
 * mode. songs holds the full list in the order given. sortedSongs holds what is on screen, kept in
 * case-insensitive title order by a SortedList whose callback turns each insertion, removal, move
 * and change into the matching item notification. filter and clearFilter rebuild sortedSongs from
 * songs, so bind positions always index the sorted, filtered view. selectedSongs holds the chosen
 * items apart from both lists, and setSelectionMode switches each row between a more button and a
 * checkbox.
 */
package com.sydetor.videoeditor.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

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
import java.util.List;
import java.util.Locale;

import unnamed.ItemCheckedChangeListener;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.MediaUtils;
import unnamed.ItemMoreClickListener;

public class MusicStudioAdapter extends RecyclerView.Adapter<MusicStudioAdapter.MusicStudioViewHolder> {
    private Context context;

    /**
     * The full list in the caller's order; it is the source for filter, clearFilter and
     * select-all.
     */
    private ArrayList<SoundItem> songs = new ArrayList<>();
    private ArrayList<SoundItem> selectedSongs = new ArrayList<>();
    /**
     * Keeps its items in compare order on every add, so rows come out sorted without a separate
     * sort step.
     */
    private SortedList<SoundItem> sortedSongs = new SortedList<>(SoundItem.class, new SortedList.Callback<SoundItem>() {
        @Override
        public int compare(SoundItem o1, SoundItem o2) {
            return o1.compareTitleIgnoreCase(o2);
        }

        @Override
        public void onChanged(int position, int count) {
            MusicStudioAdapter.this.notifyItemRangeChanged(position, count);
        }

        @Override
        public void onInserted(int position, int count) {
            MusicStudioAdapter.this.notifyItemRangeInserted(position, count);
        }

        @Override
        public void onRemoved(int position, int count) {
            MusicStudioAdapter.this.notifyItemRangeRemoved(position, count);
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            MusicStudioAdapter.this.notifyItemMoved(fromPosition, toPosition);
        }

        // Consulted when an item already present is added again; if the contents differ, onChanged
        // fires and that row is rebound.
        @Override
        public boolean areContentsTheSame(SoundItem item1, SoundItem item2) {
            return item1.equals(item2);
        }

        // Identity is the id, so two items with the same id count as one row.
        @Override
        public boolean areItemsTheSame(SoundItem oldItem, SoundItem newItem) {
            return oldItem.getId() == newItem.getId();
        }
    });

    private ItemClickListener<SoundItem> itemClickListener;
    private ItemLongClickListener<SoundItem> itemLongClickListener;
    private ItemMoreClickListener<SoundItem> moreClickListener;
    private ItemCheckedChangeListener<SoundItem> checkedChangeListener;

    private String filterText;
    private boolean selectionMode;

    public MusicStudioAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MusicStudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicStudioViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_music_studio, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicStudioViewHolder holder, int position) {
        // The position indexes sortedSongs, so it follows title order and the current filter.
        SoundItem song = getItem(position);

        Glide.with(context)
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.default_thumbnail)
                        .error(R.drawable.default_thumbnail))
                .load(song.getAlbumArtUri())
                .into(new BitmapImageViewTarget(holder.songCover) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        drawable.setCornerRadius(MediaUtils.dpToPx(context, 2));
                        holder.songCover.setImageDrawable(drawable);
                    }
                });


        File file = new File(song.getPath());
        // Filter and highlight both test the title text, so the bold range matches what the
        // filter matched.
        holder.songTitle.setText(highlightMatch(song.getTitle()));
        holder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.songSizeDuration.setText(String.format(Locale.getDefault(),
                "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()),
                MediaUtils.formatTime(song.getDuration())));

        holder.itemView.setOnClickListener(v -> onItemClick(song, v));
        holder.itemView.setOnLongClickListener(v -> onItemLongClick(song, v));

        // Selection mode swaps the more button for a checkbox, and the other mode does the
        // reverse, so each row shows only one of the two controls.
        if (selectionMode) {
            holder.more.setVisibility(View.GONE);

            holder.checkBox.setVisibility(View.VISIBLE);
            // Cleared before setChecked so that the recycled row's listener for its previous song
            // cannot record this change against that song.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedSongs.contains(song));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCheckedChanged(song, buttonView, isChecked));
        } else {
            holder.checkBox.setVisibility(View.GONE);

            holder.more.setVisibility(View.VISIBLE);
            // The more listener is set only outside selection mode; while hidden, the button keeps
            // whatever listener it had.
            holder.more.setOnClickListener(v -> onMoreClick(song, v));
        }
    }

    private void onItemClick(SoundItem song, View itemView) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(itemView, song);
        }
    }

    private boolean onItemLongClick(SoundItem song, View itemView) {
        return itemLongClickListener != null && itemLongClickListener.onItemLongClick(itemView, song);
    }

    private void onCheckedChanged(SoundItem song, CompoundButton buttonView, boolean isChecked) {
        // Selection is updated before the listener is told, so the listener reads the new state
        // from getSelectedSongs.
        setItemSelected(song, isChecked);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked, song);
        }
    }

    private void onMoreClick(SoundItem song, View itemView) {
        if (moreClickListener != null) {
            moreClickListener.onMoreClick(itemView, song);
        }
    }

    @Override
    public int getItemCount() {
        return sortedSongs.size();
    }

    public SoundItem getItem(int position) {
        return sortedSongs.get(position);
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }

    public void setItemClickListener(ItemClickListener<SoundItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener<SoundItem> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setMoreClickListener(ItemMoreClickListener<SoundItem> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setCheckedChangeListener(ItemCheckedChangeListener<SoundItem> checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    /**
     * Removing from sortedSongs notifies the view, and removing from songs as well keeps
     * clearFilter from bringing the song back. selectedSongs is left unchanged.
     */
    public void removeSong(SoundItem song) {
        sortedSongs.remove(song);
        songs.remove(song);
    }

    public int indexOf(SoundItem song) {
        return sortedSongs.indexOf(song);
    }

    /**
     * Positions index sortedSongs, so a -1 from indexOf makes getItem throw
     * IndexOutOfBoundsException.
     */
    private void updateSelection(int position, boolean selected) {
        if (selected) {
            selectedSongs.add(getItem(position));
        } else {
            selectedSongs.remove(getItem(position));
        }
    }

    /*
     * selection
     */

    private void setItemSelected(SoundItem song, boolean selected) {
        updateSelection(indexOf(song), selected);
    }

    public void setSelectedAt(int position, boolean selected) {
        updateSelection(position, selected);
        // Rebinds the row so its checkbox shows the new state.
        notifyItemChanged(position);
    }

    public void setSelected(SoundItem song, boolean selected) {
        setSelectedAt(indexOf(song), selected);
    }

    /**
     * Membership is tested with equals through ArrayList.contains.
     */
    public boolean isSelectedAt(int position) {
        return selectedSongs.contains(getItem(position));
    }

    public boolean isSelected(SoundItem song) {
        return isSelectedAt(indexOf(song));
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // A full rebind, since every row switches between the checkbox and the more button.
        notifyDataSetChanged();
    }


    /**
     * Compares the selected count with the visible count: with 3 of 5 selected it selects all, and
     * with 5 of 5 it clears. Selecting draws from songs, so rows hidden by the filter are selected
     * too.
     */
    public void toggleSelectAll() {
        setAllSelected(selectedSongs.size() < sortedSongs.size());
    }

    public void setAllSelected(boolean selected) {
        selectedSongs.clear();
        if (selected) {
            selectedSongs.addAll(songs);
        }
        notifyDataSetChanged();
    }

    public List<SoundItem> getSelectedSongs() {
        // Returns the live list, not a copy, so the caller's changes alter the adapter's
        // selection.
        return selectedSongs;
    }

    /**
     * removeSong leaves selectedSongs alone, so the loop can walk it while songs and sortedSongs
     * shrink; the list is emptied afterwards.
     */
    public void removeSelected() {
        for (SoundItem selectedSong : selectedSongs) {
            removeSong(selectedSong);
        }
        selectedSongs.clear();
    }

    public void setSongs(List<SoundItem> songs) {
        sortedSongs.clear();

        this.songs.clear();
        this.songs.addAll(songs);

        // The SortedList places the new songs in title order regardless of the input order.
        sortedSongs.addAll(songs);
        notifyDataSetChanged();
    }

    /**
     * Studio row that adds the more button and the checkbox to the shared song views.
     */
    class MusicStudioViewHolder extends MusicSelectionHolder {
        @BindView(R.id.more)
        ImageView more;

        @BindView(R.id.checkbox)
        CheckBox checkBox;

        MusicStudioViewHolder(View itemView) {
            super(itemView);
        }
    }

    /*
     * filter
     */

    private Spannable highlightMatch(String text) {
        // Bolds the match in the primary colour from the returned position for the filter's
        // length. For example, position 4 with filter "mix" covers characters 4 to 6.
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(filterText)) {
            int pos = MediaUtils.lastIndexOfIgnoreCase(text, filterText);
            if (pos != -1) {
                ColorStateList highlightColor = new ColorStateList(
                        new int[][]{new int[0]},
                        new int[]{ContextCompat.getColor(context, R.color.colorPrimary)});

                TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(null,
                        Typeface.BOLD, -1, highlightColor, null);

                spannable.setSpan(appearanceSpan, pos, pos + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * requires call {@link #clearFilter()} to reset list
     */
    public void filter(String filterText) {
        // Saved so that bind highlights the matching text in each title.
        this.filterText = filterText;

        // Batching makes the SortedList hold its callbacks and combine them at endBatchedUpdates,
        // so the clear and the re-adds reach the RecyclerView together.
        sortedSongs.beginBatchedUpdates();
        sortedSongs.clear();

        // Matching ignores case and uses the title. Empty or null text shows nothing until
        // clearFilter restores the full list.
        if (!TextUtils.isEmpty(filterText)) {
            for (SoundItem song : songs) {
                // Upper-casing both sides with the default locale makes "mix" match "Summer MIX".
                if (song.getTitle().toUpperCase().contains(filterText.toUpperCase())) {
                    sortedSongs.add(song);
                }
            }
        }
        sortedSongs.endBatchedUpdates();

    }

    /**
     * Not batched, so the clear and the re-add each notify the view. filterText is dropped so
     * highlighting stops.
     */
    public void clearFilter() {
        filterText = null;

        sortedSongs.clear();
        sortedSongs.addAll(songs);
    }
}
