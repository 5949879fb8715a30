/*
 * Lists videos in a RecyclerView sorted by VideoItem.compareWith, with title search, per-row check
 * boxes and a more button. A SortedList holds the visible rows and reports its inserts, removals,
 * changes and moves directly to the adapter. A plain list keeps the full set, which filter,
 * clearFilter and replaceItems use to rebuild the visible rows. Binding loads a rounded thumbnail,
 * highlights the query in the title and, depending on selectionMode, shows either the check box or
 * the more button. Selection is kept by item in a separate list, and row events go to optional
 * listeners.
 */
package com.sydetor.videoeditor.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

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
import java.util.List;
import java.util.Locale;

import unnamed.ItemCheckedChangeListener;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.MediaUtils;
import unnamed.ItemMoreClickListener;

public class VideoStudioAdapter
		extends RecyclerView.Adapter<VideoStudioAdapter.VideoStudioViewHolder> {

	/**
	 * Full unfiltered set. filter and clearFilter rebuild the visible rows from it.
	 */
	private ArrayList<VideoItem> videos;
	/**
	 * Checked items, compared by VideoItem equality. It can include items that are hidden by the
	 * current filter.
	 */
	private ArrayList<VideoItem> selectedItems;
	/**
	 * The rows on screen; adapter positions index this list. It starts empty, so nothing shows
	 * until replaceItems, clearFilter or filter adds items.
	 */
	private SortedList<VideoItem> sortedItems;
	private Context context;
	private ItemClickListener<VideoItem> itemClickListener;
	private ItemLongClickListener<VideoItem> itemLongClickListener;
	private ItemCheckedChangeListener<VideoItem> checkChangeListener;
	private ItemMoreClickListener<VideoItem> moreClickListener;
	/**
	 * The last query passed to filter. It stays set until clearFilter and drives the bold
	 * highlight in each bound title.
	 */
	private String filterQuery;
	private boolean selectionMode;

	public VideoStudioAdapter(Context context) {
		videos = new ArrayList<>();
		selectedItems = new ArrayList<>();
		// passes changes of the sorted list on to the adapter
		sortedItems = new SortedList<>(VideoItem.class, new SortedList.Callback<VideoItem>() {
			@Override
			public int compare(VideoItem a, VideoItem b) {
				// Sort order comes only from compareWith, so rows with equal compare results may
				// appear in either order.
				return a.compareWith(b);
			}

			@Override
			public void onInserted(int position, int count) {
				VideoStudioAdapter.this.notifyItemRangeInserted(position, count);
			}

			@Override
			public void onRemoved(int position, int count) {
				VideoStudioAdapter.this.notifyItemRangeRemoved(position, count);
			}

			@Override
			public void onChanged(int position, int count) {
				VideoStudioAdapter.this.notifyItemRangeChanged(position, count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition) {
				VideoStudioAdapter.this.notifyItemMoved(fromPosition, toPosition);
			}

			@Override
			public boolean areItemsTheSame(VideoItem item1, VideoItem item2) {
				// Two entries count as the same row when their ids match with ==, even if other
				// fields differ.
				return item1.getId() == item2.getId();
			}

			@Override
			public boolean areContentsTheSame(VideoItem item1, VideoItem item2) {
				// Same-id entries whose contents are unequal are reported through onChanged, so
				// that row is rebound.
				return item1.equals(item2);
			}
		});
		this.context = context;
	}

	@Override
	public VideoStudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.item_video_studio, parent, false);
		return new VideoStudioViewHolder(view);
	}

	@Override
	public void onBindViewHolder(VideoStudioViewHolder holder, int position) {
		VideoItem item = getItem(position);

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
		File file = new File(item.getPath());
		holder.videoTitle.setText(highlightTitle(item.getTitle()));
		holder.videoDate.setText(
				SimpleDateFormat.getDateInstance(DateFormat.SHORT)
						.format(file.lastModified()));
		holder.videoSizeDuration.setText(String.format(
				Locale.getDefault(), "%1$s  %2$s",
				Formatter.formatFileSize(context, file.length()),
				MediaUtils.formatTime(item.getDuration())));

		holder.itemView.setOnClickListener(view -> onItemClick(item, view));
		holder.itemView.setOnLongClickListener(view -> onItemLongClick(item, view));

		// Selection mode swaps the more button for the check box, so a row never shows both.
		if (selectionMode) {
			holder.more.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// The listener is removed before the checked state is restored, so a recycled holder
			// does not report the old row's listener or change the selection while binding.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedItems.contains(item));
			holder.checkBox.setOnCheckedChangeListener((view, checked)
					-> onCheckedChanged(item, view, checked));
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.more.setVisibility(View.VISIBLE);
			holder.more.setOnClickListener(view -> onMoreClick(item, view));
		}
	}

	private void onItemClick(VideoItem item, View view) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(view, item);
		}
	}

	/**
	 * With no listener, this returns false and the long press is not consumed.
	 */
	private boolean onItemLongClick(VideoItem item, View view) {
		return itemLongClickListener != null
				&& itemLongClickListener.onItemLongClick(view, item);
	}

	private void onCheckedChanged(VideoItem item, CompoundButton view, boolean checked) {
		setItemSelected(item, checked);
		if (checkChangeListener != null) {
			checkChangeListener.onCheckedChanged(view, checked, item);
		}
	}

	private void onMoreClick(VideoItem item, View view) {
		if (moreClickListener != null) {
			moreClickListener.onMoreClick(view, item);
		}
	}

	@Override
	public int getItemCount() {
		return sortedItems.size();
	}

	public VideoItem getItem(int position) {
		return sortedItems.get(position);
	}

	public boolean isEmpty() {
		return getItemCount() == 0;
	}

	/**
	 * Bolds and colours query.length() characters starting at the index returned by
	 * MediaUtils.lastIndexOfIgnoreCase; for example, start 4 with query "cat" spans characters 4
	 * to 6. A result of -1, or a null or empty query, leaves the title plain.
	 */
	private Spannable highlightTitle(String title) {
		Spannable spannable = new SpannableString(title);
		if (!TextUtils.isEmpty(filterQuery)) {
			int start = MediaUtils.lastIndexOfIgnoreCase(title, filterQuery);
			if (start != -1) {
				// A single empty state set matches every view state, so the highlight colour is
				// the same whether the row is pressed or not.
				final ColorStateList highlightColors = new ColorStateList(new int[][]{
						new int[]{}
				}, new int[]{
						ContextCompat.getColor(context, R.color.videoStudioHighlight)
				});
				spannable.setSpan(new TextAppearanceSpan(null,
								android.graphics.Typeface.BOLD, -1, highlightColors, null),
						start, start + filterQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * Shows only items whose upper-cased title contains the upper-cased query, so "trip" matches
	 * "Road TRIP". A null or empty query leaves no rows at all; use clearFilter to show
	 * everything. Batching merges the clear and the adds into fewer adapter notifications.
	 */
	public void filter(String query) {
		filterQuery = query;
		sortedItems.beginBatchedUpdates();
		sortedItems.clear();
		if (!TextUtils.isEmpty(query)) {
			for (VideoItem item : videos) {
				if (item.getTitle().toUpperCase().contains(query.toUpperCase())) {
					sortedItems.add(item);
				}
			}
		}
		sortedItems.endBatchedUpdates();
	}

	/**
	 * Restores every item from videos and drops the highlight. Unlike filter, this is not batched.
	 */
	public void clearFilter() {
		filterQuery = null;
		sortedItems.clear();
		sortedItems.addAll(videos);
	}

	public void setOnItemClickListener(ItemClickListener<VideoItem> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnItemLongClickListener(ItemLongClickListener<VideoItem> itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	public void setOnMoreClickListener(ItemMoreClickListener<VideoItem> moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	public void setOnCheckChangeListener(ItemCheckedChangeListener<VideoItem> checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}

	/**
	 * The item is removed from both lists, so a later filter or clearFilter does not bring it back.
	 */
	public void remove(VideoItem item) {
		sortedItems.remove(item);
		videos.remove(item);
	}

	public int positionOf(VideoItem item) {
		return sortedItems.indexOf(item);
	}

	/**
	 * position indexes the visible sorted rows. An index outside 0..size-1 makes getItem throw.
	 */
	private void setPositionSelected(int position, boolean isSelected) {
		if (isSelected) {
			selectedItems.add(getItem(position));
		} else {
			selectedItems.remove(getItem(position));
		}
	}

	private void setItemSelected(VideoItem item, boolean isSelected) {
		setPositionSelected(positionOf(item), isSelected);
	}

	/**
	 * Rebinds the one row so its check box shows the new state.
	 */
	public void selectPosition(int position, boolean isSelected) {
		setPositionSelected(position, isSelected);
		notifyItemChanged(position);
	}

	public void selectItem(VideoItem item, boolean isSelected) {
		// An item that is not currently visible gives position -1, which makes getItem throw.
		selectPosition(positionOf(item), isSelected);
	}

	public boolean isPositionSelected(int position) {
		return selectedItems.contains(getItem(position));
	}

	public boolean isItemSelected(VideoItem item) {
		return isPositionSelected(positionOf(item));
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * Compares against the visible row count but selects from the full list. For example, with 10
	 * videos and 3 visible, one toggle selects all 10, and the next toggle clears them because 10
	 * is not less than 3.
	 */
	public void toggleSelectAll() {
		setAllSelected(selectedItems.size() < sortedItems.size());
	}

	public void setAllSelected(boolean selected) {
		selectedItems.clear();
		if (selected) {
			selectedItems.addAll(videos);
		}
		notifyDataSetChanged();
	}

	public List<VideoItem> getSelectedItems() {
		// Returns the internal list itself, so callers see later selection changes.
		return selectedItems;
	}

	/**
	 * remove changes sortedItems and videos, not selectedItems, so iterating selectedItems here is
	 * not disturbed. Each removal reaches the RecyclerView through the SortedList callback.
	 */
	public void removeSelected() {
		for (VideoItem item : selectedItems) {
			remove(item);
		}
		selectedItems.clear();
	}

	/**
	 * Shows every new item, sorted. filterQuery is not reapplied, though it is still used for
	 * highlighting. selectedItems is left as it was.
	 */
	public void replaceItems(List<VideoItem> videos) {
		sortedItems.clear();
		this.videos.clear();
		this.videos.addAll(videos);
		sortedItems.addAll(videos);
		notifyDataSetChanged();
	}

	/**
	 * Studio row holder that adds the check box and more button. Both are filled through the
	 * ButterKnife.bind call in the parent constructor.
	 */
	class VideoStudioViewHolder extends VideoSelectionHolder {

		@BindView(R.id.checkbox)
		CheckBox checkBox;
		@BindView(R.id.more)
		ImageView more;

		VideoStudioViewHolder(View itemView) {
			super(itemView);
		}
	}
}
