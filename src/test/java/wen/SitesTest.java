package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.SiteInfo;

public class SitesTest {
    @Before
    @After
    public void clean() {
        freshPhone();
    }

    /**
     * A phone without this MIDlet's record store, its static file-access choice cleared: before
     * and after each test, so that no stored site or setting reaches another test of the build.
     */
    static void freshPhone() {
        File[] stores = new File(Phone.HOME, ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        wExplorer.fs_access_type = wExplorer.FS_UNDEFINED;
        wExplorer.can_fs_access_type = wExplorer.FS_UNDEFINED;
    }

    /**
     * Leaves through the login form's exit (destroyApp stores sites and settings) and starts the
     * MIDlet again on the same record store. The emulator keeps the class loaded, so the static
     * file-access choice is cleared as a phone's new start of the MIDlet clears it.
     */
    static wExplorer restart(wExplorer m) {
        Phone.send(m.loginForm, m.exit);
        wExplorer.fs_access_type = wExplorer.FS_UNDEFINED;
        wExplorer.can_fs_access_type = wExplorer.FS_UNDEFINED;
        wExplorer again = Phone.start();
        assertNotSame(m, again);
        return again;
    }

    @Test
    public void addsTwoSitesDeletesOneAndKeepsTheOtherAcrossARestart() {
        wExplorer m = Phone.start();
        Phone.addSite(m, "anna", "secret", "www");
        SiteInfo bob = Phone.addSite(m, "bob", "", "");
        assertEquals(2, m.sites_list.size());

        Phone.send(m.loginForm, m.sites);
        m.sites_form.siteChoice.setSelectedIndex(0, true);
        Phone.send(m.sites_form, m.delete);
        assertEquals(1, m.sites_list.size());
        assertEquals(bob.getHostUser(), m.sites_list.getString(0));
        Phone.send(m.sites_form, m.back);
        Phone.waitFor(() -> Phone.current(m) == m.loginForm, 5000);

        wExplorer again = restart(m);
        assertSame(again.loginForm, Phone.current(again));
        assertEquals(1, again.sites_list.size());
        assertEquals(bob.getHostUser(), again.sites_list.getString(0));
        assertEquals(1, again.sites_form.siteChoice.size());
        // the empty password and folder come back empty
        SiteInfo kept = again.sites_form.getSite(bob.getHostUser());
        assertEquals("", kept.password);
        assertEquals("", kept.path);
    }
}
