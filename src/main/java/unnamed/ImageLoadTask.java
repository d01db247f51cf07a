package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

/**
 * Fetches a remote image in binary mode and shows it in a preview form, going back to the remote
 * browser on failure.
 */
public final class ImageLoadTask extends BackgroundTask {
    public String fileName;
    public long position;

    public ImageLoadTask(wExplorer app, String fileName, long position) {
        super(app);
        this.fileName = fileName;
        this.position = position;
    }

    /**
     * Return values: 0 means done or cancelled, 2 means the connection status is -1, and 1 means
     * any other failure, which is also logged.
     */
    public final int getProgress() {
        if(!Explorer.loading.isShown()) {
            Display.getDisplay(Explorer).setCurrent(Explorer.loading);
        }

        try {
            // FTP passive download: binary type must reply 200 and PASV must reply 227 before the
            // data connection opens. Cancellation is checked between steps.
            if (Explorer.net.sendCommand("type I") == 200) {
                if (cancelled) {
                    return 0;
                }
                if (Explorer.net.sendCommand("pasv") == 227) {
                    if (cancelled) {
                        return 0;
                    }
                    if (Explorer.net.openDataConnection()) {
                        if (cancelled) {
                            return 0;
                        }
                        try {
                            // position is passed as the start offset; callers pass the entry's
                            // lastModified value here.
                            byte[] data = Explorer.net.transfer(new StringBuffer().append("retr ").append(((FileBrowser) Explorer.ftpm).path).append("/").append(fileName).toString(), (byte[]) null, position);

                            if (cancelled) {
                                return 0;
                            } else if(Explorer.net.status == -1) {
                                return 2;
                            } else if (data != null) {
                                ImagePreviewForm preview = new ImagePreviewForm(Explorer, fileName);

                                preview.appendImage(data);
                                preview.previous = ((FileBrowser) Explorer.ftpm).list;

                                Display.getDisplay(Explorer).setCurrent(preview);
                                return 0;
                            }
                        } catch (OutOfMemoryError e) {
                            // On running out of memory the transfer is aborted and the connection
                            // reopened, so later commands are not out of step with the server.
                            Explorer.net.abort();
                            System.gc();
                            Explorer.net.reconnect();
                        }
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            Explorer.net.abort();
            System.gc();
            Explorer.net.reconnect();
        } catch (Exception e) {
        }

        ((FileBrowser) Explorer.ftpm).show();

        if(Explorer.net.status == -1) {
            return 2;
        }
        Explorer.debug(new Exception(new StringBuffer().append("ShowImg err(").append(Explorer.net.status).append(")").toString()));
        return 1;
    }
}
