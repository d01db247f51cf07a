/*
 * Edits one styled text line: it builds a color field, marquee choice groups when n is 1 and the
 * parsed line has a marquee, and class and id fields, then rebuilds the line's markup from them in
 * tagName. The select-color command opens a ColorPicker on colorField; other commands go to the
 * superclass handler.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class StyleEditForm extends TextTagEditor implements CommandListener
{
	public TextField colorField, classField, idField;
	public ChoiceGroup marqueeBehavior, marqueeDirection;
	public Command selectColorCommand;

	public StyleEditForm(wExplorer explorer, String newTagName, int n, boolean fromOpt)
	{
		super(explorer, newTagName, n, true);
		colorField = buildColorField(htmlParser);
		if (n == 1)
		{
			// Otherwise marqueeBehavior and marqueeDirection stay null and reach buildTagHtml as
			// null.
			if (!explorer.editor.getFileName().equals("xhtml"))
			{
				HtmlElement marquee = htmlParser.findTag("marquee", false);
				if (marquee != null)
				{
					marqueeBehavior = buildScrollGroup(marquee);
					marqueeDirection = buildDirectionGroup(marquee);
				}
			}
		}
		selectColorCommand = new Command(explorer.res.get("select_color"), Command.OK, 1);
		addCommand(selectColorCommand);
		setCommandListener(this);
		String classValue = "";
		String idValue = "";
		HtmlElement span = htmlParser.findTag("span", false);
		if (span != null)
		{
			String attr = (String) span.attributes.get("class");
			if (attr != null)
			{
				classValue = StringUtils.unescapeHtml(attr);
			}
			attr = (String) span.attributes.get("id");
			if (attr != null)
			{
				idValue = StringUtils.unescapeHtml(attr);
			}
		}
		// The name and id fields are shown when opened from options or when the span already has a
		// class or id. Otherwise classField and idField stay null.
		if (fromOpt || (classValue.length() > 0) || (idValue.length() > 0))
		{
			classField = new TextField(explorer.res.get("style_name")+":", "", 50, TextField.URL);
			try
			{
				// Values longer than the 50-character field limit are cut to 50; a failing
				// setString is ignored and leaves the field empty.
				classField.setString(classValue.length() > 50 ? classValue.substring(0, 50) : classValue);
			}
			catch (Exception e)
			{}
			classField.setLayout(Item.LAYOUT_LEFT);
			append(classField);
			idField = new TextField(explorer.res.get("style_id")+":", "", 50, TextField.URL);
			try
			{
				idField.setString(idValue.length() > 50 ? idValue.substring(0, 50) : idValue);
			}
			catch (Exception e)
			{}
			idField.setLayout(Item.LAYOUT_LEFT);
			append(idField);
		}
	}

	public final String tagName()
	{
		// The toHexColor result is used when non-empty, otherwise the raw field text; the closing
		// markup gets the raw text either way.
		String result, sColor = StringUtils.toHexColor(colorField.getString());
		if (sColor.length() > 0)
		{
			result = sColor;
		}
		else
		{
			result = colorField.getString();
		}
		result = buildTagHtml(leftChoice, rightChoice, true, null, result, marqueeBehavior, marqueeDirection, classField, idField);
		// The edited text is escaped and placed between the opening and closing markup, then the
		// break chosen by styleChoice is added.
		result = result+StringUtils.escapeHtml(textField.getString());
		result = result+buildTagHtml(leftChoice, rightChoice, false, null, colorField.getString(), marqueeBehavior, marqueeDirection, classField, idField);
		result = result+lineBreakFor(styleChoice);
		return result;
	}

	public final void commandAction(Command c, Displayable d)
	{
		if (c == selectColorCommand)
		{
			ColorPicker picker = new ColorPicker(explorer, this, colorField);
			picker.show();
		}
		else
		{
			super.commandAction(c, d);
		}
	}
}
