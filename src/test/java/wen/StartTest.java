package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Test;

import unnamed.BrowserCommandHandler;
import unnamed.CreateFolderForm;
import unnamed.CopyFileTask;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

public class StartTest {
    FtpStandIn server;

    @After
    public void stop() {
        // Tests that start no server leave it null.
        if (server != null) server.stop();
    }

    @Test
    public void showsTheLoginFormWithItsSiteListAndCommands() {
        wExplorer m = Phone.start();
        assertSame(m.loginForm, Phone.current(m));
        Form login = m.loginForm;
        assertSame(m.sites_list, login.get(1));
        assertEquals(0, m.sites_list.size());
        assertTrue(Phone.has(login, m.enter));
        assertTrue(Phone.has(login, m.file_manager));
        assertTrue(Phone.has(login, m.exit));
        assertTrue(Phone.has(login, m.sites));
        assertTrue(Phone.has(login, m.settings));
    }

    @Test
    public void theTaskRunnerLogsInAndReplaysOn2RunsAgainOn3AndDropsTheTaskOn0() {
        wExplorer m = Phone.start();
        SiteInfo site = Phone.addSite(m, "anna", "secret", "www");
        File home = new File(Phone.HOME, "ftp-runner");
        // Starts from an empty server home, so an old "fresh" folder can't satisfy the wait.
        Phone.delete(home);
        new File(home, "www").mkdirs();
        server = Phone.ftp(m, site, "secret", home);
        BrowserCommandHandler ftp = Phone.login(m);

        // 2: the connection is gone when the folder is made; the runner logs in, then makes it
        Phone.send(ftp.list, m.make_dir);
        CreateFolderForm folder = Phone.waitForScreen(m, CreateFolderForm.class);
        folder.nameField.setString("fresh");
        // The connection is dropped and resumed, so the next task finds it gone and the runner has
        // to log in before making the folder.
        m.net.disconnect();
        m.net.resume();
        Phone.send(folder, m.create);
        Phone.waitFor(() -> new File(home, "www/fresh").isDirectory()
                && ftp.listing.folderNames.contains("fresh") && Phone.current(m) == ftp.list, 15000);
        // After the replay nothing is pending and the retry count is back to 0.
        assertNull(m.process.pending);
        assertEquals(0, m.process.retryCount);

        // 3: the copy waits for the overwrite answer and runs again after it; 0: then it is gone
        File c = new File(Phone.HOME, ".microemulator/filesystem/c/runner");
        Phone.write(new File(c, "a.txt"), "new".getBytes());
        Phone.write(new File(c, "b.txt"), "old".getBytes());
        Phone.send(ftp.list, m.file_manager);
        Phone.waitFor(() -> m.fm != null && Phone.current(m) == m.fm.list, 15000);
        // b.txt already exists, so the copy stops on the overwrite question.
        CopyFileTask copy = new CopyFileTask(m, "c/runner/a.txt", "c/runner/b.txt", 1, null);
        m.add_cmd(copy);
        Phone.waitFor(() -> Phone.current(m) == copy.overwriteAlert, 15000);
        Phone.send(copy.overwriteAlert, m.rewrite);
        // The queue empties only once the copy task is dropped after its second run.
        Phone.waitFor(() -> "new".equals(read(new File(c, "b.txt"))) && m.process.queue.isEmpty(), 15000);
    }

    /** The file's text, or null while it is missing (a copy deletes the target first). */
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            return null;
        }
    }
}
