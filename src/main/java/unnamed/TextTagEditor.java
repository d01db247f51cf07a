/*
 * Edits a text run. The text field is prefilled with the unescaped text found in the selected tag,
 * and the font, size and line-break choices are built with TagDialog helpers. tagName places the
 * escaped text between the opening and closing parts built from the font and size choices, then
 * appends the line break.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public class TextTagEditor extends TagDialog {

    public TextField textField;
    public ChoiceGroup leftChoice;
    public ChoiceGroup rightChoice;
    public ChoiceGroup styleChoice;
    public HtmlParser htmlParser;

    public TextTagEditor(wExplorer explorer, String selectedTag, int mode) {
        this(explorer, selectedTag, mode, false);
    }

    public TextTagEditor(wExplorer explorer, String selectedTag, int mode, boolean isTitle) {
        super(explorer, mode);

        htmlParser = new HtmlParser();
        htmlParser.parse(selectedTag);

        String textFieldText = "";

        String tagValue;

        if ((tagValue = htmlParser.findTextFrom(0)) != null)
            textFieldText = StringUtils.unescapeHtml(tagValue);

        // The capacity is at least 1000 and grows to the length of the existing text, so setString
        // accepts that text uncut.
        textField = new TextField(explorer.res.get("text") + ":", "", (textFieldText.length() > 1000) ? textFieldText.length() : 1000, TextField.ANY);
        try {
            textField.setString(textFieldText);
        } catch (Exception e) {}
        textField.setLayout(Item.LAYOUT_LEFT);
        append(textField);

        leftChoice = buildFontGroup(htmlParser, isTitle);
        rightChoice = buildSizeGroup(htmlParser);
        styleChoice = buildBreakGroup(htmlParser);
    }

    public String tagName() {
        String style = buildTag(leftChoice, rightChoice, true);
        style += StringUtils.escapeHtml(textField.getString());
        style += buildTag(leftChoice, rightChoice, false);
        style += lineBreakFor(styleChoice);

        return style;
    }

}
