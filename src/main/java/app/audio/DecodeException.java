/*
 * Checked exception with constructors for no detail, a message, or a message and cause.
 */
package app.audio;

public class DecodeException extends Exception {

  public DecodeException() {
    super();
  }

  public DecodeException(String string) {
    super(string);
  }

  public DecodeException(String string, Throwable thrwbl) {
    super(string, thrwbl);
  }
}
