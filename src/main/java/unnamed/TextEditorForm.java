/*
 * Text editor whose block commands work through the app's shared buffer. begin_block records the
 * caret as the block start. block_to_buffer copies the text between that start and the caret,
 * cut_block also removes it, and paste inserts the buffer at the caret. Each step swaps the
 * visible commands to match the state. markModified adds a leading '*' to the title, only while
 * the buffer is non-empty, and clearModified removes it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class TextEditorForm extends TextBox implements Editor, CommandListener 
{
	public wExplorer app;
	
	public FileBrowser saveHandler;
	
	/* block editing fields */
	public int blockStart = -1;
	
	public Command saveCommand;
	public BackgroundTask closeAction = null;
	public String fileName = "";

	public TextEditorForm(wExplorer _app) 
	{
		// The editor starts with room for 10000 characters; setString makes room for a longer text.
		super("", "", 10000, TextField.ANY);
		app = _app;
		
		saveCommand = new Command(app.res.get("save"), Command.CANCEL, 1);
		addCommand(app.not_save);
		addCommand(app.templates);
		addCommand(saveCommand);
		addCommand(app.begin_block);
		// Paste and reset are offered at creation only when the buffer already holds text.
		if (!app.buffer.equals(""))
		{
			addCommand(app.paste_from_buffer);
			addCommand(app.reset_buffer);
		}
		
		setCommandListener(this);
	}
	
	public final void setTitle(String _title)
	{
		// The '*' is added only when the title is non-empty, not already starred and the buffer is
		// non-empty. For example, "a.txt" with buffer "x" shows "*a.txt".
		if (_title.length() > 0 && _title.charAt(0) != '*' && !app.buffer.equals("")) 
			super.setTitle("*"+_title);
		else super.setTitle(_title);
	}
	
	public final void setFileName(String _name)
	{}
	
	public final void markModified()
	{
		String old = getTitle();
		if (old.length() > 0 && old.charAt(0) != '*' && !app.buffer.equals("")) 
			super.setTitle("*"+old);
	}
	
	public final void clearModified()
	{
		String old = getTitle();
		if (old.length() > 0 && old.charAt(0) == '*')
			super.setTitle(old.substring(1, old.length()));
	}
	
	public final void setString(String _string)
	{
		// Cleared first so that, if the new text is rejected, the box is left empty rather than
		// holding stale text. A longer text gets room for itself, where the phone allows it.
		super.setString("");
		try { if (_string.length() > getMaxSize()) setMaxSize(_string.length()); super.setString(_string); }
		catch (Exception e) {}
		
		// New text invalidates any block start.
		blockStart = -1;
	}
	
	public final void setPath(String _path)
	{
		// Inserts at the caret; paste uses this.
		insert(_path, getCaretPosition());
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
		if (c == app.not_save) 
		{
			// Queues a return to the file list for saveHandler; nothing happens when none was set.
			if (saveHandler != null)
				app.add_cmd(new ShowFileListTask(app, saveHandler));
		}
		else if (c == saveCommand) 
		{
			// Runs the stored task through the app's queue. Dropping templates_list makes the next
			// templates command create a new list.
			if (closeAction != null) app.add_cmd(closeAction);
			app.templates_list = null;
		}
		else if (c == app.begin_block) 
		{
			blockStart = getCaretPosition();
			clearModified();
			removeCommand(app.begin_block);
			removeCommand(app.paste_from_buffer);
			removeCommand(app.reset_buffer);
			addCommand(app.block_to_buffer);
			addCommand(app.cut_block);
		}
		else if (c == app.block_to_buffer) 
		{
			int end = getCaretPosition();
			// A start beyond text deleted since the block began counts as the text's end.
			blockStart = Math.min(blockStart, size());
			// The order of start and caret does not matter: start 10 and caret 4 copy characters 4
			// to 9. Equal positions empty the buffer.
			if (blockStart < end) app.buffer = getString().substring(blockStart, end);
			else if (blockStart > end) app.buffer = getString().substring(end, blockStart);
			else app.buffer = "";
			
			removeCommand(app.block_to_buffer);
			removeCommand(app.cut_block);
			markModified();

			addCommand(app.paste_from_buffer);
			addCommand(app.reset_buffer);
			
			// Lets an open templates list update its commands after the buffer changed.
			if (app.templates_list != null) app.templates_list.updateCommands();
			blockStart = -1;
		}
		else if (c == app.cut_block) 
		{
			int end = getCaretPosition();
			blockStart = Math.min(blockStart, size());
			if (blockStart < end)
			{
				app.buffer = getString().substring(blockStart, end);
				// For "hello world" with start 5 and caret 11, the buffer gets " world" and the
				// text becomes "hello". setString here also resets blockStart and may enlarge the
				// maximum size.
				setString(getString().substring(0, blockStart) + getString().substring(end, getString().length()));
			}
			else if (blockStart > end)
			{
				app.buffer = getString().substring(end, blockStart);
				setString(getString().substring(0, end) + getString().substring(blockStart, getString().length()));
			}
			
			removeCommand(app.block_to_buffer);
			removeCommand(app.cut_block);
			markModified();
			addCommand(app.paste_from_buffer);
			addCommand(app.reset_buffer);
			
			if (app.templates_list != null) app.templates_list.updateCommands();
			blockStart = -1;
		}
		else if (c == app.paste_from_buffer) 
		{
			// The buffer is kept after pasting, so it can be pasted again.
			setPath(app.buffer);
			removeCommand(app.cut_block);
			addCommand(app.begin_block);
		}
		else if (c == app.reset_buffer) 
		{
			blockStart = -1;
			app.buffer = "";
			clearModified();
			removeCommand(app.paste_from_buffer);
			removeCommand(app.reset_buffer);
			addCommand(app.begin_block);
			
			if (app.templates_list != null) app.templates_list.updateCommands();
		}
		else if (c == app.templates) 
		{
			// The templates list is created on first use and kept in the app until save drops it.
			if (app.templates_list == null) app.templates_list = new TemplateList(app);
			app.templates_list.show();
		}
	}

	public final String getFileName() 
	{
		return fileName;
	}
}
