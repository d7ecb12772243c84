/*
 * Declares one read operation taking a length, buffer, offset and limit.
 */
package app.audio;

public interface ChannelReader {
    int read(int length, byte[] buffer, int offset, int limit);
}
