/*
 * Lists saved audio items in a RecyclerView. DirectorySoundLoader loads them on every start and
 * delivers them to onLoaded, and the load is cancelled on stop. A tap opens the file in an
 * external player. A long press starts a contextual action mode for multi-select, select-all and
 * batch delete. Each row's popup offers delete, share, rename and details. Non-null actionMode
 * marks that selection is active, which turns taps into toggles. loadTask tracks the one load in
 * flight. Deletes and renames touch both the file on disk and, when the item has a media store id
 * other than -1, its MediaStore row.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.activity.MyStudio;
import com.sydetor.videoeditor.view.adapter.MusicStudioAdapter;
import com.sydetor.videoeditor.view.fragment.BaseFragment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MusicStudioFragment extends BaseFragment implements LoadCallback<List<SoundItem>>, ItemCheckedChangeListener<SoundItem>,
        ItemMoreClickListener<SoundItem>, ItemClickListener<SoundItem>, ItemLongClickListener<SoundItem>, ActionMode.Callback {

    /**
     * Host activity, cast in onAttach; it is used for the application context that the file
     * provider needs.
     */
    private MyStudio studio;
    /**
     * Non-null only while the selection action mode is showing; openItem and the selection methods
     * rely on this.
     */
    private ActionMode actionMode;
    private MusicStudioAdapter musicAdapter;

    /**
     * The running load, or null when none is in flight; cancelLoading and onLoaded both clear it.
     */
    private AsyncTask loadTask;

    @Override
    public void onMoreClick(View view, SoundItem item) {
        showItemMenu(view, item);
    }

    @Override
    public void onItemClick(View v, SoundItem item) {
        openItem(v, item);
    }

    @Override
    public boolean onItemLongClick(View v, SoundItem item) {
        return startSelection(v, item);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not MyStudio.
        studio = (MyStudio) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every adapter callback routes back to this fragment, so it must be created before the
        // list can show rows.
        musicAdapter = new MusicStudioAdapter(getContext());
        musicAdapter.setItemClickListener(this);
        musicAdapter.setItemLongClickListener(this);
        musicAdapter.setCheckedChangeListener(this);
        musicAdapter.setMoreClickListener(this);
        rvMyStudioList.setAdapter(musicAdapter);
        rvMyStudioList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMyStudioList.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on each start so files changed while the fragment was stopped show up.
        loadSounds();
    }

    @Override
    public void onStop() {
        // Cancels before calling super, so no load result arrives after the fragment stops.
        cancelLoading();
        super.onStop();
    }

    @Override
    public void onLoaded(List<SoundItem> soundItems) {
        progressBar.setVisibility(View.GONE);
        musicAdapter.setSongs(soundItems);
        refreshEmptyState();
        loadTask = null;
    }

    private void refreshEmptyState() {
        // An empty adapter shows the empty text and hides the search item, since there is nothing
        // to search.
        rvMyStudioList.setVisibility(musicAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmpty.setVisibility(!musicAdapter.isEmpty() ? View.GONE : View.VISIBLE);
        if (searchMenuItem != null) searchMenuItem.setVisible(!musicAdapter.isEmpty());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The adapter can still be null if the menu is created before onViewCreated;
        // searchMenuItem is expected to be set by the base class.
        if (musicAdapter != null) searchMenuItem.setVisible(!musicAdapter.isEmpty());
    }

    @Override
    public void onSearchExpanded() {
        // Hides the empty text while the search view is open.
        musicAdapter.filter(null);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onSearchCollapsed() {
        musicAdapter.clearFilter();
        refreshEmptyState();
    }

    @Override
    public boolean onQueryChanged(String query) {
        // Trims so leading or trailing spaces do not change the match. It scrolls to the top so
        // the first match is in view.
        musicAdapter.filter(query.trim());
        rvMyStudioList.scrollToPosition(0);
        return true;
    }

    /**
     * Outside selection mode, the file always opens through the file provider URI. Inside it, a
     * tap only toggles the item.
     */
    public void openItem(View view, SoundItem item) {
        if (actionMode == null) {
            File f = new File(item.getPath());
            // The authority string must match the provider declared for the app, or getUriForFile
            // throws.
            Uri u = FileProvider.getUriForFile(studio.getApplicationContext(), "com.sydetor.videoeditor.provider", f);
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Grants the receiving player read access to the content URI; setFlags replaces any
            // flags already on the intent.
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(u, "audio/*");
            startActivity(i);
        } else {
            toggleSelection(item);
        }
    }

    /**
     * Starts the action mode only once, then toggles the pressed item. It returns true so the long
     * press is consumed and no click follows.
     */
    public boolean startSelection(View v, SoundItem item) {
        if (actionMode == null) {
            actionMode = ((MyStudio) getActivity()).startSupportActionMode(this);
        }
        toggleSelection(item);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, SoundItem item) {
        // Keeps the action mode title in step with checkbox changes made in the adapter.
        updateSelectionCount();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionModeHandle, Menu menu) {
        ((MyStudio) getActivity()).setActionMode(actionModeHandle);
        musicAdapter.setSelectionMode(true);
        actionModeHandle.getMenuInflater().inflate(R.menu.menu_studio_select, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionModeHandle, Menu menu) {
        // Runs on every prepare, re-tinting the delete icon white over the action bar.
        menu.findItem(R.id.select_mode_delete).getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionModeHandle, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.select_mode_delete:
                // With nothing selected the click is still consumed, but no dialog is shown.
                if (!musicAdapter.getSelectedSongs().isEmpty()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.confirm_delete_title)
                            .setMessage(R.string.confirm_delete_mutifile_message)
                            .setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For each selected item, deletes the file, and also deletes
                                    // its MediaStore row when its id is not -1.
                                    for (SoundItem song : musicAdapter.getSelectedSongs()) {
                                        File f = new File(song.getPath());
                                        f.delete();
                                        if (song.getId() != -1) {
                                            getContext().getContentResolver().delete(Uri.parse(song.getMediaUri()), null, null);
                                        }
                                    }
                                    // Finishing the mode triggers onDestroyActionMode, which
                                    // clears the selection and ends selection mode in the adapter.
                                    musicAdapter.removeSelected();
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
                // is then refreshed.
                musicAdapter.toggleSelectAll();
                updateSelectionCount();
                return true;
        }
        // Menu ids not handled here return false so other handlers may take them.
        return false;
    }

    /**
     * Flips the item's selected state in the adapter and refreshes the count; actionMode must
     * already be non-null.
     */
    private void toggleSelection(SoundItem item) {
        if (!musicAdapter.isSelected(item))
            musicAdapter.setSelected(item, true);
        else
            musicAdapter.setSelected(item, false);
        updateSelectionCount();
    }

    private void updateSelectionCount() {
        // The title is the bare count; for example, three selected items show "3".
        actionMode.setTitle(String.valueOf(musicAdapter.getSelectedSongs().size()));
    }

    @Override
    public void onDestroyActionMode(ActionMode actionModeHandle) {
        // Cleared first so taps open items again. Then the activity forgets the mode, and the
        // adapter leaves selection mode with every item unselected.
        actionMode = null;
        ((MyStudio) getActivity()).clearActionMode(actionModeHandle);
        musicAdapter.setSelectionMode(false);
        musicAdapter.setAllSelected(false);
    }

    /**
     * Builds the row popup, tints every icon with the accent color, and forces icons to show
     * before wiring the item actions.
     */
    public void showItemMenu(View v, final SoundItem soundItem) {
        PopupMenu menu = new PopupMenu(getContext(), v);
        menu.inflate(R.menu.menu_studio_item);
        int color = ContextCompat.getColor(getContext(), R.color.colorAccent);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            menu.getMenu().getItem(i).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // force the popup to show item icons
        try {
            // Searches the menu's declared fields for one named "mPopup", then calls
            // setForceShowIcon(true) on its value. Any reflection failure is printed, and the menu
            // is shown anyway.
            for (Field field : menu.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(menu);
                    // Loading by the object's own class name gives its runtime class, where
                    // setForceShowIcon is looked up.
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
                        // Confirmation routes to confirmDelete, which handles this one item.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_delete_title)
                                .setMessage(R.string.confirm_delete_message)
                                .setPositiveButton(R.string.confirm_delete, (dialog, which) -> confirmDelete(soundItem, dialog, which))
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        return true;
                    case R.id.select_mode_share:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // A file with no media store row is shared through the file provider, as openItem does.
                        intent.putExtra(Intent.EXTRA_STREAM, soundItem.getId() == -1 ? FileProvider.getUriForFile(studio.getApplicationContext(),
                                "com.sydetor.videoeditor.provider", new File(soundItem.getPath())) : Uri.parse(soundItem.getMediaUri()));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("audio/*");
                        // Wraps the send intent in a chooser titled with the share string.
                        MusicStudioFragment.this.startActivity(Intent.createChooser(intent, getString(R.string.share)));
                        return true;
                    case R.id.select_mode_rename:
                        // The dialog works in the music directory with an ".mp3" extension and
                        // passes the confirmed path to renameSound.
                        new FileNameDialog(MusicStudioFragment.this.getActivity(), AppStorage.getMusicDir(), ".mp3")
                                .setDefaultName(soundItem.getDisplayName())
                                .setOnNameConfirmedListener(new FileNameDialog.OnNameConfirmedListener() {
                                    @Override
                                    public void onNameConfirmed(String newPath) {
                                        MusicStudioFragment.this.renameSound(soundItem, newPath);
                                    }
                                }).show();
                        return true;
                    case R.id.select_mode_detail:
                        // Details are the display name, the size formatted for display, and the
                        // full path, each on its own line. File.length gives 0 for a missing file.
                        StringBuilder detail = new StringBuilder();
                        detail.append(MusicStudioFragment.this.getString(R.string.display_name)).append(": ").append(soundItem.getDisplayName()).append("\n");
                        detail.append(MusicStudioFragment.this.getString(R.string.file_size)).append(": ").append(Formatter.formatFileSize(MusicStudioFragment.this.getContext(), new File(soundItem.getPath()).length())).append("\n");
                        detail.append(MusicStudioFragment.this.getString(R.string.file_location)).append(": ").append(soundItem.getPath()).append("\n");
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
            // MediaStore row when the id is not -1, drops the item from the adapter and refreshes
            // the empty state.
            private void confirmDelete(SoundItem soundItem, DialogInterface dialog, int which) {
                File file = new File(soundItem.getPath());
                file.delete();
                if (soundItem.getId() != -1) {
                    // delete in mediastore
                    getContext().getContentResolver().delete(Uri.parse(soundItem.getMediaUri()), null, null);
                }
                musicAdapter.removeSong(soundItem);
                refreshEmptyState();
            }
        });
        menu.show();
    }

    /**
     * On failure only a toast appears and nothing else changes. On success, an item with a media
     * store id gets its DATA and TITLE updated, and the whole list reloads.
     */
    private void renameSound(SoundItem soundItem, String newPath) {
        File file = new File(soundItem.getPath());
        if (!file.renameTo(new File(newPath))) ToastUtils.showShortToast(R.string.failed_to_rename_file);
        else {
            if (soundItem.getId() != -1) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, newPath);
                // The title is the file name without its extension: for "/a/b/song.mp3", the slash
                // is at index 4 and the dot at 9, so substring(5, 9) gives "song".
                values.put(MediaStore.Audio.Media.TITLE, newPath.substring(newPath.lastIndexOf("/") + 1, newPath.lastIndexOf(".")));
                getContext().getContentResolver().update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, soundItem.getId()), values, null, null);
            }
            loadSounds();
        }
    }

    /**
     * Shows only the spinner and cancels any running load before starting a new one, so loadTask
     * tracks just the newest.
     */
    private void loadSounds() {
        progressBar.setVisibility(View.VISIBLE);
        rvMyStudioList.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.GONE);
        cancelLoading();
        loadTask = new DirectorySoundLoader(getContext(), this).execute();
    }

    /**
     * cancel(true) may interrupt the worker thread; the reference is dropped whether or not
     * cancelling succeeded.
     */
    private void cancelLoading() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) loadTask.cancel(true);
            loadTask = null;
        }
    }
}
