package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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

import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * items keeps every sound handed in, and sortedList holds the shown subset ordered by artist. The
 * constructor fills only items, so sortedList starts with nothing in it.
 */
public class SoundSelectionAdapter extends RecyclerView.a {

    private Context context;
    private ItemClickListener<SoundItem> clickListener;
    private ItemLongClickListener<SoundItem> longClickListener;
    private pg<SoundItem> sortedList;
    private ArrayList<SoundItem> items;
    private String filter;

    public SoundSelectionAdapter(Context context, List<SoundItem> items) {

        sortedList = new pg<>(SoundItem.class, new pg.b<SoundItem>() {
            @Override
            public int compare(SoundItem o1, SoundItem o2) {
                // Artist order ignores case, and equal artists compare as 0. A null artist throws
                // here.
                return o1.getArtist().compareToIgnoreCase(o2.getArtist());
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void c(int position, int count) {
                SoundSelectionAdapter.this.a(position, count);
            }

            @Override
            public boolean a(SoundItem oldItem, SoundItem newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean b(SoundItem item1, SoundItem item2) {
                return item1.getId() == item2.getId();
            }

            @Override
            public void a(int position, int count) {
                SoundSelectionAdapter.this.c(position, count);
            }

            @Override
            public void b(int position, int count) {
                SoundSelectionAdapter.this.d(position, count);
            }
        });

        this.items = new ArrayList<>();
        this.context = context;
        // Copied into a new list, so later changes to the caller's list do not reach this adapter.
        this.items.addAll(items);
    }

    @Override
    public void a(RecyclerView.v holder, int position) {
        bindSoundHolder((MusicSelectionHolder) holder, position);
    }

    @Override
    public RecyclerView.v b(ViewGroup parent, int viewType) {
        return createSoundHolder(parent, viewType);
    }

    public MusicSelectionHolder createSoundHolder(ViewGroup parent, int viewType) {
        return new MusicSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_music_library, parent, false));
    }

    public void bindSoundHolder(MusicSelectionHolder holder, int position) {

        final SoundItem item = getItem(position);

        vb.b(context).f().a(new adf().e().b(R.drawable.ic_film_dark).a(R.drawable.ic_film_dark)).a(item.getAlbumArtUri()).a(new adm<Bitmap>(holder.songCover) {
            @Override
            protected void a(Bitmap resource) {
                kc rbd = ke.a(context.getResources(), resource);
                rbd.a(MediaUtils.dpToPx(context, 2));
                holder.songCover.setImageDrawable(rbd);
            }
        });

        File file = new File(item.getPath());

        // The title view shows the artist, with the current filter match highlighted.
        holder.songTitle.setText(highlightText(item.getArtist()));
        holder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.songSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // The bound item is captured, so a click reports this object even if the list has changed
        // since.
        holder.a.setOnClickListener(view -> onItemClick(item, view));
        holder.a.setOnLongClickListener(view -> onItemLongClick(item, view));
    }

    private void onItemClick(SoundItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, item);
    }

    private boolean onItemLongClick(SoundItem item, View view) {
        return longClickListener != null && longClickListener.onItemLongClick(view, item);
    }

    @Override
    public int a() {
        return sortedList.a();
    }

    public SoundItem getItem(int position) {
        return sortedList.b(position);
    }

    public boolean isEmpty() {
        // Checks the full list, so a filter matching nothing still reports non-empty.
        return items.isEmpty();
    }

    private Spannable highlightText(String s) {

        Spannable spannable = new SpannableString(s);

        if (TextUtils.isEmpty(filter))
            return spannable;

        // Upper-casing both sides makes the match ignore case, and only the last occurrence is
        // marked. For "Abba" and filter "b" the index is 2 and the span covers [2, 3).
        int index = s.toUpperCase().lastIndexOf(filter.toUpperCase());
        if (index != -1) {
            // An empty state set matches every state, so the colour is always colorPrimary. Size
            // -1 leaves the text size as it is.
            ColorStateList mTitleTextColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{jh.c(context, R.color.colorPrimary)});
            spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, mTitleTextColor, null), index, index + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public void setFilter(String filter) {
        this.filter = filter;

        // sortedList.b() here and sortedList.c() at the end enclose every change this method
        // makes.
        sortedList.b();

        if (!TextUtils.isEmpty(filter))
            for (SoundItem item : items) {
                // Same case-insensitive substring test on the artist that highlightText uses for
                // marking.
                if (item.getArtist().toUpperCase().contains(filter.toUpperCase())) {
                    sortedList.a(item);
                    c(sortedList.c(item));
                } else {
                    sortedList.b(item);
                }
            }
        else sortedList.d();

        sortedList.c();
    }

    public void clearFilter() {
        filter = null;

        sortedList.b();
        sortedList.d();

        sortedList.c();
    }

    public void setOnItemClickListener(ItemClickListener<SoundItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void removeItem(SoundItem item) {
        // Removed from items too, since setFilter walks items and would pass a matching item to
        // sortedList again.
        sortedList.b(item);
        items.remove(item);
    }
}
