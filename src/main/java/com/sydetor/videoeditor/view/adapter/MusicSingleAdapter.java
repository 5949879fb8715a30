/*
 * Lists songs for single selection, with an optional title filter and interleaved ad rows. songs
 * holds the full list and filteredSongs holds the rows on screen. A null entry in filteredSongs is
 * an ad slot: it gets view type 2 and nothing is bound to it here. setSongs copies the input into
 * both lists. filter rebuilds filteredSongs from songs and skips nulls, so ads vanish while
 * filtering, and clearFilter copies songs back, nulls included. Bind highlights the filter text in
 * each title.
 */
package com.sydetor.videoeditor.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.MediaUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.support.v4.content.ContextCompat;

public class MusicSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private ArrayList<SoundItem> songs = new ArrayList<>();
    /**
     * Rows on screen; every position the RecyclerView passes indexes this list, not songs.
     */
    private List<SoundItem> filteredSongs = new ArrayList<>();

    private ItemClickListener<SoundItem> itemClickListener;
    private ItemLongClickListener<SoundItem> itemLongClickListener;

    /**
     * The last filter text; null or empty turns title highlighting off.
     */
    private String filterText;


    public MusicSingleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 is a song row. Any other type, including 2 from getItemViewType, gets the ad layout.
        if (viewType == 1) {
            return new MusicSelectionHolder(inflater.inflate(R.layout.item_music_library, parent, false));
        }
        return new AdsHolder(inflater.inflate(R.layout.item_ads, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows fall through with nothing bound.
        if (holder instanceof MusicSelectionHolder) {
            MusicSelectionHolder songHolder = (MusicSelectionHolder) holder;

            SoundItem song = getItem(position);

            Glide.with(context)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_thumbnail)
                            .error(R.drawable.default_thumbnail))
                    .load(song.getAlbumArtUri())
                    .into(songHolder.songCover);

            File file = new File(song.getPath());
            songHolder.songTitle.setText(highlightMatch(song.getTitle()));
            songHolder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
            songHolder.songSizeDuration.setText(String.format(Locale.getDefault(),
                    "%1$s  %2$s",
                    Formatter.formatFileSize(context, file.length()),
                    MediaUtils.formatTime(song.getDuration())));

            // Listeners are set on every bind, because a recycled row would otherwise keep the
            // callbacks for the song it showed before.
            holder.itemView.setOnClickListener(v -> onItemClick(song, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(song, v));
        }
    }


    static class AdsHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nativeBanner)
        FrameLayout nativeBanner;

        AdsHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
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

    @Override
    public int getItemViewType(int position) {
        // A null placeholder marks an ad slot.
        if (filteredSongs.get(position) == null) {
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        return filteredSongs.size();
    }

    public SoundItem getItem(int position) {
        return filteredSongs.get(position);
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

    /**
     * Both lists get their own copy of the input, so filtering never changes songs.
     */
    public void setSongs(List<SoundItem> songs) {
        filteredSongs.clear();
        this.songs.clear();
        this.songs.addAll(songs);

        filteredSongs.addAll(songs);
        notifyDataSetChanged();
    }

    /*
     * filter
     */

    private Spannable highlightMatch(String text) {
        Spannable spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(filterText)) {
            int pos = MediaUtils.lastIndexOfIgnoreCase(text, filterText);
            if (pos != -1) {
                // An empty state set matches every state, so the colour is the same whether or not
                // the row is pressed.
                ColorStateList highlightColor = new ColorStateList(
                        new int[][]{new int[0]},
                        new int[]{ContextCompat.getColor(context, R.color.colorPrimary)});

                // A null family and a size of -1 keep the title's own font and size; only the bold
                // style and the colour change.
                TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(null,
                        Typeface.BOLD, -1, highlightColor, null);

                // The span starts at the returned position and runs for the filter's length. With
                // pos 8 and filter "rock", it covers characters 8 to 11.
                spannable.setSpan(appearanceSpan, pos, pos + filterText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * requires call {@link #clearFilter()} to reset list
     */
    public void filter(String filterText) {
        // Matching upper-cases both sides with the default locale, so "rock" matches "Hard ROCK
        // Hits". The list on screen stays empty when the text is empty or null.
        this.filterText = filterText;
        filteredSongs.clear();
        if (!TextUtils.isEmpty(filterText)) {
            for (SoundItem song : songs) {
                // The null check keeps ad slots out of the filtered results.
                if ( song != null && song.getTitle().toUpperCase().contains(filterText.toUpperCase())) {
                    filteredSongs.add(song);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearFilter() {
        // Dropping filterText also stops highlighting on the next bind.
        filterText = null;
        filteredSongs.clear();
        filteredSongs.addAll(songs);
        notifyDataSetChanged();
    }
}
