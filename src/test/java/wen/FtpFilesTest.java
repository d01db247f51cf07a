package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.log.Logger;

import unnamed.BackgroundTask;
import unnamed.FileEntry;
import unnamed.BrowserCommandHandler;
import unnamed.CreateFileForm;
import unnamed.CreateFolderForm;
import unnamed.FileInfoForm;
import unnamed.ImagePreviewForm;
import unnamed.MemoryInfoForm;
import unnamed.NameInputForm;
import unnamed.PlainTextEditor;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

/** FTP list: new folder / file, rename, delete, checks, file info, traffic, show file, image preview. */
public class FtpFilesTest {
    FtpStandIn server;
    wExplorer m;
    BrowserCommandHandler ftp;
    File www;

    @After
    public void stopServer() {
        // This stops the test server after each test, including one that failed, before the next
        // test starts its own.
        if (server != null) server.stop();
    }

    /**
     * Starts the MIDlet, logs a new site in to a stand-in whose site folder holds the files given:
     * a folder for a name ending in '/', a 5x3 picture for a .png, else a file holding its name.
     */
    void login(String user, String... files) throws Exception {
        m = Phone.start();
        SiteInfo site = Phone.addSite(m, user, "secret", "www");
        // Each user gets a home of their own, emptied first so that files from an earlier run
        // don't show up.
        File home = new File(Phone.HOME, "ftp-" + user);
        Phone.delete(home);
        www = new File(home, "www");
        www.mkdirs();
        for (String f : files) {
            if (f.endsWith("/")) new File(www, f).mkdirs();
            else if (f.endsWith(".png")) {
                // The 5x3 size lets the preview test check for a width of 5.
                ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", new File(www, f));
            } else Phone.write(new File(www, f), f.getBytes());
        }
        server = Phone.ftp(m, site, "secret", home);
        ftp = Phone.login(m);
        idle();
    }

    /** Waits until the tasks queued so far have run, so that their screens have been shown. */
    void idle() {
        boolean[] ran = {false};
        // The flag is an array so the task can set it. The task runs after those queued before it.
        m.add_cmd(new BackgroundTask(m) {
            public int execute() {
                ran[0] = true;
                return 0;
            }
        });
        Phone.waitFor(() -> ran[0], 15000);
    }

    /** Selects the list row of this folder or file, as the user moves the cursor onto it. */
    void select(String name) {
        // Rows run fileNames first, then folders, then entries. A name in neither list gives
        // indexOf -1 and a wrong row.
        int i = ftp.listing.fileNames.size();
        if (ftp.listing.folderNames.contains(name)) i += ftp.listing.folderNames.indexOf(name);
        else i += ftp.listing.folderNames.size() + ftp.listing.entries.indexOf(entry(name));
        ftp.list.setSelectedIndex(i, true);
    }

    FileEntry entry(String name) {
        for (Object e : ftp.listing.entries) if (((FileEntry) e).name.equals(name)) return (FileEntry) e;
        return null;
    }

    boolean listed(String name) {
        return ftp.listing.folderNames.contains(name) || entry(name) != null;
    }

    /** Waits for the list to show again after the queued work, listing the name or not. */
    void waitForList(String name, boolean present) {
        // The extra idle lets any tasks queued by the refresh finish before the test goes on.
        Phone.waitFor(() -> Phone.current(m) == ftp.list && listed(name) == present, 15000);
        idle();
        shows(ftp.list);
    }

    /** Waits for this screen to show (the emulator shows a screen on its event thread). */
    void shows(Object screen) {
        Phone.waitFor(() -> Phone.current(m) == screen, 15000);
    }

    @Test
    public void makesFolderRefusesBadAndExistingNames() throws Exception {
        login("folders", "old/");
        Phone.send(ftp.list, m.make_dir);
        CreateFolderForm form = Phone.waitForScreen(m, CreateFolderForm.class);
        form.nameField.setString("a.b");
        Phone.send(form, m.create);
        // A name with a dot is refused at once on the form thread, so the alert is already current
        // with no wait.
        Alert refused = (Alert) Phone.current(m);
        assertEquals(m.res.get("name_pattern"), refused.getString());

        form.nameField.setString("pics");
        Phone.send(form, m.create);
        waitForList("pics", true);
        assertTrue(new File(www, "pics").isDirectory());

        Phone.send(ftp.list, m.make_dir);
        form = Phone.waitForScreen(m, CreateFolderForm.class);
        form.nameField.setString("old");
        Phone.send(form, m.create);
        // An existing name keeps the form shown, with already_exist in its info item.
        Phone.waitFor(() -> Phone.current(m) == ftp.newFolderForm
                && ftp.newFolderForm.infoItem.getText().indexOf(m.res.get("already_exist")) >= 0, 15000);
    }

