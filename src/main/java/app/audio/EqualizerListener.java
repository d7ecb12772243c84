package app.audio;

/**
 * Tone-control callbacks; apply() is separate from the setters.
 */
public interface EqualizerListener {

    void setBass(int value);
    void setTreble(int value);
    void setMidrange(int value);
    void reset();
    void apply();

}
