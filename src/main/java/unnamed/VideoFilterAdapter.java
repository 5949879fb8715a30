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

import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Starts with no items, and setItems fills both the full list and sortedList. Order comes from
 * VideoItem.compareWith.
 */
public class VideoFilterAdapter extends RecyclerView.a {

    private Context context;
    private ItemClickListener<VideoItem> clickListener;
    private ItemLongClickListener<VideoItem> longClickListener;
    private pg<VideoItem> sortedList;
    private ArrayList<VideoItem> items;
    private String filter;

    public VideoFilterAdapter(Context context) {

        sortedList = new pg<>(VideoItem.class, new pg.b<VideoItem>() {
            @Override
            public int compare(VideoItem o1, VideoItem o2) {
                return o1.compareWith(o2);
            }

            // List changes are forwarded to the adapter itself
            @Override
            public void c(int position, int count) {
                VideoFilterAdapter.this.a(position, count);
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
                VideoFilterAdapter.this.c(position, count);
            }

            @Override
            public void b(int position, int count) {
                VideoFilterAdapter.this.d(position, count);
            }
        });

        this.items = new ArrayList<>();
        this.context = context;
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
        // Position indexes sortedList, the filtered list.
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

        // The title is shown with the current filter match highlighted.
        holder.videoTitle.setText(highlightText(item.getTitle()));
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // Both handlers capture the bound item, not the position, and check for a missing listener
        // on each event.
        holder.a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, item);
                }
            }
        });

        // Returning false without a listener leaves the long press unconsumed.
        holder.a.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return longClickListener != null && longClickListener.onItemLongClick(v, item);
            }
        });
    }

    @Override
    public int a() {
        return sortedList.a();
    }

    public VideoItem getItem(int position) {
        return sortedList.b(position);
    }

    public boolean isEmpty() {
        // Counts shown rows, so a filter matching nothing reports empty.
        return a() == 0;
    }

    private Spannable highlightText(String s) {

        Spannable spannable = new SpannableString(s);

        if (TextUtils.isEmpty(filter))
            return spannable;

        // Matching ignores case and marks only the last occurrence. "Summer Sun" with "su" gives
        // index 7 and bolds [7, 9), the "Su" of "Sun".
        int index = s.toUpperCase().lastIndexOf(filter.toUpperCase());
        if (index != -1) {
            ColorStateList mTitleTextColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{jh.c(context, R.color.colorPrimary)});
            spannable.setSpan(new TextAppearanceSpan(null, Typeface.BOLD, -1, mTitleTextColor, null), index, index + filter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public void setFilter(String filter) {
        this.filter = filter;

        sortedList.b();
        // sortedList.d() runs before the loop, and only matching titles are passed to
        // sortedList.a(item). An empty or null filter skips the loop.
        sortedList.d();

        if (!TextUtils.isEmpty(filter))
            for (VideoItem item : items) {
                if (item.getTitle().toUpperCase().contains(filter.toUpperCase()))
                    sortedList.a(item);
            }

        sortedList.c();
    }

    public void clearFilter() {
        filter = null;

        sortedList.d();
        // Hands over the full items list without the sortedList.b()/c() pair used in setFilter.
        sortedList.a(items);
    }

    public void setOnItemClickListener(ItemClickListener<VideoItem> clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener<VideoItem> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setItems(List<VideoItem> items) {
        sortedList.d();
        // Cleared before addAll, so earlier items do not linger in the full list.
        this.items.clear();

        this.items.addAll(items);
        // Passes the caller's list rather than the copy held in items.
        sortedList.a(items);
        f();
    }
}
