// Stand-in for the video trimmer library's listener: what K4LVideoTrimmer reports about its video.
package unnamed;

public interface VideoTrimmerListener {

    void onVideoPrepared();

    /** The player's error codes, as MediaPlayer.OnErrorListener gives them. */
    void onError(int what, int extra);
}
