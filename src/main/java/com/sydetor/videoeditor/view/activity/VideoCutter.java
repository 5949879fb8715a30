/*
 * Trims a video and writes the chosen range to a new file with an ffmpeg stream copy. initViews
 * loads the video from the VideoItem extra. onVideoPrepared reveals the crop menu item, and
 * choosing that item pauses playback and asks for a file name. trimVideo then checks the range
 * length, builds a progress dialog and runs ffmpeg. On success the dialog is dismissed, an
 * interstitial is shown, and the new file is scanned into the media store before MyStudio opens on
 * its videos tab. While the dialog is showing, the screen is kept on and a receiver holds a
 * partial wake lock whenever the screen goes off; dismissing the dialog releases both.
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
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import butterknife.BindView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.VideoItem;
import com.google.android.gms.ads.AdView;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.CommandCallback;
import unnamed.FfmpegCommand;
import unnamed.FfmpegManager;
import unnamed.FfmpegRunner;
import unnamed.FileNameDialog;
import unnamed.MediaUtils;
import unnamed.ToastUtils;
import unnamed.VideoTrimmerListener;

public class VideoCutter extends BaseActivity implements VideoTrimmerListener {

    @BindView(R.id.video_loader)
    K4LVideoTrimmer mVideoTrimmer;
    @BindView(R.id.adView) AdView adView;
    private VideoItem videoItem;
    private PowerManager.WakeLock wakeLock;
    private ProgressDialog progressDialog;
    private MenuItem cropMenuItem;
    /**
     * Video preparation and menu creation can happen in either order, so whichever runs second
     * sets the crop item's visibility from this flag.
     */
    private boolean cropReady;

    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        // The VideoItem supplies the title and the file path, which both the trimmer and the
        // ffmpeg input use.
        videoItem = getIntent().getParcelableExtra("extra_video_detail");
        setTitle(videoItem.getTitle());
        mVideoTrimmer.setOnK4LVideoListener(this);
        mVideoTrimmer.setVideoURI(Uri.fromFile(new File(videoItem.getPath())));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_cutter;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cutter, menu);
        cropMenuItem = menu.findItem(R.id.cutter_action_crop);
        cropMenuItem.setVisible(cropReady);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.cutter_action_crop) {
            mVideoTrimmer.pause();
            // The confirmed name goes to trimVideo unchanged and becomes the ffmpeg output
            // argument.
            new FileNameDialog(this, AppStorage.getMoviesDir(), ".mp4")
                    .setDefaultName(getTitle() + "_cropped")
                    .setOnNameConfirmedListener(new FileNameDialog.OnNameConfirmedListener() {
                        @Override
                        public void onNameConfirmed(String name) {
                            trimVideo(name);
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void trimVideo(final String outputPath) {
        final int startTime = mVideoTrimmer.getStartPosition();
        final int endTime = mVideoTrimmer.getEndPosition();
        // The length uses the trimmer's position units: start 2000 and end 6500 give 4500, which
        // is below 5000, so a toast is shown and ffmpeg never runs.
        final int duration = endTime - startTime;
        if (duration < 5_000) {
            ToastUtils.showLongToast(R.string.trim_time_must_be_more_than_x_secs);
            return;
        }
        
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.processing);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled by Back or an outside tap. Its cancel path runs only
        // through the Cancel button, onFailure or onDestroy, and cancelling also dismisses it, so
        // the dismiss listener runs afterwards.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Stops ffmpeg and deletes the partial output file.
                FfmpegRunner.cancel();
                new File(outputPath).delete();
            }
        });

        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog.cancel();
            }
        });
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Keeping the screen on and registering the receiver happen each time the dialog
                // shows, and the dismiss listener undoes both, so every register is paired with an
                // unregister.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                registerReceiver(screenReceiver, intentFilter);
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unregisterReceiver(screenReceiver);

                // A wake lock exists only if the screen went off during the run.
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }

                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        // Values from FfmpegManager.parseProgress are drawn against this maximum; a parsed 0 is
        // ignored so the bar does not jump back.
        progressDialog.setMax(duration);

        // -y overwrites an existing output file, -ss and -to select the range, and -c copy copies
        // the streams without re-encoding.
        FfmpegRunner.execute(new FfmpegCommand()
                .addArg("-y")
                .addArg("-i")
                .addArg(videoItem.getPath())
                .addArg("-ss")
                .addArg(MediaUtils.formatTimeStyled(startTime, 2))
                .addArg("-to")
                .addArg(MediaUtils.formatTimeStyled(endTime, 2))
                .addArg("-c")
                .addArg("copy")
                .addArg(outputPath)
                .toArray(), new CommandCallback() {
            @Override
            public void onStart() {
                // The dialog appears only when ffmpeg reports that it has started, so the show
                // listener's screen setup begins then.
                progressDialog.show();
            }

            @Override
            public void onProgress(String message) {
                int progress = FfmpegManager.parseProgress(message);
                if (progress != 0) {
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(String message) {
                VideoCutter.this.onTrimSuccess(outputPath);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showShortToast(R.string.trim_failed);
                // Cancelling runs the cancel listener, so a failed run also deletes its output
                // file.
                progressDialog.cancel();
            }
        });
    }

    private void onTrimSuccess(final String outputPath) {
        // dismiss is used instead of cancel so the cancel listener does not delete the finished
        // file.
        progressDialog.dismiss();
        // Scanning waits until the interstitial callback runs.
        AdManager.getInstance().showInterstitial(this, () -> {
            scanMedia(outputPath);
        });
    }

    private void scanMedia(String path) {
        // The MIME type array is null, so the scanner works from the file itself.
        MediaScannerConnection.scanFile(this,
                new String[]{path}, null,
                (scannedPath, uri) -> onScanComplete(scannedPath, uri));
    }

    private void onScanComplete(String path, Uri uri) {
        // If the scanner returns no URI, a row is inserted by hand, with the title taken from
        // between the last slash and the last dot: "/movies/clip_cropped.mp4" gives
        // "clip_cropped".
        if (uri == null) {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE,
                    path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, path);
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        ToastUtils.showShortToast(R.string.trim_success);
        // Tab 1 is the videos page in MyStudio's pager; finishing here removes the cutter from the
        // back stack.
        startActivity(new Intent(this, MyStudio.class)
                .putExtra("extra_current_tab", 1));
        finish();
    }

    // Holds a partial wake lock while the screen is off so trimming keeps running
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    // Any earlier lock is released first so that at most one is held.
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "wake_lock_" + System.currentTimeMillis());
                        // With reference counting off, the single release on screen-on or dismiss
                        // frees the lock however many times it was acquired.
                        wakeLock.setReferenceCounted(false);
                        wakeLock.acquire();
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    if (wakeLock != null) {
                        wakeLock.release();
                        wakeLock = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onVideoPrepared() {
        // cropMenuItem is null if the menu has not been created yet; the flag then covers that
        // case.
        if (cropMenuItem != null) {
            cropMenuItem.setVisible(true);
        }
        cropReady = true;
    }

    @Override
    public void onError(int what, int extra) {
        ToastUtils.showShortToast(R.string.cannot_load_video);
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops ffmpeg, deletes the partial output, and through the dismiss path
        // unregisters the receiver and releases any wake lock.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
        super.onDestroy();
    }
}
