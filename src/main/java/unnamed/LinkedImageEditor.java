package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form for a linked image: urlField holds the image source and linkUrlField the link target.
 */
public final class LinkedImageEditor extends ImageEditor implements CommandListener {

    public TextField linkUrlField;

    public LinkedImageEditor(wExplorer explorer, String title, int type) {
        super(explorer, title, type, false);
        HtmlElement htmlElement;
        // Used when no a tag, or no href on it, is found.
        String url = "http://";
        if ((htmlElement = htmlParser.findTag("a", false)) != null) {
            String root;
            if ((root = (String)htmlElement.attributes.get("href")) != null) {
                url = StringUtils.unescapeHtml(root);
            }
        }
        linkUrlField = new TextField(explorer.res.get("link_url") + ":", "", 150, TextField.URL);
        try {
            // Cut to the field's 150-character limit. A value the URL field rejects is ignored,
            // leaving the field empty.
            linkUrlField.setString(url.length() > 150 ? url.substring(0, 150) : url);
        } catch (Exception e) {
        }
        linkUrlField.setLayout(Item.LAYOUT_LEFT);
        append(linkUrlField);
        optionsChoice = buildBreakGroup(htmlParser);
        if (!explorer.buffer.equals("") && explorer.buffer.startsWith("http://")) {
            removeCommand(explorer.url_from_buffer);
            addCommand(explorer.url_img_from_buffer);
            addCommand(explorer.url_lnk_from_buffer);
        }
        setCommandListener(this);
    }

    /**
     * For example, link x, source y.png and an empty caption give <a href="x"><img src="y.png"
     * alt=""/></a>, followed by the chosen line break.
     */
    public String tagName() {
        String newTag = "<a href=\"";
        newTag += StringUtils.escapeHtml(linkUrlField.getString());
        newTag += "\">";
        newTag += "<img src=\"";
        newTag += StringUtils.escapeHtml(urlField.getString());
        newTag += "\" alt=\"";
        newTag += StringUtils.escapeHtml(captionField.getString());
        newTag += "\"/></a>";
        newTag += lineBreakFor(optionsChoice);
        return newTag;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == explorer.url_img_from_buffer) {
            try {
                urlField.setString(explorer.buffer);
            } catch (Exception e) {
            }
        } else if (c == explorer.url_lnk_from_buffer) {
            try {
                linkUrlField.setString(explorer.buffer);
            } catch (Exception e) {
            }
        } else {
            super.commandAction(c, d);
        }
    }
}
