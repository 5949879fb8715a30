/*
 * Shows a list of videos that the user can reorder in a RecyclerView, one row per entry of an
 * internal copy of the constructor list. onBindViewHolder fills each row with a rounded thumbnail
 * loaded by Glide, a 1-based position, the title, the file date and size/duration, and wires
 * click, long-click, drag and check-box callbacks. Pressing the thumbnail asks the
 * DragStartListener to start a drag, and moveItem then swaps entries as the row travels. When the
 * row is dropped, the holder's onItemClear rebinds every row so the position numbers match the new
 * order. Selection is tracked by item in a separate list.
 */
package com.sydetor.videoeditor.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.DragStartListener;
import unnamed.ItemCheckedChangeListener;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.ItemTouchViewHolder;
import unnamed.MediaUtils;

public class VideoDragDropAdapter
    extends RecyclerView.Adapter<VideoDragDropAdapter.ViewHolder> {

  /**
   * Rows in display order, filled with addAll from the constructor argument, so swaps here do not
   * reorder the caller's list.
   */
  private ArrayList<VideoItem> videos = new ArrayList<>();
  /**
   * Checked items, matched with contains and remove, so a match depends on VideoItem equality
   * rather than on position.
   */
  private ArrayList<VideoItem> selectedItems = new ArrayList<>();
  /**
   * Binding shows and wires the check box only while this is true; while it is false the box is
   * hidden and binding leaves selectedItems alone.
   */
  private boolean selectionMode;
  private Context context;
  /**
   * -1 means the theme attribute has not been resolved yet; getSelectableBackgroundRes resolves it
   * on first use and caches it here.
   */
  private int selectableBackgroundRes = -1;
  private ItemClickListener<VideoItem> clickListener;
  private ItemLongClickListener<VideoItem> longClickListener;
  private ItemCheckedChangeListener<VideoItem> checkChangeListener;
  private DragStartListener dragStartListener;

  public VideoDragDropAdapter(Context context, List<VideoItem> videos,
                              DragStartListener dragStartListener) {
    this.context = context;
    this.dragStartListener = dragStartListener;
    this.videos.addAll(videos);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.item_video_selection_changeable, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    VideoItem item = getItem(position);

    // Only ACTION_DOWN starts the drag, so a single press on the thumbnail picks up this holder.
    // Returning false for every event leaves the touch unconsumed.
    holder.videoCover.setOnTouchListener((view, event) -> {
      if (event.getActionMasked() ==
          MotionEvent.ACTION_DOWN) {
        dragStartListener.startDrag(holder);
        return false;
      } else {
        return false;
      }
    });

    // load the thumbnail with rounded corners
    Glide.with(context)
        .asBitmap()
        .apply(new RequestOptions()
            .centerCrop()
            .placeholder(R.drawable.default_thumbnail)
            .error(R.drawable.default_thumbnail))
        .load(item.getPath())
        .into(new BitmapImageViewTarget(holder.videoCover) {
          @Override
          protected void setResource(Bitmap bitmap) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                context.getResources(), bitmap);
            drawable.setCornerRadius(MediaUtils.dpToPx(context, 2));
            holder.videoCover.setImageDrawable(drawable);
          }
        });
    // The adapter index plus one, so the row at index 0 shows "1".
    holder.position.setText(String.valueOf(position + 1));
    File file = new File(item.getPath());
    holder.videoTitle.setText(item.getTitle());
    // The date is the file's last-modified time on disk, in the short date style of the default
    // locale.
    holder.videoDate.setText(
        SimpleDateFormat.getDateInstance(DateFormat.SHORT)
            .format(file.lastModified()));

    // The size text and the duration text are joined by two spaces in one label.
    holder.videoSizeDuration.setText(
        String.format(
            Locale.getDefault(), "%1$s  %2$s",
            Formatter.formatFileSize(context, file.length()),
            MediaUtils.formatTime(item.getDuration())));

    holder.itemView.setOnClickListener(view -> {
      if (clickListener != null) {
        clickListener.onItemClick(view, item);
      }
    });

    holder.itemView.setOnLongClickListener(view -> {
      if (longClickListener != null) {
        return longClickListener.onItemLongClick(view, item);
      }
      return false;
    });

    if (selectionMode) {
      holder.checkBox.setVisibility(View.VISIBLE);
      // The old listener is removed before setChecked. Otherwise restoring the box on a recycled
      // holder would fire the previous row's listener and change the selection.
      holder.checkBox.setOnCheckedChangeListener(null);
      holder.checkBox.setChecked(selectedItems.contains(item));
      holder.checkBox.setOnCheckedChangeListener((view, isChecked) -> {
        setItemSelected(item, isChecked);
        if (checkChangeListener != null) {
          checkChangeListener.onCheckedChanged(view, isChecked, item);
        }
      });
    } else {
      holder.checkBox.setVisibility(View.GONE);
    }
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  public VideoItem getItem(int position) {
    return videos.get(position);
  }

  public int positionOf(VideoItem item) {
    return videos.indexOf(item);
  }

  /**
   * position indexes videos. remove drops the first equal item, and an index outside 0..size-1
   * makes getItem throw.
   */
  private void setPositionSelected(int position, boolean isSelected) {
    if (isSelected) {
      selectedItems.add(getItem(position));
    } else {
      selectedItems.remove(getItem(position));
    }
  }

  /**
   * positionOf uses indexOf, so an item that is no longer in videos gives -1 and getItem then
   * throws.
   */
  private void setItemSelected(VideoItem item, boolean isSelected) {
    setPositionSelected(positionOf(item), isSelected);
  }

  public void setOnItemClickListener(ItemClickListener<VideoItem> clickListener) {
    this.clickListener = clickListener;
  }

  /**
   * Collections.swap exchanges the two entries. For neighbours such as 3 and 4, this is the same
   * as moving one row by one step, which is the change notifyItemMoved reports.
   */
  public void moveItem(int fromPosition, int toPosition) {
    Collections.swap(videos, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
  }

  private int getSelectableBackgroundRes() {
    if (selectableBackgroundRes == -1) {
      TypedValue outValue = new TypedValue();
      context.getTheme().resolveAttribute(R.attr.selectableItemBackground,
          outValue, true);
      selectableBackgroundRes = outValue.resourceId;
    }
    return selectableBackgroundRes;
  }

  /**
   * Returns the adapter's own list in its current dragged order; changing it directly sends no
   * notification to the RecyclerView.
   */
  public ArrayList<VideoItem> getVideos() {
    return videos;
  }

  /**
   * Row holder with the drag feedback hooks of ItemTouchViewHolder: the row turns light grey while
   * picked up, and the theme's selectable background is restored on release.
   */
  class ViewHolder extends VideoSelectionHolder implements ItemTouchViewHolder {

    @BindView(R.id.checkbox)
    CheckBox checkBox;
    @BindView(R.id.position)
    TextView position;

    ViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void onItemSelected() {
      itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
      itemView.setBackgroundResource(getSelectableBackgroundRes());
      // moveItem only reports moves, so every position label would still show its number from
      // before the drag. A full rebind after the drop refreshes all of them.
      VideoDragDropAdapter.this.notifyDataSetChanged();
    }
  }
}
