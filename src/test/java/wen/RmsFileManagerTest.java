package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static wen.FileManagerTest.open;
import static wen.FileManagerTest.openManager;
import static wen.FileManagerTest.refreshWith;
import static wen.FileManagerTest.select;
import static wen.FileManagerTest.shows;

import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.FileEntry;
import unnamed.BrowserCommandHandler;
import unnamed.DiskInfoForm;
import unnamed.FileManagerList;
import unnamed.ImagePreviewForm;
import unnamed.NameInputForm;
import unnamed.PlainTextEditor;
import unnamed.RmsFileStorage;
import unnamed.SettingsForm;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

/**
 * The same file manager over the virtual RMS file system, which has one root and no folders:
 * what differs from the phone's files is the storage under each command.
 */
public class RmsFileManagerTest {

    @Test
    public void listsRenamesDeletesShowsDiskInfoAndPreviews() throws Exception {
        // Arguments come in name/text pairs.
        wExplorer m = startOnRms("a.txt", "one", "b.txt", "two", "c.txt", "three", "d.txt", "four");
        // A PNG of 7 by 5 pixels.
        put(m, "p.png", FileManagerTest.png(7, 5));
        FileManagerList fm = openManager(m);
        // The virtual drive is the only root.
        assertEquals(Arrays.asList("R:/"), fm.listing.fileNames);
        open(m, "R:/");
        // ".." is the only folder row, since the drive has no folders.
        assertEquals(Arrays.asList(".."), fm.listing.folderNames);
        // Four text files plus the PNG.
        assertEquals(5, fm.listing.entries.size());
        FileEntry a = (FileEntry) fm.listing.entries.elementAt(0);
        assertEquals("a", a.baseName);
        assertEquals("txt", a.extension);
        // The size is the byte count of "one".
        assertEquals(3, a.size);
        // Folders can't be made here, so the command isn't offered.
        assertFalse(Phone.has(fm.list, m.make_dir));

        select(m, "a.txt");
        Phone.send(fm.list, m.rename);
        NameInputForm rename = Phone.waitForScreen(m, NameInputForm.class);
        // Only the base name changes; "txt" stays, giving v.txt.
        rename.nameField.setString("v");
        refreshWith(m, rename, m.ok);
        assertNull(get(m, "a.txt"));
        assertEquals("one", get(m, "v.txt"));

        select(m, "b.txt");
        Phone.send(fm.list, m.delete);
        Phone.send(fm.confirmAlert, fm.yesCommand);
        // The ".." row plus the four files left makes 5 rows.
        Phone.waitFor(() -> fm.list.size() == 5 && Phone.current(m) == fm.list, 15000);
        assertNull(get(m, "b.txt"));

        select(m, "c.txt");
        Phone.send(fm.list, m.check_uncheck);
        select(m, "d.txt");
        Phone.send(fm.list, m.check_uncheck);
        // Both checked files are deleted with one confirmation.
        Phone.send(fm.list, m.delete);
        refreshWith(m, fm.confirmAlert, fm.yesCommand);
        assertNull(get(m, "c.txt"));
        assertNull(get(m, "d.txt"));
        // v.txt and p.png remain.
        assertEquals(2, fm.listing.entries.size());

        Phone.send(fm.list, m.disk_info);
        DiskInfoForm info = Phone.waitForScreen(m, DiskInfoForm.class);
        // Rows 0 and 1 hold the total and free space as plain numbers.
        long total = Long.parseLong(((StringItem) info.get(0)).getText());
        long free = Long.parseLong(((StringItem) info.get(1)).getText());
        assertTrue(free > 0 && free < total);
        Phone.send(info, m.ok);
        shows(m, fm.list);

        select(m, "p.png");
        Phone.send(fm.list, m.open);
        ImagePreviewForm preview = Phone.waitForScreen(m, ImagePreviewForm.class);
        // The width matches the PNG made above.
        assertEquals(7, ((ImageItem) preview.get(0)).getImage().getWidth());
    }

    @Test
    public void copiesAndMovesUnderAnotherNameAskingBeforeOverwrite() {
        wExplorer m = startOnRms("a.txt", "one", "b.txt", "two");
        FileManagerList fm = openManager(m);
        open(m, "R:/");

        // The copy keeps the extension, giving c.txt next to a.txt.
        pasteAs(m, "a.txt", m.copy, "c");
        Phone.waitFor(() -> fm.listing.entries.size() == 3, 15000);
        assertEquals("one", get(m, "c.txt"));
        assertEquals("one", get(m, "a.txt"));

        pasteAs(m, "b.txt", m.move, "c");
        // c.txt already exists, so an alert asks first; rewrite overwrites it.
        refreshWith(m, Phone.waitForScreen(m, Alert.class), m.rewrite);
        assertEquals("two", get(m, "c.txt"));
        assertNull(get(m, "b.txt"));
        // a.txt and c.txt remain.
        assertEquals(2, fm.listing.entries.size());
    }

