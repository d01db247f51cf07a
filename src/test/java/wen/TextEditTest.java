package wen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.BrowserCommandHandler;
import unnamed.CreateFileForm;
import unnamed.Editor;
import unnamed.EditorChooser;
import unnamed.FileBrowser;
import unnamed.Markup;
import unnamed.PlainTextEditor;
import unnamed.SiteInfo;
import unnamed.TemplateForm;
import unnamed.TemplateList;
import unnamed.TextEditorForm;
import unnamed.WmlEditor;
import wen.ftp.FtpStandIn;

public class TextEditTest {
    /**
     * Cyrillic letters give different bytes in UTF-8 and windows-1251, so read() can tell which
     * charset a save used.
     */
    static final String TEXT = "Привет, мир\n";
    static final String ADDED = "ёж!";
    /** EditorChooser's entries for a plain file, in its order, with the charset each reads. */
    static final Class<?>[] EDITORS = {PlainTextEditor.class, PlainTextEditor.class,
            TextEditorForm.class, TextEditorForm.class};
    /**
     * Parallel to EDITORS: chooser entry i reads and writes in CHARSETS[i].
     */
    static final String[] CHARSETS = {"UTF-8", "windows-1251", "UTF-8", "windows-1251"};
    /** This class's folder on the phone's drive c, and the FTP homes of its sites. */
    static final File DRIVE = new File(Phone.HOME, ".microemulator/filesystem/c/textedit");
    static final File FTP = new File(Phone.HOME, "ftp_textedit");

    wExplorer m;
    FtpStandIn server;

    @Before
    public void clean() {
        Phone.delete(DRIVE);
        Phone.delete(FTP);
        DRIVE.mkdirs();
    }

    @After
    public void stop() throws Exception {
        // Lets queued saves finish before the server stops and the app is destroyed.
        idle();
        if (server != null) server.stop();
        if (m != null) {
            m.destroyApp(true);
            m.notifyDestroyed();
        }
    }

    @Test
    public void opensChangesAndSavesFtpFilesInEachEditorAndEncoding() throws Exception {
        m = Phone.start();
        File www = new File(FTP, "ed/www");
        // File fi is written in the charset of entry i, so each editor reads TEXT back unchanged.
        for (int i = 0; i < 4; i++) Phone.write(new File(www, "f" + i + ".txt"), TEXT.getBytes(CHARSETS[i]));
        Phone.write(new File(www, "keep.txt"), TEXT.getBytes("UTF-8"));
        BrowserCommandHandler ftp = ftpLogin("ed");
        for (int i = 0; i < 4; i++) {
            File f = new File(www, "f" + i + ".txt");
            editAndSave(ftp, f.getName(), i);
            String charset = CHARSETS[i];
            // The save must keep the charset the file was opened in.
            Phone.waitFor(() -> read(f).equals(TEXT + ADDED + "|" + charset), 15000);
            Phone.waitFor(() -> Phone.current(m) == ftp.list, 5000);
        }
        // keep.txt is UTF-8 and is opened with entry 2, the internal editor reading UTF-8.
        leaveUnsaved(ftp, new File(www, "keep.txt"));
    }

    @Test
    public void opensChangesAndSavesLocalFilesInEachEditorAndEncoding() throws Exception {
        m = Phone.start();
        // A page's chooser has the blocks entry first, so the text editors' entries come one lower.
        for (int i = 0; i < 4; i++) Phone.write(new File(DRIVE, "g" + i + ".html"), TEXT.getBytes(CHARSETS[i]));
        Phone.write(new File(DRIVE, "keep.txt"), TEXT.getBytes("UTF-8"));
        FileBrowser fm = localDrive();
        for (int i = 0; i < 4; i++) {
            File f = new File(DRIVE, "g" + i + ".html");
            editAndSave(fm, f.getName(), i);
            String charset = CHARSETS[i];
            Phone.waitFor(() -> read(f).equals(TEXT + ADDED + "|" + charset), 15000);
            Phone.waitFor(() -> Phone.current(m) == m.fm.list, 5000);
        }
        leaveUnsaved(m.fm, new File(DRIVE, "keep.txt"));
    }

