package app.audio;

/**
 * Player control surface. Volume, position and balance are plain ints with no range fixed here.
 */
public interface PlaybackControls {
    void setVolume(int volume);
    int getVolume();
    void setPosition(int position);
    void setBalance(int position);

    void setVisible(boolean visible);
    boolean isVisible();
    void stop();
}
