/*
 * Supplies a Mixer.Info, possibly throwing LineUnavailableException, plus a line-in activity flag.
 */
package app.audio;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;

public interface MixerSource {

    Mixer.Info getMixerInfo() throws LineUnavailableException;

    boolean isLineInActive();
}
