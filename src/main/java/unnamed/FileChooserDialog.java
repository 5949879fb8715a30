package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * File browser over FileListAdapter. It opens in the state's current directory and lists its
 * folders, then the files with one of the state's extensions; a "..." row leads up until the
 * root directory. A tap on a folder opens it, a tap on a file hands its path on and closes the
 * dialog. The state keeps the current directory between openings.
 */
public class FileChooserDialog extends AlertDialog implements OnItemClickListener {

    private final FileBrowserState state;
    private final ArrayList<FileItem> items = new ArrayList<>();
    private final FileListAdapter adapter;
    private final RecyclerView list;
    private PathsListener pathsListener;

    public FileChooserDialog(Context context, FileBrowserState state) {
        super(context);
        this.state = state;
        adapter = new FileListAdapter(context, items, state);
        adapter.setItemClickListener(this);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        setView(list);
        showDir(state.currentDir);
    }

    public void setPathsListener(PathsListener pathsListener) {
        this.pathsListener = pathsListener;
    }

    private void showDir(File dir) {
        state.currentDir = dir;
        items.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
                if (file.isDirectory() || Arrays.asList(state.extensions).contains(extension)) {
                    items.add(newItem(file, name));
                }
            }
        }
        // Folders come first, then files, each by name.
        Collections.sort(items);
        if (!dir.equals(state.rootDir) && dir.getParentFile() != null) {
            items.add(0, newItem(dir.getParentFile(), "..."));
        }
        adapter.notifyDataSetChanged();
        list.scrollToPosition(0);
    }

    private FileItem newItem(File file, String name) {
        FileItem item = new FileItem();
        item.setName(name);
        item.setPath(file.getPath());
        item.setDirectory(file.isDirectory());
        item.setLastModified(file.lastModified());
        return item;
    }

    @Override
    public void onItemClick(View v, int position) {
        FileItem item = adapter.getItem(position);
        if (item.isDirectory()) {
            showDir(new File(item.getPath()));
        } else {
            dismiss();
            pathsListener.onPathsSelected(new String[]{item.getPath()});
        }
    }
}
