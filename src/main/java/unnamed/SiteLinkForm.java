package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Editor for the counter line: the page name the counter image is asked for.
 */
public final class SiteLinkForm extends TagDialog {

    public TextField nameField;

    public SiteLinkForm(wExplorer explorer, String imageName, int mode) {
        super(explorer, mode);
        // The limit of 50 matches the cut below; setString throws on a longer name.
        nameField = new TextField(explorer.res.get("name") + ":", "", 50, TextField.ANY);
        try {
            // A null imageName throws, is caught, and leaves the field empty.
            nameField.setString(imageName.length() > 50 ? imageName.substring(0, 50) : imageName);
        } catch (Exception e) {}
        nameField.setLayout(Item.LAYOUT_LEFT);
        append(nameField);
    }

    /**
     * The line TagEditor.appendItem reads back: the site number before ".wbmp?" and the encoded
     * name up to the next quote.
     */
    public final String tagName() {
        // With no site the number is 0. The name is URL-encoded because it sits in a query inside
        // single quotes.
        return "<!--c--><a href='http://sitebuilder.example/'><img src='http://counter.sitebuilder.example/"
                + (explorer.site != null ? explorer.site.port : 0) + ".wbmp?" + StringUtils.urlEncode(nameField.getString())
                + "' alt='\u0421\u043e\u0437\u0434\u0430\u0439 \u0441\u0430\u0439\u0442! Create site!'/></a><br/>";
    }

    /**
     * The name goes to the editor first, since WmlEditor.getString writes the counter line again
     * from imageName.
     */
    public final void commandAction(Command c, Displayable d) {
        // Only apply stores the name; every command then goes on to TagDialog.
        if (c == applyCommand)
            ((TagEditor) explorer.editor).imageName = nameField.getString();
        super.commandAction(c, d);
    }
}
