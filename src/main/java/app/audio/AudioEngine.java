package app.audio;

import javax.sound.sampled.SourceDataLine;

/**
 * The player's transport: load a source, play it or analyse it fast, pause, stop, unload.
 */
public interface AudioEngine {

	void load(Object source);
    void unload();
    void stop();
    void pause();
    void analyzeFast();
    void play();
    void setOutputLine(SourceDataLine line);
}
