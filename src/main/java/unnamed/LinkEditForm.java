/*
 * Edit dialog for one link. The given tag markup is parsed: the first text run fills the link text
 * field and the first opening a tag's href fills the URL field, both unescaped and cut to the
 * field limits. Font, size and line-break choice groups come from the TagDialog helpers. tagName
 * rebuilds the markup from the current field and choice values.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public class LinkEditForm extends TagDialog implements CommandListener
{
	public HtmlParser parser = new HtmlParser();
	public ChoiceGroup extraChoice, styleChoice, sizeChoice;
	public TextField linkText, urlField;
	public HtmlElement anchorTag;
        
	public LinkEditForm(wExplorer _app, String _tag, int _mode)
	{
		this(_app, _tag, _mode, false);
	}
        
	public LinkEditForm(wExplorer _app, String _tag, int _mode, boolean _shrink)
	{
		super(_app, _mode);
		parser.parse(_tag);

		String text_value;
		String o;
		// Takes the first text run anywhere, so <b><a href="x">Go</a></b> gives "Go".
		if ((o = parser.findTextFrom(0)) != null) text_value = StringUtils.unescapeHtml(o);
		else text_value = "";

		linkText = new TextField(_app.res.get("link")+":", "", 1000, TextField.ANY);
		// The text is cut to 1000 characters to fit the field's maximum. Any value setString still
		// rejects is ignored.
		try { linkText.setString(text_value.length() > 1000 ? text_value.substring(0, 1000) : text_value); }
		catch (Exception e) {}
		linkText.setLayout(Item.LAYOUT_LEFT);
		append(linkText);
                
		String url_value = "http://";
		if ((anchorTag = parser.findTag("a", false)) != null && (o = (String)anchorTag.attributes.get("href")) != null)
			url_value = StringUtils.unescapeHtml(o);
                
		urlField = new TextField("URL:", "", 150, TextField.URL);
		try { urlField.setString(url_value.length() > 150 ? url_value.substring(0, 150) : url_value); }
		catch (Exception e) {}
		urlField.setLayout(Item.LAYOUT_LEFT);
		append(urlField);
                
		styleChoice = buildFontGroup(parser, _shrink);
		sizeChoice = buildSizeGroup(parser);
                
		extraChoice = buildBreakGroup(parser);
		
		if (!_app.buffer.equals("") && _app.buffer.startsWith("http://")) addCommand(_app.url_from_buffer);
		setCommandListener(this);
	}

	public String tagName()
	{
		String tagResult = buildTag(styleChoice, sizeChoice, true);
		// Any opening style markup comes first. Then come the anchor with its escaped URL and
		// text, the closing style markup, and the line break chosen in extraChoice.
		if (tagResult.length() > 0) tagResult += "<a href=\"";
		else tagResult = "<a href=\"";
                
		tagResult += StringUtils.escapeHtml(urlField.getString());
		tagResult += "\">";
		tagResult += StringUtils.escapeHtml(linkText.getString());
		tagResult += "</a>";
		tagResult += buildTag(styleChoice, sizeChoice, false);
		tagResult += lineBreakFor(extraChoice);
                
		return tagResult;
	}
        
	public void commandAction(Command c, Displayable d)
	{
		// Replaces the URL field with the buffer. A value the 150-character field rejects is
		// ignored, and other commands go to TagDialog.
		if (c == explorer.url_from_buffer) 
		{
			try { urlField.setString(explorer.buffer); }
			catch (Exception e) {}
		} 
		else super.commandAction(c,d);
	}

}
