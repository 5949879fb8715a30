/*
 * Lists saved video items in a RecyclerView. VideoScanTask loads them on every start and delivers
 * them to onLoaded, and the load is cancelled on stop. A tap opens the video in an external
 * player. A long press starts a contextual action mode for multi-select, select-all and batch
 * delete. Each row's popup offers delete, share, rename and details, the details including the
 * resolution. Non-null actionMode marks that selection is active. loadTask tracks the one load in
 * flight, including one started after a rename's media scan. Items with id -1 have no media store
 * row; they are opened and shared by file provider URI and skipped in MediaStore deletes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.adapter.VideoStudioAdapter;
import com.sydetor.videoeditor.view.fragment.BaseFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class VideoStudioFragment extends BaseFragment implements LoadCallback<List<VideoItem>>, ItemCheckedChangeListener<VideoItem>,
        ItemMoreClickListener<VideoItem>, ItemClickListener<VideoItem>, ItemLongClickListener<VideoItem>, ActionMode.Callback {

    /**
     * Non-null only while the selection action mode is showing; taps toggle selection instead of
     * opening while it is set.
     */
    private ActionMode actionMode;
    private VideoStudioAdapter videoAdapter;

    /**
     * The running load, or null when none is in flight; a rename's scan callback also stores its
     * new load here.
     */
    private AsyncTask loadTask;

    @Override
    public void onMoreClick(View view, VideoItem item) {
        showItemMenu(view, item);
    }

    @Override
    public void onItemClick(View v, VideoItem item) {
        openItem(v, item);
    }

    @Override
    public boolean onItemLongClick(View v, VideoItem item) {
        return startSelection(v, item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every adapter callback routes back to this fragment, so it must be created before the
        // list can show rows.
        videoAdapter = new VideoStudioAdapter(getContext());
        videoAdapter.setOnItemClickListener(this);
        videoAdapter.setOnItemLongClickListener(this);
        videoAdapter.setOnCheckChangeListener(this);
        videoAdapter.setOnMoreClickListener(this);
        rvMyStudioList.setAdapter(videoAdapter);
        rvMyStudioList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMyStudioList.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on each start so videos changed while stopped show up.
        loadVideos();
    }

    @Override
    public void onDestroyView() {
        // Only calls super and adds no behavior of its own.
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Cancels before calling super, so no load result arrives after the fragment stops.
        cancelLoading();
        super.onStop();
    }

    @Override
    public void onLoaded(List<VideoItem> videoItems) {
        progressBar.setVisibility(View.GONE);
        videoAdapter.replaceItems(videoItems);
        refreshEmptyState();
        loadTask = null;
    }

    private void refreshEmptyState() {
        // An empty adapter shows the empty text and hides the search item.
        rvMyStudioList.setVisibility(videoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(!videoAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        if (searchMenuItem != null) searchMenuItem.setVisible(!videoAdapter.isEmpty());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The adapter can still be null if the menu is created before onViewCreated;
        // searchMenuItem is expected to be set by the base class.
        if (videoAdapter != null) searchMenuItem.setVisible(!videoAdapter.isEmpty());
    }

    @Override
    public void onSearchExpanded() {
        // Hides the empty text while the search view is open.
        videoAdapter.filter(null);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onSearchCollapsed() {
        videoAdapter.clearFilter();
        refreshEmptyState();
    }

    @Override
    public boolean onQueryChanged(String query) {
        // Trims so surrounding spaces do not change the match. It scrolls to the top so the first
        // match is in view.
        videoAdapter.filter(query.trim());
        rvMyStudioList.scrollToPosition(0);
        return true;
    }

    public void openItem(View view, VideoItem item) {
        if (actionMode == null) {
            // A file with no media store row is opened through the app's file provider.
            Intent i = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(item.getId() == -1 ? FileProvider.getUriForFile(getContext(), "com.sydetor.videoeditor.provider",
                            new File(item.getPath())) : Uri.parse(item.getMediaUri()), "video/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read grant lets the player open either kind of URI.
            startActivity(i);
        } else {
            toggleSelection(item);
        }
    }

    /**
     * Starts the action mode only once, then toggles the pressed item. It returns true so the long
     * press is consumed.
     */
    public boolean startSelection(View v, VideoItem item) {
        if (actionMode == null) {
            actionMode = ((MyStudio) getActivity()).startSupportActionMode(this);
        }
        toggleSelection(item);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, VideoItem item) {
        // Keeps the action mode title in step with checkbox changes made in the adapter.
        updateSelectionCount();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionModeHandle, Menu menu) {
        ((MyStudio) getActivity()).setActionMode(actionModeHandle);
        videoAdapter.setSelectionMode(true);
        actionModeHandle.getMenuInflater().inflate(R.menu.menu_studio_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionModeHandle, Menu menu) {
        // Runs on every prepare, re-tinting the delete icon white.
        menu.findItem(R.id.select_mode_delete).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionModeHandle, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.select_mode_delete:
                // With nothing selected the click is still consumed, but no dialog is shown.
                if (!videoAdapter.getSelectedItems().isEmpty()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm_delete_title)
                            .setMessage(R.string.confirm_delete_mutifile_message)
                            .setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For each selected video, deletes the file, and also deletes
                                    // its MediaStore row when its id is not -1.
                                    for (VideoItem video : videoAdapter.getSelectedItems()) {
                                        File f = new File(video.getPath());
                                        f.delete();
                                        if (video.getId() != -1) {
                                            getContext().getContentResolver().delete(Uri.parse(video.getMediaUri()), null, null);
                                        }
                                    }
                                    // Finishing the mode runs onDestroyActionMode, which clears
                                    // the selection state.
                                    videoAdapter.removeSelected();
                                    refreshEmptyState();
                                    actionMode.finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                return true;
            case R.id.select_mode_select_all:
                // The adapter decides whether this selects or clears everything; the title count
                // follows.
                videoAdapter.toggleSelectAll();
                updateSelectionCount();
                return true;
        }
        // Unhandled menu ids return false so other handlers may take them.
        return false;
    }

    /**
     * Flips the item's selected state and refreshes the count; actionMode must already be
     * non-null.
     */
    private void toggleSelection(VideoItem item) {
        if (!videoAdapter.isItemSelected(item))
            videoAdapter.selectItem(item, true);
        else
            videoAdapter.selectItem(item, false);
        updateSelectionCount();
    }

    private void updateSelectionCount() {
        // The title is the bare count of selected items, such as "2".
        actionMode.setTitle(String.valueOf(videoAdapter.getSelectedItems().size()));
    }

    @Override
    public void onDestroyActionMode(ActionMode actionModeHandle) {
        // Cleared first so taps open videos again. Then the activity forgets the mode, and the
        // adapter leaves selection mode with nothing selected.
        actionMode = null;
        ((MyStudio) getActivity()).clearActionMode(actionModeHandle);
        videoAdapter.setSelectionMode(false);
        videoAdapter.setAllSelected(false);
    }

    /**
     * Builds the row popup, tints every icon with the accent color, and forces icons to show
     * before wiring the video actions.
     */
    public void showItemMenu(View v, final VideoItem videoItem) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        menu.inflate(R.menu.menu_studio_item);
        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            menu.getMenu().getItem(i).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // force the popup to show item icons
        try {
            // Searches the menu's declared fields for one named "mPopup" and calls
            // setForceShowIcon(true) on its value. Any reflection failure is printed, and the menu
            // is shown anyway.
            for (Field field : menu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    // Loading by the object's own class name gives its runtime class for the
                    // method lookup.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.select_mode_delete:
                        // Confirmation routes to confirmDelete for this single video.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_delete_title)
                                .setMessage(R.string.confirm_delete_message)
                                .setPositiveButton(getString(R.string.confirm_delete), (dialog, which) -> confirmDelete(videoItem, dialog, which))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        return true;
                    case R.id.select_mode_share:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // A file with no media store row is shared through the app's file provider.
                        intent.putExtra(Intent.EXTRA_STREAM, videoItem.getId() == -1 ? FileProvider.getUriForFile(getContext(),
                                "com.sydetor.videoeditor.provider", new File(videoItem.getPath())) : Uri.parse(videoItem.getMediaUri()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("video/*");
                        // Wraps the send intent in a chooser titled with the share string.
                        VideoStudioFragment.this.startActivity(Intent.createChooser(intent, getString(R.string.share)));
                        return true;
                    case R.id.select_mode_rename:
                        // The dialog works in the movies directory with an ".mp4" extension and
                        // passes the confirmed path to renameVideo.
                        new FileNameDialog(VideoStudioFragment.this.getActivity(), AppStorage.getMoviesDir(), ".mp4")
                                .setDefaultName(videoItem.getDisplayName())
                                .setOnNameConfirmedListener(new FileNameDialog.OnNameConfirmedListener() {
                                    @Override
                                    public void onNameConfirmed(String newPath) {
                                        VideoStudioFragment.this.renameVideo(videoItem, newPath);
                                    }
                                }).show();
                        return true;
                    case R.id.select_mode_detail:
                        StringBuilder detail = new StringBuilder();
                        // Details are the name, the resolution as width "x" height (for example
                        // "1920x1080"), the formatted size and the path. File.length gives 0 for a
                        // missing file.
                        detail.append(VideoStudioFragment.this.getString(R.string.display_name)).append(": ").append(videoItem.getDisplayName()).append("\n");
                        detail.append(VideoStudioFragment.this.getString(R.string.video_resulotion)).append(": ").append(videoItem.getWidth()).append("x").append(videoItem.getHeight()).append("\n");
                        detail.append(VideoStudioFragment.this.getString(R.string.file_size)).append(": ").append(Formatter.formatFileSize(VideoStudioFragment.this.getContext(), new File(videoItem.getPath()).length())).append("\n");
                        detail.append(VideoStudioFragment.this.getString(R.string.file_location)).append(": ").append(videoItem.getPath()).append("\n");
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.details_title)
                                .setMessage(detail.toString())
                                .setPositiveButton(R.string.close, null)
                                .show();
                        return true;
                }
                return false;
            }

            // The dialog and which arguments are unused. It deletes the file, deletes the
            // MediaStore row when the id is not -1, removes the video from the adapter and
            // refreshes the empty state.
            private void confirmDelete(VideoItem video, DialogInterface dialog, int which) {
                File file = new File(video.getPath());
                file.delete();
                if (video.getId() != -1) {
                    // delete in mediastore
                    getContext().getContentResolver().delete(Uri.parse(video.getMediaUri()), null, null);
                }
                videoAdapter.remove(video);
                refreshEmptyState();
            }
        });
        menu.show();
    }

    /**
     * On failure only a toast appears. On success, the old MediaStore row is deleted, the list is
     * hidden behind the spinner, the new file is scanned, and the list reloads once the scan
     * finishes.
     */
    private void renameVideo(VideoItem video, String newPath) {
        File file = new File(video.getPath());
        if (!file.renameTo(new File(newPath))) {
            ToastUtils.showShortToast(R.string.failed_to_rename_file);
        } else {
            if (video.getId() != -1) {
                // delete old reference
                getContext().getContentResolver().delete(Uri.parse(video.getMediaUri()), null, null);
            }
            progressBar.setVisibility(View.VISIBLE);
            rvMyStudioList.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
            // Cancels any running load so only the load started after the scan is tracked.
            cancelLoading();
            // The scan completes asynchronously, so the reload is started from its callback rather
            // than here.
            MediaScannerConnection.scanFile(getContext(), new String[]{newPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (uri == null) {
                        // this is not in mediastore
                        ContentValues values = new ContentValues(3);
                        // The title is the file name without its extension: for "/a/b/clip.mp4",
                        // the slash is at index 4 and the dot at 9, so substring(5, 9) gives
                        // "clip".
                        values.put(MediaStore.Video.Media.TITLE, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
                        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                        values.put(MediaStore.Video.Media.DATA, path);
                        getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // Stored in loadTask so onStop can cancel a reload started after the scan.
                    loadTask = new VideoScanTask(getContext(), VideoStudioFragment.this).execute();
                }
            });
        }
    }

    /**
     * Shows only the spinner and cancels any running load before starting a new one, so loadTask
     * tracks just the newest.
     */
    private void loadVideos() {
        progressBar.setVisibility(View.VISIBLE);
        rvMyStudioList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        cancelLoading();
        loadTask = new VideoScanTask(getContext(), this).execute();
    }

    /**
     * cancel(true) may interrupt the worker thread; the reference is dropped either way.
     */
    private void cancelLoading() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) loadTask.cancel(true);
            loadTask = null;
        }
    }
}
