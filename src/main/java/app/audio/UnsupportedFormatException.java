/*
 * Checked exception that carries only a message text, passed to its superclass.
 */
package app.audio;

public class UnsupportedFormatException extends Exception {

    public UnsupportedFormatException(final String text) {
        super(text);
    }
}