    @Test
    public void aFileGoneSinceTheListingBringsTheListBackOnEachSide() throws Exception {
        m = Phone.start();
        File local = new File(DRIVE, "gone.txt");
        Phone.write(local, TEXT.getBytes("UTF-8"));
        File gone = new File(FTP, "gone/www/gone.txt");
        Phone.write(gone, TEXT.getBytes("UTF-8"));
        openGone(localDrive(), local);
        openGone(ftpLogin("gone"), gone);
    }

    /** Opens the file after it was deleted: the list comes back (on FTP, maybe under the error). */
    void openGone(FileBrowser b, File f) throws Exception {
        // Deleted after the listing was read, so the list still shows the file.
        f.delete();
        select(b, f.getName());
        Phone.send(b.list, m.open);
        EditorChooser chooser = Phone.waitForScreen(m, EditorChooser.class);
        Phone.send(chooser, m.open);
        // On FTP the list may sit under an alert whose text holds err(.
        Phone.waitFor(() -> Phone.current(m) == b.list || Phone.current(m) instanceof Alert
                && ((Alert) Phone.current(m)).getString().indexOf("err(") >= 0, 5000);
    }

    @Test
    public void copiesCutsAndPastesABlock() throws Exception {
        m = Phone.start();
        Phone.write(new File(DRIVE, "block.txt"), "Hello World".getBytes());
        TextEditorForm ed = (TextEditorForm) openWith(localDrive(), "block.txt", 2);
        caret(ed, 0);
        Phone.send(ed, m.begin_block);
        // The block from 0 to 5 covers "Hello".
        caret(ed, 5);
        Phone.send(ed, m.block_to_buffer);
        assertEquals("Hello", m.buffer);
        // 11 is the end of "Hello World". Pasting there appends.
        caret(ed, 11);
        Phone.send(ed, m.paste_from_buffer);
        assertEquals("Hello WorldHello", ed.getString());

        caret(ed, 11);
        Phone.send(ed, m.begin_block);
        // Marked from 11 back to 5: the block is still " World", whichever end was marked first.
        caret(ed, 5);
        Phone.send(ed, m.cut_block);
        assertEquals(" World", m.buffer);
        assertEquals("HelloHello", ed.getString());
        assertTrue(Phone.has(ed, m.paste_from_buffer));
        // 10 is the end of "HelloHello".
        caret(ed, 10);
        Phone.send(ed, m.paste_from_buffer);
        assertEquals("HelloHello World", ed.getString());

        Phone.send(ed, m.reset_buffer);
        assertEquals("", m.buffer);
        // With the buffer empty, paste is no longer offered and begin_block is.
        assertFalse(Phone.has(ed, m.paste_from_buffer));
        assertTrue(Phone.has(ed, m.begin_block));
    }

