/*
 * Moves the file manager into a directory. ".." goes up; any other name sets the current directory
 * and extends the browser path. A list refresh is then queued.
 */
package unnamed;

import wen.wExplorer;

public final class OpenDirTask extends BackgroundTask
{
    public String entryName;

    public String dirName;

    /** Creates a new instance of OpenDirTask */
    public OpenDirTask(final wExplorer wexp, String entry_name, String dir_name)
    {
        super(wexp);
        entryName = entry_name;
        dirName   = dir_name;
    }

    public final int execute()
    {
        if (dirName.equals("..")) {
            explorer.fm.goUp();
        } else {
            // Path "a/" with dirName "b" becomes "a/b/". An empty dirName resets the path to
            // empty.
            explorer.fm.setCurrentDir(entryName);
            // add directory name to path
            ((FileBrowser)explorer.fm).path =
                !dirName.equals("") ? (((FileBrowser)explorer.fm).path + dirName + "/")
                                    : "";
        }
        explorer.add_cmd(new RefreshListCmd(explorer));
        return 0;
    }
}
