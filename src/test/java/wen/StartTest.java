package wen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest {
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
}