    @Test
    public void addsEditsDeletesAndPastesTemplatesAndKeepsThemAcrossARestart() throws Exception {
        m = Phone.start();
        Phone.write(new File(DRIVE, "tpl.txt"), "ab".getBytes());
        TextEditorForm ed = (TextEditorForm) openWith(localDrive(), "tpl.txt", 2);
        Phone.send(ed, m.templates);
        TemplateList tl = m.templates_list;
        Phone.waitFor(() -> Phone.current(m) == m.templates_list.templateList, 5000);

        template(tl, tl.newCommand, "sig", "Best");
        // Only "sig" exists, so its body becomes "Regards" and its name stays.
        template(tl, tl.editCommand, null, "Regards");
        assertEquals("sig", tl.templateList.getString(0));
        template(tl, tl.newCommand, "tmp", "x");
        // New templates go to row 0, above "sig".
        assertEquals("tmp", tl.templateList.getString(0));
        tl.templateList.setSelectedIndex(0, true);
        Phone.send(tl.templateList, tl.deleteCommand);
        assertEquals(1, tl.templateList.size());
        assertEquals("sig", tl.templateList.getString(0));

        caret(ed, 0);
        Phone.send(ed, m.begin_block);
        // Block 0 to 1 puts "a" in the buffer. createCommand then makes a template from it with no
        // body typed.
        caret(ed, 1);
        Phone.send(ed, m.block_to_buffer);
        Phone.send(ed, m.templates);
        Phone.waitFor(() -> Phone.current(m) == m.templates_list.templateList, 5000);
        template(tl, tl.createCommand, "buf", null);
        assertEquals("buf", tl.templateList.getString(0));
        assertEquals("a", tl.bodies.elementAt(0));

        // Row 1 is "sig" with body "Regards". Caret 2 is the end of "ab".
        tl.templateList.setSelectedIndex(1, true);
        caret(ed, 2);
        Phone.send(tl.templateList, m.paste);
        Phone.waitFor(() -> Phone.current(m) == ed, 5000);
        assertEquals("abRegards", ed.getString());

        Phone.send(ed, m.not_save);
        Phone.waitFor(() -> Phone.current(m) == m.fm.list, 5000);
        // Templates must survive the restart, as well as leaving the file unsaved.
        m = Phone.restart(m);

        // Entry 0 is the plain editor, which shares the same template list.
        PlainTextEditor plain = (PlainTextEditor) openWith(localDrive(), "tpl.txt", 0);
        Phone.send(plain, m.templates);
        tl = m.templates_list;
        assertEquals(2, tl.templateList.size());
        assertEquals("buf", tl.templateList.getString(0));
        assertEquals("sig", tl.templateList.getString(1));
        tl.templateList.setSelectedIndex(1, true);
        // The plain editor's caret lives on its textField, not on the form.
        caret(plain.textField, 2);
        Phone.send(tl.templateList, m.paste);
        assertEquals("abRegards", plain.getString());
    }

    @Test
    public void makesNewTxtAndWmlFilesOverFtp() throws Exception {
        m = Phone.start();
        File www = new File(FTP, "new/www");
        www.mkdirs();
        BrowserCommandHandler ftp = ftpLogin("new");
        makeFiles(ftp, www);
    }

    @Test
    public void makesNewTxtAndWmlFilesInTheLocalManager() throws Exception {
        m = Phone.start();
        File dir = new File(DRIVE, "new");
        dir.mkdirs();
        FileBrowser fm = localDrive();
        select(fm, "new");
        Phone.send(fm.list, m.open);
        // The folder is open once the listing name ends in /new/.
        Phone.waitFor(() -> m.fm.listing.name.endsWith("/new/") && Phone.current(m) == m.fm.list, 10000);
        makeFiles(m.fm, dir);
    }

    /** New "note.txt" in the plain editor and "page.wml" in the WML editor, each saved. */
    void makeFiles(FileBrowser b, File dir) throws Exception {
        newFile(b, "note", "txt");
        PlainTextEditor plain = Phone.waitForScreen(m, PlainTextEditor.class);
        // A new txt file opens empty in the plain editor.
        assertEquals("", plain.getString());
        plain.textField.insert("Новый", 0);
        Phone.send(plain, m.save);
        File note = new File(dir, "note.txt");
        // New files are saved as UTF-8.
        Phone.waitFor(() -> note.exists() && read(note).equals("Новый|UTF-8"), 15000);

        newFile(b, "page", "wml");
        Phone.waitFor(() -> Phone.current(m) != null && m.editor instanceof WmlEditor
                && Phone.current(m) == ((WmlEditor) m.editor).list, 15000);
        WmlEditor wml = (WmlEditor) m.editor;
        // A new page starts with two items.
        assertEquals(2, wml.items.size());
        Phone.send(wml.list, wml.saveCommand);
        File page = new File(dir, "page.wml");
        Phone.waitFor(() -> page.exists(), 15000);
        // The saved page is Markup's content for that name, trimmed, in UTF-8.
        Phone.waitFor(() -> read(page).equals(Markup.wmlContent("page.wml").trim() + "|UTF-8"), 5000);
    }

