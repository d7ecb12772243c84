/*
 * Contract for handing an exception to a single handler method.
 */
package app.audio;

public interface ErrorCallback {
    void onError(Exception exception);
}
