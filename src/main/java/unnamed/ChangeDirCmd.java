package unnamed;

import wen.wExplorer;

/**
 * Moves the FTP browser to the parent folder for "..", otherwise into the named folder, and shows
 * the cached listing of the new path or lists it. The path moved to is kept, so a task replayed
 * after a new login (which resets the browser path) goes back there instead of moving again.
 * Cancelled, it returns 0 so that no new login follows.
 */
public final class ChangeDirCmd extends BackgroundTask {
    public String name;
    public String from;
    public String target;

    public ChangeDirCmd(wExplorer explorer, String name) {
        super(explorer);
        this.name = name;
    }

    public final int execute() {
        // The first run works out target from the current path. A replay only sets the path back
        // to target, and from keeps the folder of the first run.
        if (target == null) {
            from = explorer.ftpm.path;
            if (name.equals("..")) {
                explorer.ftpm.goToParent();
            } else {
                // For example, path "/a" and name "b" give "/a/b".
                explorer.ftpm.path = explorer.ftpm.path + "/" + name;
            }
            target = explorer.ftpm.path;
        } else {
            explorer.ftpm.path = target;
        }
        // The cache is keyed by the exact path string, so "/a/b" and "/a/b/" are different
        // entries.
        SiteContents cached = explorer.ftpm.batch.get(target);
        if (cached != null) {
            explorer.ftpm.showListing(cached);
            return 0;
        }
        // A listing that fails puts the browser back in from.
        int r = new ListDirectoryTask(explorer).execute();
        // until the new folder is listed the browser stays in the folder it shows
        if (r != 0) {
            explorer.ftpm.path = from;
        }
        return cancelled ? 0 : r;
    }
}
