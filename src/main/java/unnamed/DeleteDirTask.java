/*
 * Removes a directory on the FTP server with an rmd command built from the browser's path and the
 * directory name. On reply 250 the row is dropped from both the list and its listing, and the
 * browser is shown again. Reply -1 returns 2. Any other reply ends with an error alert over the
 * browser list.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DeleteDirTask extends BackgroundTask
{
    public String dirName;

    public int itemIndex;

    /** Creates a new instance of DeleteDirTask */
    public DeleteDirTask(final wExplorer wexp, String dir_name, int item_idx)
    {
        super(wexp);
        dirName   = dir_name;
        itemIndex = item_idx;
    }

    public final int execute()
    {
        if (!explorer.loading.isShown())
            Display.getDisplay(explorer).setCurrent(explorer.loading);

        int res = explorer.net.sendCommand("rmd " + ((FileBrowser)explorer.ftpm).path + "/" + dirName);
	    if (cancelled) return 0;
	
        // 250 is the FTP success reply. itemIndex must still match the row, because deleteItem and
        // removeFolder both use it.
        if (res == 250) {
            ((FileBrowser)explorer.ftpm).deleteItem(itemIndex);
            ((FileBrowser)explorer.ftpm).listing.removeFolder(itemIndex);
            ((FileBrowser)explorer.ftpm).show();
            return 0;
        } else if (res == -1)
	        return 2;
	
	    if (explorer.loading.isShown()) ((FileBrowser)explorer.ftpm).show();

        try {
            Thread.sleep(1000);
        } catch (Exception e) { }

        Alert alert = new Alert(explorer.res.get("error"),
            "Th\u01b0 mu\u0323c \"" + dirName + "\" Tr\u00f4\u0301ng!",
            null, AlertType.ERROR);

        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(explorer).setCurrent(alert, ((FileBrowser)explorer.ftpm).list);
        return 0;
    }
}
