// Stand-in for the ffmpeg Android wrapper's execute handler: what one ffmpeg run reports, on the main thread.
package unnamed;

public interface CommandCallback {

    void onStart();

    /** One line of ffmpeg's output, e.g. a progress line holding "time=00:00:03.20". */
    void onProgress(String message);

    /** ffmpeg exited with 0; the message is all of its output. */
    void onSuccess(String message);

    /** ffmpeg exited with another code; the message is all of its output. */
    void onFailure(String message);
}
