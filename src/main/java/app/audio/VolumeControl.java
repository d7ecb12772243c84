package app.audio;

/**
 * Supplies the output gain in decibels.
 */
public interface VolumeControl {
    /**
     * Whole decibels only; no range is fixed here.
     */
    int getGainDb();
}
