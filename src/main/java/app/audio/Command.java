/*
 * A single-method action interface run through execute with no arguments or result.
 */
package app.audio;

public interface Command {
    void execute();
}
