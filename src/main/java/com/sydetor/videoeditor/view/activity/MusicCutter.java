/*
 * Loads the sound passed in the Intent on a worker thread, with a progress dialog, then keeps the
 * selection as the frame range startFrame to endFrame, which marker drags change. reader stays
 * null until loading succeeds, and each handler checks it before doing anything. Playback runs on
 * one reused MediaPlayer, and a 50 ms tick pauses it at the end marker. Saving exports the
 * selected frames off the UI thread; a non-mp3 part is then converted by ffmpeg. The result is
 * registered with the media store, and the activity opens MyStudio and finishes.
 */
package com.sydetor.videoeditor.view.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.model.SoundItem;
import com.sydetor.videoeditor.view.custom.MarkerView;
import com.sydetor.videoeditor.view.custom.WaveformView;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.AppStorage;
import unnamed.AudioReader;
import unnamed.CommandCallback;
import unnamed.FfmpegCommand;
import unnamed.FfmpegRunner;
import unnamed.FileNameDialog;
import unnamed.MediaUtils;
import unnamed.Mp3Reader;
import unnamed.ToastUtils;

/**
 * Shows the waveform of a sound, lets the user mark a part with two markers, plays it and saves it
 * as a new mp3 in the music folder.
 */
public class MusicCutter extends BaseActivity implements MarkerView.MarkerListener {

    // Rewind and forward move the start of playback by this many milliseconds.
    private static final int STEP_MS = 5_000;

    @BindView(R.id.waveform) WaveformView mWaveformView;
    @BindView(R.id.startmarker) MarkerView mStartMarker;
    @BindView(R.id.endmarker) MarkerView mEndMarker;
    @BindView(R.id.info) TextView mInfo;
    @BindView(R.id.play) ImageView mPlayPauseButton;
    @BindView(R.id.zoom_in) ImageView mZoomIn;
    @BindView(R.id.zoom_out) ImageView mZoomOut;
    @BindView(R.id.edtStart) TextView edtStart;
    @BindView(R.id.edtStartEnd) TextView edtEnd;
    @BindView(R.id.adView) AdView adView;
    /**
     * Pixel sizes; half of mMarkerSize centres a marker on its frame's pixel.
     */
    @BindDimen(R.dimen.marker_size) int mMarkerSize;
    @BindDimen(R.dimen.default_margin) int mDefaultMargin;

    private SoundItem soundItem;
    private AudioReader reader;
    private ProgressDialog progressDialog;
    /**
     * Set on the UI thread (dialog cancel, onDestroy) and read by the loader's progress callback,
     * which returns its negation.
     */
    private volatile boolean loadCancelled;
    /**
     * Written only by the loader thread, to skip repeated posts for the same percent.
     */
    private int loadPercent;
    /**
     * After any marker drag, startFrame < endFrame holds; endFrame may equal the frame count.
     */
    private int startFrame;
    private int endFrame;
    /**
     * Where the next play begins, in milliseconds; pauses, seeks and marker moves update it.
     */
    private int playStartMs;
    private MediaPlayer player;
    /**
     * Built while the activity is constructed on the main thread, so posted work runs on the UI
     * thread.
     */
    private final Handler handler = new Handler();

    // Checks the playback position until it reaches the end marker.
    private final Runnable playbackTick = new Runnable() {
        @Override
        public void run() {
            // At the end marker, playback pauses and the next play starts again at the start
            // marker.
            if (player.getCurrentPosition() >= frameToMs(endFrame)) {
                stopPlayback(frameToMs(startFrame));
            } else {
                // Because the position is polled, playback can run up to about 50 ms past the end
                // marker.
                handler.postDelayed(this, 50);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_music_cutter;
    }

    @Override
    protected void initViews() {
        AdManager.getInstance().loadBanner(this, adView);
        // The Intent must carry this extra; otherwise getDisplayName below throws
        // NullPointerException.
        soundItem = getIntent().getParcelableExtra("extra_sound_detail");
        setTitle(soundItem.getDisplayName());
        mStartMarker.setListener(this);
        mEndMarker.setListener(this);
        // Leaves room for half a marker at each end of the waveform.
        mWaveformView.setPadding(mDefaultMargin, 0, mDefaultMargin, 0);
        // frameToPixel depends on the view's width and position, so each layout change repositions
        // the markers; before loading, updateDisplay returns at once.
        mWaveformView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> updateDisplay());

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.processing);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // After a cancel, the progress callback returns false and onLoaded finishes the activity.
        progressDialog.setOnCancelListener(dialog -> loadCancelled = true);
        progressDialog.show();

        final String path = soundItem.getPath();
        new Thread(() -> {
            AudioReader result = null;
            try {
                result = AudioReader.open(path, progress -> {
                    // Posts only when the whole percent changes, not for every frame.
                    final int percent = (int) (progress * 100);
                    if (percent != loadPercent) {
                        loadPercent = percent;
                        handler.post(() -> progressDialog.setProgress(percent));
                    }
                    return !loadCancelled;
                });
            } catch (Exception e) {
                // Left null: onLoaded reports the file as unreadable.
            }
            final AudioReader loaded = result;
            // onLoaded touches views, so it must run on the UI thread.
            runOnUiThread(() -> onLoaded(loaded));
        }).start();
    }

