package unnamed;

/**
 * Receives what a loader found, on the main thread.
 */
public interface LoadCallback<T> {
    void onLoaded(T result);
}
