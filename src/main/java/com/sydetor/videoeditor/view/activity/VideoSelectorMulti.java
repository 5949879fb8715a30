/*
 * Lets the user pick two or more videos to merge. A VideoQueryTask loads the device's videos and
 * calls onLoaded, which fills the section adapter, builds the SelectionManager over the section
 * and index adapters and fills a sorted result adapter used for search. Picking a video moves it
 * out of the search results and into the selection, and unpicking puts it back, so the results
 * show only videos not yet picked. The floating button sends the selection to VideoMerger. Before
 * the load ends, dataLoaded is false and resultAdapter is null, and every search and button
 * handler checks for this.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.ItemClickListener;
import unnamed.LoadCallback;
import unnamed.OnItemClickListener;
import unnamed.SelectionManager;
import unnamed.SelectionManagerBuilder;
import unnamed.SimpleVideoSelectionAdapter;
import unnamed.SortedVideoAdapter;
import unnamed.ToastUtils;
import unnamed.VideoQueryTask;
import unnamed.VideoSelectionAdapter;

public class VideoSelectorMulti extends BaseActivity implements
        SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener,
        LoadCallback<List<VideoItem>>
{

    @BindView(R.id.mountPoint)
    RelativeLayout mMountPoint;
    @BindView(R.id.listVideoFull)
    RecyclerView mListVideoFull;
    /**
     * Bound in pixels; onLoaded converts it to dp for the selection manager.
     */
    @BindDimen(R.dimen.media_selection_sidebar)
    int mSidebarWidth;
    @BindView(R.id.fab)
    FloatingActionButton mFab;
    @BindView(R.id.tvEmpty)
    TextView mTvEmpty;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.adView)
    AdView adView;

    private SearchView searchView;
    private VideoSelectionAdapter videoAdapter;
    private SimpleVideoSelectionAdapter indexAdapter;
    private SelectionManager<VideoItem> selectionManager;

    private MenuItem searchMenuItem;
    private SortedVideoAdapter resultAdapter;

    /**
     * Becomes true only in onLoaded; until then resultAdapter and selectionManager are null.
     */
    private boolean dataLoaded;
    /**
     * Kept so that onDestroy can cancel a load still running; it is cleared once results arrive.
     */
    private AsyncTask loadTask;

    @Override
    protected void initViews()
    {
        AdManager.getInstance().loadBanner(this, adView);
        videoAdapter = new VideoSelectionAdapter(this);
        indexAdapter = new SimpleVideoSelectionAdapter(this);

        // Results come back through onLoaded, because this activity is passed as the load
        // callback.
        loadTask = new VideoQueryTask(this, this).execute();
    }

    @Override
    public void onDestroy() {
        // Cancelling with interruption stops a query still running, so onLoaded is not called
        // after the views are gone.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoaded(List<VideoItem> videos)
    {
        mProgressBar.setVisibility(View.GONE);
        videoAdapter.setItems(videos);
        selectionManager = new SelectionManagerBuilder<>(VideoItem.class)
                .setActivity(this)
                .setMountPoint(mMountPoint)
                .setSidebarWidth(mSidebarWidth / getResources().getDisplayMetrics().density)
                .setSectionAdapter(videoAdapter)
                .setIndexAdapter(indexAdapter)
                .build();

        videoAdapter.setOnItemClickListener(selectClickListener);
        indexAdapter.setOnItemClickListener(toggleClickListener);

        resultAdapter = new SortedVideoAdapter(this, videos);
        resultAdapter.setOnItemClickListener(resultClickListener);
        mListVideoFull.setAdapter(resultAdapter);
        mListVideoFull.setLayoutManager(new LinearLayoutManager(this));
        mListVideoFull.setHasFixedSize(true);

        // With no videos, the empty text replaces the selection view and the button stays hidden.
        if (videos.isEmpty()) {
            mMountPoint.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mMountPoint.setVisibility(View.VISIBLE);
            mFab.show();
        }
        // The menu may not exist yet when loading ends; onCreateOptionsMenu applies the same
        // visibility in the other order.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(!videos.isEmpty());
        }
        dataLoaded = true;
        loadTask = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_multi, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.hint_search_videos));
        searchMenuItem.setOnActionExpandListener(this);
        // If loading has already finished, search is shown only when there are results to search.
        if (resultAdapter != null) {
            searchMenuItem.setVisible(!resultAdapter.isEmpty());
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        // Search replaces the selection view with the full result list and hides the button, and
        // only then starts listening for query text.
        if (dataLoaded && !resultAdapter.isEmpty())
        {
            mMountPoint.setVisibility(View.GONE);
            mListVideoFull.setVisibility(View.VISIBLE);
            mFab.hide();
            searchView.setOnQueryTextListener(this);

            resultAdapter.setFilter(null);
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        // This reverses the expand step, and removing the query listener stops later text changes
        // from filtering.
        if (dataLoaded && !resultAdapter.isEmpty())
        {
            mMountPoint.setVisibility(View.VISIBLE);
            mListVideoFull.setVisibility(View.GONE);
            mFab.show();
            searchView.setOnQueryTextListener(null);

            resultAdapter.clearFilter();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (dataLoaded && !resultAdapter.isEmpty()) {
            resultAdapter.setFilter(newText);
            // The view jumps back to the top, so the first match is visible after each change.
            mListVideoFull.scrollToPosition(0);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling; filtering already
        // happens on each change.
        return false;
    }

    private OnItemClickListener selectClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            // The item is read by position before select() runs, so it is removed from the search
            // results while the position still refers to it.
            resultAdapter.removeItem(videoAdapter.getItem(position));
            selectionManager.select(position);
        }
    };

    private OnItemClickListener toggleClickListener = new OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            // The video goes back to the search results that the pick took it from.
            resultAdapter.addItem(indexAdapter.getItem(position));
            selectionManager.toggle(position);
        }
    };

    private ItemClickListener<VideoItem> resultClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object item) {
            onResultClick(view, (VideoItem) item);
        }

        public void onResultClick(View view, VideoItem item) {
            // Search closes first, so the user goes back to the selection view.
            if (searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
            }
            resultAdapter.removeItem(item);
            // A result picked in search is marked in the section adapter by its position there and
            // passed to the index adapter, so both views show it.
            videoAdapter.setPositionSelected(videoAdapter.positionOf(item));
            indexAdapter.setItemSelected(item, false);
        }
    };

    @OnClick(R.id.fab)
    void resultSelectedList() {
        if (dataLoaded) {
            List<VideoItem> videoDetailList = selectionManager.getSelectedItems();
            // At least two videos are needed for a merge; fewer, or a list not yet loaded, show
            // the same hint.
            if (videoDetailList != null && videoDetailList.size() >= 2) {
                ArrayList<VideoItem> videoDetails = new ArrayList<>();
                // The items are copied into an ArrayList because putExtra takes an ArrayList for a
                // Parcelable list; VideoMerger reads it back under the same key.
                videoDetails.addAll(videoDetailList);
                startActivity(new Intent(this, VideoMerger.class)
                        .putExtra("extra_video_detail_list", videoDetails));
                // This screen closes, so back from the merger does not return to a stale
                // selection.
                finish();
            } else {
                ToastUtils.showLongToast(R.string.hint_chooser_more_1_item);
            }
        } else {
            ToastUtils.showLongToast(R.string.hint_chooser_more_1_item);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_selector_multi;
    }
}
