/*
 * Merges an ordered list of sounds, handed over by the multi-select screen, into one MP3 through
 * FFmpeg. The list can be reordered by drag, and each row can be played in an external player. The
 * Done menu asks for a file name; mergeAudio then builds a concat command and runs it while a
 * progress dialog tracks it, and on success the result is registered in MediaStore before the
 * studio screen opens. The dialog's show and dismiss callbacks bracket the merge: showing it keeps
 * the screen on and starts watching screen on/off, and dismissing it undoes both. Cancelling it
 * also stops FFmpeg and deletes the output.
 */
package com.sydetor.videoeditor.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.adapter.MusicDragDropAdapter;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.DragStartListener;
import unnamed.CommandCallback;
import unnamed.FfmpegCommand;
import unnamed.FfmpegManager;
import unnamed.FfmpegRunner;
import unnamed.FileNameDialog;
import unnamed.ItemClickListener;
import unnamed.ItemTouchHelperAdapter;
import unnamed.ItemTouchCallback;
import unnamed.ToastUtils;

public class MusicMerger extends BaseActivity implements ItemTouchHelperAdapter,
        DragStartListener, ItemClickListener {

    @BindView(R.id.mp3merger_rv_mps)
    RecyclerView mMergerList;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Holds the sounds in merge order; mergeAudio reads it from position 0 upward.
     */
    private MusicDragDropAdapter adapter;
    /**
     * Attached in setupMergerList; startDrag forwards to it.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Created anew by each mergeAudio call, and read by the FFmpeg callbacks, onCancelButton,
     * saveMergedFile and onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Set only while the screen is off during a merge, and null otherwise.
     */
    private PowerManager.WakeLock wakeLock;

    // Keeps the CPU running with a partial wake lock while the screen is off during a merge
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    // Any lock still held is released before a new one is made, so at most one
                    // lock is held at a time.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    if (pm != null) {
                        // The timestamp gives each lock a distinct tag.
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake_lock_" + System.currentTimeMillis());
                        // Not reference counted, so the single release() in either branch or in
                        // onProgressDismissed frees it however often it was acquired.
                        wakeLock.setReferenceCounted(false);
                        wakeLock.acquire();
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    // With the screen back on, the keep-screen-on window flag set in
                    // onProgressShown takes over, so the lock is dropped.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onItemClick(View view, Object item) {
        playSound(view, (SoundItem) item);
    }

    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        setupMergerList();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_music_merger;
    }

    /**
     * The list comes from the intent extra that MusicSelectorMulti fills with at least two sounds.
     * Long-press drag is off, so reordering begins only when startDrag is called; the adapter is
     * given this activity, through which it can make that call. Swipes stay enabled in the
     * callback.
     */
    private void setupMergerList() {
        ArrayList<SoundItem> soundItems = getIntent().getParcelableArrayListExtra("extra_sound_detail_list");
        adapter = new MusicDragDropAdapter(this, soundItems, this);
        adapter.setItemClickListener(this);
        mMergerList.setAdapter(adapter);
        mMergerList.setLayoutManager(new LinearLayoutManager(this));
        mMergerList.setHasFixedSize(true);

        ItemTouchCallback touchCallback = new ItemTouchCallback(this);
        touchCallback.setLongPressDragEnabled(false);
        touchCallback.setSwipeEnabled(true);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(mMergerList);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        adapter.moveItem(fromPosition, toPosition);
        return true;
    }

    public void playSound(View view, SoundItem item) {
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(item.getId() == -1 ?
                        "file://" + item.getPath() : item.getMediaUri()), "audio/*"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_music_merger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The default name is "Audio " followed by the date as yyyyMMdd, a dash and the time as
        // hhmmss, where hh is the 12-hour clock. FileNameDialog is given the music directory and
        // the .mp3 suffix, and the name it confirms reaches mergeAudio as a path.
        if (item.getItemId() == R.id.menu_done) {
            new FileNameDialog(this, AppStorage.getMusicDir(), ".mp3")
                    .setDefaultName(new SimpleDateFormat("'Audio 'yyyyMMdd'-'hhmmss", Locale.getDefault())
                            .format(Calendar.getInstance().getTime()))
                    .setOnNameConfirmedListener(this::mergeAudio)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds FFmpeg's concat input from the adapter's paths in display order and sums their
     * durations. For example, /a.mp3, /b.mp3 and /c.mp3 give "concat:/a.mp3|/b.mp3|/c.mp3". Sounds
     * of 2000, 1500 and 1000 sum to 4500, which is below 5 * 1000, so only a toast shows and
     * nothing runs.
     */
    private void mergeAudio(final String path) {
        final File file = new File(path);
        SoundItem item = adapter.getItem(0);
        StringBuilder sb = new StringBuilder();
        sb.append("concat:");
        sb.append(item.getPath());
        long duration = item.getDuration();

        for (int i = 1; i < adapter.getItemCount(); i++) {
            SoundItem nextItem = adapter.getItem(i);
            sb.append("|").append(nextItem.getPath());
            duration += nextItem.getDuration();
        }
        // The merged audio has to last at least five seconds
        if (duration < 5 * 1000) {
            ToastUtils.showLongToast(R.string.merge_time_must_be_more_than_5_secs);
            return;
        }
        // The dialog can't be cancelled by back or an outside touch. Its Cancel button, onFailure
        // and onDestroy are the paths that cancel it, and each of them ends in cancelMerge and
        // onProgressDismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.msg_merging_music);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(dialog -> cancelMerge(file, dialog));
        progressDialog.setOnShowListener(this::onProgressShown);
        progressDialog.setOnDismissListener(this::onProgressDismissed);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.cancel), this::onCancelButton);
        // The bar's maximum is the summed duration, and onProgress values are placed on that same
        // scale.
        progressDialog.setMax((int) duration);

        // Re-encodes the joined input as mono 44.1 kHz MP3 at 128 kbit/s, overwriting any existing
        // file (-y). It tags the file name as title and the app name as artist and album. For the
        // path /x/Mix.mp3 the title is "Mix", the text between the last "/" and the last ".".
        final String[] command = new FfmpegCommand()
                .addArg("-y")
                .addArg("-i")
                .addArg(sb.toString())
                .addArg("-ar")
                .addArg("44100")
                .addArg("-ac")
                .addArg("1")
                .addArg("-ab")
                .addArg("128k")
                .addArg("-f")
                .addArg("mp3")
                .addArg("-metadata")
                .addArg("title=" + path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")))
                .addArg("-metadata")
                .addArg("artist=" + getString(R.string.app_name))
                .addArg("-metadata")
                .addArg("album=" + getString(R.string.app_name))
                .addArg(path)
                .toArray();
        // duration is reassigned in the loop, so the callback needs this final copy.
        final long finalDuration = duration;
        FfmpegRunner.execute(command, new CommandCallback() {
            @Override
            public void onStart() {
                // Showing the dialog fires onProgressShown, which starts the keep-awake handling.
                progressDialog.show();
            }

            @Override
            public void onProgress(String message) {
                int progress = FfmpegManager.parseProgress(message);
                // A zero result is skipped, so a parsed value never sets the bar back to 0.
                if (progress != 0) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(String message) {
                // The output is kept here: saveMergedFile dismisses the dialog rather than
                // cancelling it, so cancelMerge does not run.
                MusicMerger.this.saveMergedFile(path, finalDuration);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showShortToast(R.string.mp3merger_merge_failed);
                // cancel() runs cancelMerge, which deletes the partial output, and then
                // onProgressDismissed.
                progressDialog.cancel();
            }
        });
    }

    /**
     * Stops the running FFmpeg job through FfmpegRunner and deletes the output file. It is reached
     * only through the dialog's cancel listener.
     */
    private static void cancelMerge(File file, DialogInterface dialog) {
        FfmpegRunner.cancel();
        file.delete();
    }

    /**
     * Keeps the screen on and listens for screen on/off while the merge runs; onProgressDismissed
     * reverses it.
     */
    private void onProgressShown(DialogInterface dialog) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Unregisters the receiver, drops any wake lock it took, and lets the screen turn off again.
     * It relies on onProgressShown having registered the receiver.
     */
    private void onProgressDismissed(DialogInterface dialog) {
        unregisterReceiver(screenReceiver);
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void onCancelButton(DialogInterface dialog, int which) {
        progressDialog.cancel();
    }

    /**
     * Registers the finished file in MediaStore with its path, name as title, size and MIME type.
     * The duration stored is the summed input duration, not one read from the output. It then
     * dismisses the dialog and shows an interstitial ad, handing returnToStudio to AdManager as
     * the next step.
     */
    private void saveMergedFile(String result, long totalTime) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, result);
        values.put(MediaStore.MediaColumns.TITLE, result.substring(result.lastIndexOf("/") + 1, result.lastIndexOf(".")));
        values.put(MediaStore.MediaColumns.SIZE, new File(result).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.ALBUM, getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, totalTime);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(result), values);

        progressDialog.dismiss();
        AdManager.getInstance().showInterstitial(this, this::returnToStudio);
    }

    /**
     * Opens MyStudio on tab 0 and finishes this activity, so back does not return to the merger.
     */
    private void returnToStudio() {
        ToastUtils.showShortToast(R.string.msg_finished_merging_music);
        startActivity(new Intent(MusicMerger.this, MyStudio.class).putExtra("extra_current_tab", 0));
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling a showing dialog runs cancelMerge and onProgressDismissed. Leaving mid-merge
        // therefore stops FFmpeg, deletes the partial file and unregisters the receiver.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }

}
