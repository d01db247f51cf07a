/*
 * Builds the dialog for a WML back-key element. It parses the given markup, prefills a
 * 16-character text field from the first do tag's label and keeps that tag's name. tagName turns
 * the field back into a do element with type options and a prev action.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class SoftKeyForm extends TagDialog {

    public TextField backKeyField;
    public HtmlParser parser;
    /**
     * Holds the do tag's name attribute unchanged; an empty value means a generated name is
     * needed.
     */
    public String keyName = "";

    public SoftKeyForm(wExplorer explorer, final String str, int mode) {
        super(explorer, mode);
        parser = new HtmlParser();
        parser.parse(str);

        HtmlElement tag1;
        String ch;
        String lbl = "";
        if ((tag1 = parser.findTag("do", false)) != null) {
            if ((ch = (String) tag1.attributes.get("label")) != null) {
                lbl = ch;
            }
            if ((ch = (String) tag1.attributes.get("name")) != null) {
                keyName = ch;
            }
        }

        // Generated names follow the editor's doCount, so with two do elements already counted the
        // name is "b3".
        if (keyName.length() == 0) {
            keyName = "b" + (((WmlEditor) explorer.editor).doCount + 1);
        }

        backKeyField = new TextField(explorer.res.get("back_key") + ":", "", 16, TextField.ANY);
        // The label is first cut to the field's 16-character maximum; any exception that setString
        // still throws leaves the field empty.
        try {
            backKeyField.setString(lbl.length() > 16 ? lbl.substring(0, 16) : lbl);
        } catch (Exception e) {
        }
        backKeyField.setLayout(Item.LAYOUT_LEFT);
        append(backKeyField);
    }

    public final String tagName() {
        String tag = "";
        tag += "<do name=\"";
        tag += keyName;
        tag += "\" type=\"options\"";
        // The label attribute is written only for non-empty text, and it is escaped so its
        // characters cannot break the tag.
        if (backKeyField.getString().length() > 0) {
            tag += " label=\"";
            tag += StringUtils.escapeHtml(backKeyField.getString());
            tag += "\"";
        }
        tag += "><prev/></do>";

        return tag;
    }
}
