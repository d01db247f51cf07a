package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Editor for a <p> start tag: alignment and, on WML pages, the wrap mode. Every paragraph but a
 * card's first one also closes the paragraph before it.
 */
public class ParagraphForm extends TagDialog {

    /**
     * This holds the parsed start tag that the current attributes are read from.
     */
    public HtmlParser document;
    public ChoiceGroup alignChoice;
    public ChoiceGroup wrapChoice;
    /**
     * Left null here; ParagraphStyleEditor creates them, and tagName writes those that are set.
     */
    public TextField bgColorField, classField, idField;
    /**
     * When first is true, no "</p>" is written before the tag.
     */
    public boolean first;

    public ParagraphForm(wExplorer explorer, String selectedTag, int mode, boolean first) {
        this(explorer, selectedTag, mode, first, true);
    }

    /**
     * With wrap false, as for HTML pages, there is no wrap choice and no mode attribute.
     */
    public ParagraphForm(wExplorer explorer, String selectedTag, int mode, boolean first, boolean wrap) {
        super(explorer, mode);
        this.first = first;

        document = new HtmlParser();
        document.parse(selectedTag);

        String align = null;
        String wrapMode = null;
        HtmlElement paragraph;
        // If no p tag is found, align and wrapMode stay null, which gives "as is" and wrap.
        if ((paragraph = document.findTag("p", false)) != null) {
            align = (String) paragraph.attributes.get("align");
            wrapMode = (String) paragraph.attributes.get("mode");
        }

        //<p align="">
        alignChoice = new ChoiceGroup(explorer.res.get("align") + ":", Choice.EXCLUSIVE,
                new String[] {
                    explorer.res.get("as_is"),
                    explorer.res.get("left"),
                    explorer.res.get("center"),
                    explorer.res.get("right")
                },
                new Image[] {null, null, null, null});
        // As the editors list it: no align is "as is", and any value but center or right is left.
        alignChoice.setSelectedIndex(align == null ? 0 : align.equals("center") ? 2 : align.equals("right") ? 3 : 1, true);
        append(alignChoice);

        //<p mode="">
        if (wrap) {
            wrapChoice = new ChoiceGroup(explorer.res.get("wrap") + ":", Choice.EXCLUSIVE,
                    new String[] {explorer.res.get("wrap"), explorer.res.get("nowrap")},
                    new Image[] {null, null});
            // Any mode other than "nowrap", including no mode at all, selects wrap.
            wrapChoice.setSelectedIndex("nowrap".equals(wrapMode) ? 1 : 0, true);
            append(wrapChoice);
        }
    }

    public final String tagName() {
        // For example, a later paragraph set to center with wrap gives </p><p align="center"
        // mode="wrap">.
        String tag = first ? "<p" : "</p><p";

        // Index 0 is "as is" and writes no align attribute.
        int chosenIndex = alignChoice.getSelectedIndex();
        if (chosenIndex == 1)
            tag += " align=\"left\"";
        else if (chosenIndex == 2)
            tag += " align=\"center\"";
        else if (chosenIndex == 3)
            tag += " align=\"right\"";

        // The mode is always written, since a paragraph without one takes the previous one's.
        if (wrapChoice != null)
            tag += wrapChoice.getSelectedIndex() == 1 ? " mode=\"nowrap\"" : " mode=\"wrap\"";

        // Empty fields write nothing. The values are escaped because they go inside double quotes.
        if (bgColorField != null && bgColorField.getString().length() > 0)
            tag += " style=\"background-color:" + StringUtils.escapeHtml(bgColorField.getString()) + "\"";

        if (classField != null && classField.getString().length() > 0)
            tag += " class=\"" + StringUtils.escapeHtml(classField.getString()) + "\"";

        if (idField != null && idField.getString().length() > 0)
            tag += " id=\"" + StringUtils.escapeHtml(idField.getString()) + "\"";

        return tag + ">";
    }
}
