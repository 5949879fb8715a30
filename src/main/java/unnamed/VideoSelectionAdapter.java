/*
 * Binds VideoItem rows from a SectionAdapter base into item_video_library holders and gives each
 * row a section label taken from its title. The base supplies getItem and its own binding, which
 * runs before the row views are filled. Clicks are forwarded with the holder's adapter position,
 * read at the moment of the click.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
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
import java.util.Locale;

/**
 * Rows for VideoItem entries in item_video_library. The base is built with VideoItem.class.
 */
public class VideoSelectionAdapter extends SectionAdapter<VideoItem> {

    private Context context;
    private OnItemClickListener clickListener;
    /**
     * Both listeners are position-based. If one is left null, that kind of click is ignored.
     */
    private OnItemLongClickListener longClickListener;

    public VideoSelectionAdapter(Context context) {
        super(VideoItem.class);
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
        // The row is inflated with the stored context and attachToRoot false, so RecyclerView
        // attaches the view itself.
        return new VideoSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_video_library, parent, false));
    }

    public void bindVideoHolder(VideoSelectionHolder holder, int position) {
        // The SectionAdapter binding runs before the row views are filled.
        super.onBindViewHolder(holder, position);

        final VideoItem item = getItem(position);

        // The cover is loaded from the video path, center-cropped, with ic_film_dark while loading
        // or on failure. setResource replaces the plain bitmap with a drawable that has 2 dp
        // rounded corners.
        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getPath()).into(new BitmapImageViewTarget(holder.videoCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.videoCover.setImageDrawable(rbd);
            }
        });

        // The File is used only for the date and the size. A missing file gives 0 for both.
        File file = new File(item.getPath());

        holder.videoTitle.setText(item.getTitle());
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        // Size and duration share one view, separated by two spaces. The date uses the short style
        // of the default locale.
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // Handlers keep the holder and read holder.getAdapterPosition() when clicked, not the position passed to
        // this bind.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(holder, view));
    }

    private void onItemClick(VideoSelectionHolder holder, View v) {
        // The position can be RecyclerView.NO_POSITION while the row is being removed or the
        // layout is pending, and it is passed on unchanged.
        if (clickListener != null)
            clickListener.onItemClick(v, holder.getAdapterPosition());
    }

    private boolean onItemLongClick(VideoSelectionHolder holder, View v) {
        // Returns false when no listener is set, so the long press is not consumed.
        return longClickListener != null && longClickListener.onItemLongClick(v, holder.getAdapterPosition());
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    // First letter of the title, used as the section label
    @Override
    public String getSectionName(int position) {
        // An empty title gives an empty label. Case is kept, so "a" and "A" give separate labels.
        String title = getItem(position).getTitle();
        // For the title "Beach" the label is "B". Positions follow the base adapter's order.
        return title.isEmpty() ? "" : String.valueOf(title.charAt(0));
    }
}
