package unnamed;

import wen.wExplorer;

public final class TaskRunner extends Thread {
    public wExplorer explorer;
    public MessageQueue queue;
    public BackgroundTask current;
    public BackgroundTask pending = null;
    public int retryCount = 0;
    public volatile boolean running = true;
    public KeepAliveThread watchdog;

    public TaskRunner(wExplorer e) {
        this(e, true);
    }

    /**
     * Only the first runner sets e.cipherState[0] and e.n. Each runner starts its own KeepAliveThread.
     */
    public TaskRunner(wExplorer e, boolean firstRun) {
        queue = new MessageQueue();
        explorer = e;
        if (firstRun) {
            e.cipherState[0] = 1;
            e.n = 9;
        }
        watchdog = new KeepAliveThread(e);
        watchdog.start();
    }

    /**
     * Runs queued Actions one at a time, polling every 100 ms. Result codes: 0 means done, 2 means
     * connection lost, and 3 means requeue.
     */
    public final synchronized void run() {
        while (running) {
            if (!queue.isEmpty()) {
                current = (BackgroundTask) queue.pop();
                if (current != null) {
                    System.gc();
                    try {
                        // 2: connection lost, log in again and retry the task; 3: run it again later
                        int r;
                        if ((r = current.execute()) == 2) {
                            // After three failed retries an error is logged and the task is
                            // dropped; no further login is queued.
                            if (retryCount >= 3) {
                                explorer.debug(new Exception(explorer.res.get("network_error")));
                                pending = null;
                                retryCount = 0;
                                continue;
                            } else if (pending == null) {
                                pending = current;
                            }
                            enqueue(new FtpLoginAction(explorer));
                            retryCount++;
                        } else if (r == 0) {
                            // A successful login after failures replays the remembered task and
                            // resets the retry count.
                            if (current instanceof FtpLoginAction
                                    && retryCount > 0 && pending != null) {
                                retryCount = 0;
                                enqueue(pending);
                                pending = null;
                            }
                        } else if (r == 3) {
                            // The task is pushed straight back, so it runs again after at most one
                            // poll interval.
                            queue.push(current);
                        }
                    } catch (OutOfMemoryError oom) {
                        explorer.debug(oom.toString());
                        System.gc();
                        explorer.net.resume();
                    } catch (Exception ex) {
                        explorer.debug(ex);
                    }
                }
            }
            try {
                sleep(100);
            } catch (Exception ex) {
            }
        }
    }

    public final void enqueue(BackgroundTask task) {
        queue.push(task);
    }

    public final boolean hasPending() {
        if (pending != null) {
            return true;
        }
        return false;
    }

    /**
     * The current task is cancelled and the network paused before join, so a blocked execute
     * can return and run can exit. The network is resumed only after the thread has finished.
     */
    public final void shutdown() {
        running = false;
        if (current != null) {
            current.cancel();
        }
        explorer.net.disconnect();
        try {
            join();
        } catch (Exception ex) {
        }
        pending = null;
        current = null;
        explorer.net.resume();
    }
}
