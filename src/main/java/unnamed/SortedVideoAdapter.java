/*
 * Holds a full list of videos and shows only those whose title contains the current filter, in
 * title order ignoring case. items is the source, kept up to date by the constructor, removeItem
 * and addItem. sortedList is what RecyclerView sees, and its callback turns every insert, remove,
 * move and change into the matching notify call. The constructor fills only items, so nothing
 * shows until setFilter gets non-empty text, and clearFilter empties the shown rows again. Clicks
 * report the bound VideoItem rather than a position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SortedVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener<VideoItem> clickListener;
    private ItemLongClickListener<VideoItem> longClickListener;
    /**
     * These are the rows on screen; getItemCount and getItem both read from this list.
     */
    private SortedList<VideoItem> sortedList;
    /**
     * Every video handed in or added back. setFilter scans this list, and isEmpty reports on it
     * rather than on the shown rows.
     */
    private ArrayList<VideoItem> items;
    private String filter;

    public SortedVideoAdapter(Context context, List<VideoItem> items) {

        sortedList = new SortedList<>(VideoItem.class, new SortedList.Callback<VideoItem>() {
            @Override
            public int compare(VideoItem o1, VideoItem o2) {
                // Equal titles compare as 0. SortedList then separates such items with
                // areItemsTheSame, so two videos with the same title and different ids both stay.
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void onChanged(int position, int count) {
                SortedVideoAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
                // SortedList calls this when an item with the same title and id is added again. A
                // change notification follows only if equals reports a difference.
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(VideoItem item1, VideoItem item2) {
                // Row identity is the id. An added item with the same id and title replaces that
                // entry instead of adding a second row.
                return item1.getId() == item2.getId();
            }

            @Override
            public void onInserted(int position, int count) {
                SortedVideoAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                SortedVideoAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                SortedVideoAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        });

        this.items = new ArrayList<>();
        this.context = context;
        // The caller's elements are copied into a new list, so later changes to that list do not
        // reach the adapter.
        this.items.addAll(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoHolder((VideoSelectionHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    public VideoSelectionHolder createVideoHolder(ViewGroup parent, int viewType) {
        return new VideoSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_video_library, parent, false));
    }

    public void bindVideoHolder(VideoSelectionHolder holder, int position) {

        // position indexes the shown, filtered rows, not items.
        final VideoItem item = getItem(position);

        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getPath()).into(new BitmapImageViewTarget(holder.videoCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.videoCover.setImageDrawable(rbd);
            }
        });

        File file = new File(item.getPath());

        holder.videoTitle.setText(item.getTitle());
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // The lambdas capture the bound item, so a click reports that VideoItem even if the rows
        // have shifted since binding.
        holder.itemView.setOnClickListener(view -> onItemClick(item, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(item, view));
    }

    private void onItemClick(VideoItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, item);
    }

    private boolean onItemLongClick(VideoItem item, View view) {
        // Returns false when no listener is set, so the long press is not consumed.
        return longClickListener != null && longClickListener.onItemLongClick(view, item);
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public VideoItem getItem(int position) {
        return sortedList.get(position);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void setFilter(String filter) {
        this.filter = filter;

        // sortedList.beginBatchedUpdates() here and sortedList.endBatchedUpdates() at the end enclose every change this method
        // makes.
        sortedList.beginBatchedUpdates();

        // An empty or null filter skips the loop and calls sortedList.clear() instead.
        if (!TextUtils.isEmpty(filter))
            for (VideoItem item : items) {
                // Case-insensitive substring match on the title. Non-matching items are passed to
                // sortedList.remove(item) instead.
                if (item.getTitle().toUpperCase().contains(filter.toUpperCase())) {
                    // Adding an item that is already shown finds it by title and id, so it keeps a
                    // single row. Take titles "Beach", "beach walk" and "Lake" with filter "BEA":
                    // the first two stay, in that order, and Lake is removed.
                    sortedList.add(item);
                    // Rebinds the row through the batch.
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
        filter = null;

        sortedList.beginBatchedUpdates();
        // Leaves no rows shown. The removal is reported to the adapter when the batch ends.
        sortedList.clear();

        sortedList.endBatchedUpdates();
    }

    public void setOnItemClickListener(ItemClickListener<VideoItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void removeItem(VideoItem item) {
        // The item leaves both lists, so its row disappears now and later filters no longer find
        // it. An absent item is simply ignored by each list.
        sortedList.remove(item);
        items.remove(item);
    }

    /** Gives back an item that removeItem took, so setFilter can show it again. */
    public void addItem(VideoItem item) {
        items.add(item);
    }
}
