package unnamed;

import javax.microedition.io.Connection;

/**
 * Closes connection streams off the calling thread. It checks the queue once a second, and closes
 * input, then output, then the socket. A close that fails is ignored, and each close is tried
 * independently.
 */
public final class ConnectionReaper extends Thread {
    public volatile boolean running = true;
    public MessageQueue queue;
    public ConnectionStreams current;

    public ConnectionReaper() {
        queue = new MessageQueue();
    }

    /**
     * run holds this object's monitor for the whole loop. shutdown is not synchronized and can run
     * while run is still working, so it closes its items through its own variable, not current.
     */
    public final synchronized void run() {
        while (running) {
            if (!queue.isEmpty()) {
                current = (ConnectionStreams) queue.pop();
                if (current != null) {
                    if (current.input != null) {
                        try {
                            current.input.close();
                            current.input = null;
                        } catch (Exception ioex) {
                        }
                    }
                    if (current.output != null) {
                        try {
                            current.output.close();
                            current.output = null;
                        } catch (Exception ioex) {
                        }
                    }
                    if (current.socket != null) {
                        try {
                            ((Connection) current.socket).close();
                            current.socket = null;
                        } catch (Exception ioex) {
                        }
                    }
                    current = null;
                }
            }
            try {
                sleep(1000);
            } catch (Exception ex) {
            }
        }
    }

    public final void enqueue(ConnectionStreams cs) {
        queue.push(cs);
    }

    /**
     * Shutdown drains at most five queued items itself. It sleeps a second after each one, so shutting down
     * can take up to five seconds. Anything beyond five items is left in the queue unclosed.
     */
    public final void shutdown() {
        ConnectionStreams current;
        running = false;
        for (int i = 0; !queue.isEmpty() && i < 5; i++) {
            current = (ConnectionStreams) queue.pop();
            if (current != null) {
                if (current.input != null) {
                    try {
                        current.input.close();
                        current.input = null;
                    } catch (Exception ioex) {
                    }
                }
                if (current.output != null) {
                    try {
                        current.output.close();
                        current.output = null;
                    } catch (Exception ioex) {
                    }
                }
                if (current.socket != null) {
                    try {
                        ((Connection) current.socket).close();
                        current.socket = null;
                    } catch (Exception ioex) {
                    }
                }
                current = null;
            }
            try {
                sleep(1000);
            } catch (Exception ex) {
            }
        }
    }
}
