package app.audio;

/**
 * ProgressListener is an interface to be notified of the current
 * progress of a task<br>
 *
 * <br>
 */
public interface ProgressListener {
    /**
     * Called with the current progress<br>
     *
     * <br>
     * @param percent the progress relative to completion
     * <br>
     */
    void onProgress(int percent);
}
