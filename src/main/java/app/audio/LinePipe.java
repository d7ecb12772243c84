/*
 * Moves audio from a capture line to a playback line until stopped.
 */
package app.audio;

import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public interface LinePipe{
    void pipe(TargetDataLine in , SourceDataLine out);
    /**
     * Stops the line-in.
     */
    void stop();
}
