// Stand-in for the ffmpeg Android wrapper's "command already running" exception: a run cannot start.
package unnamed;

public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}
