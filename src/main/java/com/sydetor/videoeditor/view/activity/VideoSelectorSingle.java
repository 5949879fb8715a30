/*
 * Shows the device's videos in a searchable list and opens VideoCutter for the one the user
 * chooses. A VideoQueryTask fills the list each time the activity starts, and onLoaded,
 * updateEmptyState and the search callbacks switch between the list, the empty text and the search
 * item. A video can also be picked from the file system through a FileChooserDialog, which reports
 * back through onPathsSelected. Every pick ends this screen after starting the cutter.
 */
package com.sydetor.videoeditor.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

import unnamed.AdManager;
import unnamed.FileBrowserState;
import unnamed.FileChooserDialog;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.LoadCallback;
import unnamed.MediaQuery;
import unnamed.PathsListener;
import unnamed.StorageConstants;
import unnamed.VideoFilterAdapter;
import unnamed.VideoQueryTask;

public class VideoSelectorSingle extends BaseActivity implements
        SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener,
        LoadCallback<List<VideoItem>>, ItemClickListener<VideoItem>,
        ItemLongClickListener<VideoItem>, PathsListener
{

    @BindView(R.id.rvVideoList)
    RecyclerView rvVideoList;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.adView)
    AdView adView;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private VideoFilterAdapter videoAdapter;
    /**
     * Holds the current query so that a new load or onDestroy can cancel it first.
     */
    private AsyncTask loadTask;
    /**
     * Made on first use and then reused, so the browser keeps its state between openings.
     */
    private FileChooserDialog fileChooserDialog;

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        videoAdapter = new VideoFilterAdapter(this);
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnItemLongClickListener(this);
        rvVideoList.setAdapter(videoAdapter);
        rvVideoList.setLayoutManager(new LinearLayoutManager(this));
        rvVideoList.setHasFixedSize(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Loading runs on every start, so the list is refreshed when the user returns to this
        // screen.
        loadVideos();
    }

    @Override
    public void onDestroy()
    {
        cancelLoading();
        super.onDestroy();
    }

    private void loadVideos()
    {
        // The spinner shows alone until onLoaded hides it and updateEmptyState picks the list or
        // the empty text.
        mProgressBar.setVisibility(View.VISIBLE);
        rvVideoList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);

        // Any earlier query is cancelled before a new one starts, so only one task can call
        // onLoaded.
        cancelLoading();
        loadTask = new VideoQueryTask(this, this).execute();
    }

    @Override
    public void onLoaded(List<VideoItem> videos)
    {
        mProgressBar.setVisibility(View.GONE);
        videoAdapter.setItems(videos);
        updateEmptyState();
    }

    private void cancelLoading() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu as the multi-select screen is used, for its search item.
        getMenuInflater().inflate(R.menu.menu_video_multi, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.hint_search_videos));
        searchMenuItem.setOnActionExpandListener(this);
        // When the load finishes before the menu is built, search visibility is set here;
        // otherwise updateEmptyState sets it.
        if (videoAdapter != null) {
            searchMenuItem.setVisible(!videoAdapter.isEmpty());
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView, since filtering already follows each
        // text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        videoAdapter.setFilter(newText);
        rvVideoList.scrollToPosition(0);
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item)
    {
        searchView.setOnQueryTextListener(this);

        // The filter is reset as search opens, and the empty text is hidden so it does not show
        // behind the search.
        videoAdapter.setFilter(null);
        tvEmpty.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item)
    {
        searchView.setOnQueryTextListener(null);

        // Clearing the filter brings back the full list, and updateEmptyState recomputes which
        // view to show.
        videoAdapter.clearFilter();
        updateEmptyState();
        return true;
    }

    private void updateEmptyState()
    {
        // An empty adapter shows the text and hides both the list and search; otherwise the list
        // shows.
        rvVideoList.setVisibility(videoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(videoAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(!videoAdapter.isEmpty());
        }
    }

    @Override
    public void onItemClick(View view, VideoItem item)
    {
        // Search is closed before leaving, so the action view is not left open.
        if (searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        startActivity(new Intent(this, VideoCutter.class)
                .putExtra("extra_video_detail", item));
        finish();
    }

    @Override
    public boolean onItemLongClick(View view, VideoItem item) {
        // A long press does the same as a tap and returns true to use up the event.
        onItemClick(view, item);
        return true;
    }

    @OnClick(R.id.openVideo)
    void openVideo() {
        if (fileChooserDialog == null) {
            FileBrowserState fileBrowserState = new FileBrowserState();
            // The browser state is filled in once, starting at external storage and showing only
            // the video extensions that MediaQuery lists.
            fileBrowserState.selectMode = 0;
            fileBrowserState.selectableType = 0;
            fileBrowserState.currentDir = new File(StorageConstants.externalStoragePath);
            fileBrowserState.extensions = MediaQuery.getVideoExtensions();
            fileChooserDialog = new FileChooserDialog(this, fileBrowserState);
            fileChooserDialog.setTitle(R.string.action_open_video);
            fileChooserDialog.setPathsListener(this);
        }
        fileChooserDialog.show();
    }

    @Override
    public void onPathsSelected(String[] paths) {
        // Only the first returned path is used; MediaQuery turns it into the item that the cutter
        // receives.
        VideoItem videoDetail = MediaQuery.getVideoItem(this, paths[0]);
        startActivity(new Intent(this, VideoCutter.class)
                .putExtra("extra_video_detail", videoDetail));
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_selector_single;
    }
}
