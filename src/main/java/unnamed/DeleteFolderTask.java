/*
 * Deletes a file or folder on the local file system through explorer.fsa, then updates the
 * browser's rows and listing to match. A failed folder delete shows an error alert over the list.
 * A failed file delete, or a missing accessor, just shows the browser again. Every path returns 0,
 * and any exception is shown through showError.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DeleteFolderTask extends BackgroundTask
{
    public String folderName;

    public int folderIndex;

    /**
     * Decides whether the listing drops a folder or a plain entry, and whether a failed delete
     * raises the not-empty alert.
     */
    public boolean isFolder;

    /** Creates a new instance of DeleteFolderTask */
    public DeleteFolderTask(final wExplorer explor, String folder_name, int folder_idx, boolean is_folder)
    {
        super(explor);
        folderName     = folder_name;
        folderIndex    = folder_idx;
        isFolder       = is_folder;
    }

    public final int execute()
    {
        String prefixPath = ((FileBrowser)explorer.fm).path;
        String savePath   = explorer.fm.getCurrentDir();
        try {
            if (explorer.fsa != null) {
                // The full path is the current directory, then the browser path, then the name;
                // for example "root/" + "a/" + "x" gives "root/a/x".
                explorer.fsa.setPath(savePath + prefixPath + folderName);
                if (explorer.fsa.delete()) {
                    ((FileBrowser)explorer.fm).deleteItem(folderIndex);
                    if (isFolder) ((FileBrowser)explorer.fm).listing.removeFolder(folderIndex);
                    else ((FileBrowser)explorer.fm).listing.removeEntry(folderIndex);
                } else if (isFolder) {
                    Alert alert = new Alert(
                        explorer.res.get("error"),
                        explorer.res.get("folder") + " \"" + folderName + "\" " + explorer.res.get("not_empty") + "!",
                        null,
                        AlertType.ERROR
                    );
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(explorer).setCurrent(
                        alert,
                        ((FileBrowser)explorer.fm).list
                    );
                    return 0;
                }
            }
        } catch (Exception e) {
            ((FileBrowser)explorer.fm).showError(e);
            return 0;
        }
        ((FileBrowser)explorer.fm).show();
        return 0;
    }
}
