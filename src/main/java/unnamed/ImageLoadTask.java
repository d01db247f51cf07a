/*
 * Downloads one file in binary mode and shows it as an image preview, running as a queued
 * background task while the loading alert is on screen. It follows the FTP sequence TYPE I
 * (expects 200), PASV (expects 227), opening the data connection, then RETR of the file under
 * explorer.ftpm's path, and checks cancelled after each step. It returns 0 when the preview is
 * shown or the task was cancelled, 2 when net.lastCode is -1, and 1 after logging the reply code
 * in any other failure. An OutOfMemoryError disconnects, runs the garbage collector and resumes
 * the connection, then falls through to the failure path.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class ImageLoadTask extends BackgroundTask {
    public String fileName;
    public long size;

    public ImageLoadTask(wExplorer app, String fileName, long size) {
        super(app);
        this.fileName = fileName;
        this.size = size;
    }

    public final int execute() {
        // The loading alert is set only if it is not already showing, so the current screen is not
        // replaced again.
        if(!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }

        try {
            if (explorer.net.sendCommand("type I") == 200) {
                if (cancelled) {
                    return 0;
                }
                if (explorer.net.sendCommand("pasv") == 227) {
                    if (cancelled) {
                        return 0;
                    }
                    if (explorer.net.openDataConnection()) {
                        if (cancelled) {
                            return 0;
                        }
                        try {
                            // size is the expected length: callers pass the entry's size.
                            byte[] data = explorer.net.transfer("retr " + explorer.ftpm.path + "/" + fileName, null, size);

                            // A cancel during the transfer discards the data without showing it.
                            if (cancelled) {
                                return 0;
                            } else if(explorer.net.lastCode == -1) {
                                return 2;
                            } else if (data != null) {
                                ImagePreviewForm preview = new ImagePreviewForm(explorer, fileName);

                                preview.appendImage(data);
                                preview.previous = ((FileBrowser) explorer.ftpm).list;

                                Display.getDisplay(explorer).setCurrent(preview);
                                return 0;
                            }
                        } catch (OutOfMemoryError e) {
                            explorer.net.disconnect();
                            System.gc();
                            explorer.net.resume();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            explorer.net.disconnect();
            System.gc();
            explorer.net.resume();
        } catch (Exception e) {
        }

        ((FileBrowser) explorer.ftpm).show();

        // Once the failure path has shown the browser again, a lastCode of -1 is returned as 2
        // without logging.
        if(explorer.net.lastCode == -1) {
            return 2;
        }
        // Every other failure, including a null download, is logged with the last reply code.
        explorer.debug(new Exception(new StringBuffer().append("ShowImg err(").append(explorer.net.lastCode).append(")").toString()));
        return 1;
    }
}
