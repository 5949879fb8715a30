/*
 * Binds FileItem rows into a RecyclerView, showing a folder or file icon, the name, and either the
 * modification time or a parent-directory label. It reads the shared FileBrowserState to decide
 * which rows get a visible checkbox. It asks FileSelectionHelper, keyed by path, whether each box
 * is checked. Row clicks go to the OnItemClickListener. Checkbox clicks update FileSelectionHelper
 * and then notify the OnSelectionChangedListener.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydetor.videoeditor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {

    /**
     * Formats as 12-hour time with an AM/PM marker, then day/month/year, in the device locale;
     * being static, it is shared by every adapter instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa, dd/MM/yyyy", Locale.getDefault());

    /**
     * Holds the caller's list itself, so changes the caller makes to it show up here after a
     * notify call.
     */
    private ArrayList<FileItem> items;
    private FileBrowserState state;

    private Context context;
    private OnItemClickListener itemClickListener;
    private OnSelectionChangedListener selectionListener;


    public FileListAdapter(Context c, ArrayList<FileItem> fileItems, FileBrowserState state) {
        items = fileItems;
        context = c;
        this.state = state;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.dialog_file_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        final FileItem item = items.get(position);
        // Reads the position at click time through getAdapterPosition, so the listener gets the
        // current index even if rows moved since binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        if (item.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.ic_type_folder);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            // With selectableType 0, directory checkboxes are hidden; with 1, file checkboxes are
            // hidden; any other value shows both.
            holder.checkBox.setVisibility(state.selectableType == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.iconView.setImageResource(R.drawable.ic_type_file);
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent));
            holder.checkBox.setVisibility(state.selectableType == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // do not show the checkbox if select mode is off
        if (state.selectMode == 0)
            holder.checkBox.setVisibility(View.INVISIBLE);
        // Logs every bind, once for each row drawn or recycled.
        Log.d("FileListAdapter", "onBindViewHolder: " + item.getName());
        holder.iconView.setContentDescription(item.getName());
        holder.nameView.setText(item.getName());
        // show file modified time
        Date lastMod = new Date(item.getLastModified());
        // Only a first row whose name starts with "..." counts as the parent entry; it gets a
        // label instead of a time.
        if (position == 0 && item.getName().startsWith("..."))
            holder.typeView.setText(R.string.label_parent_directory);
        else
            holder.typeView.setText(dateFormat.format(lastMod));

        // Checked state comes from FileSelectionHelper by path, not from the item's own flag, so
        // it survives row recycling and list rebuilds.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            // The parent entry is never selectable, even when its type would allow it.
            if (position == 0 && item.getName().startsWith("...")) {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }
            holder.checkBox.setChecked(FileSelectionHelper.isSelected(item.getPath()));
        }
        // only listen to checkbox clicks while selection is enabled
        if (state.selectMode != 0) {
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(item);
                }
            });
        }
    }

    /**
     * In select mode 1 the item goes in through addSingle; in any other non-zero mode it goes in
     * through addMultiple. setSelectionListener must be called before the first checkbox click,
     * since the listener is invoked directly.
     */
    private void toggleSelection(FileItem item) {
        // The helper's mark is what the checkbox shows, so the toggle starts from it.
        item.setSelected(!FileSelectionHelper.isSelected(item.getPath()));
        if (item.isSelected()) {
            if (state.selectMode == 1) {
                FileSelectionHelper.addSingle(item);
            } else {
                FileSelectionHelper.addMultiple(item);
            }
        } else {
            FileSelectionHelper.remove(item.getPath());
        }
        selectionListener.onSelectionChanged();
    }


    @Override
    public void onViewDetachedFromWindow(FileViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation so a recycled row does not reappear mid-animation.
        holder.itemView.clearAnimation();
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    public FileItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the modification time as the id, so two entries with the same time share one id.
        return items != null ? getItem(position).getLastModified() : super.getItemId(position);
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }


    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Caches the name, type, icon and checkbox views from the dialog_file_list_item layout, so
     * binding avoids repeated lookups.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView typeView;
        private ImageView iconView;
        private CheckBox checkBox;

        public FileViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.fname);
            typeView = view.findViewById(R.id.ftype);
            iconView = view.findViewById(R.id.image_type);
            checkBox = view.findViewById(R.id.file_mark);
        }
    }
}
