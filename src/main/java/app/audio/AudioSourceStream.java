/*
 * Adapts an AudioCaptureLine to the Duplicator interface: reads open the line when it is not
 * recording, reset closes it, and both info methods report the line's format with an unbounded
 * length.
 */
package app.audio;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.LineUnavailableException;

/**
 * Audio source that reads from a capture line, opening the line on demand.
 */
public class AudioSourceStream implements Duplicator {

    private AudioCaptureLine source = null;
    
    public AudioSourceStream(AudioCaptureLine source) {
        this.source = source;
    }

    @Override
    public Duplicator duplicate() throws Exception {
        // The copy wraps the same capture line, so reads or resets through either instance act on
        // one line.
        return new AudioSourceStream(source);
    }
    
    @Override
    public int read(byte[] sample, int sampleOffset, int sampleCount) {
        try {
            // A read starts capture whenever isRecording is false, so no separate open call is
            // needed.
            if ((source != null) && (!source.isRecording())) {
                source.open();
            }
            return source.read(sample, sampleOffset, sampleCount);
        } catch (IOException | LineUnavailableException ex) {
            // After logging, the method returns 0, so callers see zero bytes instead of an
            // exception.
            Logger.getLogger(AudioSourceStream.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    @Override
    public MediaInfo getInputInfo() {
        // Wrap the line's format with an unbounded length.
        return new LineInSource(source.getFormat(), Long.MAX_VALUE);
    }

    @Override
    public MediaInfo getOutputInfo() {
        return getInputInfo();
    }
    
    @Override
    public void reset() {
        if (source != null) {
            try {
                source.close();
            } catch (IOException ex) {
                // Errors while closing are ignored.
            }
        }
    }
    
}
