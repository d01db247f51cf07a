package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * The program's own text editor: a Form holding the whole text in one TextField.
 */
public final class PlainTextEditor extends Form implements Editor, CommandListener 
{
	public wExplorer app;
	
	public TextField textField;
	public FileBrowser saveHandler;
	public BackgroundTask closeAction = null;
	public String fileName = "";

	public PlainTextEditor(wExplorer _app) 
	{
		super("");
		app = _app;
		
		// The limit starts at 10000 characters; setString raises it for longer text.
		textField = new TextField("", "", 10000, TextField.ANY);
		append(textField);
		
		addCommand(app.save);
		addCommand(app.not_save);
		addCommand(app.templates);
		
		setCommandListener(this);
	}
	
	public final void setFileName(String _name)
	{
		fileName = _name;
	}
	
	public final void setString(String _string)
	{
		// A longer text raises the limit, so a large file is not dropped and then saved empty.
		if (_string.length() > textField.getMaxSize())
			textField.setMaxSize(_string.length() + 10000);
		// The field is cleared first, so if the next setString fails, the field is left empty
		// rather than holding the old text.
		textField.setString("");
		try { textField.setString(_string); }
		catch (Exception e) {}
	}
	
	public final String getString()
	{
		return textField.getString();
	}
	
	public final void setPath(String _path)
	{
		// Inserts at the caret instead of replacing the text.
		textField.insert(_path, textField.getCaretPosition());
	}
	
	public final void setFileManager(FileBrowser _file_manager)
	{
		saveHandler = _file_manager;
	}
	
	public final void addTask(BackgroundTask _task)
	{
		closeAction = _task;
	}
	
	public final void show()
	{
		Display.getDisplay(app).setCurrent(this);
	}
	
	public final void commandAction(Command c, Displayable d) 
	{
		// Leaving without saving only shows the file list again, and only when a file manager has
		// been set.
		if (c == app.not_save) 
		{
			if (saveHandler != null)
				app.add_cmd(new ShowFileListTask(app, saveHandler));
		}
		else if (c == app.save) 
		{
			// This queues whatever task addTask gave. Without one, save only drops the template
			// list.
			if (closeAction != null) app.add_cmd(closeAction);
			// Dropping the list makes the next templates command build it again.
			app.templates_list = null;
		}
		else if (c == app.templates) 
		{
			// The template list is built on first use and kept until the next save.
			if (app.templates_list == null) app.templates_list = new TemplateList(app);
			app.templates_list.show();
		}
	}

	public final String getFileName() 
	{
		return fileName;
	}
}
