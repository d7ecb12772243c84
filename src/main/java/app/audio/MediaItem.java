/*
 * Holds one media entry: a fixed source and key, plus a mutable label, export flags, a current
 * marker and optional audio settings. Label changes from setLabel, setProperty or report call the
 * registered Notifier's update, but only once one is set. Turning either export flag on clears the
 * attachment. getProperty and setProperty expose the key, both flags and the label by numeric
 * index for table-style access.
 */
package app.audio;

public class MediaItem implements MessageListener {
    private final String source;
    private final String key;
    private String label;
    private boolean imageExport;
    private boolean valueExport;
    private boolean explicit;
    private boolean muted;
    private boolean current;
    private AudioSettings attachment;
    private MediaInfo mediaInfo;

    /**
     * Stays null until setListener is called; while null, label changes notify no one.
     */
    private Notifier listener;

    public MediaItem(String source, String key, String label, boolean imageExport, boolean valueExport, boolean explicit, boolean muted) {
        this.source = source;
        this.key = key;
        this.label = label;
        this.imageExport = imageExport;
        this.valueExport = valueExport;
        this.muted = muted;
        this.explicit = explicit;
        // The item starts with no attachment; the listener also starts unset.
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

    public void setLabel(String label) {
        this.label = label;
        // The label is stored first, so the listener's update already sees the new text.
        if(listener != null) listener.update();
    }

    @Override
    public void report(String message) {
        // Each incoming message replaces the label and so also triggers the listener.
        setLabel(message);
    }

    public boolean isImageExport() {
        return imageExport;
    }

    public void setImageExport(boolean imageExport) {
        this.imageExport = imageExport;
        // Checking the image export drops any attachment the item had.
        if(imageExport) attachment = null;
    }

    public boolean isValueExport() {
        return valueExport;
    }

    public void setValueExport(boolean valueExport) {
        this.valueExport = valueExport;
        // Checking the value export also drops its attachment; unchecking either leaves it.
        if(valueExport) attachment = null;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Index 0 is the key, 1 imageExport, 2 valueExport, 3 label; any other index gives null.
     */
    public Object getProperty(int index) {
        switch(index) {
            case 0:
                return getKey();
            case 1:
                // The boolean is autoboxed to Boolean because the return type is Object.
                return isImageExport();
            case 2:
                return isValueExport();
            case 3:
                return getLabel();
            default:
                return null;
        }
    }

    /**
     * Index 0 (the key) is read-only and falls to default, as do unknown indexes, so nothing
     * changes. For 1 and 2 the value must be a non-null Boolean, and for 3 a String; a wrong type
     * throws ClassCastException, and null for 1 or 2 throws NullPointerException on unboxing.
     */
    public void setProperty(Object value, int property) {
        switch(property) {
            case 1:
                setImageExport((boolean) value);
                break;
            case 2:
                setValueExport((boolean) value);
                break;
            case 3:
                setLabel((String) value);
                break;
            default:
                break;
        }
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public AudioSettings getAttachment() {
        return attachment;
    }

    /**
     * No flag check happens here, so a later setImageExport(true) or setValueExport(true) still
     * discards this attachment.
     */
    public void setAttachment(AudioSettings attachment) {
        this.attachment = attachment;
    }

    public void setListener(Notifier listener) {
        this.listener = listener;
    }
}
