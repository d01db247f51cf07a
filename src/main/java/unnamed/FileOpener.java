/*
 * Runs as a background task that opens a file through explorer.fsa and shows it in an
 * ImagePreviewForm whose previous screen is the file browser's list. The full path joins
 * explorer.fm.getCurrentDir(), the browser's path and the file name. Exceptions go to showError.
 * If no stream opens, or explorer.fsa is null, the browser is shown again. Every path returns 0.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class FileOpener extends BackgroundTask {

    public String fileName;

    public FileOpener(wExplorer _explorer, String _fileName) {
        super(_explorer);
        fileName = _fileName;
    }

    public final int execute() {
        String fullPath = explorer.fm.getCurrentDir() + ((FileBrowser)explorer.fm).path + fileName;
        InputStream is = null;
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(fullPath);
                if ((is = explorer.fsa.openInputStream()) != null) {
                    ImagePreviewForm ipf = new ImagePreviewForm(explorer, fileName);
                    ipf.appendImage(is);
                    explorer.fsa.closeInputStream(is);
                    ipf.previous = ((FileBrowser)explorer.fm).list;
                    Display.getDisplay(explorer).setCurrent(ipf);
                    return 0;
                }
            }
        } catch (Exception e) {
            // is may still be null here if the failure happened before the stream opened.
            explorer.fsa.closeInputStream(is);
            ((FileBrowser)explorer.fm).showError(e);
            return 0;
        }
        ((FileBrowser)explorer.fm).show();
        return 0;
    }

}
