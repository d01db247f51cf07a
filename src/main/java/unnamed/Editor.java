/*
 * The calls the tasks use to set up an editor screen before show, in the order
 * CreateFileEditorTask uses them.
 */
package unnamed;

public interface Editor {
    public void setTitle(String s);
    public void setFileName(String s);
    public void setString(String s);
    public void setPath(String s);
    public String getString();
    public void setFileManager(FileBrowser fm);
    public void addTask(BackgroundTask task);
    public void show();
    public String getFileName();
}
