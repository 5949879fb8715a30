/*
 * Shows videos whose titles contain a filter, ordered by VideoItem.compareWith, with the matched
 * part of each title in bold primary color. setItems replaces the full list and shows all of it.
 * setFilter rebuilds the shown rows from that list, and clearFilter shows all of them again.
 * sortedList's callback turns each insert, remove, move and change into the matching notify call
 * on this adapter. The list starts empty, and isEmpty reports the shown count.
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
import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener<VideoItem> clickListener;
    private ItemLongClickListener<VideoItem> longClickListener;
    private SortedList<VideoItem> sortedList;
    /**
     * The full list from setItems; setFilter and clearFilter rebuild sortedList from it.
     */
    private ArrayList<VideoItem> items;
    /**
     * highlightText reads this on each bind; null or empty means no highlight.
     */
    private String filter;

    public VideoFilterAdapter(Context context) {

        sortedList = new SortedList<>(VideoItem.class, new SortedList.Callback<VideoItem>() {
            @Override
            public int compare(VideoItem o1, VideoItem o2) {
                // SortedList keeps the rows in the order compareWith defines. For items ranked
                // equal, it uses areItemsTheSame to tell them apart.
                return o1.compareWith(o2);
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void onChanged(int position, int count) {
                VideoFilterAdapter.this.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(VideoItem oldItem, VideoItem newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(VideoItem item1, VideoItem item2) {
                // Identity is the id, so an added item that compares equal and has an
                // already-shown id replaces that row.
                return item1.getId() == item2.getId();
            }

            @Override
            public void onInserted(int position, int count) {
                VideoFilterAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                VideoFilterAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                VideoFilterAdapter.this.notifyItemMoved(fromPosition, toPosition);
            }
        });

        // Starts empty because the constructor takes no items; setItems loads them.
        this.items = new ArrayList<>();
        this.context = context;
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
        // position indexes sortedList, the shown subset.
        final VideoItem item = getItem(position);

        // The cover is loaded from the video path, center-cropped, with ic_film_dark while loading
        // or on failure. setResource rounds the corners by 2 dp.
        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getPath()).into(new BitmapImageViewTarget(holder.videoCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.videoCover.setImageDrawable(rbd);
            }
        });

        // The File is read for the date and the size. A missing file gives 0 for both.
        File file = new File(item.getPath());

        holder.videoTitle.setText(highlightText(item.getTitle()));
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // The anonymous listeners capture the bound item, so a click reports that VideoItem rather
        // than a position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, item);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the long press is not consumed.
                return longClickListener != null && longClickListener.onItemLongClick(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public VideoItem getItem(int position) {
        return sortedList.get(position);
    }

    public boolean isEmpty() {
        // Counts only the shown rows, so it is true after a filter that matches nothing, even when
        // items is not empty.
        return getItemCount() == 0;
    }

    /**
     * Returns the title plain when there is no filter or no match. Otherwise it returns the title
     * with one bold colorPrimary span covering the match, which spans the filter's length.
     */
    private Spannable highlightText(String s) {

        Spannable spannable = new SpannableString(s);

        if (TextUtils.isEmpty(filter))
            return spannable;

        int index = MediaUtils.lastIndexOfIgnoreCase(s, filter);
        if (index != -1) {
            ColorStateList highlightColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{ContextCompat.getColor(context, R.color.colorPrimary)});
            spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, highlightColor, null), index, index + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public void setFilter(String filter) {
        // Stored before any row rebinds, so highlightText uses the new text.
        this.filter = filter;

        sortedList.beginBatchedUpdates();
        // sortedList.clear() runs before the loop, and only matching titles are passed to
        // sortedList.add(item). An empty or null filter skips the loop.
        sortedList.clear();

        if (!TextUtils.isEmpty(filter))
            for (VideoItem item : items) {
                // Take titles "Beach", "beach walk" and "Lake" with filter "bea": both beach
                // titles are added and Lake is not. toUpperCase uses the default locale.
                if (item.getTitle().toUpperCase().contains(filter.toUpperCase()))
                    sortedList.add(item);
            }

        // Ending the batch sends the collected removals and insertions to the adapter.
        sortedList.endBatchedUpdates();
    }

    public void clearFilter() {
        // Cleared before the rows are added back, so they bind without a highlight.
        filter = null;

        sortedList.clear();
        // Hands over the full items list without the beginBatchedUpdates()/endBatchedUpdates() pair used in setFilter.
        sortedList.addAll(items);
    }

    public void setOnItemClickListener(ItemClickListener<VideoItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener<VideoItem> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItems(List<VideoItem> items) {
        // Both lists are emptied first, so setItems replaces the contents rather than merging
        // them. sortedList reports the removals and insertions through its callback.
        sortedList.clear();
        this.items.clear();

        this.items.addAll(items);
        sortedList.addAll(items);
        // A full rebind follows the range notifications that sortedList has already sent.
        notifyDataSetChanged();
    }
}
