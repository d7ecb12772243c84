/*
 * Checked exception for the audio package, with or without an error message.
 */
package app.audio;

public class AppException extends Exception {
    public AppException() {
    }

    public AppException(String error) {
        super(error);
    }
}
