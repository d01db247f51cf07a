/*
 * Base for a cancellable job tied to a wExplorer: subclasses implement execute, and cancel just
 * sets the cancelled flag while holding the task's lock.
 */
package unnamed;

import wen.wExplorer;

public abstract class BackgroundTask {
    public wExplorer explorer;
    public String title;
    public String url;
    public boolean cancelled = false;
    public boolean finished = false;
    public boolean running = false;

    public BackgroundTask(wExplorer ex) {
        this.explorer = ex;
    }

    public final synchronized void cancel() {
        this.cancelled = true;
    }

    public abstract int execute();
}
