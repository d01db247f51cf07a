package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class FtpLoadFileTask extends BackgroundTask {
    public long size;
    public String fileName;
    public boolean windows1251;

    public FtpLoadFileTask(wExplorer e, String f, boolean cp1251, long size) {
        super(e);
        fileName = f;
        windows1251 = cp1251;
        this.size = size;
    }

    public final int execute() {
        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }
        // 200 and 227 are the FTP replies for an accepted command and for entering passive mode;
        // any other reply falls through to the error tail.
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
                        byte[] data = explorer.net.transfer(
                                "retr " + explorer.ftpm.path + "/" + fileName, null, size);
                        if (cancelled) {
                            return 0;
                        }
                        if (explorer.net.lastCode == -1) {
                            return 2;
                        }
                        if (data != null) {
                            try {
                                // The charset flag chosen at open time is passed on to
                                // FtpSaveFileTask, so the file is written back in the encoding it
                                // was read with.
                                explorer.editor.setString(StringUtils.decode(data, windows1251));
                                explorer.editor.addTask(new FtpSaveFileTask(
                                        explorer, fileName, windows1251, false));
                                explorer.editor.show();
                            } catch (Exception ex) {
                                // The file list comes back with the real cause.
                                explorer.ftpm.show();
                                explorer.debug(ex);
                                return 1;
                            }
                            return 0;
                        }
                    } catch (OutOfMemoryError oom) {
                        explorer.net.disconnect();
                        System.gc();
                        explorer.net.resume();
                    }
                }
            }
        }
        explorer.ftpm.show();
        if (explorer.net.lastCode == -1) {
            return 2;
        }
        explorer.debug(new Exception("OpenFile err("
                + explorer.net.lastCode + ")"));
        return 1;
    }
}
