package app.audio;

/**
 * Destination for raw audio bytes with flushing and volume in decibels.
 */
public interface AudioSink {

    void flush();

    void writeData(byte[] buffer);

    void setVolume(double volumeGainDb);

}
