package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Name and body of one template; save adds it to the list, or replaces the selected one when
 * editing.
 */
public final class TemplateForm extends Form implements CommandListener
{
	public wExplorer explorer;
	public TemplateList templates;
	public boolean edit;
	
	public TextField nameField;
	public TextField bodyField;
	
	public TemplateForm(wExplorer _explorer, TemplateList _templates, String _title, boolean _edit)
	{
		super(_title);
		explorer = _explorer;
		templates = _templates;
		edit = _edit;
		
		nameField = new TextField(explorer.res.get("name"), "", 100, TextField.ANY);
		bodyField = new TextField(explorer.res.get("text"), "", 10000, TextField.ANY);
		append(nameField);
		append(bodyField);
		
		addCommand(explorer.save);
		addCommand(explorer.cancel);
		setCommandListener(this);
	}
	
	public final void setValues(String _name, String _body)
	{
		nameField.setString(_name);
		// The body field starts with a 10000-character limit. A longer body raises the limit
		// first, because a TextField refuses a string over its maximum size.
		if (_body.length() > bodyField.getMaxSize())
			bodyField.setMaxSize(_body.length());
		bodyField.setString(_body);
	}
	
	public final void commandAction(Command c, Displayable d)
	{
		if (c == explorer.save)
		{
			// Edit mode replaces the selected template and otherwise adds a new one. Both ways go
			// back to the list.
			if (edit) templates.replaceTemplate(nameField.getString(), bodyField.getString());
			else templates.addTemplate(nameField.getString(), bodyField.getString());
			templates.show();
		}
		else if (c == explorer.cancel)
		{
			templates.show();
		}
	}
}
