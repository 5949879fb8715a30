/*
 * Binds each SoundItem row through the shared static DatedSongAdapter.bindRow and reports row taps
 * to one optional listener. The tap reports the row's current adapter position, not the position
 * it was bound at.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicSelectionHolder;

/**
 * Same row layout and binding as DatedSongAdapter, for the picked sounds in the sidebar.
 */
public class SongAdapter extends IndexAdapter<SoundItem> {

    private Context context;
    private OnItemClickListener clickListener;

    public SongAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicSelectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_library, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        final MusicSelectionHolder holder = (MusicSelectionHolder) viewHolder;
        final SoundItem item = getItem(position);

        DatedSongAdapter.bindRow(context, holder, item);

        // Set again on every bind, so a recycled row view drops the tap handler of the item it
        // showed before.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    /**
     * getAdapterPosition is read at tap time, so a row moved since binding reports where it is
     * now; while a change is pending it is NO_POSITION (-1), and that value is passed on
     * unchanged.
     */
    private void onItemClick(MusicSelectionHolder holder, View v) {
        if (clickListener != null)
            clickListener.onItemClick(v, holder.getAdapterPosition());
    }

    /**
     * Null stops taps from being reported.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