    @Test
    public void makesFileThroughItsEditor() throws Exception {
        login("newfile");
        Phone.send(ftp.list, m.make_file);
        CreateFileForm form = Phone.waitForScreen(m, CreateFileForm.class);
        form.nameField.setString("draft");
        // Choice 4 is the txt type, so the editor's file gets the .txt extension.
        assertEquals("txt", form.typeChoice.getString(4));
        form.typeChoice.setSelectedIndex(4, true);
        Phone.send(form, m.create);
        PlainTextEditor editor = Phone.waitForScreen(m, PlainTextEditor.class);
        // not_save goes back to the list without writing anything to the server.
        Phone.send(editor, m.not_save);
        shows(ftp.list);
        assertFalse(new File(www, "draft.txt").exists());

        editor = Phone.newTextFile(m, ftp.list, "notes");
        assertEquals("notes.txt", editor.getFileName());
        editor.textField.setString("hello");
        Phone.send(editor, m.save);
        waitForList("notes.txt", true);
        // The editor's text arrives on the server as UTF-8.
        assertEquals("hello", new String(Files.readAllBytes(new File(www, "notes.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void renamesAndRefusesAnExistingName() throws Exception {
        login("renames", "a.txt", "b.txt");
        select("a.txt");
        Phone.send(ftp.list, m.rename);
        NameInputForm form = Phone.waitForScreen(m, NameInputForm.class);
        // Only the base name is offered, so "b" would clash with b.txt and "c" becomes c.txt.
        assertEquals("a", form.nameField.getString());
        form.nameField.setString("b");
        Phone.send(form, m.ok);
        Phone.waitFor(() -> Phone.current(m) == form
                && form.infoItem.getText().indexOf(m.res.get("already_exist")) >= 0, 15000);

        form.nameField.setString("c");
        Phone.send(form, m.ok);
        waitForList("c.txt", true);
        assertFalse(listed("a.txt"));
        assertTrue(new File(www, "c.txt").exists());
        assertFalse(new File(www, "a.txt").exists());
    }

    @Test
    public void deletesFileFolderAndCheckedFiles() throws Exception {
        login("deletes", "a.txt", "b.txt", "c.txt", "d.txt", "sub/");
        select("a.txt");
        Phone.send(ftp.list, m.delete);
        Phone.send(ftp.confirmAlert, ftp.yesCommand);
        waitForList("a.txt", false);
        assertFalse(new File(www, "a.txt").exists());

        select("sub");
        Phone.send(ftp.list, m.delete);
        Phone.send(ftp.confirmAlert, ftp.yesCommand);
        waitForList("sub", false);
        assertFalse(new File(www, "sub").exists());
        // After the folder went, the rows are again exactly the folders plus the files.
        assertEquals(ftp.listing.folderNames.size() + ftp.listing.entries.size(), ftp.list.size());

        // uncheck_all drops a check; then two checked rows go at once
        select("d.txt");
        Phone.send(ftp.list, m.check_uncheck);
        Phone.send(ftp.list, m.uncheck_all);
        assertEquals(0, ftp.checkedItems.size());
        select("b.txt");
        Phone.send(ftp.list, m.check_uncheck);
        // check_uncheck moves the cursor down, so b.txt and c.txt get checked while d.txt,
        // unchecked by uncheck_all, stays.
        Phone.send(ftp.list, m.check_uncheck); // the cursor moved on to c.txt
        assertEquals(2, ftp.checkedItems.size());
        Phone.send(ftp.list, m.delete);
        shows(ftp.confirmAlert);
        Phone.send(ftp.confirmAlert, ftp.yesCommand);
        waitForList("b.txt", false);
        assertFalse(new File(www, "b.txt").exists());
        assertFalse(new File(www, "c.txt").exists());
        assertTrue(new File(www, "d.txt").exists());
        assertEquals(0, ftp.checkedItems.size());
    }

    @Test
    public void showsFileInfoTrafficAndTheFileInTheBrowser() throws Exception {
        login("info", "page.wml");
        select("page.wml");
        Phone.send(ftp.list, m.file_info);
        FileInfoForm info = Phone.waitForScreen(m, FileInfoForm.class);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) texts.add(((StringItem) info.get(i)).getText());
        // "8" is the size of page.wml, whose content is its own eight-character name.
        assertTrue(texts.contains("8"));
        assertTrue(texts.contains(entry("page.wml").date));
        Phone.send(info, m.ok);
        shows(ftp.list);

        Phone.send(ftp.list, m.show_traffic);
        MemoryInfoForm traffic = Phone.waitForScreen(m, MemoryInfoForm.class);
        // The login and the listing have already moved bytes, so the traffic count is above zero.
        assertTrue(Integer.parseInt(((StringItem) traffic.get(0)).getText()) > 0);
        Phone.send(traffic, m.ok);
        shows(ftp.list);

        // the emulator logs the requested address: keep it out of the output
        Logger.removeAllAppenders();
        List<String> requests = new CopyOnWriteArrayList<>();
        // show_file makes the emulator log the requested address, and the listener captures that
        // text instead.
        Message.addListener((level, title, text, e) -> requests.add(text));
        Phone.send(ftp.list, m.show_file);
        Phone.waitFor(() -> requests.size() > 0, 5000);
        assertTrue(requests.get(0).endsWith(
                "http://" + m.site.getHostUser() + "/www/page.wml"));
        // Showing the file leaves the list as the current screen.
        assertSame(ftp.list, Phone.current(m));
    }

    @Test
    public void previewsAnUploadedImage() throws Exception {
        login("image", "dot.png");
        select("dot.png");
        Phone.send(ftp.list, m.open);
        ImagePreviewForm preview = Phone.waitForScreen(m, ImagePreviewForm.class);
        assertEquals(5, ((ImageItem) preview.get(0)).getImage().getWidth());
        Phone.send(preview, m.ok);
        shows(ftp.list);
    }
}