    private void onLoaded(AudioReader loaded) {
        // onDestroy may have run while loading; it already dismissed the dialog.
        if (isDestroyed()) return;
        progressDialog.dismiss();
        if (loadCancelled) {
            finish();
            return;
        }
        // A sound with no frames counts as a failure, which also keeps endFrame above 0.
        if (loaded == null || loaded.getFrameCount() == 0) {
            ToastUtils.showShortToast(R.string.app_failed);
            finish();
            return;
        }
        reader = loaded;
        startFrame = 0;
        // The first selection covers the whole sound.
        endFrame = reader.getFrameCount();
        playStartMs = 0;
        mWaveformView.setFrames(reader.getFrameGains(), endFrame);
        mInfo.setText(String.format(Locale.US, "%s, %d Hz, %d kbps, %s", reader.getFormatName(),
                reader.getSampleRate(), reader.getAverageBitrate(), MediaUtils.formatTime(frameToMs(endFrame))));
        updateDisplay();
    }

    private int frameToMs(int frame) {
        // ms = frame * samplesPerFrame * 1000 / sampleRate, done in long so large frames don't
        // overflow int. With 1152 samples per frame at 44100 Hz, frame 100 gives 115200000 / 44100
        // = 2612 ms.
        return (int) ((long) frame * reader.getSamplesPerFrame() * 1000 / reader.getSampleRate());
    }

    private void updateDisplay() {
        if (reader == null) return;
        mWaveformView.setSelection(startFrame, endFrame);
        // Marker x = waveform x + frame pixel - half the marker width. With the waveform at 0,
        // pixel 120 and a 24 px marker, that is 108.
        mStartMarker.setX(mWaveformView.getX() + mWaveformView.frameToPixel(startFrame) - mMarkerSize / 2f);
        mEndMarker.setX(mWaveformView.getX() + mWaveformView.frameToPixel(endFrame) - mMarkerSize / 2f);
        edtStart.setText(MediaUtils.formatTime(frameToMs(startFrame)));
        edtEnd.setText(MediaUtils.formatTime(frameToMs(endFrame)));
    }

    @Override
    public void onMarkerMoved(MarkerView marker, float x) {
        if (reader == null) return;
        // x comes in the parent's coordinates, so the waveform's own x is subtracted; pixelToFrame
        // clamps the result to 0 through the frame count.
        int frame = mWaveformView.pixelToFrame(x - mWaveformView.getX());
        // The start stays at least one frame before the end.
        if (marker == mStartMarker) {
            // With endFrame 10, dragging the start to frame 12 gives startFrame 9.
            startFrame = Math.min(frame, endFrame - 1);
        } else {
            endFrame = Math.max(frame, startFrame + 1);
        }
        // Moving either marker sends the next play back to the start marker; playback already
        // running is not stopped.
        playStartMs = frameToMs(startFrame);
        updateDisplay();
    }

    public void waveformZoomIn() {
        if (reader != null && mWaveformView.zoomIn()) {
            // Recentres on the selection's midpoint; zoomIn returns false at its limit, so nothing
            // changes then.
            mWaveformView.centerOn((startFrame + endFrame) / 2);
            updateDisplay();
        }
    }

    public void waveformZoomOut() {
        if (reader != null && mWaveformView.zoomOut()) {
            mWaveformView.centerOn((startFrame + endFrame) / 2);
            updateDisplay();
        }
    }

