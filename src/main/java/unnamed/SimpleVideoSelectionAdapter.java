/*
 * Binds VideoItem rows from an IndexAdapter base into item_video_library holders. Each row shows a
 * rounded cover, the title, the file date, and a size-and-duration line. The base supplies getItem
 * and runs its own binding first, and then this class fills the views. Clicks go through the
 * holder, so the listeners receive the adapter position at the moment of the click.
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
 * Same row layout and binding as VideoSelectionAdapter, over an IndexAdapter base.
 */
public class SimpleVideoSelectionAdapter extends IndexAdapter<VideoItem> {

    private Context context;
    /**
     * Both listeners are position-based. If one is null, that kind of click is ignored.
     */
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public SimpleVideoSelectionAdapter(Context context) {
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
        // The row is inflated with the parent's context and attachToRoot false, which leaves
        // RecyclerView to attach the view itself.
        return new VideoSelectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_library, parent, false));
    }

    public void bindVideoHolder(VideoSelectionHolder holder, int position) {
        // The IndexAdapter binding runs before this method fills the row views.
        super.onBindViewHolder(holder, position);

        final VideoItem item = getItem(position);

        // Glide loads a bitmap for the video path, center-cropped, showing ic_film_dark while
        // loading or on failure. The overridden setResource wraps the bitmap in a drawable with 2
        // dp rounded corners instead of setting it plainly.
        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getPath()).into(new BitmapImageViewTarget(holder.videoCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.videoCover.setImageDrawable(rbd);
            }
        });

        // The File is read only for the date and the size. For a path that does not exist, File
        // returns 0 for both.
        File file = new File(item.getPath());

        holder.videoTitle.setText(item.getTitle());
        holder.videoDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        // Size and duration share one view, separated by two spaces. The date uses the short style
        // of the default locale.
        holder.videoSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));

        // holder.getAdapterPosition() is read at click time, so the listener gets what it reports then, not the
        // bind position.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
        holder.itemView.setOnLongClickListener(view -> onItemLongClick(holder, view));
    }

    private void onItemClick(VideoSelectionHolder holder, View v) {
        // getAdapterPosition() can be RecyclerView.NO_POSITION while the row is being removed or
        // the layout is pending, and that value is passed on unchanged.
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
}
