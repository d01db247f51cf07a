package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Test;

import unnamed.BrowserCommandHandler;
import unnamed.SiteContents;
import unnamed.SiteInfo;
import unnamed.TaskRunner;
import wen.ftp.FtpStandIn;

public class FtpSessionTest {
    /**
     * These are the texts the login form shows, compared exactly.
     */
    static final String REFUSED = "Uỷ quyền lỗi";
    static final String NO_SERVER = "FTP server không tìm thấy hoặc không co\u0301 cấu hình Internet (WWW )- hồ sơ cá nhân";

    FtpStandIn server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The site "anna" with the folder www holding the folder pics and index.wml; logged in. */
    BrowserCommandHandler loggedIn(wExplorer m, File home) {
        return loggedIn(m, home, "anna", "www");
    }

    /** Adds the site and logs in to a stand-in whose home is given. */
    BrowserCommandHandler loggedIn(wExplorer m, File home, String login, String folder) {
        SiteInfo site = Phone.addSite(m, login, "secret", folder);
        // The folders and files are made again at each login, so a home reused by an earlier run
        // still matches.
        new File(home, "www/pics").mkdirs();
        Phone.write(new File(home, "www/index.wml"), "<wml></wml>".getBytes());
        Phone.write(new File(home, "www/pics/a.png"), new byte[] {1, 2, 3});
        server = Phone.ftp(m, site, "secret", home);
        return Phone.login(m);
    }

    /** Selects the folder's row, as the user moves to it, and sends open. */
    static void open(wExplorer m, BrowserCommandHandler ftp, String folder) {
        // Folder rows come after the fileNames rows, so the offset is fileNames.size().
        ftp.list.setSelectedIndex(ftp.listing.fileNames.size() + ftp.listing.folderNames.indexOf(folder), true);
        Phone.send(ftp.list, m.open);
    }

    static void waitForListing(wExplorer m, BrowserCommandHandler ftp, String path) {
        Phone.waitFor(() -> ftp.listing.name.equals(path) && Phone.current(m) == ftp.list, 15000);
    }

    @Test
    public void logsInAndListsTheSiteFolder() {
        wExplorer m = Phone.start();
        BrowserCommandHandler ftp = loggedIn(m, new File(Phone.HOME, "ftp1"));
        // The path is the site folder, with a leading slash.
        assertEquals("/www", ftp.path);
        assertTrue(ftp.listing.folderNames.contains("pics"));
        // Only index.wml is a file, and pics is listed among the folders.
        assertEquals(1, ftp.listing.entries.size());
    }

    @Test
    public void refusedLoginAndNoServerLeaveTheLoginFormWithItsMessage() throws Exception {
        wExplorer m = Phone.start();
        SiteInfo site = Phone.addSite(m, "anna", "secret", "www");
        // The server expects the password "other", so the login with "secret" is refused.
        server = Phone.ftp(m, site, "other", new File(Phone.HOME, "ftp2"));
        Phone.send(m.loginForm, m.enter);
        Phone.waitFor(() -> Phone.current(m) == m.loginForm && m.message.getText().length() > 0, 15000);
        assertEquals(REFUSED, m.message.getText());

        server.stop();
        Phone.send(m.loginForm, m.enter);
        Phone.waitFor(() -> Phone.current(m) == m.loginForm && NO_SERVER.equals(m.message.getText()), 15000);
        // no new attempts follow: the form and its message stay
        Thread.sleep(1500);
        assertSame(m.loginForm, Phone.current(m));
        assertEquals(NO_SERVER, m.message.getText());
    }

    @Test
    public void opensAFolderAndGoesBackToTheCachedListing() {
        wExplorer m = Phone.start();
        File home = new File(Phone.HOME, "ftp3");
        // This removes the new.txt left by an earlier run, since the test itself writes that file
        // later.
        new File(home, "www/new.txt").delete();
        new File(home, "www/empty").mkdirs();
        BrowserCommandHandler ftp = loggedIn(m, home);
        SiteContents www = ftp.listing;
        int rows = ftp.list.size();

        open(m, ftp, "empty");
        waitForListing(m, ftp, "/www/empty");
        assertEquals("/www/empty", ftp.path);
        // only the way back up
        assertEquals(1, ftp.list.size());
        assertEquals("..", ftp.list.getString(0));
        Phone.waitFor(() -> Phone.has(ftp.list, m.back), 2000);

        // added on the server meanwhile: the cached listing doesn't show it
        Phone.write(new File(home, "www/new.txt"), "x".getBytes());
        Phone.send(ftp.list, m.back);
        waitForListing(m, ftp, "/www");
        assertEquals("/www", ftp.path);
        // The same listing object shows that back reused the cached listing instead of asking the
        // server.
        assertSame(www, ftp.listing);
        assertEquals(rows, ftp.list.size());
    }

