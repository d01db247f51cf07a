/*
 * Extends ParagraphForm with a background-colour field, a command that opens a ColorPicker on that
 * field, and class and id fields. The colour comes from the style attribute of the first p element
 * found in the inherited document. The class and id fields appear only for a style form or when
 * the tag already has one of those attributes. All other commands go to ParagraphForm.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class ParagraphStyleEditor extends ParagraphForm implements CommandListener {

    public Command selectColorCommand;

    public ParagraphStyleEditor(wExplorer _explorer, String selectedTag, int _mode, boolean verticalAlign, boolean isStyleForm) {
        super(_explorer, selectedTag, _mode, verticalAlign, false);

        //<p style="">
        String backgroundColor = "";

        String colorValue = "";

        HtmlElement paragraph;

        // The whole unescaped style is kept as a fallback, then each semicolon-separated part is
        // checked. Only an exact "background-color" name with a single colon counts. Example:
        // "background-color:#fff;margin:0" gives "#fff". "color:red" keeps the whole string.
        // "background-color: red" keeps the leading space in " red".
        if ((paragraph = document.findTag("p", false)) != null && (colorValue = (String) paragraph.attributes.get("style")) != null) {
            backgroundColor = StringUtils.unescapeHtml(colorValue);
            Vector v = StringUtils.split(colorValue, ';');
            for (int i = 0; i < v.size(); i++) {
                Vector properties;
                if ((properties = StringUtils.split((String) v.elementAt(i), ':')).size() == 2 && ((String) properties.elementAt(0)).equals("background-color"))
                    backgroundColor = (String) properties.elementAt(1);
            }
        }

        bgColorField = new TextField(explorer.res.get("background_color") + ":", "", 20, TextField.URL);
        try {
            // The colour is cut to 20 characters so setString accepts it. Any failure leaves the
            // field empty.
            bgColorField.setString((backgroundColor.length() > 20) ? backgroundColor.substring(0, 20) : backgroundColor);
        } catch (Exception e) {}
        bgColorField.setLayout(Item.LAYOUT_LEFT);
        append(bgColorField);

        selectColorCommand = new Command(explorer.res.get("select_background_color"), Command.OK, 1);
        addCommand(selectColorCommand);

        String classValue = "";
        String stringValue = "";
        String attrValue;

        //<p class="">
        if (paragraph != null) {
            if ((attrValue = (String) paragraph.attributes.get("class")) != null)
                classValue = StringUtils.unescapeHtml(attrValue);

            //<p id="">
            if ((attrValue = (String) paragraph.attributes.get("id")) != null)
                stringValue = StringUtils.unescapeHtml(attrValue);
        }

        // isStyleForm is not forwarded to ParagraphForm, which receives false, and it is used only
        // for this decision.
        if (isStyleForm || classValue.length() > 0 || stringValue.length() > 0) {
            classField = new TextField(explorer.res.get("style_name") + ":", "", 50, TextField.URL);
            try {
                classField.setString((classValue.length() > 50) ? classValue.substring(0, 50) : classValue);
            } catch (Exception e) {}
            classField.setLayout(Item.LAYOUT_LEFT);
            append(classField);

            idField = new TextField(explorer.res.get("style_id") + ":", "", 50, TextField.URL);
            try {
                idField.setString((stringValue.length() > 50) ? stringValue.substring(0, 50) : stringValue);
            } catch (Exception e) {}
            idField.setLayout(Item.LAYOUT_LEFT);
            append(idField);
        }

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == selectColorCommand) {
            // The picker receives this form and the field it fills.
            ColorPicker cp = new ColorPicker(explorer, this, bgColorField);
            cp.show();
        } else
            super.commandAction(c, d);
    }

}
