package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import unnamed.FileEntry;
import unnamed.CreateFolderForm;
import unnamed.DiskInfoForm;
import unnamed.FileManagerList;
import unnamed.ImagePreviewForm;
import unnamed.NameInputForm;
import unnamed.PlainTextEditor;
import unnamed.SiteContents;

/** The local file manager over the emulator's phone folders (JSR-75). */
public class FileManagerTest {
    /**
     * Each folder here is one phone root, so the list of roots has one row for each entry in this
     * folder.
     */
    static final File FS = new File(Phone.HOME, ".microemulator/filesystem");

    @Test
    public void listsRootsOpensFoldersGoesBackAndShowsDiskInfo() {
        wExplorer m = Phone.start();
        Phone.write(new File(FS, "c/docs/a.txt"), "hello".getBytes());
        Phone.write(new File(FS, "c/docs/sub/b.txt"), "b".getBytes());
        FileManagerList fm = openManager(m);
        assertTrue(fm.listing.fileNames.contains("c/"));
        // The roots are exactly the folders under FS, with no extra rows.
        assertEquals(FS.list().length, fm.listing.fileNames.size());

        open(m, "c/");
        open(m, "docs");
        // The root stays in getCurrentDir while path holds the folder under it, with a trailing
        // slash.
        assertEquals("c/", fm.getCurrentDir());
        assertEquals("docs/", fm.path);
        assertEquals("docs/", fm.listing.name);
        // ".." comes first, then the subfolders. Files are kept apart in entries.
        assertEquals(Arrays.asList("..", "sub"), fm.listing.folderNames);
        FileEntry a = (FileEntry) fm.listing.entries.elementAt(0);
        assertEquals("a.txt", a.name);
        assertEquals("a", a.baseName);
        assertEquals("txt", a.extension);
        // The date has the form "Jan 05 13:07": a month abbreviation, the day, hours and minutes.
        assertTrue(a.date.matches("[A-Z][a-z]{2} \\d\\d \\d\\d:\\d\\d"));
        // The size is in bytes, so "hello" gives 5.
        assertEquals(5, a.size);

        Phone.send(fm.list, m.disk_info);
        DiskInfoForm info = Phone.waitForScreen(m, DiskInfoForm.class);
        assertSame(info, fm.diskInfoForm);
        long total = Long.parseLong(((StringItem) info.get(0)).getText());
        long free = Long.parseLong(((StringItem) info.get(1)).getText());
        assertTrue(total > 0 && free > 0 && free <= total);
        Phone.send(info, m.ok);
        shows(m, fm.list);

        // The first back leaves docs (path ""), the second leaves the root for the list of roots,
        // and the third leaves for the login form.
        refreshWith(m, m.back);
        assertEquals("", fm.path);
        assertTrue(fm.listing.folderNames.contains("docs"));
        refreshWith(m, m.back);
        assertEquals("", fm.getCurrentDir());
        assertTrue(fm.listing.fileNames.contains("c/"));
        Phone.send(fm.list, m.back);
        shows(m, m.loginForm);
    }

