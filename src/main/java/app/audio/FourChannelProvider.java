/*
 * Reports a fixed count of four channels through ChannelCountProvider.
 */
package app.audio;

public class FourChannelProvider implements ChannelCountProvider {

    @Override
    public int getChannelCount() {
        return 4;
    }
}
