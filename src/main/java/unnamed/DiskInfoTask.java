package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Reads and shows the disk sizes of one root.
 */
public final class DiskInfoTask extends BackgroundTask {

    public String root;

    public DiskInfoTask(wExplorer explorer, String root) {
        super(explorer);
        this.root = root;
    }

    /**
     * Shows the total and free space of the root. The form is kept in diskInfoForm, so that its
     * OK, handled by the file manager, returns to the list.
     */
    public int execute() {
        if (explorer.fsa != null) {
            // The sizes are read for the path set last, so the root has to be set first.
            explorer.fsa.setPath(root);
            explorer.fm.diskInfoForm = new DiskInfoForm(explorer, explorer.fsa.getTotalSpace(), explorer.fsa.getFreeSpace());
            Display.getDisplay(explorer).setCurrent(explorer.fm.diskInfoForm);
            return 0;
        }
        // Without file access the task goes straight back to the list.
        explorer.fm.show();
        return 0;
    }
}
