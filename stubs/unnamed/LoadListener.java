// Stand-in for the ffmpeg Android wrapper's load listener: told when the ffmpeg binary cannot be used.
package unnamed;

public interface LoadListener {

    void onFailure();
}
