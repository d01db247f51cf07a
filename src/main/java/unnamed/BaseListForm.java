/*
 * Base for implicit lists that share one app reference and a set of static labels. When a label is
 * still null, a construction fills it from the app's resource lookup, and later instances reuse
 * that value. The app's ok command is the select command and cancel is added. Every subclass must
 * handle both in its own commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public abstract class BaseListForm extends List implements CommandListener 
{
	public wExplorer app;
	
	public static String textLabel = null;
	public static String linkLabel = null;
	public static String imageLabel = null;
	public static String alignLabel = null;
	public static String brLabel = null;
	public static String imageLinkLabel = null;
	public static String inputLabel = null;
	public static String selectLabel = null;
	public static String statisticsLabel = null;
	
	public BaseListForm(wExplorer _app, String _title) 
	{
		super(_title, List.IMPLICIT);
		app = _app;
		
		// The labels are static, so all subclass instances share one copy. A label is looked up
		// again only while it is still null.
		if (textLabel == null) textLabel = app.res.get("text");
		if (linkLabel == null) linkLabel = app.res.get("link");
		if (imageLabel == null) imageLabel = app.res.get("image");
		if (alignLabel == null) alignLabel = app.res.get("align");
		if (brLabel == null) brLabel = app.res.get("br");
		if (imageLinkLabel == null) imageLinkLabel = app.res.get("image_link");
		if (inputLabel == null) inputLabel = app.res.get("input");
		if (selectLabel == null) selectLabel = app.res.get("select");
		if (statisticsLabel == null) statisticsLabel = app.res.get("statistics");
		
		setSelectCommand(app.ok);
		addCommand(app.cancel);
		setCommandListener(this);
	}
	
	public abstract void commandAction(Command c, Displayable d); 
}
