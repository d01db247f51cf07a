/*
 * Creates a folder named title under the file browser's current path with MKD. On 257 it queues a
 * fresh listing and drops the new-folder form. A -1 status returns 2, the network-failure status
 * the login task also uses, and any other reply writes an error to the form and shows it again.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class MakeDirectoryAction extends BackgroundTask {
    public MakeDirectoryAction(wExplorer explorer) {
        super(explorer);
    }

    public final int execute() {
        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }

        int result = explorer.net.sendCommand("mkd " + ((FileBrowser) explorer.ftpm).path +
                "/" + title);

        // Once cancelled, the screen does not change, even though MKD was already sent.
        if (cancelled) {
            return 0;
        }

        if (result == 257) {
            // go back to listing dir			
            explorer.add_cmd(new ListDirectoryTask(explorer));
            ((FileBrowser) explorer.ftpm).newFolderForm = null;
            return 0;
        } else if (result ==  - 1) {
            return 2;
        } // already exist when the listing holds the folder; any other refusal shows the reply
        else {
            ((FileBrowser) explorer.ftpm).newFolderForm.infoItem.setText(explorer.res.get("error") +
                    (((FileBrowser) explorer.ftpm).listing.folderNames.contains(title) ?
                    explorer.res.get("folder") + " \"" + title + "\" " +
                    explorer.res.get("already_exist") : explorer.net.lastReply));
            Display.getDisplay(explorer).setCurrent(((FileBrowser) explorer.ftpm).newFolderForm);
            return 0;
        }
    }
}
