package app.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown when a track lacks the tags an upload needs; the reasons name each missing field.
 */
public class InvalidMetadataException extends Exception {
    /**
     * Starts empty; getReasons returns this list itself.
     */
    private final List<String> reasons = new ArrayList<>(0);

    public InvalidMetadataException(String message) {
        super(message);
    }

    public void addMessage(String reason) {
        reasons.add(reason);
    }

    public List<String> getReasons() {
        return reasons;
    }
}
