package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import unnamed.BrowserCommandHandler;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

public class FtpSessionTest {
    FtpStandIn server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void logsInAndListsTheSiteFolder() {
        wExplorer m = Phone.start();
        SiteInfo site = Phone.addSite(m, "anna", "secret", "www");
        File home = new File(Phone.HOME, "ftp1");
        new File(home, "www/pics").mkdirs();
        Phone.write(new File(home, "www/index.wml"), "<wml></wml>".getBytes());
        server = Phone.ftp(m, site, "secret", home);
        BrowserCommandHandler ftp = Phone.login(m);
        assertEquals("/www", ftp.path);
        assertTrue(ftp.listing.folderNames.contains("pics"));
        assertEquals(1, ftp.listing.entries.size());
    }
}
