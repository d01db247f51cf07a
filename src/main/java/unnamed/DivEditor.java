/*
 * Inserts or edits a div tag. The selected tag text is parsed, and the alignment choice and the
 * class and id fields are prefilled from the first div found. tagName rebuilds the markup from the
 * current field values. Attribute values are unescaped when read and escaped again when written,
 * so they round-trip. The mode inherited from TagDialog decides whether a closing tag is appended.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class DivEditor extends TagDialog {

    public TextField styleNameField;
    public TextField styleIdField;
    public ChoiceGroup alignChoice;
    public HtmlParser htmlParser;

    public DivEditor(wExplorer explorer, String selectedTag, int mode) {
        super(explorer, mode);

        htmlParser = new HtmlParser();
        htmlParser.parse(selectedTag);

        // When no div is found, all three values stay empty, so the form opens with "as is"
        // alignment and blank fields.
        HtmlElement tagText = htmlParser.findTag("div", false);

        String tagValue = "", styleName = "", styleId = "";

        String alignValue;
        String classValue;

        if (tagText != null) {
            //<div align="">
            if ((alignValue = (String) tagText.attributes.get("align")) != null) {
                // Alignment is compared case-insensitively: align="CENTER" yields "center". Any
                // other value, such as "justify", is treated as no alignment.
                String lowerCased = alignValue.toLowerCase();
                if (lowerCased.equals("left") || lowerCased.equals("center") || lowerCased.equals("right"))
                    tagValue = lowerCased;
                else
                    tagValue = ""; // default value
            }

            //<div class="">
            if ((classValue = (String) tagText.attributes.get("class")) != null)
                styleName = StringUtils.unescapeHtml(classValue);

            //<div id="">
            if ((classValue = (String) tagText.attributes.get("id")) != null)
                styleId = StringUtils.unescapeHtml(classValue);
        }

        //<div align="">
        alignChoice = new ChoiceGroup(explorer.res.get("align") + ":", Choice.EXCLUSIVE,
                new String[] {
                    explorer.res.get("as_is"),
                    explorer.res.get("left"),
                    explorer.res.get("center"),
                    explorer.res.get("right")
                },
                new Image[] {null, null, null, null});
        
        // Exactly one flag is true. The first entry ("as is") is selected whenever tagValue is not
        // one of the three known values, including the empty string.
        alignChoice.setSelectedFlags(new boolean[] {
                    (!tagValue.equals("left") && !tagValue.equals("center") && !tagValue.equals("right")),
                    tagValue.equals("left"),
                    tagValue.equals("center"),
                    tagValue.equals("right")
                });
        append(alignChoice);

        //<div class="">
        styleNameField = new TextField(explorer.res.get("style_name") + ":", "", 50, TextField.URL);
        try {
            // Text is cut to the field's 50-character maximum first, because setString rejects
            // longer text. Any other exception is ignored and leaves the field empty.
            styleNameField.setString((styleName.length() > 50) ? styleName.substring(0, 50) : styleName);
        } catch (Exception e) {}
        styleNameField.setLayout(Item.LAYOUT_LEFT);
        append(styleNameField);

        //<div id="">
        styleIdField = new TextField(explorer.res.get("style_id") + ":", "", 50, TextField.URL);
        try {
            styleIdField.setString((styleId.length() > 50) ? styleId.substring(0, 50) : styleId);
        } catch (Exception e) {}
        styleIdField.setLayout(Item.LAYOUT_LEFT);
        append(styleIdField);
    }

    public final String tagName() {
        String style = "";

        style += "<div";
        // Index 0 ("as is") writes no align attribute. Indices 1 to 3 follow the order of the
        // choice entries, so index 2 gives align="center".
        int chosenIndex = alignChoice.getSelectedIndex();
        if (chosenIndex > 0) {
            style += " align=\"";
            if (chosenIndex == 1)
                style += "left";
            else if (chosenIndex == 2)
                style += "center";
            else if (chosenIndex == 3)
                style += "right";
            style += "\"";
        }

        // Class and id are escaped, as the read side unescapes them.
        if (styleNameField.getString().length() > 0)
            style += " class=\"" + StringUtils.escapeHtml(styleNameField.getString()) + "\"";

        if (styleIdField.getString().length() > 0)
            style += " id=\"" + StringUtils.escapeHtml(styleIdField.getString()) + "\"";

        style += ">";
        // Modes 2 and 3 add a closing tag on a new line, e.g. <div align="left"> then a newline
        // then </div>. Other modes return only the opening tag.
        if (mode == 3 || mode == 2)
            style += "\n</div>";

        return style;
    }

}