    void newFile(FileBrowser b, String name, String type) throws Exception {
        // A save shows the list twice, so a command sent after the first showing could land on a
        // screen that is then replaced.
        idle();
        Phone.send(b.list, m.make_file);
        CreateFileForm form = Phone.waitForScreen(m, CreateFileForm.class);
        form.nameField.setString(name);
        for (int i = 0; i < form.typeChoice.size(); i++) {
            if (form.typeChoice.getString(i).equals(type)) form.typeChoice.setSelectedIndex(i, true);
        }
        Phone.send(form, m.create);
    }

    /** Opens the file with chooser entry i, adds text at its end and saves. */
    void editAndSave(FileBrowser b, String name, int i) throws Exception {
        Editor ed = openWith(b, name, i);
        assertEquals(TEXT, ed.getString());
        if (ed instanceof TextEditorForm) {
            TextEditorForm box = (TextEditorForm) ed;
            // Appends at the end, where there is no character after the caret to lose.
            box.insert(ADDED, box.size());
            Phone.send(box, box.saveCommand);
        } else {
            PlainTextEditor form = (PlainTextEditor) ed;
            form.textField.insert(ADDED, form.textField.size());
            Phone.send(form, m.save);
        }
    }

    /** Changes the file in the internal editor, leaves it with not_save: the list comes back. */
    void leaveUnsaved(FileBrowser b, File f) throws Exception {
        Phone.waitFor(() -> Phone.current(m) == b.list, 5000);
        TextEditorForm ed = (TextEditorForm) openWith(b, f.getName(), 2);
        ed.insert("xyz", 0);
        Phone.send(ed, m.not_save);
        Phone.waitFor(() -> Phone.current(m) == b.list, 5000);
        // Gives any write started by not_save time to land before the bytes are compared.
        Thread.sleep(300);
        assertArrayEquals(TEXT.getBytes("UTF-8"), Files.readAllBytes(f.toPath()));
    }

    /** Waits until the program's task queue has run out (a save shows the list twice). */
    void idle() throws Exception {
        // m is null when a test fails before start. The pause covers the list's second showing
        // after the queue empties.
        Phone.waitFor(() -> m == null || m.process.queue.isEmpty(), 15000);
        Thread.sleep(300);
    }

    Editor openWith(FileBrowser b, String name, int entry) throws Exception {
        idle();
        select(b, name);
        Phone.send(b.list, m.open);
        EditorChooser chooser = Phone.waitForScreen(m, EditorChooser.class);
        // entry indexes EDITORS, and the chooser row is shifted for pages.
        chooser.setSelectedIndex(name.endsWith(".html") ? entry + 1 : entry, true);
        Phone.send(chooser, m.open);
        // Also waits for the text, because the editor screen can show before the file is loaded.
        Phone.waitFor(() -> EDITORS[entry].isInstance(Phone.current(m))
                && ((Editor) Phone.current(m)).getString().length() > 0, 15000);
        return (Editor) Phone.current(m);
    }

    /** Opens the template form with this command, sets what is not null and saves. */
    TemplateForm template(TemplateList tl, Command c, String name, String body) {
        Phone.waitFor(() -> Phone.current(m) == tl.templateList, 5000);
        Phone.send(tl.templateList, c);
        TemplateForm form = Phone.waitForScreen(m, TemplateForm.class);
        if (name != null) form.nameField.setString(name);
        if (body != null) form.bodyField.setString(body);
        Phone.send(form, m.save);
        return form;
    }

    BrowserCommandHandler ftpLogin(String login) {
        SiteInfo site = Phone.addSite(m, login, "secret", "www");
        // Each login name gets its own folder under FTP, with the site folder www inside it.
        server = Phone.ftp(m, site, "secret", new File(FTP, login));
        return Phone.login(m);
    }

    FileBrowser localDrive() {
        return localDrive(m.loginForm);
    }

