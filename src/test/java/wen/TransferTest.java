package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.BrowserCommandHandler;
import unnamed.FileBrowser;
import unnamed.FileManagerList;
import unnamed.NameInputForm;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

/** Copy and move between the FTP list and the local file manager, and the overwrite question. */
public class TransferTest {
    static final File PHONE = new File(Phone.HOME, ".microemulator/filesystem/c");

    FtpStandIn server;
    File home;
    wExplorer m;
    BrowserCommandHandler ftp;

    /** The tests share user.home: each starts with empty phone and server folders. */
    @Before
    public void clearFolders() {
        // Deletes the whole filesystem folder, the parent of drive c.
        Phone.delete(PHONE.getParentFile());
        Phone.delete(new File(Phone.HOME, "ftp9"));
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Logs in to a site whose folder www holds the files given as name, text pairs. */
    void login(String... files) {
        m = Phone.start();
        SiteInfo site = Phone.addSite(m, "anna", "secret", "www");
        home = new File(Phone.HOME, "ftp9");
        new File(home, "www").mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            Phone.write(new File(home, "www/" + files[i]), files[i + 1].getBytes());
        }
        server = Phone.ftp(m, site, "secret", home);
        ftp = Phone.login(m);
    }

    /** The row that shows the root, folder or file of this name, or -1. */
    static int row(FileBrowser b, String name) {
        // -1 while the browser has no listing yet, so waits keep polling.
        if (b.listing == null) return -1;
        for (int i = 0; i < b.list.size(); i++) {
            if (b.listing.isFile(i) && name.equals(b.listing.getFileName(i))
                    || b.listing.isFolder(i) && name.equals(b.listing.getFolderName(i))
                    || b.listing.isEntry(i) && name.equals(b.listing.getEntry(i).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows the name, then selects it as the user does. */
    void select(FileBrowser b, String name) {
        Phone.waitFor(() -> Phone.current(m) == b.list && row(b, name) >= 0, 15000);
        // The row is looked up again after the wait, since rows can change while listing.
        b.list.setSelectedIndex(row(b, name), true);
    }

    /** copy or move on the selected FTP file, OK on the name form: back on the FTP list. */
    void take(Command c, String name) {
        select(ftp, name);
        Phone.send(ftp.list, c);
        // OK keeps the name shown, so the target gets the source's name.
        Phone.send(Phone.waitForScreen(m, NameInputForm.class), m.ok);
    }

    /** Moves what is chosen on the phone's list and goes back to the FTP list. */
    void moveToFtp(FileManagerList fm) {
        Phone.send(fm.list, m.move);
        Phone.send(Phone.waitForScreen(m, NameInputForm.class), m.ok);
        // wexplorer goes back to the FTP list, where the paste is sent.
        Phone.send(fm.list, m.wexplorer);
    }

    FileManagerList fileManager() {
        Phone.send(ftp.list, m.file_manager);
        // m.fm is returned right after the send. Callers wait for its list through select.
        return m.fm;
    }

    static void waitForText(File f, String text) {
        Phone.waitFor(() -> text.equals(read(f)), 15000);
    }

    /** Waits for the overwrite question. */
    Alert question() {
        // Only an alert that offers rewrite counts as the question.
        Phone.waitFor(() -> Phone.current(m) instanceof Alert && Phone.has(Phone.current(m), m.rewrite), 15000);
        return (Alert) Phone.current(m);
    }

    static String read(File f) {
        try {
            // null for a missing file, so a wait can tell it from empty text.
            return f.exists() ? new String(Files.readAllBytes(f.toPath())) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void downloadsToARootAndMovesIntoAFolder() {
        // docs exists before login, so the root listing shows it.
        new File(PHONE, "docs").mkdirs();
        login("a.txt", "alpha", "b.txt", "beta");
        take(m.copy, "a.txt");
        FileManagerList fm = fileManager();
        // c/ is a root row. Pasting on it writes into that root.
        select(fm, "c/");
        Phone.send(fm.list, m.paste);
        waitForText(new File(PHONE, "a.txt"), "alpha");
        // the root pasted on is opened
        select(fm, "docs");
        assertEquals("c/", fm.getCurrentDir());

        Phone.send(fm.list, m.wexplorer);
        take(m.move, "b.txt");
        Phone.send(ftp.list, m.file_manager);
        select(fm, "docs");
        Phone.send(fm.list, m.paste);
        waitForText(new File(PHONE, "docs/b.txt"), "beta");
        // A move deletes the server source once the copy has landed, and its row leaves the FTP
        // list. The copied a.txt stays.
        Phone.waitFor(() -> !new File(home, "www/b.txt").exists(), 15000);
        assertTrue(new File(home, "www/a.txt").exists());
        Phone.waitFor(() -> row(ftp, "b.txt") < 0, 5000);
    }

    @Test
    public void movesTwoCheckedFilesUpAsOneQueue() {
        Phone.write(new File(PHONE, "x.txt"), "ex".getBytes());
        Phone.write(new File(PHONE, "y.txt"), "why".getBytes());
        login();
        FileManagerList fm = fileManager();
        select(fm, "c/");
        Phone.send(fm.list, m.open);
        select(fm, "x.txt");
        Phone.send(fm.list, m.check_uncheck);
        select(fm, "y.txt");
        Phone.send(fm.list, m.check_uncheck);
        moveToFtp(fm);
        // One paste uploads both checked files as one queue.
        Phone.send(ftp.list, m.paste);
        waitForText(new File(home, "www/x.txt"), "ex");
        waitForText(new File(home, "www/y.txt"), "why");
        // The checked set is emptied after the move.
        assertEquals(0, fm.checkedItems.size());
        // the moved sources and their rows are gone
        Phone.waitFor(() -> !new File(PHONE, "y.txt").exists() && row(fm, "y.txt") < 0, 5000);
        assertFalse(new File(PHONE, "x.txt").exists());
        assertTrue(row(fm, "x.txt") < 0);
        // the last of the queue lists the folder again
        select(ftp, "y.txt");
    }

    @Test
    public void refusedUploadKeepsTheMovedSource() {
        Phone.write(new File(PHONE, "a.txt"), "mine".getBytes());
        login("gone/old.txt", "old");
        FileManagerList fm = fileManager();
        select(fm, "c/");
        Phone.send(fm.list, m.open);
        select(fm, "a.txt");
        moveToFtp(fm);
        // another client removes the folder before the paste on it
        Phone.delete(new File(home, "www/gone"));
        select(ftp, "gone");
        Phone.send(ftp.list, m.paste);
        // the task has ended with its error: on the error alert, or on the loading alert left behind
        Phone.waitFor(() -> m.loading.getString().indexOf("err(") >= 0
                || Phone.current(m) instanceof Alert && ((Alert) Phone.current(m)).getString().indexOf("err(") >= 0,
                15000);
        // The refused upload must leave the local source in place.
        assertEquals("mine", read(new File(PHONE, "a.txt")));
    }

    @Test
    public void existingDownloadTargetIsReplacedOnRewrite() {
        Phone.write(new File(PHONE, "a.txt"), "old".getBytes());
        login("a.txt", "new");
        take(m.copy, "a.txt");
        FileManagerList fm = fileManager();
        select(fm, "c/");
        Phone.send(fm.list, m.paste);
        Alert question = question();
        // The target is untouched while the question is open.
        assertEquals("old", read(new File(PHONE, "a.txt")));
        Phone.send(question, m.rewrite);
        waitForText(new File(PHONE, "a.txt"), "new");
    }

    @Test
    public void existingUploadTargetIsLeftOnCancel() {
        Phone.write(new File(PHONE, "a.txt"), "mine".getBytes());
        login("sub/a.txt", "theirs", "z.txt", "zed");
        FileManagerList fm = fileManager();
        select(fm, "c/");
        Phone.send(fm.list, m.open);
        select(fm, "a.txt");
        moveToFtp(fm);
        // pasted on a folder: the FTP list steps into it, and back out on cancel
        select(ftp, "sub");
        Phone.send(ftp.list, m.paste);
        Phone.send(question(), m.cancel);
        // Cancel steps back out of the folder, so path is /www again.
        Phone.waitFor(() -> Phone.current(m) == ftp.list && ftp.path.equals("/www"), 15000);
        // the session goes on: the next transfer still runs
        take(m.copy, "z.txt");
        Phone.send(ftp.list, m.file_manager);
        // Pasted on the .. row, the file goes into the folder shown, c/.
        select(fm, "..");
        Phone.send(fm.list, m.paste);
        waitForText(new File(PHONE, "z.txt"), "zed");
        // The cancelled upload leaves both files as they were.
        assertEquals("theirs", read(new File(home, "www/sub/a.txt")));
        assertEquals("mine", read(new File(PHONE, "a.txt")));
    }
}
