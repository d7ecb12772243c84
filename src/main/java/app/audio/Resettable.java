/*
 * Declares one method, reset, taking no arguments and returning nothing.
 */
package app.audio;

public interface Resettable {
    void reset();
}
