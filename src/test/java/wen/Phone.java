package wen;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.AddSiteForm;
import unnamed.BrowserCommandHandler;
import unnamed.CreateFileForm;
import unnamed.PlainTextEditor;
import unnamed.SiteInfo;
import wen.ftp.FtpStandIn;

/**
 * Test harness: runs the MIDlet in MicroEmulator's headless device, as its users start it, and
 * sends Commands through the screen that shows them.
 */
public final class Phone {
    public static final File HOME = new File(System.getProperty("user.home"));

    private Phone() {
    }

    /** Starts the MIDlet on a phone without its record store (RMS kept in files under user.home). */
    public static wExplorer start() {
        // With "--rms file", the record store lives in these files, so deleting them starts the
        // MIDlet without stored sites or settings.
        File[] stores = new File(HOME, ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        return launch();
    }

    /**
     * Leaves through the login form's exit (destroyApp stores sites and settings) and starts the
     * MIDlet again on the same record store.
     */
    public static wExplorer restart(wExplorer m) {
        // Exit goes through destroyApp, so sites and settings are stored before the relaunch.
        send(m.loginForm, m.exit);
        return launch();
    }

    /**
     * The emulator keeps the class loaded, so the static file-access choice is cleared as a
     * phone's new start of the MIDlet clears it; then waits for the first screen.
     */
    private static wExplorer launch() {
        // These statics would otherwise keep the previous run's choice.
        wExplorer.fs_access_type = wExplorer.FS_UNDEFINED;
        wExplorer.can_fs_access_type = wExplorer.FS_UNDEFINED;
        // Without this, the wait below could see the previous run's MIDlet and return it.
        MIDletBridge.setCurrentMIDlet(null);
        // The system class loader makes the MIDlet's classes the test's own, so the casts to
        // wExplorer and its screens work.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
                "--impl", "org.microemu.cldc.file.FileSystem", "wen.wExplorer"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof wExplorer
                && current((wExplorer) MIDletBridge.getCurrentMIDlet()) != null, 10000);
        return (wExplorer) MIDletBridge.getCurrentMIDlet();
    }

    public static Displayable current(wExplorer m) {
        return Display.getDisplay(m).getCurrent();
    }

    /** Sends a command to the screen that shows now, through that screen's own listener. */
    public static void send(wExplorer m, Command c) {
        // The screen is read when the command is sent, not when the caller picked it.
        send(current(m), c);
    }

    /**
     * Runs the listener's commandAction on the display's event thread, as a phone does, waits
     * until it has run there and rethrows what it threw.
     */
    public static void send(Displayable d, Command c) {
        try {
            // getCommandListener is read through reflection and made accessible here.
            Method get = Displayable.class.getDeclaredMethod("getCommandListener");
            get.setAccessible(true);
            CommandListener l = (CommandListener) get.invoke(d);
            FutureTask<Void> action = new FutureTask<>(() -> l.commandAction(c, d), null);
            // callSerially runs the action on the display's event thread, in order with the
            // emulator's own events.
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(action);
            // Fails after 30 seconds; the TimeoutException is wrapped below.
            action.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Errors and runtime exceptions are unwrapped, so a failed assertion inside the
            // listener surfaces as itself.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The command with this label among those the screen offers, or null. */
    public static Command command(Displayable d, String label) {
        try {
            // getCommands is read through reflection, like getCommandListener above.
            Method get = Displayable.class.getDeclaredMethod("getCommands");
            get.setAccessible(true);
            Vector commands = (Vector) get.invoke(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                // Returns the first command with an equal label.
                if (c.getLabel().equals(label)) {
                    return c;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean has(Displayable d, Command c) {
        // Compares by label only, so another command object with the same label also counts.
        return command(d, c.getLabel()) != null;
    }

    /** Waits until the condition holds; fails the test when it doesn't within the time given. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once, even with a time of 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Polls every 50 ms.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the screen of this type shows. */
    public static <T> T waitForScreen(wExplorer m, Class<T> type) {
        // Waits up to 15 seconds.
        waitFor(() -> type.isInstance(current(m)), 15000);
        return type.cast(current(m));
    }

    /** Sends make_file on the list, names a txt file and waits for its editor. */
    public static PlainTextEditor newTextFile(wExplorer m, Displayable list, String name) {
        send(list, m.make_file);
        CreateFileForm form = waitForScreen(m, CreateFileForm.class);
        form.nameField.setString(name);
        form.typeChoice.setSelectedIndex(4, true);
        send(form, m.create);
        return waitForScreen(m, PlainTextEditor.class);
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(File f) {
        // listFiles returns null for a plain file, which ends the recursion.
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) delete(c);
        }
        f.delete();
    }

    public static void write(File f, byte[] data) {
        try {
            // Creates any missing parent folders first.
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            out.write(data);
            out.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a site through the sites form and its add form, with the first domain offered, and
     * chooses it on the login form.
     */
    public static SiteInfo addSite(wExplorer m, String login, String password, String folder) {
        send(m.loginForm, m.sites);
        send(m.sites_form, m.sites_form.addSite);
        AddSiteForm form = waitForScreen(m, AddSiteForm.class);
        form.loginField.setString(login);
        form.passwordField.setString(password);
        form.folderField.setString(folder);
        send(form, m.save);
        send(m.sites_form, m.back);
        // The new site is the last row of the sites list.
        m.sites_list.setSelectedIndex(m.sites_list.size() - 1, true);
        return (SiteInfo) m.sites_form.sites.lastElement();
    }

    /**
     * Starts the FTP stand-in with the site's account (its name as the program built it) and
     * points the host name that the program handed to its network side at this machine.
     */
    public static FtpStandIn ftp(wExplorer m, SiteInfo site, String password, File home) {
        // The JDK resolves host names from the file named by jdk.net.hosts.file; if the property
        // is unset, new File(null) throws a NullPointerException.
        write(new File(System.getProperty("jdk.net.hosts.file")),
                ("127.0.0.1 " + m.net.host + "\n").getBytes());
        home.mkdirs();
        // The account name comes from the site, as the program built it.
        FtpStandIn server = new FtpStandIn(site.getHostUser(), password, home.getAbsolutePath());
        try {
            server.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return server;
    }

    /** Sends enter on the login form and waits for the site's listing. */
    public static BrowserCommandHandler login(wExplorer m) {
        send(m.loginForm, m.enter);
        // Waits up to 30 seconds for the connection and the first listing.
        waitFor(() -> m.ftpm != null && m.ftpm.listing != null && current(m) == m.ftpm.list, 30000);
        return m.ftpm;
    }
}
