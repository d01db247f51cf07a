package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import unnamed.SiteInfo;

public class SitesTest {
    @Test
    public void addsTwoSitesDeletesOneAndKeepsTheOtherAcrossARestart() {
        wExplorer m = Phone.start();
        Phone.addSite(m, "anna", "secret", "www");
        // The empty password and folder must come back as empty strings after the restart.
        SiteInfo bob = Phone.addSite(m, "bob", "", "");
        assertEquals(2, m.sites_list.size());

        Phone.send(m.loginForm, m.sites);
        // Row 0 is the first site added, so the delete leaves only the second one.
        m.sites_form.siteChoice.setSelectedIndex(0, true);
        Phone.send(m.sites_form, m.delete);
        assertEquals(1, m.sites_list.size());
        assertEquals(bob.getHostUser(), m.sites_list.getString(0));
        Phone.send(m.sites_form, m.back);
        // Waits for the login form so the back command has finished before the restart.
        Phone.waitFor(() -> Phone.current(m) == m.loginForm, 5000);

        wExplorer again = Phone.restart(m);
        assertNotSame(m, again);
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
