/*
 * Shows a file's name, path, optional URL, date and size as labeled items, each followed by a line
 * break. Ok returns to the previous screen when one was set. The optional URL command first copies
 * the shown URL into the app's shared buffer and then does the same. The link is cleared after
 * use, so a second press does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

public final class FileInfoForm extends Form implements CommandListener 
{
	public wExplorer app;
	
	public Command urlCommand;
	public String url;
	
	public Displayable previous = null;

	public FileInfoForm(wExplorer _app, String _path, String _name, String _date, long _size) 
	{
		this(_app, _path, _name, _date, _size, true);
	}
	
	public FileInfoForm(wExplorer _app, String _path, String _name, String _date, long _size, boolean _show_url) 
	{
		super(_app.res.get("file_info"));
		app = _app;
		
		addCommand(app.ok);
		
		StringItem item = new StringItem(app.res.get("name")+":", _name);
		item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(item);
		// An empty path is shown as "/".
		item = new StringItem(app.res.get("path")+":", _path.equals("") ? "/" : _path);
		item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(item);
		
		if (_show_url) 
		{
			urlCommand = new Command(app.res.get("url_to_buffer"), Command.CANCEL, 1);
			url = "http://"+app.site.getHostUser()+_path+"/"+_name;
			item = new StringItem("URL:", url);
			item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			append(item);
			addCommand(urlCommand);
		}
		
		item = new StringItem(app.res.get("date")+":", _date);
		item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(item);
		item = new StringItem(app.res.get("size")+":", ""+_size);
		item.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		append(item);
		
		setCommandListener(this);
	}
	
	public final void commandAction(Command c, Displayable d) 
	{
		if (c == app.ok || c == urlCommand) 
		{
			// Only the URL command copies into the buffer; both commands then return to the
			// previous screen.
			if (c == urlCommand) app.buffer = url;
		
			if (previous != null)
			{
				Display.getDisplay(app).setCurrent(previous);
				previous = null;
			}
		}
	}
}
