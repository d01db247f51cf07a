/*
 * Runs a file copy through the explorer's shared fsa object. fsa points at one path at a time, so
 * setPath is called before each open, exists or delete call. When the target already exists,
 * execute shows a confirmation alert, sets running and returns 3. commandAction then records the
 * user's answer in finished or cancelled and clears running, so the next execute call either
 * overwrites the file or only queues a list refresh. After a copy the task can delete the source,
 * change the current directory and refresh the file browser.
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
 * Copies data from the stream opened on sourcePath into fileName, and asks for confirmation before it
 * overwrites an existing file.
 */
public final class CopyFileTask extends BackgroundTask implements CommandListener {
    
    /**
     * Source path, selected on fsa before the input stream is opened.
     */
    public String sourcePath;
    public String fileName;
    /**
     * When not null, it becomes the file manager's current directory after a completed copy.
     */
    public String refreshPath;
    /**
     * The value 2 is the only one that changes behaviour.
     */
    public int saveMode;
    /**
     * Controls both queueing a RefreshListCmd and showing the FileBrowser at the end of execute.
     */
    public boolean refreshOnDone;
    /**
     * Built on the first conflict and reused for any later one; this task is its command listener.
     */
    public Alert overwriteAlert;
    
    /**
     * Sets refreshOnDone to true.
     */
    public CopyFileTask(wExplorer app, String sourcePath, String fileName, int saveMode, String refreshPath) {
        this(app, sourcePath, fileName, saveMode, refreshPath, true);
    }
    public CopyFileTask(wExplorer app, String sourcePath, String fileName, int saveMode, String refreshPath, boolean refreshOnDone) {
        super(app);
        this.sourcePath = sourcePath;
        this.fileName = fileName;
        this.saveMode = saveMode;
        this.refreshPath = refreshPath;
        this.refreshOnDone = refreshOnDone;
    }
    
    /**
     * Returns 3 while the overwrite prompt is unanswered and 0 once the task is over, whether it
     * copied, was cancelled or failed. A call made while running is still set returns 3 without
     * touching any file.
     */
    public final int execute() {
        if (running) return 3;
        // Cancel was chosen on the prompt, so nothing is copied and only the refresh is queued.
        if (cancelled) {
            if (refreshOnDone) explorer.add_cmd(new RefreshListCmd(explorer));
            return 0;
        }
        try {
            if (explorer.fsa != null) {
                // fsa holds one current path, so the source is selected before the input is opened
                // and the target is selected after it.
                explorer.fsa.setPath(sourcePath);
                InputStream dataIn;
                if ((dataIn = explorer.fsa.openInputStream()) != null) {
                    explorer.fsa.setPath(fileName);
                    // finished is set only by the rewrite command, so once the user confirms, this
                    // check is skipped and the existing file is written over.
                    if (explorer.fsa.exists() && !finished) 
                    {
                        if (overwriteAlert == null) {
                            overwriteAlert = new Alert(explorer.res.get("error"), explorer.res.get("file") + " \"" + fileName + "\" " + explorer.res.get("already_exist"), null, AlertType.CONFIRMATION);
                            overwriteAlert.setTimeout(Alert.FOREVER);
                            overwriteAlert.setCommandListener(this);
                            overwriteAlert.addCommand(explorer.cancel);
                            overwriteAlert.addCommand(explorer.rewrite);
                        }
                        Display.getDisplay(explorer).setCurrent(overwriteAlert);
                        // The input stream is closed here because the next execute call starts
                        // over and opens the source again.
                        running = true;
                        if (dataIn != null)
                            explorer.fsa.closeInputStream(dataIn);
                        return 3;
                    } else 
                    {
                        OutputStream dataOut;
                        if ((dataOut = explorer.fsa.openOutputStream()) != null) 
                        {
                            
                            byte buf[] = new byte[4096];
                            int ln;
                            // read may return fewer bytes than the buffer holds, and only ln bytes
                            // are written. A 10000-byte source takes reads of 4096, 4096 and 1808
                            // bytes, then -1 ends the loop.
                            while ((ln = dataIn.read(buf,0,buf.length)) != -1)
                            {
                                dataOut.write(buf,0,ln);
                            }
                            explorer.fsa.closeOutputStream(dataOut);
                            explorer.fsa.closeInputStream(dataIn);
                            // Save mode 2 deletes the source once the copy is done.
                            if (saveMode == 2) 
                            {
                                explorer.fsa.setPath(sourcePath);
                                explorer.fsa.delete();
                            } 
                            if (refreshPath != null)
                                explorer.fm.setCurrentDir(refreshPath);
                        }
                        else explorer.fsa.closeInputStream(dataIn);
                    }
                    if (refreshOnDone) 
                        explorer.add_cmd(new RefreshListCmd(explorer));
                }
                
                
            }
        } catch (Exception e) {
            // An exception from any step, including read or write, is only passed to debug, and
            // execution still reaches the final show and returns 0.
            explorer.debug(e);
        }
        if (refreshOnDone)
            ((FileBrowser) explorer.fm).show();
        return 0;
    }
    
    /**
     * Only rewrite and cancel set a flag, but any command clears running and shows the file
     * browser, so the next execute pass acts on the choice.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.rewrite) {
            finished = true;
        } else if (c == explorer.cancel) {
            cancelled = true;
        }
        running = false;
        ((FileBrowser) explorer.fm).show();
        
    }
}