    @Test
    public void makesRenamesAndDeletesFoldersAndFiles() {
        wExplorer m = Phone.start();
        File work = new File(FS, "c/work");
        new File(work, "old").mkdirs();
        Phone.write(new File(work, "full/f.txt"), "f".getBytes());
        for (String n : new String[] {"x.txt", "y.txt", "z.txt", "w.txt"}) {
            Phone.write(new File(work, n), n.getBytes());
        }
        FileManagerList fm = openManager(m);
        open(m, "c/");
        open(m, "work");

        Phone.send(fm.list, m.make_dir);
        CreateFolderForm folder = Phone.waitForScreen(m, CreateFolderForm.class);
        folder.nameField.setString("fresh");
        refreshWith(m, folder, m.create);
        assertTrue(new File(work, "fresh").isDirectory());
        assertTrue(fm.listing.folderNames.contains("fresh"));
        // Making an existing folder again keeps the form and names the folder in its info item.
        Phone.send(fm.list, m.make_dir);
        folder.nameField.setString("fresh");
        Phone.send(folder, m.create);
        Phone.waitFor(() -> folder.infoItem.getText().contains("fresh"), 15000);
        shows(m, folder);
        Phone.send(folder, m.cancel);

        select(m, "x.txt");
        Phone.send(fm.list, m.rename);
        NameInputForm rename = Phone.waitForScreen(m, NameInputForm.class);
        // The form offers the base name without the extension, which is kept: "v" becomes v.txt.
        assertEquals("x", rename.nameField.getString());
        rename.nameField.setString("v");
        refreshWith(m, rename, m.ok);
        assertFalse(new File(work, "x.txt").exists());
        assertEquals("x.txt", read(new File(work, "v.txt")));

        // a folder's row goes, and the rows below it still act on their own entries
        select(m, "old");
        Phone.send(fm.list, m.delete);
        Phone.send(fm.confirmAlert, fm.yesCommand);
        Phone.waitFor(() -> !new File(work, "old").exists() && Phone.current(m) == fm.list, 15000);
        assertFalse(fm.listing.folderNames.contains("old"));
        // Inside a folder there are no root rows, only folders and then entries. The last row
        // still opens z.txt after a row above it went.
        int rows = fm.list.size();
        assertEquals(fm.listing.folderNames.size() + fm.listing.entries.size(), rows);
        assertEquals("z.txt", fm.listing.getEntry(rows - 1).name);

        select(m, "full");
        Phone.send(fm.list, m.delete);
        Phone.send(fm.confirmAlert, fm.yesCommand);
        // The folder is not empty, so the delete fails with an alert naming it, and the file and
        // the row count stay.
        Phone.waitFor(() -> Phone.current(m) instanceof Alert && Phone.current(m) != fm.confirmAlert, 15000);
        assertTrue(((Alert) Phone.current(m)).getString().contains("full"));
        assertTrue(new File(work, "full/f.txt").exists());
        assertEquals(rows, fm.list.size());

        select(m, "w.txt");
        Phone.send(fm.list, m.delete);
        Phone.send(fm.confirmAlert, fm.yesCommand);
        Phone.waitFor(() -> !new File(work, "w.txt").exists() && Phone.current(m) == fm.list, 15000);
        assertEquals(rows - 1, fm.list.size());

        select(m, "y.txt");
        Phone.send(fm.list, m.check_uncheck);
        select(m, "z.txt");
        Phone.send(fm.list, m.check_uncheck);
        assertEquals(2, fm.checkedItems.size());
        Phone.send(fm.list, m.delete);
        // Both checked files go with one confirmation, the checks are cleared, and only v.txt is
        // left among the files.
        refreshWith(m, fm.confirmAlert, fm.yesCommand);
        assertEquals(new HashSet<>(Arrays.asList("fresh", "full", "v.txt")),
                new HashSet<>(Arrays.asList(work.list())));
        assertEquals(0, fm.checkedItems.size());
        assertEquals(1, fm.listing.entries.size());
    }

    @Test
    public void copiesAndMovesIntoAnotherFolderAskingBeforeOverwrite() {
        wExplorer m = Phone.start();
        File src = new File(FS, "c/src");
        Phone.write(new File(src, "a.txt"), "one".getBytes());
        Phone.write(new File(src, "b.txt"), "two".getBytes());
        Phone.write(new File(src, "dst/a.txt"), "old".getBytes());
        FileManagerList fm = openManager(m);
        open(m, "c/");
        open(m, "src");

        pasteInto(m, "a.txt", m.copy, "dst");
        // The target already holds an a.txt, so the paste asks first, and rewrite overwrites it.
        Alert question = Phone.waitForScreen(m, Alert.class);
        refreshWith(m, question, m.rewrite);
        assertEquals("one", read(new File(src, "dst/a.txt")));
        assertEquals("one", read(new File(src, "a.txt")));
        // After the paste the list shows the target folder.
        assertEquals("src/dst/", fm.path);
        assertEquals("src/dst/", fm.listing.name);

        refreshWith(m, m.back);
        pasteInto(m, "b.txt", m.move, "dst");
        Phone.waitFor(() -> "src/dst/".equals(fm.listing.name), 15000);
        assertFalse(new File(src, "b.txt").exists());
        assertEquals("two", read(new File(src, "dst/b.txt")));

        // a refused overwrite keeps both files, and the list shows the folder its path names
        refreshWith(m, m.back);
        // A modification time of 0 marks the old file, so an untouched file still reads 0 after
        // the cancel.
        new File(src, "dst/a.txt").setLastModified(0);
        pasteInto(m, "a.txt", m.move, "dst");
        Phone.send(Phone.waitForScreen(m, Alert.class), m.cancel);
        Phone.waitFor(() -> fm.path.equals(fm.listing.name) && Phone.current(m) == fm.list, 15000);
        assertEquals("one", read(new File(src, "a.txt")));
        assertEquals(0, new File(src, "dst/a.txt").lastModified());
    }