    @Test
    public void aFileMadeOnTheVirtualDriveIsListedAfterARestart() {
        wExplorer m = startOnRms();
        FileManagerList fm = openManager(m);
        open(m, "R:/");
        PlainTextEditor editor = Phone.newTextFile(m, fm.list, "kept");
        editor.textField.setString("hello");
        Phone.send(editor, m.save);
        Phone.waitFor(() -> "hello".equals(get(m, "kept.txt")) && Phone.current(m) == fm.list, 15000);

        // The restart keeps the record store, so the file must be listed again.
        wExplorer again = Phone.restart(m);
        FileManagerList fm2 = openManager(again);
        open(again, "R:/");
        assertEquals("kept", ((FileEntry) fm2.listing.entries.elementAt(0)).baseName);
        assertEquals("hello", get(again, "kept.txt"));
    }

    @Test
    public void twoCheckedFtpFilesOneWithAnAccentedNameAreBothKeptAfterTheDownload() {
        wExplorer m = startOnRms();
        SiteInfo site = Phone.addSite(m, "rms", "secret", "www");
        File home = new File(Phone.HOME, "ftp_rms");
        // Leaves the server's home with only the two files below.
        Phone.delete(home);
        Phone.write(new File(home, "www/caf\u00e9.txt"), "coffee".getBytes());
        Phone.write(new File(home, "www/tea.txt"), "tea".getBytes());
        FtpStandIn server = Phone.ftp(m, site, "secret", home);
        try {
            BrowserCommandHandler ftp = Phone.login(m);
            // The accented name is taken as the program lists it, not written here as a literal.
            String accented = ((FileEntry) ftp.listing.entries.elementAt(0)).name;
            for (int i = 0; i < 2; i++) {
                // The same row formula as FileManagerTest.select: names, then folders, then
                // entries.
                ftp.list.setSelectedIndex(ftp.listing.fileNames.size() + ftp.listing.folderNames.size() + i, true);
                Phone.send(ftp.list, m.check_uncheck);
            }
            Phone.send(ftp.list, m.copy);
            // Keeps the names the form offers.
            Phone.send(Phone.waitForScreen(m, NameInputForm.class), m.ok);
            Phone.send(ftp.list, m.file_manager);
            Phone.waitFor(() -> m.fm != null && m.fm.listing != null && Phone.current(m) == m.fm.list, 15000);
            // The root "R:/" is the paste target.
            select(m, "R:/");
            Phone.send(m.fm.list, m.paste);
            // the storage is read once the list shows both files, not while the downloads use it
            Phone.waitFor(() -> m.fm.listing.entries.size() == 2 && Phone.current(m) == m.fm.list, 15000);
            // Read only after both rows show; see the comment above.
            assertEquals("coffee", get(m, accented));
            assertEquals("tea", get(m, "tea.txt"));
        } finally {
            server.stop();
        }
    }

    /**
     * Switches the settings to the virtual RMS file system (kept from an earlier test of this
     * class) and stores just the files given.
     */
    static wExplorer startOnRms(String... namesAndTexts) {
        wExplorer m = Phone.start();
        Phone.send(m.loginForm, m.settings);
        SettingsForm settings = Phone.waitForScreen(m, SettingsForm.class);
        // Index 1 is the virtual RMS file system.
        settings.fsChoice.setSelectedIndex(1, true);
        Phone.send(settings, m.save);
        // The storage object changes only after the settings are saved.
        Phone.waitFor(() -> m.fsa instanceof RmsFileStorage, 15000);
        m.fsa.setPath("R:/");
        // Deletes whatever the root still lists, so only the files given remain.
        for (String old : m.fsa.list()) {
            m.fsa.setPath("R:/" + old);
            m.fsa.delete();
        }
        // An odd number of arguments fails on the missing text.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            put(m, namesAndTexts[i], namesAndTexts[i + 1].getBytes());
        }
        return m;
    }

    static void put(wExplorer m, String name, byte[] data) {
        m.fsa.setPath("R:/" + name);
        // writeAllBytes reports success as a boolean.
        assertTrue(m.fsa.writeAllBytes(data));
    }

    static String get(wExplorer m, String name) {
        m.fsa.setPath("R:/" + name);
        byte[] data = m.fsa.readAllBytes();
        // A null read means the file isn't there, which the asserts after a delete or move check
        // for.
        return data == null ? null : new String(data);
    }

    /** Copy or move of one file under a new name, then paste on a file row of the same list. */
    static void pasteAs(wExplorer m, String file, Command copyOrMove, String name) {
        select(m, file);
        Phone.send(m.fm.list, copyOrMove);
        NameInputForm form = Phone.waitForScreen(m, NameInputForm.class);
        form.nameField.setString(name);
        Phone.send(form, m.ok);
        // The file is selected again so that paste lands on a file row of the same list.
        select(m, file);
        Phone.send(m.fm.list, m.paste);
    }
}
