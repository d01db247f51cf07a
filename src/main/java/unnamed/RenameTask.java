/*
 * Renames an FTP entry in the current directory from title to url. It first sends stat for the new
 * name. A 450 reply counts as the name being free: rnfr must then answer 350 and rnto 250, after
 * which a ListDirectoryTask is queued. A 211 reply means the name is taken, and the rename form is
 * shown again with an error.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class RenameTask extends BackgroundTask {

    public RenameTask(wExplorer explorer) {
        super(explorer);
    }

    public int execute() {
        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }
        int st = explorer.net.sendCommand("stat " + explorer.ftpm.path + "/" + url);
        if (cancelled) return 0;
        if (st == 450) {
            if (explorer.net.sendCommand("rnfr " + explorer.ftpm.path + "/" + title) == 350) {
                if (cancelled) return 0;
                if (explorer.net.sendCommand("rnto " + explorer.ftpm.path + "/" + url) == 250) {
                    if (cancelled) return 0;
                    explorer.add_cmd(new ListDirectoryTask(explorer));
                    return 0;
                }
            }
        } else if (st == 211) {
            explorer.ftpm.renameForm.infoItem.setText(explorer.res.get("error") + "\"" + url + "\" " + explorer.res.get("already_exist"));
            Display.getDisplay(explorer).setCurrent(explorer.ftpm.renameForm);
            return 0;
        } else if (st == -1) {
            return 2;
        }
        // Any other outcome shows the rename form again, returning 2 when lastCode is -1 and 1
        // otherwise.
        Display.getDisplay(explorer).setCurrent(explorer.ftpm.renameForm);
        if (explorer.net.lastCode == -1) {
            return 2;
        }
        explorer.debug(new Exception("Rename err(" + explorer.net.lastCode + ")"));
        return 1;
    }
}
