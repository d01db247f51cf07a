package unnamed;

import wen.wExplorer;

/**
 * Reads a file from the current local folder into the editor; the local twin of FtpLoadFileTask.
 */
public final class LoadFileCmd extends BackgroundTask {
    public String fileName;
    public boolean windows1251;

    public LoadFileCmd(wExplorer e, String f, boolean cp1251) {
        super(e);
        fileName = f;
        windows1251 = cp1251;
    }

    /**
     * The path is the base URL, the folder path and the file name with no separator added, as in
     * SaveFileCmd, which writes the text back in the encoding it was read with.
     */
    public final int execute() {
        String full = explorer.fm.getCurrentDir() + explorer.fm.path + fileName;
        try {
            // With no file accessor, or when the read gives null, nothing opens. The list comes
            // back and the result is 0.
            if (explorer.fsa != null) {
                explorer.fsa.setPath(full);
                byte[] data = explorer.fsa.readAllBytes();
                if (data != null) {
                    explorer.editor.setString(StringUtils.decode(data, windows1251));
                    explorer.editor.addTask(new SaveFileCmd(explorer, fileName, windows1251, false));
                    explorer.editor.setFileManager(explorer.fm);
                    explorer.editor.show();
                    return 0;
                }
            }
        } catch (Exception ex) {
            // The file list comes back with the real cause.
            explorer.fm.show();
            explorer.debug(ex);
            return 1;
        } catch (OutOfMemoryError oom) {
            // After running out of memory, memory is reclaimed and the list returns with 0,
            // without logging.
            System.gc();
        }
        // On any other failure the file list comes back.
        explorer.fm.show();
        return 0;
    }
}
