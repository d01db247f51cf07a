package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class CreateFolderTask extends BackgroundTask
{
	public CreateFolderTask(wExplorer explorer)
	{
		super(explorer);
	}

	public final int execute()
	{
		String path = explorer.fm.path;
		String currentDirectory = explorer.fm.getCurrentDir();
		// The trailing slash makes the path name a directory. setPath retargets the shared fsa
		// handle before exists checks it.
		String fileName = currentDirectory+path+title+"/";
		try
		{
			if (explorer.fsa != null)
			{
				explorer.fsa.setPath(fileName);
				if (explorer.fsa.exists())
				{
					explorer.fm.newFolderForm.infoItem.setText(explorer.res.get("error")+explorer.res.get("folder")+" \""+title+"\" "+explorer.res.get("already_exist"));
					Display.getDisplay(explorer).setCurrent(explorer.fm.newFolderForm);
					return 0;
				}
				else
				{
					// A folder that can't be made keeps the form, with the error.
					if (!explorer.fsa.makeDirectory())
					{
						explorer.fm.newFolderForm.infoItem.setText(explorer.res.get("error")+explorer.res.get("folder")+" \""+title+"\"");
						Display.getDisplay(explorer).setCurrent(explorer.fm.newFolderForm);
						return 0;
					}
					explorer.add_cmd(new RefreshListCmd(explorer));
				}
			}
		}
		catch (Exception e)
		{
			explorer.debug(e);
		}
		explorer.fm.show();
		return 0;
	}
}
