package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Renames an entry in the current local folder. url and title are inherited from BackgroundTask.
 */
public final class LocalRenameTask extends BackgroundTask {

    public LocalRenameTask(wExplorer explorer) {
        super(explorer);
    }

    /**
     * Renames the entry title to url, refusing if that name already exists.
     */
    public int execute() {
        String path = explorer.fm.path;
        String currRoot = explorer.fm.getCurrentDir();
        try {
            if (explorer.fsa != null) {
                // url is the new name checked for existence; title is the current entry the
                // accessor is pointed at before rename.
                explorer.fsa.setPath(currRoot + path + url);
                if (!explorer.fsa.exists()) {
                    explorer.fsa.setPath(currRoot + path + title);
                    explorer.fsa.rename(currRoot + path + url);
                    explorer.add_cmd(new RefreshListCmd(explorer));
                    return 0;
                }
                // The name is taken, so the rename form returns with the message and the user can
                // choose another name.
                explorer.fm.renameForm.infoItem.setText(explorer.res.get("error") + "\"" + url + "\" " + explorer.res.get("already_exist"));

                Display.getDisplay(explorer).setCurrent(explorer.fm.renameForm);
                return 0;
            }
        } catch (Exception e) {
            // After an error, or with no accessor, the file list returns. The result is 0 in every
            // case.
            explorer.debug(e);
        }
        explorer.fm.show();
        return 0;
    }
}
