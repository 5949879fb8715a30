/*
 * Joins the videos passed in by the multi-select screen into one MP4, in the order the user
 * arranges them in a reorderable list. Choosing the merge action asks for an output name, then
 * mergeVideos temporarily renames inputs whose names hold a quote, writes an ffmpeg concat list to
 * the cache dir and runs ffmpeg with stream copy behind a progress dialog. Every way the dialog
 * closes goes through onDialogDismiss, which restores renamed files, deletes the list and drops
 * the screen receiver and wake lock. On success the result is media-scanned and the app moves to
 * MyStudio.
 */
package com.sydetor.videoeditor.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.sydetor.videoeditor.view.adapter.VideoDragDropAdapter;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.DragStartListener;
import unnamed.FfmpegCommand;
import unnamed.CommandCallback;
import unnamed.FfmpegManager;
import unnamed.FfmpegRunner;
import unnamed.FileNameDialog;
import unnamed.ItemClickListener;
import unnamed.ItemTouchHelperAdapter;
import unnamed.ItemTouchCallback;
import unnamed.ToastUtils;

public class VideoMerger extends BaseActivity
        implements ItemTouchHelperAdapter, DragStartListener, ItemClickListener {

    @BindView(R.id.mergerList)
    RecyclerView mMergerList;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Holds the user's chosen order, and mergeVideos reads the videos from it both to size-check
     * them and to write the concat list.
     */
    private VideoDragDropAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private ProgressDialog progressDialog;

    private Handler handler = new Handler();
    /**
     * Set only while the screen is off during a merge, so that ffmpeg keeps running; it is null at
     * all other times.
     */
    private android.os.PowerManager.WakeLock wakeLock;
    /**
     * Registered when the progress dialog shows and unregistered when it is dismissed, so it only
     * reacts during a merge.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    break;
                // Any older lock is released first, so at most one is ever held.
                case Intent.ACTION_SCREEN_OFF:
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        // The timestamp makes each tag distinct; with reference counting off, one
                        // release() frees the lock whatever number of acquire() calls came before.
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake_lock_" + System.currentTimeMillis());
                        wakeLock.setReferenceCounted(false);
                        wakeLock.acquire();
                    }
                    break;
            }
        }
    };
    /**
     * Maps each temporary path to the file's original path; restoreRenamedFiles uses it to undo
     * the renames and then empties it.
     */
    private HashMap<String, String> renamedFiles = new HashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The key must match the extra that VideoSelectorMulti puts before it starts this screen.
        ArrayList<VideoItem> mergerList = getIntent().getParcelableArrayListExtra("extra_video_detail_list");
        adapter = new VideoDragDropAdapter(this, mergerList, this);
        adapter.setOnItemClickListener(this);
        mMergerList.setAdapter(adapter);
        mMergerList.setLayoutManager(new LinearLayoutManager(this));
        mMergerList.setHasFixedSize(true);

        ItemTouchCallback touchCallback = new ItemTouchCallback(this);
        // Long press does not start a drag; dragging begins only through startDrag, which the
        // adapter calls.
        touchCallback.setLongPressDragEnabled(false);
        touchCallback.setSwipeEnabled(true);

        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(mMergerList);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moving an item changes the order of adapter.getVideos(), and so the order of the files
        // in the concat list.
        adapter.moveItem(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {}

    @Override
    public void onItemClick(View view, Object item) {
        playVideo(view, (VideoItem) item);
    }

    public void playVideo(View view, VideoItem videoDetail)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(videoDetail.getId() == -1 ?
                        "file://" + videoDetail.getPath() : videoDetail.getMediaUri()), "video/*");
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_video_merger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_merge)
        {
            // The dialog gets the movies directory and the ".mp4" extension, and it hands the
            // confirmed value to mergeVideos, which treats it as the output path.
            new FileNameDialog(this, AppStorage.getMoviesDir(), ".mp4")
                    .setDefaultName(new SimpleDateFormat("'VideoFragment 'yyyyMMdd'-'hhmmss", Locale.getDefault())
                            .format(Calendar.getInstance().getTime()))
                    .setOnNameConfirmedListener(this::mergeVideos)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false when a file in the listing already has this name, ignoring case. A name
     * without ".mp4" is compared with ".mp4" appended, so "123" clashes with an existing
     * "123.MP4". A null listing counts as no clash.
     */
    private boolean isNameAvailable(File[] files, String fileName)
    {
        if (files != null)
            for (File f : files)
                if (fileName.endsWith(".mp4"))
                {
                    if (f.getName().equalsIgnoreCase(fileName))
                        return false;
                }
                else if (f.getName().equalsIgnoreCase(fileName + ".mp4"))
                    return false;
        return true;
    }

    private void mergeVideos(String output)
    {
        File outputFile = new File(output);
        File inputFile = new File(getCacheDir(), "mylist.txt");

        // Restores names an earlier attempt may have left. The size check and the dismiss listener
        // each restore their own.
        if (!renamedFiles.isEmpty())
        {
            restoreRenamedFiles();
        }

        long fileSize = 0L;
        int biggestWidth = 1280, biggestHeight = 720;
        // The movies dir is listed once, before the loop, so a temporary name made in this loop is
        // not in the listing; the exists() check in the loop catches those.
        File[] outputFiles = AppStorage.getMoviesDir().listFiles();
        for (VideoItem videoItem : adapter.getVideos())
        {
            fileSize += videoItem.getSize();
            File f = new File(videoItem.getPath());
            // a quote would break the quoted paths of the concat list, so such files get a temporary name
            if (videoItem.getName().contains("'"))
            {
                String baseName = "" + System.currentTimeMillis();
                String newName = baseName;
                // Candidates are the millisecond count, then that count with 1, 2, and so on
                // appended. For example, if "123.mp4" is taken, the next try is "1231". A
                // candidate must be free both in the movies dir and beside the input.
                for (int i = 1; !isNameAvailable(outputFiles, newName) || new File(f.getParent(), newName + ".mp4").exists(); ++i)
                    newName = baseName + i;

                File nf = new File(f.getParent(), newName.endsWith(".mp4") ? newName : newName + ".mp4");
                // Only a rename that succeeds is recorded and changes the item's path, so
                // restoring later touches only files that were actually moved.
                if (f.renameTo(nf))
                {
                    renamedFiles.put(nf.getPath(), f.getPath());
                    videoItem.setPath(nf.getPath());
                }
            }
        }

        // The summed size of all inputs must reach 5000 bytes; below that the merge is refused and
        // the renamed inputs get their names back.
        if (fileSize < 5000L)
        {
            restoreRenamedFiles();
            ToastUtils.showLongToast(R.string.error_file_invalid_data);
            return;
        }

        PrintWriter printWriter = null;
        try {
            // The list is recreated for each attempt, so lines from an earlier merge never carry
            // over.
            inputFile.delete();
            inputFile.createNewFile();
            printWriter = new PrintWriter(inputFile);
            printWriter.println();

            for (VideoItem videoItem : adapter.getVideos())
            {
                // Each path is wrapped in single quotes, and this is why names holding a quote
                // were renamed above.
                printWriter.println("file '" + videoItem.getPath() + "'");
                if (videoItem.getWidth() > biggestWidth)
                    biggestWidth = videoItem.getWidth();
                if (videoItem.getHeight() > biggestHeight)
                    biggestHeight = videoItem.getHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.message_merge_video);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back and outside touches do not close the dialog, so a cancel comes only from the Cancel
        // button, a failure or onDestroy.
        progressDialog.setCancelable(false);
        // Dialog.cancel() runs this listener and then dismisses the dialog, so a cancelled merge
        // both stops ffmpeg and deletes the partial output before the dismiss cleanup runs.
        progressDialog.setOnCancelListener(di -> cancelMerge(outputFile, di));
        progressDialog.setOnShowListener(this::onDialogShow);
        // Runs on both success and cancel, so the cleanup of names, list, receiver and wake lock
        // happens exactly once per merge.
        progressDialog.setOnDismissListener(di -> onDialogDismiss(inputFile, di));
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        // The maximum is the summed input size in bytes, cast to int.
        progressDialog.setMax((int) fileSize);

        // -y overwrites an existing output, -f concat reads the list file as input, -safe 0 allows
        // the absolute paths it holds, and -c copy joins the streams without re-encoding.
        FfmpegCommand command = new FfmpegCommand().addArg("-y");
        command.addArg("-f").addArg("concat")
                .addArg("-safe").addArg("0")
                .addArg("-i").addArg(inputFile.getPath())
                .addArg("-c")
                .addArg("copy");

        // The output path goes last, after all the input options.
        FfmpegRunner.execute(command.addArg(outputFile.getPath()).toArray(),
                new CommandCallback()
                {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onProgress(String message) {
                        int progress = FfmpegManager.parseProgress(message);
                        // A result of 0 is skipped, so lines that yield no progress do not reset
                        // the bar.
                        if (progress != 0) {
                            progressDialog.setProgress(progress);
                        }
                    }

                    @Override
                    public void onSuccess(String message) {
                        // The output path is passed on so that it can be media-scanned.
                        onMergeSuccess(output);
                    }

                    @Override
                    public void onFailure(String error) {
                        ToastUtils.showShortToast(R.string.error_camera_video);
                        // Cancelling, not dismissing, sends failures through cancelMerge too, so
                        // the incomplete output file is deleted.
                        progressDialog.cancel();
                    }
                });
    }

    /** Gives every input renamed for the merge its name back, on disk and in the list. */
    private void restoreRenamedFiles()
    {
        // The files on disk are renamed back first; then each list item whose path is a temporary
        // key gets its original path again.
        for (String path : renamedFiles.keySet())
            new File(path).renameTo(new File(renamedFiles.get(path)));
        for (VideoItem videoItem : adapter.getVideos())
            if (renamedFiles.containsKey(videoItem.getPath()))
                videoItem.setPath(renamedFiles.get(videoItem.getPath()));
        renamedFiles.clear();
    }

    private static void cancelMerge(File outputFile, DialogInterface dialog) {
        // Stops the running ffmpeg job before deleting its output, so the file is not written
        // again afterwards.
        FfmpegRunner.cancel();
        outputFile.delete();
    }

    private void onDialogShow(DialogInterface dialog) {
        // The screen is kept on while the dialog is visible; if the user turns it off anyway,
        // screenReceiver takes a partial wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    private void onDialogDismiss(File inputFile, DialogInterface dialog) {
        if (!renamedFiles.isEmpty())
        {
            restoreRenamedFiles();
        }
        inputFile.delete();
        // This pairs with the registerReceiver call in onDialogShow, and the wake lock is then
        // freed because nothing will release it later.
        unregisterReceiver(screenReceiver);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onMergeSuccess(String path)
    {
        // Dismiss, not cancel, so cancelMerge does not run and the merged file is kept while the
        // cleanup in onDialogDismiss still happens.
        progressDialog.dismiss();
        // Scanning starts from the interstitial's callback, so the move to MyStudio happens only
        // after the ad flow ends.
        AdManager.getInstance().showInterstitial(this,
                () -> scanMediaFile(path));
    }

    private void scanMediaFile(String path)
    {
        MediaScannerConnection.scanFile(this, new String[] {path}, null,
                (scannedPath, uri) -> onMediaScanned(scannedPath, uri));
    }

    private void onMediaScanned(String path, Uri uri)
    {
        // If the scanner gives back no URI, a MediaStore row is inserted by hand so that the new
        // video is still listed.
        if (uri == null)
        {
            ContentValues values = new ContentValues(3);
            // The title is the file name without its extension: for example, "/movies/Clip 1.mp4"
            // gives "Clip 1".
            values.put(MediaStore.Video.Media.TITLE, path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, path);
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        ToastUtils.showShortToast(R.string.message_saved_successful);
        // Tab index 1 is requested on MyStudio, and this screen closes so that back does not
        // return to the finished merge.
        startActivity(new Intent(this, MyStudio.class)
                .putExtra("extra_current_tab", 1));
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_merger;
    }

    @Override
    public void onDestroy() {
        // A merge still running is cancelled here, which stops ffmpeg, deletes the partial output
        // and runs the dismiss cleanup before the activity goes.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }
}
