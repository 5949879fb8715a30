/*
 * Lists the device's sounds so one can be opened in MusicCutter. Every onStart reloads the list
 * through MediaStoreSoundLoader, cancelling any load still running. onLoaded fills the adapter,
 * and updateEmptyState decides whether the list or the empty message shows. A tap or long press
 * opens the cutter with that sound, collapsing search first, and search filters the same adapter
 * in place. The button opens a file chooser for audio; choosing a file opens the cutter and
 * finishes this screen.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicSingleAdapter;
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
import unnamed.MediaStoreSoundLoader;
import unnamed.PathsListener;
import unnamed.StorageConstants;

public class MusicSelectorSingle extends BaseActivity implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener, LoadCallback<List<SoundItem>>, ItemClickListener, ItemLongClickListener, PathsListener {

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;
    @BindView(R.id.mp3merger_rv_mps)
    RecyclerView rvMusicList;
    @BindView(R.id.pbMusicLoading)
    ProgressBar mProgressBar;
    @BindView(R.id.mp3merger_fab)
    FloatingActionButton mFab;
    @BindView(R.id.adView)
    AdView adView;

    private SearchView searchView;
    private MenuItem searchMenuItem;
    private MusicSingleAdapter adapter;
    private AsyncTask loadTask;
    /**
     * Built on first use and reused, so the chooser keeps its state between openings.
     */
    private FileChooserDialog folderDialog;

    @Override
    public void onItemClick(View view, Object item) {
        openCutter(view, (SoundItem) item);
    }

    @Override
    public boolean onItemLongClick(View view, Object item) {
        return onSoundLongClick(view, (SoundItem) item);
    }

    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        adapter = new MusicSingleAdapter(this);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        rvMusicList.setAdapter(adapter);
        rvMusicList.setLayoutManager(new LinearLayoutManager(this));
        rvMusicList.setHasFixedSize(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_music_selector_single;
    }

    /**
     * Reloading on every start picks up changes to the device's sounds made while another screen
     * was in front.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadSongs();
    }

    @Override
    public void onDestroy() {
        cancelLoad();
        super.onDestroy();
    }

    private void loadSongs() {
        // Only the spinner shows until onLoaded. Any earlier load is cancelled first, so two
        // loads never run side by side.
        mProgressBar.setVisibility(View.VISIBLE);
        rvMusicList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        cancelLoad();
        loadTask = new MediaStoreSoundLoader(this, this).execute();
    }

    private void cancelLoad() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
    }

    /**
     * Only the progress bar is changed here; updateEmptyState sets the list, empty text and search
     * item.
     */
    @Override
    public void onLoaded(List<SoundItem> songList) {
        mProgressBar.setVisibility(View.GONE);
        adapter.setSongs(songList);
        updateEmptyState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_music_select, menu);

        searchMenuItem = menu.findItem(R.id.menu_action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.hint_search));
        searchMenuItem.setOnActionExpandListener(this);
        if (adapter != null) {
            searchMenuItem.setVisible(!adapter.isEmpty());
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the adapter in place and scrolls to the top so the first match shows.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.filter(newText);
        rvMusicList.scrollToPosition(0);
        return true;
    }

    /**
     * Starts from the unfiltered list and hides the empty text while searching.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        searchView.setOnQueryTextListener(this);
        adapter.filter(null);
        tvEmpty.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        searchView.setOnQueryTextListener(null);
        adapter.clearFilter();
        updateEmptyState();
        return true;
    }

    /**
     * Exactly one of the list and the empty text is visible, and the search item is hidden when
     * there is nothing to search. The menu may not exist yet, hence the null check.
     */
    private void updateEmptyState() {
        rvMusicList.setVisibility(adapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(!adapter.isEmpty());
        }
    }

    /**
     * Collapsing search first clears the filter, so the full list is back when the user returns.
     */
    public void openCutter(View view, SoundItem item) {
        if (searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        startActivity(new Intent(this, MusicCutter.class)
                .putExtra("extra_sound_detail", item));
    }

    /**
     * Opens the cutter like a tap, and returns true to consume the long press.
     */
    public boolean onSoundLongClick(View view, SoundItem item) {
        openCutter(view, item);
        return true;
    }

    /**
     * The chooser starts at the external storage path, with MediaQuery's audio extensions as the
     * allowed types.
     */
    @OnClick(R.id.mp3merger_fab)
    void openMusicFolder() {
        if (folderDialog == null) {
            FileBrowserState state = new FileBrowserState();
            state.selectMode = 0;
            state.selectableType = 0;
            state.currentDir = new File(StorageConstants.externalStoragePath);
            state.extensions = MediaQuery.getAudioExtensions();
            folderDialog = new FileChooserDialog(this, state);
            folderDialog.setTitle(R.string.title_open_mp3);
            folderDialog.setPathsListener(this);
        }
        folderDialog.show();
    }

    /**
     * Only the first selected path is used. MediaQuery builds a SoundItem for it, and this screen
     * finishes once the cutter is started.
     */
    @Override
    public void onPathsSelected(String[] paths) {
        SoundItem item = MediaQuery.getSoundItem(this, paths[0]);
        startActivity(new Intent(this, MusicCutter.class)
                .putExtra("extra_sound_detail", item));
        finish();
    }

}
