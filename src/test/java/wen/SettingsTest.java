package wen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.RmsFileStorage;
import unnamed.SettingsForm;

public class SettingsTest {
    static SettingsForm openSettings(wExplorer m) {
        Phone.send(m.loginForm, m.settings);
        return Phone.waitForScreen(m, SettingsForm.class);
    }

    static void save(wExplorer m, SettingsForm form) {
        Phone.send(form, m.save);
        // Saving returns to the login form; waiting for it lets the settings apply before poll is
        // read or the app restarts.
        Phone.waitFor(() -> Phone.current(m) == m.loginForm, 5000);
    }

    @Test
    public void pollAndVirtualFileSystemSurviveARestart() {
        wExplorer m = Phone.start();
        SettingsForm form = openSettings(m);
        form.pollField.setString("30");
        // Choice index 1 is expected to come back after the restart as FS_RMS with an
        // RmsFileStorage.
        form.fsChoice.setSelectedIndex(1, true);
        save(m, form);

        wExplorer again = Phone.restart(m);
        assertEquals(30, again.poll);
        assertEquals(wExplorer.FS_RMS, wExplorer.fs_access_type);
        Phone.waitFor(() -> again.fsa instanceof RmsFileStorage, 5000);
        form = openSettings(again);
        assertEquals("30", form.pollField.getString());
        assertEquals(1, form.fsChoice.getSelectedIndex());
    }

    @Test
    public void aPollThatIsNoNumberChangesNothingAndOneBelowFiveBecomesFive() {
        wExplorer m = Phone.start();
        int poll = m.poll;
        SettingsForm form = openSettings(m);
        form.pollField.setString("");
        save(m, form);
        assertEquals(poll, m.poll);

        form = openSettings(m);
        // A value below 5 is raised to 5, and the field is rewritten with 5.
        form.pollField.setString("3");
        save(m, form);
        assertEquals(5, m.poll);
        assertEquals("5", form.pollField.getString());
    }
}
