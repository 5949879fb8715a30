/*
 * Lets the user pick two or more sounds to merge. MediaStoreSoundLoader loads the device's sounds
 * in the background. onLoaded then feeds them to a SelectionManager, which pairs a sectioned list
 * of all sounds with an index of picked ones, and to a flat list used for search. Opening search
 * hides the selection view and shows the filtered flat list; picking a sound removes it from that
 * list, and un-picking puts it back. The button hands the picks to MusicMerger.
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
import com.sydetor.videoeditor.model.SoundItem;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdManager;
import unnamed.ItemClickListener;
import unnamed.LoadCallback;
import unnamed.MediaStoreSoundLoader;
import unnamed.OnItemClickListener;
import unnamed.DatedSongAdapter;
import unnamed.SongAdapter;
import unnamed.SoundSelectionAdapter;
import unnamed.SelectionManager;
import unnamed.SelectionManagerBuilder;
import unnamed.ToastUtils;

public class MusicSelectorMulti extends BaseActivity implements SearchView.OnQueryTextListener,
        MenuItem.OnActionExpandListener, LoadCallback<List<SoundItem>> {

    /**
     * Filled in pixels by the view binding. onLoaded divides it by display density, so 96 px at
     * density 2.0 becomes 48.
     */
    @BindDimen(R.dimen.sidebar_width)
    int mSidebarWidth;

    @BindView(R.id.mp3merger_ssb_mount_point)
    RelativeLayout mMountPoint;
    @BindView(R.id.rvMusicList)
    RecyclerView mListSongFull;
    @BindView(R.id.mp3merger_fab)
    FloatingActionButton mFab;
    @BindView(R.id.tvEmpty)
    TextView mTvEmpty;
    @BindView(R.id.pbMusicLoading)
    ProgressBar mProgressBar;
    @BindView(R.id.adView)
    AdView adView;

    private SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Sectioned list of all loaded sounds; selecting a row here picks the sound.
     */
    private DatedSongAdapter sectionAdapter;
    /**
     * List of picked sounds; tapping a row toggles the pick.
     */
    private SongAdapter indexAdapter;
    /**
     * Flat, filterable list shown only while search is expanded. Picks are removed from it and
     * un-picks are added back.
     */
    private SoundSelectionAdapter listAdapter;

    private SelectionManager<SoundItem> selectionManager;

    /**
     * False until onLoaded runs. The search handlers and the button check it because listAdapter
     * and selectionManager are null before then.
     */
    private boolean dataLoaded;
    /**
     * Kept so onDestroy can cancel a load still in progress; onLoaded clears it.
     */
    private AsyncTask loadTask;

    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        sectionAdapter = new DatedSongAdapter(this);
        indexAdapter = new SongAdapter(this);
        loadTask = new MediaStoreSoundLoader(this, this).execute();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_music_selector_multi;
    }

    @Override
    public void onDestroy() {
        // A load still running is cancelled, with interruption, before the activity goes away.
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the selection views and the search list from the same songList. It then shows either
     * the selection view with the button, or the empty message.
     */
    @Override
    public void onLoaded(List<SoundItem> songList) {
        mProgressBar.setVisibility(View.GONE);

        sectionAdapter.setItems(songList);
        // The builder mounts the selection UI in mMountPoint, with the sidebar width given in dp.
        selectionManager = new SelectionManagerBuilder<>(SoundItem.class)
                .setActivity(this)
                .setMountPoint(mMountPoint)
                .setSidebarWidth(mSidebarWidth / getResources().getDisplayMetrics().density)
                .setSectionAdapter(sectionAdapter)
                .setIndexAdapter(indexAdapter)
                .build();
        sectionAdapter.setOnItemClickListener(selectClickListener);
        indexAdapter.setOnItemClickListener(toggleClickListener);

        listAdapter = new SoundSelectionAdapter(this, songList);
        listAdapter.setOnItemClickListener(itemClickListener);
        mListSongFull.setAdapter(listAdapter);
        mListSongFull.setLayoutManager(new LinearLayoutManager(this));
        mListSongFull.setHasFixedSize(true);

        if (songList.isEmpty()) {
            mMountPoint.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mMountPoint.setVisibility(View.VISIBLE);
            mFab.show();
        }
        // The menu may be created before or after the load, so both places set the search item's
        // visibility. The item stays hidden when there are no sounds.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(!songList.isEmpty());
        }
        dataLoaded = true;
        loadTask = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_multi_music_select, menu);
        searchMenuItem = menu.findItem(R.id.menu_action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setQueryHint(getString(R.string.hint_search));
        searchMenuItem.setOnActionExpandListener(this);
        if (listAdapter != null) {
            searchMenuItem.setVisible(!listAdapter.isEmpty());
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Search swaps the selection view for the flat list and hides the button. setFilter(null)
        // starts from the unfiltered list.
        if (dataLoaded && !listAdapter.isEmpty()) {
            mMountPoint.setVisibility(View.GONE);
            mListSongFull.setVisibility(View.VISIBLE);
            mFab.hide();
            searchView.setOnQueryTextListener(this);
            listAdapter.setFilter(null);
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Restores the selection view and the button, and drops the filter.
        if (dataLoaded && !listAdapter.isEmpty()) {
            mMountPoint.setVisibility(View.VISIBLE);
            mListSongFull.setVisibility(View.GONE);
            mFab.show();
            searchView.setOnQueryTextListener(null);
            listAdapter.clearFilter();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (dataLoaded && !listAdapter.isEmpty()) {
            listAdapter.setFilter(newText);
            // Scrolls to the top so the first match is in view after each keystroke.
            mListSongFull.scrollToPosition(0);
        }
        return true;
    }

    @OnClick(R.id.mp3merger_fab)
    void resultSelectedList() {
        if (dataLoaded) {
            List<SoundItem> selectedItems = selectionManager.getSelectedItems();
            if (selectedItems != null && selectedItems.size() >= 2) {
                ArrayList<SoundItem> list = new ArrayList<>(selectedItems);
                startActivity(new Intent(MusicSelectorMulti.this, MusicMerger.class)
                        .putExtra("extra_sound_detail_list", list));
                finish();
                return;
            }
        }
        ToastUtils.showLongToast(R.string.select_two_music_detail);
    }

    /**
     * Picking from the sectioned list also removes the sound from the search list, keeping that
     * list free of picked sounds.
     */
    private OnItemClickListener selectClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            listAdapter.removeItem(sectionAdapter.getItem(pos));
            selectionManager.select(pos);
        }
    };

    /**
     * Un-picks a sound through the index list.
     */
    private OnItemClickListener toggleClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int pos) {
            // The sound goes back to the search list that the pick took it from.
            listAdapter.addItem(indexAdapter.getItem(pos));
            selectionManager.toggle(pos);
        }
    };

    private ItemClickListener<SoundItem> itemClickListener = this::selectSound;

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Collapsing search first restores the selection view through onMenuItemActionCollapse. The
     * sound then leaves the search list and is marked selected in the sectioned list, found by its
     * position there, and in the index adapter.
     */
    private void selectSound(View view, SoundItem item) {
        if (searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        listAdapter.removeItem(item);
        int position = sectionAdapter.positionOf(item);
        sectionAdapter.setPositionSelected(position);
        indexAdapter.setItemSelected(item, false);
    }

}
