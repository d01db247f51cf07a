package unnamed;

import wen.wExplorer;

/**
 * Shows the given file list again; queued when an editor is left without saving and after a save.
 */
public final class ShowFileListTask extends BackgroundTask
{
	public FileBrowser fileManager;

	public ShowFileListTask(wExplorer _explorer, FileBrowser _file_manager)
	{
		super(_explorer);
		fileManager = _file_manager;
	}

	public final int execute()
	{
		fileManager.show();
		// This always returns 0; the task only calls show on the manager it was given.
		return 0;
	}
}
