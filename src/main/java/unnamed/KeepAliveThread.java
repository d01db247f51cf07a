package unnamed;

import wen.wExplorer;

public final class KeepAliveThread extends Thread {
    public wExplorer explorer;
    public volatile boolean running = true;

    public KeepAliveThread(wExplorer explorer) {
        this.explorer = explorer;
    }

    /**
     * Polls once per second. A NOOP is sent when the connection has been idle longer than
     * explorer.poll seconds, since lastActivity is compared in seconds. The idle time is read
     * under the network's lock, so a task's command that just ran counts and no NOOP comes
     * between it and the task's next one. Clearing running ends the loop.
     */
    public final synchronized void run() {
        while (running) {
            if (explorer.net != null) {
                synchronized (explorer.net) {
                    if (explorer.net.isConnected() &&
                            (System.currentTimeMillis() / 1000 -
                            explorer.net.lastActivity > explorer.poll)) {
                        explorer.net.send("noop", false);
                    }
                }
            }

            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
