/*
 * Deletes one file on the FTP server with "dele". On the 250 reply it drops the entry at index
 * from both the manager's items and its listing, so index must point to the same entry in both.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DeleteFileTask extends BackgroundTask {

    public String fileName;
    public int index;

    public DeleteFileTask(wExplorer explorer, String fileName, int index) {
        super(explorer);
        this.fileName = fileName;
        this.index = index;
    }

    public int execute() {
        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }
        if (explorer.net.sendCommand("dele " + explorer.ftpm.path + "/" + fileName) == 250) {
            if (cancelled) return 0;
            explorer.ftpm.deleteItem(index);
            explorer.ftpm.listing.removeEntry(index);
            explorer.ftpm.show();
            return 0;
        } else if (explorer.net.lastCode == -1) {
            return 2;
        }
        explorer.debug(new Exception("DelFile err(" + explorer.net.lastCode + ")"));
        return 1;
    }
}