    @Test
    public void logsInAgainAfterADroppedConnectionAndReplaysTheTaskOnce() {
        wExplorer m = Phone.start();
        // the site's root: the new login leaves the browser's path as it is
        BrowserCommandHandler ftp = loggedIn(m, new File(Phone.HOME, "ftp4"), "root", "");
        Object before = m.net.socket;

        // After the drop, the next command has to log in again on a new socket.
        m.net.disconnect();
        m.net.resume();
        open(m, ftp, "www");
        waitForListing(m, ftp, "/www");
        assertEquals("/www", ftp.path);
        assertTrue(ftp.listing.folderNames.contains("pics"));
        assertTrue(m.net.isConnected());
        assertNotSame(before, m.net.socket);
    }

    @Test
    public void givesUpAfterThreeLoginsThatLoseTheConnection() throws Exception {
        wExplorer m = Phone.start();
        BrowserCommandHandler ftp = loggedIn(m, new File(Phone.HOME, "ftp7"));

        // the server now closes each connection as soon as it takes it
        server.stop();
        AtomicInteger logins = new AtomicInteger();
        // This listens on the FTP port 21 on loopback in place of the test server. Each accepted
        // connection counts as one login attempt.
        ServerSocket closing = new ServerSocket(21, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                for (;;) {
                    closing.accept().close();
                    logins.incrementAndGet();
                }
            } catch (IOException e) {
                // the test closed it
            }
        });
        t.setDaemon(true);
        t.start();
        m.net.disconnect();
        m.net.resume();
        open(m, ftp, "pics");
        Phone.waitFor(() -> m.loading.getString().indexOf(m.res.get("network_error")) >= 0, 15000);
        // The 1.5 s wait would let a fourth attempt show in the count.
        Thread.sleep(1500);
        closing.close();
        assertEquals(3, logins.get());
    }

    @Test
    public void sendsNoopOnAnIdleConnectionAfterThePollInterval() {
        wExplorer m = Phone.start();
        BrowserCommandHandler ftp = loggedIn(m, new File(Phone.HOME, "ftp5"));
        int out = m.net.trafficOut;
        // 226 is the reply that closed the listing's data transfer.
        assertEquals(226, m.net.lastCode);

        // A poll interval of 1 makes the idle check come due within the 5 s wait.
        m.poll = 1;
        Phone.waitFor(() -> m.net.trafficOut > out, 5000);
        // Only "noop\r\n" was sent, which is 6 bytes.
        assertEquals("noop\r\n".length(), m.net.trafficOut - out);
        // 200 is the server's reply to NOOP.
        Phone.waitFor(() -> m.net.lastCode == 200, 2000);
        assertSame(ftp.list, Phone.current(m));
    }

    @Test
    public void dismissingTheLoadingAlertCancelsTheListingAndStartsANewRunner() throws Exception {
        wExplorer m = Phone.start();
        File home = new File(Phone.HOME, "ftp6");
        BrowserCommandHandler ftp = loggedIn(m, home);
        SiteInfo site = m.site;
        int rows = ftp.list.size();

        // the next login reaches a server that announces the listing and never sends it
        server.stop();
        CountDownLatch listing = new CountDownLatch(1);
        ServerSocket[] stalling = stallingServer(listing);
        TaskRunner old = m.process;
        m.net.disconnect();
        m.net.resume();
        open(m, ftp, "pics");
        assertTrue(listing.await(15, TimeUnit.SECONDS));
        Phone.waitFor(() -> m.loading.isShown(), 5000);

        Phone.send(m.loading, Alert.DISMISS_COMMAND);
        // Dismissing the alert ends the stalled runner and puts a new one in m.process.
        assertFalse(old.isAlive());
        assertNotSame(old, m.process);
        Phone.waitFor(() -> Phone.current(m) == ftp.list, 2000);
        // The canceled listing leaves the path and the rows of /www as they were.
        assertEquals("/www", ftp.path);
        assertEquals(rows, ftp.list.size());

        // the new runner takes the next command
        stalling[0].close();
        stalling[1].close();
        server = Phone.ftp(m, site, "secret", home);
        open(m, ftp, "pics");
        waitForListing(m, ftp, "/www/pics");
    }

    /** Logs anyone in; answers LIST with 150, counts the latch down and sends nothing more. */
    static ServerSocket[] stallingServer(CountDownLatch listing) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ServerSocket control = new ServerSocket(21, 5, local);
        // Port 0 takes any free port, which the PASV reply then announces.
        ServerSocket data = new ServerSocket(0, 5, local);
        int port = data.getLocalPort();
        Thread t = new Thread(() -> {
            try (Socket s = control.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                OutputStream out = s.getOutputStream();
                out.write("220 ready\r\n".getBytes());
                for (String line; (line = in.readLine()) != null;) {
                    line = line.toLowerCase();
                    String reply = line.startsWith("user") ? "331 password"
                            : line.startsWith("pass") ? "230 in"
                            : line.startsWith("pasv") ? "227 passive (127,0,0,1," + port / 256 + "," + port % 256 + ")"
                            : line.startsWith("list") ? "150 listing" : "250 ok";
                    out.write((reply + "\r\n").getBytes());
                    out.flush();
                    // The count goes down only after 150 is sent, so the test knows the client is
                    // now waiting for data that never comes.
                    if (line.startsWith("list")) listing.countDown();
                }
            } catch (IOException e) {
                // the test closed it
            }
        });
        t.setDaemon(true);
        t.start();
        return new ServerSocket[] {control, data};
    }
}
