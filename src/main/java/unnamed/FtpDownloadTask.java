/*
 * Copies one remote file over FTP to a local path, one polled pass at a time, with state shared
 * through the running, finished and cancelled flags. Each pass first checks the local target. An
 * existing target raises a confirmation alert and sets running. commandAction then records the
 * answer, so a later pass either overwrites or stops. The transfer sets binary type, enters
 * passive mode, opens the data connection, and copies the retrieved stream. It then reads the
 * final reply, closes the file, and in move mode deletes the remote file before the list refresh.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * Downloads one FTP file to the local filesystem; execute is polled and may pause on an
 * overwrite question answered through commandAction.
 */
public final class FtpDownloadTask extends BackgroundTask implements CommandListener {

    public String remotePath;
    public String localPath;
    /**
     * Only the value 2 deletes the remote file after the copy.
     */
    public int moveMode;
    /**
     * When not null, it is passed to the file manager's setCurrentDir after success.
     */
    public String selectName;
    public long fileSize;
    public boolean refreshAfter;
    public Alert confirmAlert;

    public FtpDownloadTask(wExplorer explorer, String remotePath, String localPath, int moveMode, String selectName, long fileSize) {
        this(explorer, remotePath, localPath, moveMode, selectName, fileSize, true);
    }

    public FtpDownloadTask(wExplorer explorer, String remotePath, String localPath, int moveMode, String selectName, long fileSize, boolean refreshAfter) {
        super(explorer);
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.moveMode = moveMode;
        this.selectName = selectName;
        this.fileSize = fileSize;
        this.refreshAfter = refreshAfter;
    }

    // returns 3 while the overwrite question is open, 0 when done, 1 or 2 on failure
    public int execute() {
        // wait for user answer
        if (running) {
            return 3;
        } else if (cancelled) {
            // A cancel answer ends here on the next poll, without touching the file.
            if (explorer.loading.isShown()) {
                explorer.fm.show();
            }
            return 0;
        }
        OutputStream out = null;
        try {
            if (explorer.fsa != null) {
                explorer.fsa.setPath(localPath);
                // finished is set by the rewrite answer or once the target was found free, so an
                // existing target is overwritten only after the user confirms.
                if (explorer.fsa.exists() && !finished) {
                    if (explorer.loading.isShown()) {
                        explorer.fm.show();
                    }
                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                    }
                    // The alert is built at the first conflict and reused by later passes.
                    if (confirmAlert == null) {
                        confirmAlert = new Alert(explorer.res.get("error"), explorer.res.get("file") + " \"" + localPath + "\" " + explorer.res.get("already_exist"), null, AlertType.CONFIRMATION);
                        confirmAlert.setTimeout(Alert.FOREVER);
                        confirmAlert.setCommandListener(this);
                        confirmAlert.addCommand(explorer.cancel);
                        confirmAlert.addCommand(explorer.rewrite);
                    }
                    Display.getDisplay(explorer).setCurrent(confirmAlert, explorer.fm.list);
                    // Later polls return 3 at the top until commandAction clears running.
                    running = true;
                    return 3;
                }
                // a pass replayed after a lost connection finds the file this one creates
                finished = true;
                out = explorer.fsa.openOutputStream();
                if (out != null) {
                    if (!explorer.loading.isShown()) {
                        Display.getDisplay(explorer).setCurrent(explorer.loading);
                    }
                    // A 200 reply accepts the binary type. Each later cancelled check returns 0 at
                    // once, and the finally block still closes the local stream.
                    if (explorer.net.sendCommand("type I") == 200) {
                        if (cancelled) {
                            return 0;
                        }
                        // 227 is the passive-mode reply; only after it is the data connection
                        // opened.
                        if (explorer.net.sendCommand("pasv") == 227) {
                            if (cancelled) {
                                return 0;
                            }
                            if (explorer.net.openDataConnection()) {
                                if (cancelled) {
                                    return 0;
                                }
                                InputStream in = explorer.net.retrieve(remotePath);
                                if (cancelled) {
                                    return 0;
                                }
                                // A null stream or a lastCode of -1 returns 2, the same code the
                                // failure tail gives for -1.
                                if (in == null || explorer.net.lastCode == -1) {
                                    return 2;
                                }
                                // fileSize goes to copyStream with both streams. A failed copy
                                // returns 2.
                                if (!explorer.net.copyStream(in, out, true, fileSize)) {
                                    return 2;
                                }
                                if (cancelled) {
                                    return 0;
                                }
                                // The data connection is closed before checkReply reads the
                                // server's reply to the transfer. A bad reply returns 2 and leaves
                                // the file for the finally block to close.
                                explorer.net.closeDataConnection();
                                if (!explorer.net.checkReply(true)) {
                                    return 2;
                                }
                                if (cancelled) {
                                    return 0;
                                }
                                // Clearing out keeps the finally block from closing the stream a
                                // second time.
                                explorer.fsa.closeOutputStream(out);
                                out = null;
                                // move mode
                                if (moveMode == 2) {
                                    // In move mode the remote file is deleted only after a
                                    // complete download; a refused delete still leaves the local
                                    // copy and ends on the error path below.
                                    if (explorer.net.sendCommand("dele " + remotePath) != 250) {
                                        throw new Exception(explorer.net.lastReply);
                                    }
                                    if (cancelled) {
                                        return 0;
                                    }
                                    // The entry leaves the FTP listing only after the server
                                    // answers the delete with 250.
                                    explorer.ftpm.removeEntry(remotePath);
                                }
                                if (selectName != null) {
                                    explorer.fm.setCurrentDir(selectName);
                                }
                                if (refreshAfter) {
                                    explorer.add_cmd(new RefreshListCmd(explorer));
                                    explorer.fm.show();
                                }
                                return 0;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            explorer.debug(e);
        } finally {
            // A stream left open by an early return is closed here.
            if (out != null) {
                explorer.fsa.closeOutputStream(out);
            }
        }
        // All failures end here, including the exception thrown by a refused move-mode delete. The
        // file list is shown; a lastCode of -1 returns 2, and any other code is logged and returns
        // 1.
        explorer.fm.show();
        if (explorer.net.lastCode == -1) {
            return 2;
        }
        explorer.debug(new Exception("FtpToFs err(" + explorer.net.lastCode + ")"));
        return 1;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == explorer.rewrite) {
            // Rewrite sets finished, so the next pass skips the existence check. Cancel makes the
            // next pass return 0.
            finished = true;
        } else if (c == explorer.cancel) {
            cancelled = true;
        }
        running = false;
        // Either answer clears running, disconnects and resumes the network, shows the file list
        // and requests garbage collection before the next poll.
        explorer.net.disconnect();
        explorer.net.resume();
        explorer.fm.show();
        System.gc();
    }
}
