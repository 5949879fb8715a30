package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rows for VideoItem entries in item_video_library. The base is built with VideoItem.class, and
 * items come back from i(position) cast to VideoItem.
 */
public class VideoSelectionAdapter extends hdm {

    private Context context;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public VideoSelectionAdapter(Context context) {
        super(VideoItem.class);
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
        super.a(holder, position);

        final VideoItem item = (VideoItem) i(position);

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
        // Date and size come from the file on disk, not the item. A missing file gives 0 for both,
        // shown as the epoch date and a zero size.
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // Handlers keep the holder and read holder.e() when clicked, not the position passed to
        // this bind.
        holder.a.setOnClickListener(view -> onItemClick(holder, view));
        holder.a.setOnLongClickListener(view -> onItemLongClick(holder, view));
    }

    private void onItemClick(VideoSelectionHolder holder, View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, holder.e());
    }

    private boolean onItemLongClick(VideoSelectionHolder holder, View v) {
        return longClickListener != null && longClickListener.onItemLongClick(v, holder.e());
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // First letter of the title, used as the section label
    @Override
    public String b_(int position) {
        // An empty title makes charAt(0) throw. Case is kept, so "a" and "A" give separate labels.
        return String.valueOf(((VideoItem) i(position)).getTitle().charAt(0));
    }
}
