/*
 * Reads the size and last-modified time of one local file in the file manager's current directory
 * and shows them in a FileInfoForm, with the file list as its previous screen. A missing file
 * accessor, a size of -1 or a logged exception all lead back to the file list. Every path returns
 * 0.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class FileInfoTask extends BackgroundTask {

    public String fileName;

    public FileInfoTask(wExplorer explorer, String fileName) {
        super(explorer);
        this.fileName = fileName;
    }

    public int execute() {
        String path = explorer.fm.path;
        String rootPath = explorer.fm.getCurrentDir();
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(rootPath + path + fileName);
                long fsize;
                if ((fsize = explorer.fsa.getSize()) != -1L) {
                    long lm = explorer.fsa.getLastModified();
                    DateHelper dh = new DateHelper(lm);
                    // The date reads day of month, month name and time, each taken from DateHelper
                    // for that timestamp.
                    String dateStr = dh.dayOfMonth() + " " + dh.monthName() + " " + dh.timeString();
                    FileInfoForm fif = new FileInfoForm(explorer, rootPath + path, fileName, dateStr, fsize, false);
                    fif.previous = explorer.fm.list;
                    Display.getDisplay(explorer).setCurrent(fif);
                    return 0;
                }
            }
        } catch (Exception e) {
            explorer.debug(e);
        }
        explorer.fm.show();
        return 0;
    }
}
