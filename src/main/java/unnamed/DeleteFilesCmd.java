package unnamed;

import java.util.Vector;

import wen.wExplorer;

/**
 * Deletes a set of local files, then clears the checks and refreshes the list.
 */
public final class DeleteFilesCmd extends BackgroundTask {

    /**
     * Full local paths (root + path + name), as the checked items hold them.
     */
    public Vector paths;

    public DeleteFilesCmd(wExplorer explorer, Vector paths) {
        super(explorer);
        this.paths = paths;
    }

    /**
     * Deletes every path, then unchecks all and reloads the list. The paths may be the checked
     * items themselves, which uncheckAll empties, so the deletes come first.
     */
    public int execute() {
        // Without file access nothing is deleted, but the checks are still cleared and a refresh
        // is queued.
        if (explorer.fsa != null) {
            for (int i = 0; i < paths.size(); i++) {
                // The result of delete is ignored, so a path that fails does not stop the ones
                // after it.
                explorer.fsa.setPath((String) paths.elementAt(i));
                explorer.fsa.delete();
            }
        }
        explorer.fm.uncheckAll();
        explorer.add_cmd(new RefreshListCmd(explorer));
        return 0;
    }
}
