package app.audio;

/**
 * Destination for raw audio bytes with an end of stream and volume in decibels.
 */
public interface AudioSink {

    void endStream();

    void writeData(byte[] buffer);

    void setVolume(double volumeGainDb);

}
