/*
 * Checked exception with a message and an optional response object stored as its cause.
 */
package app.audio;

public class ProcessingException extends Exception {
    private ApiResponse2 cause;

    public ProcessingException(String msg) {
        this(msg, null);
    }

    public ProcessingException(String msg, ApiResponse2 cause) {
        super(msg);
        this.cause = cause;
    }
}
