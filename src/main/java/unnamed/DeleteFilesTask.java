/*
 * Sends one dele command per listed name over explorer.net after showing the loading screen, then
 * clears the checks and queues a directory relisting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class DeleteFilesTask extends BackgroundTask
{
	public Vector files;

	public DeleteFilesTask(wExplorer e, Vector files)
	{
		super(e);
		this.files = files;
	}

	public final int execute()
	{
		explorer.ftpm.show();
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception e)
		{}
		if (!explorer.loading.isShown())
		{
			Display.getDisplay(explorer).setCurrent(explorer.loading);
		}
		for (int i = 0; i < files.size(); i++)
		{
			explorer.net.sendCommand("dele "+(String) files.elementAt(i));
			// Cancellation is checked only after a command is sent, so the current file's dele
			// still goes out.
			if (cancelled)
			{
				return 0;
			}
			// A lastCode of -1 ends the task with 2, skipping the unchecking and relisting.
			if (explorer.net.lastCode == -1)
			{
				return 2;
			}
		}
		explorer.ftpm.uncheckAll();
		explorer.add_cmd(new ListDirectoryTask(explorer));
		return 0;
	}
}
