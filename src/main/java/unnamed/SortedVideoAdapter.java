package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * items keeps every video handed in, and sortedList holds the shown subset ordered by title,
 * ignoring case. The constructor fills only items.
 */
public class SortedVideoAdapter extends RecyclerView.a {

    private Context context;
    private ItemClickListener<VideoItem> clickListener;
    private ItemLongClickListener<VideoItem> longClickListener;
    private pg<VideoItem> sortedList;
    private ArrayList<VideoItem> items;
    private String filter;

    public SortedVideoAdapter(Context context, List<VideoItem> items) {

        sortedList = new pg<>(VideoItem.class, new pg.b<VideoItem>() {
            @Override
            public int compare(VideoItem o1, VideoItem o2) {
                // A null title throws here.
                return o1.getTitle().compareToIgnoreCase(o2.getTitle());
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void c(int position, int count) {
                SortedVideoAdapter.this.a(position, count);
            }

            @Override
            public boolean a(VideoItem oldItem, VideoItem newItem) {
                return oldItem.equals(newItem);
            }

            @Override
            public boolean b(VideoItem item1, VideoItem item2) {
                return item1.getId() == item2.getId();
            }

            @Override
            public void a(int position, int count) {
                SortedVideoAdapter.this.c(position, count);
            }

            @Override
            public void b(int position, int count) {
                SortedVideoAdapter.this.d(position, count);
            }
        });

        this.items = new ArrayList<>();
        this.context = context;
        // Copied into a new list, so later changes to the caller's list do not reach this adapter.
        this.items.addAll(items);
    }

    @Override
    public void a(RecyclerView.v holder, int position) {
        bindVideoHolder((VideoSelectionHolder) holder, position);
    }

    @Override
    public RecyclerView.v b(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    public VideoSelectionHolder createVideoHolder(ViewGroup parent, int viewType) {
        return new VideoSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_video_library, parent, false));
    }

    public void bindVideoHolder(VideoSelectionHolder holder, int position) {

        // Position indexes sortedList, not items.
        final VideoItem item = getItem(position);

        vb.b(context).f().a(new adf().e().b(R.drawable.ic_film_dark).a(R.drawable.ic_film_dark)).a(item.getPath()).a(new adm<Bitmap>(holder.videoCover) {
            @Override
            protected void a(Bitmap resource) {
                kc rbd = ke.a(context.getResources(), resource);
                rbd.a(MediaUtils.dpToPx(context, 2));
                holder.videoCover.setImageDrawable(rbd);
            }
        });

        File file = new File(item.getPath());

        holder.videoTitle.setText(item.getTitle());
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // Captures the bound item, so a click reports this object even if the list changed since.
        holder.a.setOnClickListener(view -> onItemClick(item, view));
        holder.a.setOnLongClickListener(view -> onItemLongClick(item, view));
    }

    private void onItemClick(VideoItem item, View view) {
        if (clickListener != null)
            clickListener.onItemClick(view, item);
    }

    private boolean onItemLongClick(VideoItem item, View view) {
        return longClickListener != null && longClickListener.onItemLongClick(view, item);
    }

    @Override
    public int a() {
        return sortedList.a();
    }

    public VideoItem getItem(int position) {
        return sortedList.b(position);
    }

    public boolean isEmpty() {
        // Checks the full list, so a filter matching nothing still reports non-empty.
        return items.isEmpty();
    }

    public void setFilter(String filter) {
        this.filter = filter;

        // sortedList.b() here and sortedList.c() at the end enclose every change this method
        // makes.
        sortedList.b();

        // An empty or null filter skips the loop and calls sortedList.d() instead.
        if (!TextUtils.isEmpty(filter))
            for (VideoItem item : items) {
                // Case-insensitive substring match on the title. Non-matching items are passed to
                // sortedList.b(item) instead.
                if (item.getTitle().toUpperCase().contains(filter.toUpperCase())) {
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

    public void setOnItemClickListener(ItemClickListener<VideoItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void removeItem(VideoItem item) {
        // Removed from items as well, since setFilter walks items and would pass a matching item
        // back to sortedList.
        sortedList.b(item);
        items.remove(item);
    }
}
