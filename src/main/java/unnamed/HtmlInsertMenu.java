package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * Menu of insertable items for HTML pages; next to the head only code can go.
 */
public final class HtmlInsertMenu extends BaseListForm {

    /**
     * The labels are static and filled only while null, so they keep the first localized text for
     * the rest of the run.
     */
    public static String titleLabel;
    public static String htmlCodeLabel;
    public static String divBeginLabel;
    public static String divEndLabel;

    public int insertMode;

    /**
     * insideBlock limits the menu to the HTML code item. Outside a block, addBlock adds the
     * div-begin item. _mode is passed unchanged to every dialog and to placeItem.
     */
    public HtmlInsertMenu(wExplorer _explorer, String _capt, int _mode, boolean insideBlock, boolean addBlock) {
        super(_explorer, _capt);
        insertMode = _mode;

        // Labels are static and localized once, then shared by all menus.
        if (titleLabel == null)
            titleLabel = app.res.get("title");
        if (htmlCodeLabel == null)
            htmlCodeLabel = "HTML " + app.res.get("code");
        if (divBeginLabel == null)
            divBeginLabel = app.res.get("div_begin");
        if (divEndLabel == null)
            divEndLabel = app.res.get("div_end");

        if (!insideBlock) {
            append(textLabel, null);
            append(linkLabel, null);
            append(imageLabel, null);
            append(alignLabel, null);
            append(brLabel, null);
            append(imageLinkLabel, null);
            append(app.res.get("delimiter"), null);
            append(inputLabel, null);
            append(selectLabel, null);
            // A div block is offered only outside any open div.
            if (addBlock)
                append(divBeginLabel, null);
        }
        append(htmlCodeLabel, null);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == app.cancel) {
            app.editor.show();
        } else if (c == app.ok) {
            TagDialog tagDialog;
            // The style forms show class and id fields when the page has a style sheet.
            boolean styled = ((TagEditor) app.editor).pending;

            // Items are matched by their visible label text, as in InsertMenu.
            String item = getString(getSelectedIndex());

            if (item.equals(textLabel))
                tagDialog = new StyleEditForm(app, "", insertMode, styled);
            else if (item.equals(linkLabel))
                tagDialog = new LinkEditForm(app, "", insertMode, styled);
            else if (item.equals(alignLabel))
                tagDialog = new ParagraphStyleEditor(app, "", insertMode, false, styled);
            else if (item.equals(imageLabel))
                tagDialog = new ImageEditor(app, "", insertMode);
            else if (item.equals(imageLinkLabel))
                tagDialog = new LinkedImageEditor(app, "", insertMode);
            else if (item.equals(app.res.get("delimiter")))
                tagDialog = new HrTagForm(app, "", insertMode, styled);
            else if (item.equals(inputLabel))
                tagDialog = new InputTagForm(app, "", insertMode);
            else if (item.equals(selectLabel))
                tagDialog = new SelectForm(app, "", insertMode, true);
            else if (item.equals(divBeginLabel))
                tagDialog = new DivEditor(app, "", insertMode);
            else if (item.equals(brLabel)) {
                // A line break needs no dialog and is placed into the editor at once.
                ((TagEditor)app.editor).placeItem("<br/>", insertMode);
                app.editor.show();
                return;
            } else
                tagDialog = new CodeEditForm(app, "", insertMode, app.editor.getFileName().equals("xhtml") ? 'x' : 'h');

            Display.getDisplay(app).setCurrent(tagDialog);
        }
    }

}