    @Test
    public void previewsAPng() throws Exception {
        wExplorer m = Phone.start();
        Phone.write(new File(FS, "c/pics/p.png"), png(7, 5));
        FileManagerList fm = openManager(m);
        open(m, "c/");
        open(m, "pics");
        select(m, "p.png");
        Phone.send(fm.list, m.open);
        ImagePreviewForm preview = Phone.waitForScreen(m, ImagePreviewForm.class);
        assertEquals("p.png", preview.getTitle());
        assertEquals(7, ((ImageItem) preview.get(0)).getImage().getWidth());
        Phone.send(preview, m.ok);
        shows(m, fm.list);
    }

    @Test
    public void aFolderOrSaveThatCannotBeMadeKeepsItsFormOrEditorWithTheError() {
        wExplorer m = Phone.start();
        File dir = new File(FS, "c/card");
        dir.mkdirs();
        FileManagerList fm = openManager(m);
        open(m, "c/");
        open(m, "card");
        PlainTextEditor editor = Phone.newTextFile(m, fm.list, "note");
        editor.textField.setString("edits");
        // the card's folder is gone before the save, as when the card is taken out
        Phone.delete(dir);
        Phone.send(editor, m.save);
        Alert error = Phone.waitForScreen(m, Alert.class);
        // The alert names the file with its .txt extension added. Dismissing it goes back to the
        // editor with the edits kept.
        assertTrue(error.getString().contains("note.txt"));
        Phone.send(error, Alert.DISMISS_COMMAND);
        shows(m, editor);
        assertEquals("edits", editor.getString());

        Phone.send(editor, m.not_save);
        shows(m, fm.list);
        Phone.send(fm.list, m.make_dir);
        CreateFolderForm folder = Phone.waitForScreen(m, CreateFolderForm.class);
        folder.nameField.setString("fresh");
        Phone.send(folder, m.create);
        // Making a folder inside the removed folder fails as well, and the form stays with the
        // name in its message.
        Phone.waitFor(() -> folder.infoItem.getText().contains("fresh"), 15000);
        shows(m, folder);
    }

    /** Sends file_manager on the login form and waits for the list of roots. */
    static FileManagerList openManager(wExplorer m) {
        Phone.send(m.loginForm, m.file_manager);
        Phone.waitFor(() -> m.fm != null && m.fm.listing != null && Phone.current(m) == m.fm.list, 15000);
        return m.fm;
    }

    /** Selects the row of a root, folder or file, by its name. */
    static void shows(wExplorer m, Displayable d) {
        Phone.waitFor(() -> Phone.current(m) == d, 15000);
    }

    /**
     * Rows run roots first, then folders, then files. For example, with no roots and two folders,
     * file j=1 is row 3.
     */
    static void select(wExplorer m, String name) {
        SiteContents l = m.fm.listing;
        int i = l.fileNames.indexOf(name);
        if (i < 0 && (i = l.folderNames.indexOf(name)) >= 0) {
            i += l.fileNames.size();
        }
        // This loop only runs while the name was not found among roots or folders.
        for (int j = 0; i < 0 && j < l.entries.size(); j++) {
            if (((FileEntry) l.entries.elementAt(j)).name.equals(name)) {
                i = l.fileNames.size() + l.folderNames.size() + j;
            }
        }
        assertTrue(name, i >= 0);
        m.fm.list.setSelectedIndex(i, true);
    }

    static void open(wExplorer m, String name) {
        select(m, name);
        refreshWith(m, m.open);
    }

    static void refreshWith(wExplorer m, Command c) {
        refreshWith(m, m.fm.list, c);
    }

    /** Sends the command and waits for the file manager's next listing. */
    static void refreshWith(wExplorer m, Displayable d, Command c) {
        SiteContents old = m.fm.listing;
        Phone.send(d, c);
        // A new listing object marks the refresh. A command that shows the list again without
        // relisting would time out here.
        Phone.waitFor(() -> m.fm.listing != old && Phone.current(m) == m.fm.list, 15000);
    }

    /** Copy or move of one file under its own name, then paste on a folder's row. */
    static void pasteInto(wExplorer m, String file, Command copyOrMove, String folder) {
        select(m, file);
        Phone.send(m.fm.list, copyOrMove);
        // This accepts the offered name unchanged, so the file keeps its own name.
        Phone.send(Phone.waitForScreen(m, NameInputForm.class), m.ok);
        select(m, folder);
        Phone.send(m.fm.list, m.paste);
    }

    static String read(File f) {
        try {
            // This uses the default charset, which is enough for the ASCII contents these tests
            // write.
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This is a blank RGB image of the given size. The test checks only its width.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
