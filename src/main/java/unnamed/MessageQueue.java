package unnamed;

import java.util.Vector;

/**
 * First-in, first-out queue shared by the UI thread, the task runner and the connection reaper.
 */
public final class MessageQueue {
    /**
     * items is public, and access outside these methods is not covered by the lock.
     */
    public Vector items = new Vector();

    public final synchronized void push(Object o) {
        items.addElement(o);
    }

    /**
     * Gives the oldest item, or null when the queue is empty.
     */
    public final synchronized Object pop() {
        if (items.isEmpty()) return null;
        Object o = items.elementAt(0);
        // Removing element 0 shifts the rest, so each pop takes time in proportion to the queue
        // length.
        items.removeElementAt(0);
        return o;
    }

    public final synchronized boolean isEmpty() {
        return items.isEmpty();
    }
}
