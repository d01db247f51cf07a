/*
 * Lists insertable elements for the tag editor. Choosing one with app.ok opens the matching
 * TagDialog in insertMode, while the line-break entry places <br/> directly. Inside a block, only
 * the back-key and soft-key entries plus WML code are listed; outside a block, the general
 * elements plus WML code. The labels added here are static and loaded from resources once, so
 * every instance shares them.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

public final class InsertMenu extends BaseListForm {

    public static String cardLabel;
    public static String wmlCodeLabel;
    public static String backLabel;
    public static String softLabel;
    public static String sendDataLabel;

    public int insertMode;

    public InsertMenu(wExplorer _explorer, String _capt, int _mode, boolean insideBlock) {
        super(_explorer, _capt);
        insertMode = _mode;

        // Each label is looked up once, and later instances reuse the cached string.
        if (cardLabel == null)
            cardLabel = app.res.get("card");
        if (wmlCodeLabel == null)
            wmlCodeLabel = app.res.get("wml_code");
        if (sendDataLabel == null)
            sendDataLabel = app.res.get("send_data");

        if (!insideBlock) {
            append(textLabel, null);
            append(linkLabel, null);
            append(imageLabel, null);
            append(alignLabel, null);
            append(brLabel, null);
            append(imageLinkLabel, null);
            append(cardLabel, null);
            append(inputLabel, null);
            append(selectLabel, null);
        } else {
            // backLabel and softLabel are loaded only when the first in-block menu is built, so
            // until then they stay null and never match a selection.
            if (backLabel == null)
                backLabel = app.res.get("back_key");
            append(backLabel, null);
            if (softLabel == null)
                softLabel = app.res.get("soft_key");
            append(softLabel, null);
        }
        append(wmlCodeLabel, null);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == app.cancel) {
            app.editor.show();
        } else if (c == app.ok) {
            TagDialog tagDialog;

            String item = getString(getSelectedIndex());
            
            // Items are matched by label text, so labels must be distinct, and the first equal
            // label wins. Anything unmatched, including wmlCodeLabel, falls through to
            // CodeEditForm.
            if (item.equals(textLabel))
                tagDialog = new TextTagEditor(app, "", insertMode);
            else if (item.equals(linkLabel))
                tagDialog = new LinkEditForm(app, "", insertMode);
            else if (item.equals(alignLabel))
                tagDialog = new ParagraphForm(app, "", insertMode, false);
            else if (item.equals(imageLabel)) {
                tagDialog = new ImageEditor(app, "", insertMode);
            } else if (item.equals(imageLinkLabel))
                tagDialog = new LinkedImageEditor(app, "", insertMode);
            else if (item.equals(backLabel))
                tagDialog = new SoftKeyForm(app, "", insertMode);
            else if (item.equals(softLabel))
                tagDialog = new SoftKeyEditForm(app, "", insertMode);
            else if (item.equals(cardLabel))
                tagDialog = new CardForm(app, "", insertMode, false);
            else if (item.equals(inputLabel))
                tagDialog = new InputTagForm(app, "", insertMode);
            else if (item.equals(selectLabel))
                tagDialog = new SelectForm(app, "", insertMode, false);
            else if (item.equals(brLabel)) {
                ((TagEditor)app.editor).placeItem("<br/>", insertMode);
                // A line break needs no dialog. It is placed at once in insertMode, the editor is
                // shown, and the setCurrent call below is skipped.
                app.editor.show();
                return;
            } else
                tagDialog = new CodeEditForm(app, "", insertMode);

            // The new dialog replaces this menu on screen.
            Display.getDisplay(app).setCurrent(tagDialog);
        }
    }

}