    /** The local manager, opened with file_manager on this screen, in this class's folder. */
    FileBrowser localDrive(Displayable from) {
        Phone.send(from, m.file_manager);
        // Waits for the roots to be listed before c/ is selected.
        Phone.waitFor(() -> m.fm != null && m.fm.listing != null && m.fm.listing.fileNames.size() > 0
                && Phone.current(m) == m.fm.list, 10000);
        select(m.fm, "c/");
        Phone.send(m.fm.list, m.open);
        // Expects c/ to hold no files directly. The roots list had files, so an empty fileNames
        // shows the new listing is in.
        Phone.waitFor(() -> m.fm.getCurrentDir().equals("c/") && m.fm.listing.fileNames.isEmpty()
                && Phone.current(m) == m.fm.list, 10000);
        select(m.fm, DRIVE.getName());
        Phone.send(m.fm.list, m.open);
        Phone.waitFor(() -> m.fm.listing.name.equals(DRIVE.getName() + "/") && Phone.current(m) == m.fm.list, 10000);
        return m.fm;
    }

    /** Selects the row of this root, folder or file name. */
    static void select(FileBrowser b, String name) {
        // Rows run files, then folders, then root entries. A folder's row is offset by the file
        // count, and an entry's row by both counts.
        int row = b.listing.fileNames.indexOf(name);
        if (row < 0 && b.listing.folderNames.contains(name)) {
            row = b.listing.fileNames.size() + b.listing.folderNames.indexOf(name);
        }
        for (int i = 0; row < 0 && i < b.listing.entries.size(); i++) {
            if (((unnamed.FileEntry) b.listing.entries.elementAt(i)).name.equals(name)) {
                row = b.listing.fileNames.size() + b.listing.folderNames.size() + i;
            }
        }
        assertTrue(name, row >= 0);
        b.list.setSelectedIndex(row, true);
    }

    /**
     * Moves the caret as the user's keys do (the emulator's own setCaretPosition). Pastes go at
     * the end: the emulator's TextField.insert drops the character after the caret.
     */
    static void caret(Object box, int pos) {
        try {
            // setCaretPosition is private to the lcdui class: TextBox for TextEditorForm,
            // TextField otherwise.
            Class<?> type = box instanceof TextBox ? TextBox.class : javax.microedition.lcdui.TextField.class;
            Method set = type.getDeclaredMethod("setCaretPosition", int.class);
            set.setAccessible(true);
            set.invoke(box, pos);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The file's text decoded as UTF-8, or as windows-1251 when it isn't valid UTF-8, and which. */
    static String read(File f) {
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            String utf = new String(data, "UTF-8");
            // Bytes that survive a UTF-8 round trip count as UTF-8, so ASCII-only text reads as
            // UTF-8.
            if (java.util.Arrays.equals(utf.getBytes("UTF-8"), data)) return utf + "|UTF-8";
            return new String(data, "windows-1251") + "|windows-1251";
        } catch (Exception e) {
            // A missing or unreadable file gives "", which matches no expected text.
            return "";
        }
    }

    @Test
    public void aCutBlockMarksTheTitleAsTheBufferHoldsText() throws Exception {
        m = Phone.start();
        Phone.write(new File(DRIVE, "cut.txt"), "Hello World".getBytes());
        TextEditorForm ed = (TextEditorForm) openWith(localDrive(), "cut.txt", 2);
        String title = ed.getTitle();
        caret(ed, 0);
        Phone.send(ed, m.begin_block);
        caret(ed, 6);
        Phone.send(ed, m.cut_block);
        assertEquals("World", ed.getString());
        // The cut marks the title with a leading *.
        assertEquals("*" + title, ed.getTitle());
    }

    @Test
    public void opensAFileLongerThanTheBoxsFirstRoomWhole() throws Exception {
        m = Phone.start();
        // 12000 'a' characters, more than the box first holds. The whole text must load.
        String text = new String(new char[12000]).replace('\0', 'a');
        Phone.write(new File(DRIVE, "long.txt"), text.getBytes());
        TextEditorForm ed = (TextEditorForm) openWith(localDrive(), "long.txt", 2);
        assertEquals(text, ed.getString());
    }
}
