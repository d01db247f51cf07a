/*
 * Writes the editor's text through explorer.fsa to a file in the file manager's current folder,
 * then returns to the file manager. On success it queues a list refresh when reloadAfter is set,
 * then a task to show the file list. When fsa is null, nothing is written and the manager is shown
 * directly.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class SaveFileCmd extends BackgroundTask {
    public boolean windows1251;
    public String fileName;
    public boolean reloadAfter;

    public SaveFileCmd(wExplorer e, String f, boolean cp1251, boolean reload) {
        super(e);
        fileName = f;
        windows1251 = cp1251;
        reloadAfter = reload;
    }

    public final int execute() {
        String dir = explorer.fm.getCurrentDir();
        String path = explorer.fm.path;
        // The three parts are joined with no separator, so getCurrentDir and path must already end
        // with one where needed.
        String full = dir + path + fileName;
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(full);
                // A true windows1251 flag writes cp1251 bytes through StringUtils; otherwise the text is
                // written as UTF-8. A failed write keeps the editor, under an error alert.
                boolean saved;
                if (windows1251) {
                    saved = explorer.fsa.writeAllBytes(
                            StringUtils.encodeCp1251(explorer.editor.getString()));
                } else {
                    saved = explorer.fsa.writeAllBytes(
                            explorer.editor.getString().getBytes("UTF-8"));
                }
                if (!saved) {
                    Alert alert = new Alert(explorer.res.get("error"), explorer.res.get("error") + explorer.res.get("save") + " \"" + fileName + "\"", null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    Display.getDisplay(explorer).setCurrent(alert);
                    return 0;
                }
                if (reloadAfter) {
                    explorer.add_cmd(new RefreshListCmd(explorer));
                }
                explorer.add_cmd(new ShowFileListTask(explorer,
                        explorer.fm));
            }
        } catch (Exception e) {
            explorer.debug(e);
        }

        explorer.fm.show();
        return 0;
    }
}
