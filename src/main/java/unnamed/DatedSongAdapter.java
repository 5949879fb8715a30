/*
 * Adapter over SectionAdapter for SoundItem rows. onCreateViewHolder makes a MusicSelectionHolder,
 * and onBindViewHolder lets the base bind first, then fills the row through bindRow. It attaches a
 * click handler that reports the holder's current position to the optional listener. bindRow is
 * static and takes the context as an argument, so it does not depend on this adapter's state.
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
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicSelectionHolder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Rows for SoundItem entries in item_music_library, the full list of the sound selector. Sections
 * are the first letters of the titles.
 */
public class DatedSongAdapter extends SectionAdapter<SoundItem> {

    /**
     * Used both to inflate rows and to start Glide loads.
     */
    private Context context;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener clickListener;

    public DatedSongAdapter(Context context) {
        // Hands the element class to the base adapter.
        super(SoundItem.class);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectionHolder(LayoutInflater.from(context).inflate(R.layout.item_music_library, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Base binding runs before this row's own fields are set.
        super.onBindViewHolder(viewHolder, position);
        final MusicSelectionHolder holder = (MusicSelectionHolder) viewHolder;
        final SoundItem item = getItem(position);

        bindRow(context, holder, item);

        // The lambda captures the holder, not the bound position, so the position is read at tap
        // time and stays right if rows have moved since binding.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    /**
     * Fills a row: rounded album art, title, file date, size and duration.
     */
    static void bindRow(Context context, MusicSelectionHolder holder, SoundItem item) {
        // Loads the album art as a bitmap, center-cropped, with the film icon shown while loading
        // and on failure. The custom target replaces the plain image with a rounded one.
        Glide.with(context).asBitmap().apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_film_dark).error(R.drawable.ic_film_dark)).load(item.getAlbumArtUri()).into(new BitmapImageViewTarget(holder.songCover) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                // A 2 dp radius is converted to pixels for the device density.
                rbd.setCornerRadius(MediaUtils.dpToPx(context, 2));
                holder.songCover.setImageDrawable(rbd);
            }
        });

        // The date and size come from the file on disk, not the media item; for a missing file
        // File gives 0 for both.
        File file = new File(item.getPath());

        holder.songTitle.setText(item.getTitle());
        // Short date form of the default locale.
        holder.songDate.setText(SimpleDateFormat.getDateInstance(DateFormat.SHORT).format(file.lastModified()));
        // Size and duration are joined with two spaces.
        holder.songSizeDuration.setText(String.format(Locale.getDefault(), "%1$s  %2$s",
                Formatter.formatFileSize(context, file.length()), MediaUtils.formatTime(item.getDuration())));
    }

    private void onItemClick(MusicSelectionHolder holder, View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, holder.getAdapterPosition());
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // First letter of the title, used as the section label
    @Override
    public String getSectionName(int position) {
        // Sections follow the title's first character as written; for example "Hello" gives "H"
        // and an empty title gives an empty label. Case is not changed.
        String title = getItem(position).getTitle();
        return title.isEmpty() ? "" : String.valueOf(title.charAt(0));
    }
}
