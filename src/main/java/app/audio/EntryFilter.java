/*
 * Decides whether a payload is accepted, given the PlaybackAction that prompted the check.
 */
package app.audio;

public interface EntryFilter {
    public boolean accept(PlaybackAction reason, Object payload);
}
