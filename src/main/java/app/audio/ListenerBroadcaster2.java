/*
 * Forwards each RecordVisitor call to every registered visitor, so one broadcaster can stand in
 * for many. Registration and each broadcast lock the same set, so no listener is added during an
 * iteration. Duplicate registrations collapse into one, and the call order is not fixed.
 */
package app.audio;

import java.util.HashSet;
import java.util.Iterator;

class ListenerBroadcaster2 implements RecordVisitor {
    /**
     * Raw HashSet; addListener only admits RecordVisitor, so the casts during iteration hold.
     */
    private HashSet listeners = new HashSet();

    public void addListener(RecordVisitor listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void visitPart(FlacMetadataBlock record) {
        synchronized(this.listeners) {

            Iterator it = this.listeners.iterator();

            while (it.hasNext()) {
                RecordVisitor listener = (RecordVisitor) it.next();
                listener.visitPart(record);
            }
        }
    }

    @Override
    public void visitTarget(FlacFrame frame) {
        synchronized(this.listeners) {

            Iterator it = this.listeners.iterator();

            while (it.hasNext()) {
                RecordVisitor listener = (RecordVisitor) it.next();
                listener.visitTarget(frame);
            }
        }
    }

    @Override
    public void visitName(String s) {
        synchronized(this.listeners) {

            Iterator it = this.listeners.iterator();

            while (it.hasNext()) {
                RecordVisitor listener = (RecordVisitor) it.next();
                listener.visitName(s);
            }
        }
    }

}
