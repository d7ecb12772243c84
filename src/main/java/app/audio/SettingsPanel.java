package app.audio;

/**
 * Provides a channel count and a gain value.
 */
public interface SettingsPanel {
    /**
     * The channel count and gain go together; implementations decide the ranges.
     */
    public int getChannelCount();
    public double getGain();
}
