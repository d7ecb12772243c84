package app.audio;

public class MediaItem implements MessageListener {
    private final String source;
    private final String key;
    private String label;
    private boolean enabled;
    private boolean hidden;
    private boolean explicit;
    private boolean muted;
    private boolean locked;
    private AudioSettings attachment;
    private MediaInfo rating;

    private Notifier listener;

    public MediaItem(String source, String key, String label, boolean enabled, boolean hidden, boolean explicit, boolean muted) {
        this.source = source;
        this.key = key;
        this.label = label;
        this.enabled = enabled;
        this.hidden = hidden;
        this.muted = muted;
        this.explicit = explicit;
        this.attachment = null;
    }

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Notifies the listener, if one is set, after the label changes.
     */
    public void setLabel(String label) {
        this.label = label;
        if(listener != null) listener.update();
    }

    @Override
    public void report(String message) {
        setLabel(message);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling an item drops any attachment it had.
        if(enabled) attachment = null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // Hiding an item also drops its attachment; disabling or unhiding leaves it in place.
        if(hidden) attachment = null;
    }

    public MediaInfo getRating() {
        return rating;
    }

    public void setRating(MediaInfo rating) {
        this.rating = rating;
    }

    /**
     * Index 0 is the key, 1 enabled, 2 hidden, 3 label; any other index gives null.
     */
    public Object getProperty(int index) {
        switch(index) {
            case 0:
                return getKey();
            case 1:
                return isEnabled();
            case 2:
                return isHidden();
            case 3:
                return getLabel();
            default:
                return null;
        }
    }

    /**
     * Index 0 (the key) cannot be set and other unknown indexes are ignored. The value must match
     * the property's type, or the cast throws ClassCastException.
     */
    public void setProperty(Object value, int property) {
        switch(property) {
            case 1:
                setEnabled((boolean) value);
                break;
            case 2:
                setHidden((boolean) value);
                break;
            case 3:
                setLabel((String) value);
                break;
            default:
                break;
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public AudioSettings getAttachment() {
        return attachment;
    }

    public void setAttachment(AudioSettings attachment) {
        this.attachment = attachment;
    }

    public void setListener(Notifier listener) {
        this.listener = listener;
    }
}
