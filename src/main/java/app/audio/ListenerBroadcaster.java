package app.audio;

import java.util.HashSet;

/*
Passes every event on to all registered listeners.
*/
class ListenerBroadcaster implements Visitor {
    /**
     * Guarded by its own monitor; adding and visiting both lock on it.
     */
    private final HashSet<Visitor> listeners;

    ListenerBroadcaster() {
        listeners = new HashSet<>();
    }

    public void addListener(Visitor listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void visit(StreamInfo event) {
        synchronized (listeners) {
            // Holding the lock while dispatching means a listener added during a visit waits until
            // the loop ends.
            for(Visitor listener : listeners) listener.visit(event);
        }
    }

    @Override
    public void visit(ByteArrayBuilder event) {
        synchronized (listeners) {
            for(Visitor listener : listeners) listener.visit(event);
        }
    }

    /**
     * Reads the size without the lock.
     */
    public boolean isEmpty() {
        return (listeners.size() == 0);
    }
}
