// Stand-in for the ffmpeg Android wrapper's "not supported" exception: the ffmpeg binary is missing.
package unnamed;

public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
