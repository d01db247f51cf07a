package wen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.CardForm;
import unnamed.EditMenu;
import unnamed.EditorChooser;
import unnamed.FileBrowser;
import unnamed.HtmlEditor;
import unnamed.ImageEditor;
import unnamed.InsertMenu;
import unnamed.HtmlInsertMenu;
import unnamed.LinkEditForm;
import unnamed.OptionForm;
import unnamed.PageHeadForm;
import unnamed.ParagraphForm;
import unnamed.SelectForm;
import unnamed.TagDialog;
import unnamed.TagEditor;
import unnamed.TextTagEditor;
import unnamed.WmlEditor;

/**
 * The WML and HTML page editors, opened from the local file manager with the "blocks" entry; the
 * WML test runs first, on a class that no menu has been built from.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageEditorTest {
    /**
     * Root of the emulator's drive c under the user's home; the file manager lists this folder as
     * "c/", and every test file is written straight into it.
     */
    static final File DRIVE = new File(Phone.HOME, ".microemulator/filesystem/c");
    static final String WML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><!DOCTYPE wml PUBLIC "
            + "'-//WAPFORUM//DTD WML 1.1//EN' 'http://www.wapforum.org/DTD/wml_1.1.xml'><wml>\n";
    static final String HTML_HEAD = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\"><html><head>"
            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n";

    /**
     * JUnit builds a new instance for each test, so this stays null when Phone.start fails, and
     * stop() then has nothing to shut down.
     */
    wExplorer m;

    @After
    public void stop() {
        if (m != null) {
            // Shuts the MIDlet down so that the next test's launch starts from a fresh instance.
            m.destroyApp(true);
            m.notifyDestroyed();
        }
    }

    /**
     * NAME_ASCENDING runs this test first because "editsAW" sorts before "editsAn" ('W' < 'n');
     * renaming it changes which test meets the class before any menu is built.
     */
    @Test
    public void editsAWmlPageItemByItemAndSavesIt() throws Exception {
        m = Phone.start();
        // One card with two soft keys, a centred paragraph, a text line, a link and an image; each
        // becomes one row of the editor's list.
        Phone.write(new File(DRIVE, "page.wml"), (WML_HEAD
                + "<card id=\"c1\" title=\"Home\">\n"
                + "<do type=\"prev\" label=\"Back\"><prev/></do>\n"
                + "<do type=\"options\" label=\"Go\"><go href=\"x.wml\"/></do>\n"
                + "<p align=\"center\">\n"
                + "Hello<br/>\n"
                + "<a href=\"http://a.example/\">News</a><br/>\n"
                + "<img src=\"logo.png\" alt=\"Logo of our shop 2024\"/><br/>\n"
                + "</p></card></wml>").getBytes("UTF-8"));
        // A card whose text sits outside any paragraph.
        Phone.write(new File(DRIVE, "bare.wml"), (WML_HEAD
                + "<card id=\"c1\" title=\"Bare\">\n"
                + "Hi\n"
                + "</card></wml>").getBytes("UTF-8"));
        FileBrowser fm = localDrive();
        WmlEditor ed = (WmlEditor) open(fm, "page.wml", WmlEditor.class);
        // The card row shows "(id)title", a soft key its label, a paragraph its alignment, and
        // lines ending in <br/> get a "¶". The alt "Logo of our shop 2024" shows as its first 11
        // characters, "Logo of our", plus "...".
        assertEquals(Arrays.asList("(c1)Home", "Back", "Go", res("center"), "Hello\u00b6", "News\u00b6",
                "Logo of our...\u00b6"), labels(ed.list));
        // the first item menus of a fresh start, before any insert menu was built, carry their labels
        assertEquals(res("card"), menuTitle(ed, 0));
        // Row 4 is the text line "Hello".
        assertEquals(res("text"), menuTitle(ed, 4));

        // Row 5 is the "News" link.
        LinkEditForm link = (LinkEditForm) act(ed, 5, "edit");
        assertEquals("News", link.linkText.getString());
        link.urlField.setString("http://b.example/");
        link.linkText.setString("Latest");
        apply(ed, link);
        // items holds each row's markup as it will be written, with the attributes quoted.
        assertEquals("<a href=\"http://b.example/\">Latest</a><br/>", ed.items.elementAt(5));
        assertEquals("Latest\u00b6", ed.list.getString(5));
        // the whole caption comes back in the image's form
        ImageEditor logo = (ImageEditor) act(ed, 6, "edit");
        assertEquals("Logo of our shop 2024", logo.captionField.getString());
        apply(ed, logo);

        // among the first card's soft keys only soft keys and code go, and the keys swap places
        InsertMenu keys = (InsertMenu) act(ed, 2, "insert_after");
        // Row 2 is the "Back" soft key.
        assertEquals(Arrays.asList(res("back_key"), res("soft_key"), res("wml_code")), labels(keys));
        // Leaves the insert menu without inserting anything.
        Phone.send(keys, m.cancel);
        // Row 2 ("Back") moves up past row 1 ("Go"), so the two swap.
        act(ed, 2, "move_up");
        assertEquals(Arrays.asList("(c1)Home", "Go", "Back"), labels(ed.list).subList(0, 3));

        // Row 6 is the logo, the last line of the first paragraph.
        ParagraphForm p = (ParagraphForm) insertAfter(ed, 6, "align");
        // Index 3 gives the "right; wrap" row and align="right" mode="wrap" in the saved page.
        p.alignChoice.setSelectedIndex(3, true);
        apply(ed, p);
        // Row 7 is the new paragraph; the form offers "c2" as the id of the second card.
        CardForm card = (CardForm) insertAfter(ed, 7, "card");
        assertEquals("c2", card.idField.getString());
        card.titleField.setString("Two");
        apply(ed, card);
        // Row 9 is the paragraph row ("as_is") that the new card got under it.
        ImageEditor img = (ImageEditor) insertAfter(ed, 9, "image");
        img.urlField.setString("pic.png");
        img.captionField.setString("Pic");
        apply(ed, img);
        assertEquals(Arrays.asList("(c1)Home", "Go", "Back", res("center"), "Hello\u00b6", "Latest\u00b6",
                "Logo of our...\u00b6", res("right") + "; " + res("wrap"), "(c2)Two", res("as_is"), "Pic\u00b6"),
                labels(ed.list));

        // Row 5 ("Latest") moves up above "Hello" to row 4.
        act(ed, 5, "move_up");
        assertEquals("Latest\u00b6", ed.list.getString(4));
        // Row 5 is now "Hello", which moves down past the logo to row 6.
        act(ed, 5, "move_down");
        assertEquals("Hello\u00b6", ed.list.getString(6));
        act(ed, 6, "delete");
        // 11 rows less the deleted "Hello" leaves 10.
        assertEquals(10, ed.list.size());

        // Each paragraph is closed before the next paragraph or card starts, and the new card's
        // paragraph has no align attribute.
        String page = WML_HEAD
                + "<card id=\"c1\" title=\"Home\">\n"
                + "<do type=\"options\" label=\"Go\"><go href=\"x.wml\"/></do>\n"
                + "<do type=\"prev\" label=\"Back\"><prev/></do>\n"
                + "<p align=\"center\">\n"
                + "<a href=\"http://b.example/\">Latest</a><br/>\n"
                + "<img src=\"logo.png\" alt=\"Logo of our shop 2024\"/><br/>\n"
                + "</p><p align=\"right\" mode=\"wrap\">\n"
                + "</p></card><card id=\"c2\" title=\"Two\">\n"
                + "<p>\n"
                + "<img src=\"pic.png\" alt=\"Pic\"/><br/>\n"
                + "</p></card></wml>";
        assertEquals(page, ed.getString());
        // Writes the page and checks the file byte for byte.
        save(fm, ed, "page.wml", page);

        // a card with no paragraph gets one, shown in its row
        WmlEditor bare = (WmlEditor) open(fm, "bare.wml", WmlEditor.class);
        // The bare card shows an added "center" paragraph row, and "Hi" becomes row 2.
        assertEquals(Arrays.asList("(c1)Bare", res("center"), "Hi"), labels(bare.list));
        TextTagEditor text = (TextTagEditor) act(bare, 2, "edit");
        assertEquals("Hi", text.textField.getString());
    }

    @Test
    public void headFormKeepsARefreshThatFollowsACharsetMeta() throws Exception {
        m = Phone.start();
        Phone.write(new File(DRIVE, "moved.html"), (HTML_HEAD
                + "<title>Moved</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
                + "<meta http-equiv=\"refresh\" content=\"5; url=next.html\"/></head><body>\n"
                + "</body></html>").getBytes("UTF-8"));
        HtmlEditor ed = (HtmlEditor) open(localDrive(), "moved.html", HtmlEditor.class);
        PageHeadForm head = (PageHeadForm) act(ed, 0, "edit");
        assertEquals("next.html", head.redirectUrlField.getString());
        assertEquals("5", head.redirectSecondsField.getString());
        apply(ed, head);
        // After apply, the head item keeps the title and a refresh rewritten as "Refresh"/"URL=",
        // and the repeated charset meta is gone.
        assertEquals("<title>Moved</title><meta http-equiv=\"Refresh\" content=\"5; URL=next.html\"/></head><body>",
                ed.items.elementAt(0));
    }

    @Test
    public void editsAnHtmlPageItemByItemAndSavesIt() throws Exception {
        m = Phone.start();
        // The link's href is unquoted, and the body has no paragraph.
        Phone.write(new File(DRIVE, "shop.html"), (HTML_HEAD
                + "<title>Shop</title></head><body>\n"
                + "<b>Welcome</b><br/>\n"
                + "<a href=http://a.example/>Catalog</a><br/>\n"
                + "<hr/>\n"
                + "</body></html>").getBytes("UTF-8"));
        FileBrowser fm = localDrive();
        HtmlEditor ed = (HtmlEditor) open(fm, "shop.html", HtmlEditor.class);
        // a body with no paragraph gets one, shown in its row
        assertEquals(Arrays.asList("Shop", res("left"), "Welcome\u00b6", "Catalog\u00b6", res("delimiter")),
                labels(ed.list));

        LinkEditForm link = (LinkEditForm) act(ed, 3, "edit");
        assertEquals("Catalog", link.linkText.getString());
        // The unquoted href is still read whole.
        assertEquals("http://a.example/", link.urlField.getString());
        link.urlField.setString("http://b.example/");
        apply(ed, link);
        // The href is written back in quotes.
        assertEquals("<a href=\"http://b.example/\">Catalog</a><br/>", ed.items.elementAt(3));

        // Row 3 is the link; the image goes in at row 4.
        ImageEditor img = (ImageEditor) insertAfter(ed, 3, "image");
        img.urlField.setString("pic.png");
        img.captionField.setString("Pic");
        apply(ed, img);

        // Row 4 is the new image; the select goes in at row 5.
        SelectForm select = (SelectForm) insertAfter(ed, 4, "select");
        select.nameField.setString("color");
        option(select, "Red", "r", false);
        option(select, "Blue", "b", true);
        // Each option shows "text=>value", with "*" marking the selected one.
        assertEquals(Arrays.asList("Red=>r", "Blue=>b*"), labels(select.optionsGroup));
        apply(ed, select);
        // A select's row shows its name.
        assertEquals("color", ed.list.getString(5));
        String choice = "<select name=\"color\"><option value=\"r\">Red</option>"
                + "<option value=\"b\" selected>Blue</option></select><br/>";
        assertEquals(choice, ed.items.elementAt(5));

        // Row 2 is "Welcome", which leaves the saved page.
        act(ed, 2, "delete");
        // The added "left" paragraph is written out and closed before </body>.
        String page = HTML_HEAD
                + "<title>Shop</title></head><body>\n"
                + "<p align=\"left\">\n"
                + "<a href=\"http://b.example/\">Catalog</a><br/>\n"
                + "<img src=\"pic.png\" alt=\"Pic\"/><br/>\n"
                + choice + "\n"
                + "<hr/>\n"
                + "</p></body></html>";
        save(fm, ed, "shop.html", page);
    }

    /**
     * Labels are read from the MIDlet's own resources, so the tests match whatever texts it ships.
     */
    String res(String key) {
        return m.res.get(key);
    }

    /** Chooses this action of the item's edit menu; returns the screen it leads to. */
    Object act(TagEditor ed, int row, String action) {
        // The action is chosen by its label, not by its position in the menu.
        EditMenu menu = itemMenu(ed, row);
        choose(menu, res(action));
        // Returns whatever screen replaces the menu, so callers cast to the form they expect.
        Phone.waitFor(() -> Phone.current(m) != menu, 5000);
        return Phone.current(m);
    }

    /** Sends the item key on the row and waits for its edit menu. */
    EditMenu itemMenu(TagEditor ed, int row) {
        ed.list.setSelectedIndex(row, true);
        // blockCommand on the selected row opens that item's edit menu.
        Phone.send(ed.list, ed.blockCommand);
        return Phone.waitForScreen(m, EditMenu.class);
    }

    /** The title of the item's edit menu, which is then cancelled. */
    String menuTitle(TagEditor ed, int row) {
        EditMenu menu = itemMenu(ed, row);
        Phone.send(menu, m.cancel);
        // Waits until the editor list shows again, so the next step starts from it.
        Phone.waitFor(() -> Phone.current(m) == ed.list, 5000);
        return menu.getTitle();
    }

    /** insert_after on the item, then the insert menu's entry of this label key; returns the form. */
    TagDialog insertAfter(TagEditor ed, int row, String entry) {
        List menu = (List) act(ed, row, "insert_after");
        // The WML and HTML editors use different insert menu classes.
        assertTrue(menu instanceof InsertMenu || menu instanceof HtmlInsertMenu);
        choose(menu, res(entry));
        return Phone.waitForScreen(m, TagDialog.class);
    }

    void apply(TagEditor ed, TagDialog form) {
        // applyCommand writes the form back into the item and returns to the editor list.
        Phone.send(form, form.applyCommand);
        Phone.waitFor(() -> Phone.current(m) == ed.list, 5000);
    }

    void option(SelectForm select, String text, String value, boolean selected) {
        // addCommand opens a form for one more option.
        Phone.send(select, select.addCommand);
        OptionForm form = Phone.waitForScreen(m, OptionForm.class);
        form.textField.setString(text);
        form.valueField.setString(value);
        // Index 1 marks the option as selected; compare the "*" in its label.
        form.selectedGroup.setSelectedIndex(selected ? 1 : 0, true);
        Phone.send(form, m.ok);
        Phone.waitFor(() -> Phone.current(m) == select, 5000);
    }

    void choose(List list, String label) {
        int row = labels(list).indexOf(label);
        // The label is the failure message, so a missing entry names itself.
        assertTrue(label, row >= 0);
        list.setSelectedIndex(row, true);
        Phone.send(list, m.ok);
    }

    /** Saves with the editor's save command and waits for the file to hold the page. */
    void save(FileBrowser fm, TagEditor ed, String name, String page) throws Exception {
        // Saving leaves the editor for the file manager list.
        Phone.send(ed.list, ed.saveCommand);
        File f = new File(DRIVE, name);
        byte[] want = page.getBytes("UTF-8");
        // Waits for both the expected bytes and the file manager list; polling the bytes alone
        // could pass before the screen changes.
        Phone.waitFor(() -> Arrays.equals(want, bytes(f)) && Phone.current(m) == fm.list, 15000);
        assertArrayEquals(want, Files.readAllBytes(f.toPath()));
    }

    /**
     * An unreadable or missing file reads as empty, so the wait keeps polling instead of failing.
     */
    static byte[] bytes(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /**
     * Takes a Choice, so one helper reads both a List and a ChoiceGroup.
     */
    static java.util.List<String> labels(javax.microedition.lcdui.Choice list) {
        java.util.List<String> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /** Opens the file with the chooser's "blocks" entry and waits for the editor's list. */
    TagEditor open(FileBrowser fm, String name, Class<? extends TagEditor> type) {
        Phone.waitFor(() -> Phone.current(m) == fm.list, 10000);
        select(fm, name);
        Phone.send(fm.list, m.open);
        EditorChooser chooser = Phone.waitForScreen(m, EditorChooser.class);
        // "blocks" must be the chooser's first entry, since index 0 is chosen below.
        assertEquals(res("blocks"), chooser.getString(0));
        chooser.setSelectedIndex(0, true);
        Phone.send(chooser, m.open);
        // Waits for the editor of the expected type and for its list to show.
        Phone.waitFor(() -> type.isInstance(m.editor) && Phone.current(m) == ((TagEditor) m.editor).list, 15000);
        return (TagEditor) m.editor;
    }

    /** The local manager opened on the phone's drive c. */
    FileBrowser localDrive() {
        Phone.send(m.loginForm, m.file_manager);
        // Waits until the manager has listed at least one root.
        Phone.waitFor(() -> m.fm != null && m.fm.listing != null && m.fm.listing.fileNames.size() > 0
                && Phone.current(m) == m.fm.list, 10000);
        select(m.fm, "c/");
        Phone.send(m.fm.list, m.open);
        // ".." among the folders shows that the manager is inside c/ and not at the roots.
        Phone.waitFor(() -> m.fm.getCurrentDir().equals("c/") && m.fm.listing.folderNames.contains("..")
                && Phone.current(m) == m.fm.list, 10000);
        return m.fm;
    }

    static void select(FileBrowser b, String name) {
        // Roots such as "c/" sit in fileNames; a file is searched for among the entries after
        // them.
        int row = b.listing.fileNames.indexOf(name);
        for (int i = 0; row < 0 && i < b.listing.entries.size(); i++) {
            if (((unnamed.FileEntry) b.listing.entries.elementAt(i)).name.equals(name)) {
                // The list shows fileNames, then folderNames, then entries. With 0 names and ".."
                // as the only folder, entry 2 is row 0 + 1 + 2 = 3.
                row = b.listing.fileNames.size() + b.listing.folderNames.size() + i;
            }
        }
        assertTrue(name, row >= 0);
        b.list.setSelectedIndex(row, true);
    }

    @Test
    public void savesAnHtmlPageWithoutTitleWithItsParagraphClosed() throws Exception {
        m = Phone.start();
        Phone.write(new File(DRIVE, "notitle.html"), (HTML_HEAD + "</head><body>\n"
                + "<p align=\"center\">\n"
                + "Hi<br/>\n"
                + "</p></body></html>").getBytes("UTF-8"));
        FileBrowser fm = localDrive();
        HtmlEditor ed = (HtmlEditor) open(fm, "notitle.html", HtmlEditor.class);
        // With no title, the file name shows in the head row.
        assertEquals(Arrays.asList("notitle.html", res("center"), "Hi\u00b6"), labels(ed.list));
        // The saved page gets that file name as its title.
        save(fm, ed, "notitle.html", HTML_HEAD + "<title>notitle.html</title></head><body>\n"
                + "<p align=\"center\">\n"
                + "Hi<br/>\n"
                + "</p></body></html>");
    }
}
