package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Editor for a <card> line: id and title. Every card but the first also closes the paragraph and
 * the card before it.
 */
public final class CardForm extends TagDialog {

    public TextField idField;
    public TextField titleField;
    public boolean first;

    public CardForm(wExplorer explorer, String selectedTag, int mode, boolean first) {
        super(explorer, mode);
        this.first = first;

        // Only a card tag found in the selected text fills in the fields. Otherwise the numbered
        // id and an empty title stay.
        HtmlParser parser = new HtmlParser();
        parser.parse(selectedTag);

        // A card without an id is named after the number of cards on the page, as the first is "c1".
        String id = "c" + (((TagEditor) explorer.editor).countDownBlocked() + 1);
        String title = "";
        HtmlElement card;
        String value;
        if ((card = parser.findTag("card", false)) != null) {
            if ((value = (String) card.attributes.get("id")) != null)
                id = StringUtils.unescapeHtml(value);
            if ((value = (String) card.attributes.get("title")) != null)
                title = StringUtils.unescapeHtml(value);
        }

        // The URL constraint keeps the id to a single word-like entry of at most 30 characters.
        idField = new TextField("ID:", "", 30, TextField.URL);
        // TextField.setString throws IllegalArgumentException for text its constraints reject, and
        // then the field is left empty.
        try {
            // Values longer than a field are cut to fit it.
            idField.setString(id.length() > 30 ? id.substring(0, 30) : id);
        } catch (Exception e) {}
        idField.setLayout(Item.LAYOUT_LEFT);
        append(idField);

        titleField = new TextField(explorer.res.get("title") + ":", "", 50, TextField.ANY);
        try {
            titleField.setString(title.length() > 50 ? title.substring(0, 50) : title);
        } catch (Exception e) {}
        titleField.setLayout(Item.LAYOUT_LEFT);
        append(titleField);
    }

    public final String tagName() {
        // The first card has no paragraph or card before it to close.
        String tag = first ? "<card id=\"" : "</p></card><card id=\"";
        // Both values are escaped here, matching the unescape applied when they were read.
        tag += StringUtils.escapeHtml(idField.getString()) + "\" title=\"" + StringUtils.escapeHtml(titleField.getString()) + "\">";
        // Modes 2 and 3 insert, so a new card gets its first paragraph on the next line, for the
        // "</p>" that closes it before the next card or at the end of the page.
        if (mode == 3 || mode == 2)
            tag += "\n<p>";
        return tag;
    }
}
