/*
 * Collects centered images, decoded from a stream or a byte array, into a form. Input that cannot
 * be decoded adds nothing. Ok returns to the previous screen if one was set, then clears it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

import wen.wExplorer;

public final class ImagePreviewForm extends Form implements CommandListener
{
	public wExplorer app;
	
	public Displayable previous = null;

	public ImagePreviewForm(wExplorer _app, String _title)
	{
		super(_title);
		app = _app;
		addCommand(app.ok);
		setCommandListener(this);
	}

	public final void appendImage(InputStream _is)
	{
		try
		{
			// Any exception from decoding, including one for a null stream, is swallowed, so the
			// form just gets no item.
			ImageItem item = new ImageItem("", Image.createImage(_is), Item.LAYOUT_CENTER, "");
			item.setLayout(Item.LAYOUT_CENTER);
			append(item);
		}
		catch (Exception e) {}
	}

	public final void appendImage(byte[] _data)
	{
		try
		{
			// A null array throws on _data.length inside the try, and that exception is also
			// ignored.
			ImageItem item = new ImageItem("", Image.createImage(_data, 0, _data.length), Item.LAYOUT_CENTER, "");
			item.setLayout(Item.LAYOUT_CENTER);
			append(item);
		}
		catch (Exception e) {}
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == app.ok)
		{
			if (previous != null)
			{
				Display.getDisplay(app).setCurrent(previous);
				previous = null;
			}
		}
	}
}
