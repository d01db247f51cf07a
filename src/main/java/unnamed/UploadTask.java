/*
 * Uploads a local file from explorer.fsa to the FTP server, as a task whose execute may be called
 * more than once. It stats the remote name. A 450 reply leads to binary type, passive mode, a data
 * connection and storeFile, while 211 shows an overwrite question and returns 3. commandAction
 * records the answer in the inherited finished or cancelled flag and clears running, so the next
 * execute either uploads without the stat or stops. Returns 0 when done or cancelled, 2 when the
 * connection reported -1, and 1 on other failures.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

public final class UploadTask extends BackgroundTask implements CommandListener
{
    /**
     * Path set on the accessor before reading the file, and again before the mode-2 delete.
     */
    public String localPath;

    /**
     * Remote name, sent as given to stat and to storeFile.
     */
    public String fileName;

    /**
     * Only mode 2 has an effect: the source file is deleted after a successful upload.
     */
    public int mode;

    /**
     * When set, every cancel point calls goToParent on the FTP browser.
     */
    public boolean deleteOnCancel;

    public boolean refreshAfter;

    /**
     * Built on the first 211 reply and reused on later ones.
     */
    public Alert overwriteAlert;

    /** Creates a new instance of UploadTask */
    public UploadTask(final wExplorer explor, String local_path, String file_name, int file_mode, boolean delete_on_cancel)
    {
        this(explor, local_path, file_name, file_mode, delete_on_cancel, true);
    }

    public UploadTask(final wExplorer explor, String local_path, String file_name, int file_mode, boolean delete_on_cancel, boolean refresh_after)
    {
        super(explor);

        localPath = local_path;
        fileName = file_name;
        mode = file_mode;
        deleteOnCancel = delete_on_cancel;
        refreshAfter = refresh_after;
    }

    public final int execute()
    {
        // still waiting for the answer to the overwrite question
        if (running) {
            return 3;
        }
        // A cancel chosen at the overwrite question ends here on the next execute.
        if (cancelled) {
            if (deleteOnCancel) explorer.ftpm.goToParent();
            if (explorer.loading.isShown())
                ((FileBrowser)explorer.ftpm).show();
            return 0;
        }
        InputStream in = null;
        try {
            if (explorer.fsa != null) {
                // Points the accessor at localPath, so every later fsa call in this method
                // works on that path.
                explorer.fsa.setPath(localPath);
                long file_size = explorer.fsa.getSize();
                // A size of -1 or a missing stream skips the upload and ends on the error path
                // below.
                if ((in = explorer.fsa.openInputStream()) != null && file_size >= 0)
                {
                    if (!explorer.loading.isShown()) {
                        explorer.loading.setTitle(explorer.res.get("saving"));
                        Display.getDisplay(explorer).setCurrent(explorer.loading);
                    }
                    // Starts at 450, so a confirmed overwrite (finished set) goes straight to the
                    // upload without a new stat.
                    int res = 450;

                    if (!finished) {
                        res = explorer.net.sendCommand("stat " + fileName);
                        if (cancelled) {
                            if (deleteOnCancel) explorer.ftpm.goToParent();
                            return 0;
                        }
                    }

                    if (res == 450 || finished)
                    {
                        // The server must accept binary type with 200 and passive mode with 227
                        // before the data connection opens. Any other reply falls to the error
                        // path.
                        res = explorer.net.sendCommand("type I");
                        if (res == 200)
                        {
                            if (cancelled) {
                                if (deleteOnCancel) explorer.ftpm.goToParent();
                                return 0;
                            }
                            res = explorer.net.sendCommand("pasv");
                            if (res == 227)
                            {
                                if (cancelled) {
                                    if (deleteOnCancel) explorer.ftpm.goToParent();
                                    return 0;
                                }
                                if (explorer.net.openDataConnection())
                                {
                                    if (cancelled) {
                                        if (deleteOnCancel) explorer.ftpm.goToParent();
                                        return 0;
                                    }
                                    // The size read earlier is passed along with the stream.
                                    boolean stored = explorer.net.storeFile(fileName, in, file_size);
                                    explorer.loading.setTitle(explorer.res.get("loading"));
                                    if (cancelled) {
                                        if (deleteOnCancel) explorer.ftpm.goToParent();
                                        return 0;
                                    }
                                    // This return comes before the close below, so the finally
                                    // block closes the stream instead.
                                    if (explorer.net.lastCode == -1)
                                        return 2;

                                    explorer.fsa.closeInputStream(in);
                                    in = null;

                                    // A refused store keeps the source and ends on the error path
                                    // below.
                                    if (stored) {
                                        // Mode 2 deletes the source and drops its row
                                        // from the file list.
                                        if (mode == 2) {
                                            explorer.fsa.setPath(localPath);
                                            if (explorer.fsa.delete())
                                                explorer.fm.removeEntry(localPath);
                                        }

                                        if (refreshAfter)
                                            explorer.add_cmd(new ListDirectoryTask(explorer));

                                        return 0;
                                    }
                                }
                            }
                        }
                    }
                    else if (res == 211)
                    {
                        // An alert already on screen is replaced by the browser first, and the
                        // overwrite question follows a second later.
                        if (Display.getDisplay(explorer).getCurrent() instanceof Alert)
                            ((FileBrowser)explorer.ftpm).show();
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception exc) {}

                        if (overwriteAlert == null)
                        {
                            overwriteAlert = new Alert(
                                explorer.res.get("error"),
                                explorer.res.get("file") + " \"" + fileName + "\" " + explorer.res.get("already_exist"),
                                null,
                                AlertType.CONFIRMATION
                            );
                            overwriteAlert.setTimeout(Alert.FOREVER);
                            overwriteAlert.setCommandListener(this);
                            overwriteAlert.addCommand(explorer.cancel);
                            overwriteAlert.addCommand(explorer.rewrite);
                        }
                        // ask whether to overwrite, then return to the file listing
                        Display.getDisplay(explorer).setCurrent(overwriteAlert, ((FileBrowser)explorer.ftpm).list);
                        // Running makes each execute return 3 until commandAction clears it. The
                        // stream is closed now because the next run opens a new one.
                        running = true;
                        if (in != null)
                            explorer.fsa.closeInputStream(in);
                        in = null;
                        return 3;
                    }
                    else if (res == -1)
                    {
                        return 2;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and end on the error path below.
            explorer.debug(e);
        } finally {
            // A stream left open by an early return is closed here, with the accessor's connection.
            if (in != null)
                explorer.fsa.closeInputStream(in);
        }

        ((FileBrowser)explorer.ftpm).show();
        // Resets the loading title from the saving title set before the upload.
        explorer.loading.setTitle(explorer.res.get("loading"));
        if (explorer.net.lastCode == -1) return 2;
        explorer.debug(new Exception("FsToFtp err("+explorer.net.lastCode+")"));
        return 1;
    }

    /**
     * Rewrite sets finished and cancel sets cancelled. In both cases net.disconnect and net.resume
     * are called and the browser is shown, leaving the next execute to act on the flag.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c == explorer.rewrite)
            finished = true;
        else if (c == explorer.cancel)
            cancelled = true;

        running = false;
        explorer.net.disconnect();
        explorer.net.resume();
        ((FileBrowser)explorer.ftpm).show();
        System.gc();
    }
}