    public void onBtnPlayPauseClicked() {
        if (reader == null) return;
        // A press while playing pauses and keeps the current position for the next play.
        if (player != null && player.isPlaying()) {
            stopPlayback(player.getCurrentPosition());
            return;
        }
        try {
            // Created and prepared once, synchronously, then reused for every later play.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(soundItem.getPath());
                player.prepare();
                // Reaching the end of the file resets the next play to the start marker.
                player.setOnCompletionListener(mp -> stopPlayback(frameToMs(startFrame)));
            }
            player.seekTo(playStartMs);
            player.start();
        } catch (Exception e) {
            // The player is dropped so the next press builds a new one from scratch.
            if (player != null) player.release();
            player = null;
            ToastUtils.showShortToast(R.string.app_failed);
            return;
        }
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        handler.post(playbackTick);
    }

    /**
     * Pauses playback; the next play starts from nextStartMs.
     */
    private void stopPlayback(int nextStartMs) {
        // The tick is removed first so none runs after the pause.
        handler.removeCallbacks(playbackTick);
        if (player != null && player.isPlaying()) player.pause();
        playStartMs = nextStartMs;
        mPlayPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void pausePlayback() {
        // Pauses without moving the position, so playback resumes where it stopped.
        if (player != null && player.isPlaying()) stopPlayback(player.getCurrentPosition());
    }

    public void onBtnRewindClicked() {
        movePlayback(-STEP_MS);
    }

    public void onBtnForwardClicked() {
        movePlayback(STEP_MS);
    }

    private void movePlayback(int deltaMs) {
        if (reader == null) return;
        boolean playing = player != null && player.isPlaying();
        int from = playing ? player.getCurrentPosition() : playStartMs;
        // Clamps into the selection. With start at 2000 ms, end at 10000 ms and playStartMs 3000,
        // a rewind of 5000 gives -2000, which is raised to 2000.
        playStartMs = Math.max(frameToMs(startFrame), Math.min(frameToMs(endFrame), from + deltaMs));
        if (playing) player.seekTo(playStartMs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cropping is available only after loading has succeeded.
        if (item.getItemId() == R.id.cutter_action_crop && reader != null) {
            pausePlayback();
            // The confirmed name comes back to saveSelection as the full output path.
            new FileNameDialog(this, AppStorage.getMusicDir(), ".mp3")
                    .setDefaultName(getTitle() + "_cut")
                    .setOnNameConfirmedListener(this::saveSelection)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveSelection(final String outputPath) {
        // Copied now so the worker uses the selection as it was at save time, even if the markers
        // move afterwards.
        final int first = startFrame;
        final int count = endFrame - startFrame;
        // An mp3 keeps its frames; another format's part is exported as it is, then ffmpeg makes the mp3.
        final boolean mp3 = reader instanceof Mp3Reader;
        String source = soundItem.getPath();
        // For a non-mp3 source such as "song.m4a", the export goes to part.m4a in the cache
        // directory; an mp3 is written straight to the output.
        final File part = mp3 ? new File(outputPath) : new File(getCacheDir(), "part" + source.substring(source.lastIndexOf('.')));
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.processing);
        // The export cannot be stopped, so the dialog cannot be cancelled.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(() -> {
            boolean saved = true;
            try {
                reader.exportFrames(part, first, count);
            } catch (Exception e) {
                // Removes any partly written file.
                part.delete();
                saved = false;
            }
            final boolean done = saved;
            runOnUiThread(() -> {
                // The duration comes from the frame count: count frames converted by frameToMs.
                if (mp3 || !done) onSaved(outputPath, done, frameToMs(count));
                else convertToMp3(part, outputPath, frameToMs(count));
            });
        }).start();
    }

    private void convertToMp3(final File part, final String outputPath, final int durationMs) {
        // -y overwrites an existing output file, and -f mp3 forces the mp3 format whatever the
        // extension.
        String[] command = new FfmpegCommand().addArg("-y").addArg("-i").addArg(part.getPath())
                .addArg("-f").addArg("mp3").addArg(outputPath).toArray();
        FfmpegRunner.execute(command, new CommandCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(String message) {
            }

            @Override
            public void onSuccess(String message) {
                // The temporary part is deleted whether ffmpeg succeeds or fails.
                part.delete();
                onSaved(outputPath, true, durationMs);
            }

            @Override
            public void onFailure(String message) {
                part.delete();
                onSaved(outputPath, false, durationMs);
            }
        });
    }

    private void onSaved(String path, boolean saved, int durationMs) {
        if (isDestroyed()) return;
        progressDialog.dismiss();
        if (!saved) {
            // Removes any partial output so no broken file is left behind.
            new File(path).delete();
            ToastUtils.showShortToast(R.string.trim_failed);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The title is the file name without its extension, so "/Music/song_cut.mp3" gives
        // "song_cut".
        values.put(MediaStore.MediaColumns.TITLE, path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
        // Registers the file so media apps and the music list can find it.
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        ToastUtils.showShortToast(R.string.message_saved_successful);
        // Tab 0 is the music page of MyStudio.
        startActivity(new Intent(this, MyStudio.class)
                .putExtra("extra_current_tab", 0));
        finish();
    }

    @Override
    protected void onPause() {
        // Pauses when the activity leaves the foreground, keeping the position.
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops a load still running; onLoaded also returns early once the activity is destroyed.
        loadCancelled = true;
        handler.removeCallbacks(playbackTick);
        if (player != null) {
            player.release();
            player = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
