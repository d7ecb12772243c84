package app.audio;

import javax.sound.sampled.SourceDataLine;

/**
 * Methods forward to a line supplied through open, so open comes before the other calls.
 */
public interface AudioEngine {

	void write(Object sample);
    void start();
    void stop();
    void flush();
    void drain();
    void close();
    void open(SourceDataLine engine);
}
