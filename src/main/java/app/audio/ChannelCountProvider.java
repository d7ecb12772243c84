/*
 * Supplies a channel count through its single method, getChannelCount.
 */
package app.audio;

public interface ChannelCountProvider {
    int getChannelCount();
}
