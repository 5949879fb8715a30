/*
 * Lists sounds whose titles match a filter and bolds the matched part of each shown title.
 * setFilter stores the filter and, inside one batch, adds matching items to sortedList and removes
 * the rest. The callback forwards each resulting change to RecyclerView. Binding reads the stored
 * filter through highlightText, so rows that stay must be rebound for their highlight to follow a
 * new filter. Each row shows album art, the highlighted title, the file date and a
 * size-and-duration line, and clicks report the bound SoundItem.
 */
package unnamed;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * items keeps every sound handed in, and sortedList holds the shown subset ordered by title. The
 * constructor fills only items, so sortedList starts with nothing in it.
 */
public class SoundSelectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener<SoundItem> clickListener;
    private ItemLongClickListener<SoundItem> longClickListener;
    private SortedList<SoundItem> sortedList;
    private ArrayList<SoundItem> items;
    /**
     * highlightText reads this at bind time, so it must be set before any row rebinds.
     */
    private String filter;

    public SoundSelectionAdapter(Context context, List<SoundItem> items) {

        sortedList = new SortedList<>(SoundItem.class, new SortedList.Callback<SoundItem>() {
            @Override
            public int compare(SoundItem o1, SoundItem o2) {
                // Title order ignores case, and equal titles compare as 0. A null title throws
                // here.
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void onChanged(int position, int count) {
                SoundSelectionAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(SoundItem oldItem, SoundItem newItem) {
                // equals decides whether re-adding an item with the same id causes a rebind.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(SoundItem item1, SoundItem item2) {
                // Identity is the id. Together with compare, a re-added sound with the same title
                // and id replaces its row instead of appearing twice.
                return item1.getId() == item2.getId();
            }

            @Override
            public void onInserted(int position, int count) {
                SoundSelectionAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                SoundSelectionAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SoundSelectionAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        });

        this.items = new ArrayList<>();
        this.context = context;
        // The caller's elements are copied into a new list, so the caller's list can change
        // without affecting this adapter.
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSoundHolder((MusicSelectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSoundHolder(parent, viewType);
    }

    public MusicSelectionHolder createSoundHolder(ViewGroup parent, int viewType) {
        return new MusicSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_music_library, parent, false));
    }

    public void bindSoundHolder(MusicSelectionHolder holder, int position) {

        // position indexes sortedList, the shown rows.
        final SoundItem item = getItem(position);

        // The cover comes from the album art URI, not from the file path. ic_film_dark shows while
        // loading or when the art fails to load, and setResource rounds the corners by 2 dp.
        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getAlbumArtUri()).into(new BitmapImageViewTarget(holder.songCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.songCover.setImageDrawable(rbd);
            }
        });

        // The File is used only for the modification date and the byte size. A missing file gives
        // 0 for both.
        File file = new File(item.getPath());

        // The title view shows the title, with the current filter match highlighted.
        holder.songTitle.setText(highlightText(item.getTitle()));
        holder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.songSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // The lambdas capture the bound SoundItem, so a click reports that item even if positions
        // have shifted since binding.
        holder.itemView.setOnClickListener(view -> onItemClick(item, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(item, view));
    }

    private void onItemClick(SoundItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, item);
    }

    private boolean onItemLongClick(SoundItem item, View view) {
        // Returns false when no listener is set, so the long press is not consumed.
        return longClickListener != null && longClickListener.onItemLongClick(view, item);
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public SoundItem getItem(int position) {
        return sortedList.get(position);
    }

    public boolean isEmpty() {
        // Counts every item held, including those the filter hides.
        return items.isEmpty();
    }

    /**
     * Returns s unchanged when there is no filter or no match. Otherwise it returns s with one
     * bold span in colorPrimary.
     */
    private Spannable highlightText(String s) {

        Spannable spannable = new SpannableString(s);

        if (TextUtils.isEmpty(filter))
            return spannable;

        // The text is compared char by char, ignoring case, and only the last occurrence is
        // marked. For "Abba" and filter "b" the index is 2 and the span covers [2, 3).
        int index = MediaUtils.lastIndexOfIgnoreCase(s, filter);
        if (index != -1) {
            // A single empty state set matches every view state, so the highlight uses
            // colorPrimary in all states.
            ColorStateList highlightColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{ContextCompat.getColor(context, R.color.colorPrimary)});
            // A null family and size -1 keep the title's own font and size, changing only the
            // weight and the color. The span runs from the match index for the length of the
            // filter.
            spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, highlightColor, null), index, index + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public void setFilter(String filter) {
        // Set before the batch so that highlightText sees the new filter when the changed rows
        // rebind.
        this.filter = filter;

        // sortedList.beginBatchedUpdates() here and sortedList.endBatchedUpdates() at the end
        // enclose every change this method makes.
        sortedList.beginBatchedUpdates();

        // An empty or null filter empties the shown list instead. Take titles "Rain", "rainfall"
        // and "Wind" with filter "RAIN": the first two are kept in that order, and each has its
        // match bolded.
        if (!TextUtils.isEmpty(filter))
            for (SoundItem item : items) {
                // Same case-insensitive substring test on the title that highlightText uses for
                // marking.
                if (item.getTitle().toUpperCase().contains(filter.toUpperCase())) {
                    // An item that is already shown is found by title and id, so it keeps a single
                    // row.
                    sortedList.add(item);
                    // Rebinds the row through the batch, so its highlight follows the filter.
                    sortedList.updateItemAt(sortedList.indexOf(item), item);
                } else {
                    // Removing an item that is not shown finds nothing, and nothing changes.
                    sortedList.remove(item);
                }
            }
        else sortedList.clear();

        sortedList.endBatchedUpdates();
    }

    public void clearFilter() {
        // Cleared first, so any row bound afterwards shows a plain title.
        filter = null;

        sortedList.beginBatchedUpdates();
        // No rows stay shown until the next setFilter with text.
        sortedList.clear();

        sortedList.endBatchedUpdates();
    }

    public void setOnItemClickListener(ItemClickListener<SoundItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void removeItem(SoundItem item) {
        // The item leaves both lists. An absent item is ignored by each.
        sortedList.remove(item);
        items.remove(item);
    }

    /** Gives back an item that removeItem took, so setFilter can show it again. */
    public void addItem(SoundItem item) {
        items.add(item);
    }
}
