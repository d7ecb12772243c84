package app.audio;

import java.util.LinkedList;

public enum AnalysisState {

    NO_FILE, ANALYZING_REALTIME, ANALYZING_FAST, STOPPED, PAUSED;

    /**
     * Each constant has its own list, so listeners hear only notifications sent through the
     * constant they joined.
     */
    private LinkedList<BatchTrackListener> listeners = new LinkedList<>();

    synchronized void addListener(BatchTrackListener listener) {
        if (listeners != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    synchronized void removeListener(BatchTrackListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    synchronized void notifyListeners(AnalysisState state) {
        if (listeners != null) {
            // A listener may add another while it is told (the player adds its sound output on
            // close), so the loop runs over a copy.
            for (BatchTrackListener listener : new LinkedList<>(listeners)) {
                // A failing listener is skipped so that the rest are still told.
                try {
                    listener.onStateChanged(state);
                } catch (Exception ignore) {
                }
            }
        }
    }
}
