// Stand-in for the K4LVideoTrimmer library's view: plays a video (a tap plays or pauses) and lets the
// user set the start and end of a range, in ms, with two seek bars.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import unnamed.VideoTrimmerListener;

public class K4LVideoTrimmer extends FrameLayout {

    private final VideoView videoView;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private VideoTrimmerListener listener;
    private int startPosition;
    private int endPosition;

    private final SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The range never turns over: moving one end past the other pushes it along.
            if (bar == startBar) {
                startPosition = progress;
                if (progress > endPosition) setEndPosition(progress);
            } else {
                endPosition = progress;
                if (progress < startPosition) setStartPosition(progress);
            }
            if (fromUser) videoView.seekTo(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        column.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        column.addView(startBar);
        column.addView(endBar);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startBar.setOnSeekBarChangeListener(barListener);
        endBar.setOnSeekBarChangeListener(barListener);

        // The default range is the whole video.
        videoView.setOnPreparedListener(mp -> {
            int duration = videoView.getDuration();
            startBar.setMax(duration);
            endBar.setMax(duration);
            setStartPosition(0);
            setEndPosition(duration);
            videoView.start();
            if (listener != null) listener.onVideoPrepared();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) listener.onError(what, extra);
            return true;
        });
        videoView.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        });
    }

    public void setOnK4LVideoListener(VideoTrimmerListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
    }

    public void pause() {
        videoView.pause();
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setStartPosition(int ms) {
        startPosition = ms;
        startBar.setProgress(ms);
    }

    public void setEndPosition(int ms) {
        endPosition = ms;
        endBar.setProgress(ms);
    }
}
