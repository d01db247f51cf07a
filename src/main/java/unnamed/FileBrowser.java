/*
 * Shows a folder listing in an implicit LCDUI List and keeps a multi-selection of checked files
 * for the concrete subclasses, which supply load and commandAction. showListing rebuilds the list
 * from a SiteContents in three runs: the fileNames vector, then folderNames, then the FileEntry
 * entries. It stores that object in listing, so the later index-based calls (sizes, rename,
 * delete, checks) read the same contents. Checked files are kept as full paths made by buildPath
 * in checkedItems, with their sizes in checkedSizes, and a checked row is recognized only by its
 * image not being the shared extension icon. The rename, new-folder, new-file and delete screens
 * are created on first use and reused afterwards.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public abstract class FileBrowser
        implements CommandListener {
    public String title;
    /**
     * Replaced by a new List on every showListing call, and the new list starts with no commands.
     */
    public List list;
    public SiteContents listing;
    public String path = "";
    public String query = "";
    public long fileSize = 0;

    public CreateFolderForm newFolderForm;
    public CreateFileForm newFileForm;
    public NameInputForm renameForm;

    public Alert confirmAlert;
    public Command yesCommand;

    /**
     * Set by confirmDelete for the alert's listener: the name and row index of the single item to
     * delete, and whether it is a file (true) or a folder (false).
     */
    public String selectedName = "";
    public int selectedIndex = 0;
    public boolean deletingFile = true;

    public wExplorer explorer;
    /**
     * Path of the most recently checked item, or empty when nothing is checked.
     */
    public String lastChecked = "";
    /**
     * Full paths, as built by buildPath, of the checked files; checkedSizes maps the same paths to
     * Long sizes.
     */
    public Vector checkedItems = new Vector();
    public Hashtable checkedSizes = new Hashtable();
    /**
     * Prefix that buildPath puts in front of every path, with no separator added.
     */
    public String baseUrl = "";
    public int state = 0;

    public FileBrowser(String title, wExplorer e) {
        this.title = title;
        explorer = e;
        list = new List(title, List.IMPLICIT);
        list.setCommandListener(this);
    }

    public final void clearItems() {
        list.deleteAll();
    }

    /**
     * Clears lastChecked, but checkedItems and checkedSizes are left as they are.
     */
    public final void resetSelection() {
        state = 0;
        lastChecked = "";
        query = "";
    }

    public void showListing(SiteContents l) {
        // A fresh List is built each time, so the select command and any commands added through
        // addListCommand must be set again after this call.
        list = new List(title, List.IMPLICIT);
        list.setCommandListener(this);
        
        Vector files = l.fileNames;
        for(int i = 0; i < files.size(); i++) {
            list.append((String)files.elementAt(i), explorer.drive_icon);
        }
        
        Vector dirs = l.folderNames;
        for(int i = 0; i < dirs.size(); i++) {
            list.append((String)dirs.elementAt(i), explorer.dir_icon);
        }
        
        Vector entries = l.entries;
        for(int i = 0; i < entries.size(); i++) {
            FileEntry f = (FileEntry)entries.elementAt(i);
            Image icon;
            // The icon is looked up by the lower-cased extension. Entries with no matching icon get the
            // unknown icon and are never shown as checked.
            if ((icon = (Image)explorer.ext_icons.get(f.extension.toLowerCase()))
                    == null) {
                list.append(f.name, explorer.unknown_icon);
                continue;
            }
            
            // The check test builds the path from the listing's own name, not from this browser's
            // path field.
            if (isChecked(buildPath(l.name, f.name))) {
                list.append(f.baseName, withCheckMark(icon));
            } else {
                list.append(f.baseName, icon);
            }
        }
        listing = l;
        show();
    }

    public final long getSelectedSize() {
        // The list's selected index is handed unchanged to the listing; with an empty list it is
        // -1.
        return listing.getEntrySize(list.getSelectedIndex());
    }
    
    public final void setSelectedSize(int size) {
        listing.setEntrySize(list.getSelectedIndex(), size);
    }
    
    public final void setSelectedDate(String date) {
        listing.setEntryDate(list.getSelectedIndex(), date);
    }

    /**
     * Accepts a non-empty name whose first byte is an ASCII letter or digit and whose every byte
     * is a letter, digit, '_' or '-'. The bytes come from the platform default encoding, so any
     * non-ASCII character fails. For example, "my_dir-2" passes, while "_dir", "a b" and "" fail.
     */
    public static final boolean isValidName(String name) {
        if (name.length() == 0) {
            return false;
        }
        byte[] b = name.getBytes();
        // The chained comparisons admit only '0' to '9', 'A' to 'Z' and 'a' to 'z'; bytes between
        // those ranges, such as ':' or '[', fall outside them.
        if (b[0] >= '0' && (b[0] <= '9' || b[0] >= 'A')
                && (b[0] <= 'Z' || b[0] >= 'a')
                && b[0] <= 'z') {
            for (int i = 0; i < b.length; i++) {
                if ((b[i] < '0' || b[i] > '9' && b[i] < 'A'
                        || b[i] > 'Z' && b[i] < 'a'
                        || b[i] > 'z') && b[i] != '_'
                        && b[i] != '-') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Opens the rename form on the selected row and stores task as the form's pendingAction, with
     * task.title set to the current name. A folder is edited whole, with the extension label
     * emptied. A file is edited by its base name, with the extension shown apart. The ".." row
     * opens nothing, though returnScreen is still set.
     */
    public final void startRename(BackgroundTask task) {
        if (renameForm == null) {
            renameForm = new NameInputForm(explorer,
                    explorer.res.get("rename"), 0);
        }
        renameForm.infoItem.setText("");
        int i = list.getSelectedIndex();
        if (listing.isFolder(i)) {
            renameForm.extensionItem.setText("");
            String s = listing.getFolderName(i);
            if (!s.equals("..")) {
                // The field limit is raised only for names longer than 12 characters, so a long
                // existing name fits; shorter names keep the form's own limit.
                if (s.length() > 12) {
                    renameForm.nameField.setMaxSize(s.length());
                }
                renameForm.nameField.setString(s);
                task.title = s;
                renameForm.pendingAction = task;
                Display.getDisplay(explorer).setCurrent(renameForm);
            }
        } else {
            FileEntry f = listing.getEntry(i);
            if (f.baseName.length() > 12) {
                renameForm.nameField.setMaxSize(f.baseName.length());
            }
            renameForm.nameField.setString(f.baseName);
            renameForm.extensionItem.setText(f.extension);
            task.title = f.name;
            renameForm.pendingAction = task;
            Display.getDisplay(explorer).setCurrent(renameForm);
        }
        renameForm.returnScreen = list;
    }

    /**
     * The same form object is reused, so its fields are cleared on every call.
     */
    public final void startNewFolder(BackgroundTask task) {
        if (newFolderForm == null) {
            newFolderForm = new CreateFolderForm(explorer);
        }
        newFolderForm.nameField.setString("");
        newFolderForm.infoItem.setText("");
        newFolderForm.returnScreen = list;
        newFolderForm.pendingAction = task;
        Display.getDisplay(explorer).setCurrent(newFolderForm);
    }

    public final void startNewFile(BackgroundTask task) {
        if (newFileForm == null) {
            newFileForm = new CreateFileForm(explorer);
        }
        newFileForm.message.setText("");
        newFileForm.nameField.setString("");
        newFileForm.previousScreen = list;
        newFileForm.template = task;
        Display.getDisplay(explorer).setCurrent(newFileForm);
    }

    /**
     * The alert and its yes command are made only once, and the listener l is attached on that
     * first call alone, so later calls with another listener keep the first one.
     */
    public final void confirmDelete(CommandListener l) {
        if (confirmAlert == null) {
            confirmAlert =
                    new Alert(explorer.res.get("you_are_sure") + "?", "",
                    null, AlertType.CONFIRMATION);
            confirmAlert.setTimeout(Alert.FOREVER);
            confirmAlert.setCommandListener(l);
            confirmAlert.addCommand(explorer.cancel);
            yesCommand = new Command(explorer.res.get("yes"),
                    Command.OK, 1);
            confirmAlert.addCommand(yesCommand);
        }
        // With checked items, the alert asks about the whole set, and selectedName, selectedIndex
        // and deletingFile are left untouched.
        if (checkedItems.size() > 0) {
            confirmAlert.setString(explorer.res.get("delete") + " "
                    + checkedItems.size()
                    + " " + explorer.res.get("files") + "?");
            Display.getDisplay(explorer).setCurrent(confirmAlert);
        } else {
            int i = list.getSelectedIndex();
            if (listing.isFolder(i)) {
                selectedName = listing.getFolderName(i);
                // The ".." row cannot be deleted, so no alert is shown for it.
                if (!selectedName.equals("..")) {
                    selectedIndex = i;
                    confirmAlert.setString(explorer.res.get("delete_folder")
                            + " \""
                            + selectedName + "\"?");
                    deletingFile = false;
                    Display.getDisplay(explorer).setCurrent(confirmAlert);
                }
            } else {
                selectedName = listing.getEntry(i).name;
                selectedIndex = i;
                // outside the local manager, the root folder keeps at least one index page
                if ((this == explorer.fm
                        || !path.equals("")) || (!selectedName.equals("index.wml")
                        || listing.hasIndexHtml
                        || listing.hasIndexXhtml) && (!selectedName.equals("index.html")
                        || listing.hasIndexWml
                        || listing.hasIndexXhtml) && (!selectedName.equals("index.xhtml")
                        || listing.hasIndexWml
                        || listing.hasIndexHtml)) {
                    confirmAlert.setString(explorer.res.get("delete_file")
                            + " \""
                            + selectedName + "\"?");
                    deletingFile = true;
                    Display.getDisplay(explorer).setCurrent(confirmAlert);
                }
            }
        }
    }

    public final void show() {
        Display.getDisplay(explorer).setCurrent(list);
    }

    /** Shows the error over the list. */
    public final void showError(Exception e) {
        // The alert uses the default timeout, and when it ends the display moves to list.
        Display.getDisplay(explorer).setCurrent(new Alert(explorer.res.get("error"), e.toString(), null, AlertType.ERROR), list);
    }

    public final void setSelectAction(Command c) {
        list.setSelectCommand(c);
    }

    public final void addListCommand(Command c) {
        list.addCommand(c);
    }

    public final void removeListCommand(Command c) {
        list.removeCommand(c);
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public final int getCount() {
        return list.size();
    }

    public final void deleteItem(int i) {
        list.delete(i);
    }

    public abstract void commandAction(
            Command command,
            Displayable displayable);

    public abstract void load(boolean flag);

    /**
     * Calls load with false; what the flag means is up to each subclass.
     */
    public final void refresh() {
        load(false);
    }

    public final boolean isShown() {
        return list.isShown();
    }

    /**
     * Toggles the check on row i, which must be an entry row: i minus the number of folder names
     * gives the position in entries, and a negative result makes elementAt throw. Rows whose
     * extension has no icon cannot be checked. The state is read by reference: a row whose image
     * is the shared icon itself is unchecked, since withCheckMark always returns a new image.
     */
    public final void toggleChecked(int i) {
        FileEntry f = (FileEntry) listing.entries.elementAt(
                i - listing.folderNames.size());
        if (f != null) {
            Image old = list.getImage(i);
            Image icon;
            if ((icon = (Image) explorer.ext_icons.get(f.extension.toLowerCase()))
                    != null) {
                String fs = buildPath(path, f.name);
                if (old == icon) {
                    list.set(i, list.getString(i), withCheckMark(old));
                    checkedItems.addElement(fs);
                    // The value saved under the path is the entry's size; getCheckedSize
                    // later reads it back.
                    checkedSizes.put(fs, new Long(f.size));
                    // The uncheck-all command is added when the first item gets checked.
                    if (checkedItems.size() == 1) {
                        addListCommand(explorer.uncheck_all);
                    }
                    lastChecked = fs;
                    // checking here clears the checks in the other manager
                    if (explorer.ftpm != null && this == explorer.fm) {
                        explorer.ftpm.uncheckAll();
                    } else if (explorer.fm != null && this == explorer.ftpm) {
                        explorer.fm.uncheckAll();
                    }
                } else {
                    list.set(i, list.getString(i), icon);
                    // Removes every copy of the path, stepping j back after each removal so the
                    // shifted element is not skipped. lastChecked ends as the last path still in
                    // the vector. For example, unchecking b in [a, b, c] leaves [a, c] and sets
                    // lastChecked to c.
                    for (int j = 0; j < checkedItems.size(); j++) {
                        String s;
                        if ((s = (String) checkedItems.elementAt(j)).equals(fs)) {
                            checkedItems.removeElementAt(j);
                            checkedSizes.remove(fs);
                            j--;
                            continue;
                        }
                        lastChecked = s;
                    }
                }
                // Selection moves one row down after each toggle, unless i is the last row.
                if (i < list.size() - 1) {
                    list.setSelectedIndex(i + 1, true);
                }
                if (checkedItems.size() == 0) {
                    lastChecked = "";
                }
            }
        }
    }

    /**
     * Draws a check box on a 6x6 pixel patch in the top-left corner of a copy of the icon, given
     * back immutable, as List.set takes no mutable image. The shared icon is never changed.
     */
    public final Image withCheckMark(Image icon) {
        Image bufferImage = Image.createImage(icon.getWidth(), icon.getHeight());
        Graphics g = bufferImage.getGraphics();
        g.drawImage(icon, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 0, 0);
        // drawRect with width and height 5 covers pixels 0 to 5, the 6x6 border. fillRect then
        // whitens the 4x4 inside before the three black tick lines are drawn.
        g.drawRect(0, 0, 5, 5);
        g.setColor(255, 255, 255);
        g.fillRect(1, 1, 4, 4);
        g.setColor(0, 0, 0);
        g.drawLine(2, 4, 5, 1);
        g.drawLine(2, 3, 5, 0);
        g.drawLine(1, 2, 1, 3);
        int[] rgb = new int[icon.getWidth() * icon.getHeight()];
        bufferImage.getRGB(rgb, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        // processAlpha is false, so the returned copy is fully opaque.
        return Image.createRGBImage(rgb, icon.getWidth(), icon.getHeight(), false);
    }

    /**
     * Restores the plain icon only for checked paths that match an entry of the current listing.
     * Paths from other folders are simply dropped when the vectors are cleared. Each checked path
     * is compared with every entry.
     */
    public final void uncheckAll() {
        Vector entries = listing.entries;
        Vector folders = listing.folderNames;
        for (int i = 0; i < checkedItems.size(); i++) {
            String s = (String) checkedItems.elementAt(i);
            for (int j = 0; j < entries.size(); j++) {
                FileEntry f;
                if ((f = (FileEntry) entries.elementAt(j)) == null) {
                    continue;
                }
                if (s.equals(buildPath(listing.name, f.name))) {
                    Image img = (Image) explorer.ext_icons.get(f.extension.toLowerCase());
                    // Same row mapping as toggleChecked: the entry's position plus the number of
                    // folder names.
                    int i3 = j + folders.size();
                    list.set(i3, list.getString(i3), img);
                }
            }
        }
        checkedItems.removeAllElements();
        checkedSizes.clear();
        lastChecked = "";
        removeListCommand(explorer.uncheck_all);
    }

    public final boolean isChecked(String path) {
        for (int i = 0; i < checkedItems.size(); i++) {
            String s;
            if ((s = (String) checkedItems.elementAt(i)).equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the path is not checked.
     */
    public final long getCheckedSize(String path) {
        Long val;
        if ((val = (Long) checkedSizes.get(path)) != null) {
            return val.longValue();
        } else {
            return -1;
        }
    }

    /**
     * Adds a '/' between path and name only when path is non-empty and does not end in one. With
     * an empty baseUrl, ("dir", "a.txt") and ("dir/", "a.txt") both give "dir/a.txt", and ("",
     * "a.txt") gives "a.txt".
     */
    public final String buildPath(String path, String name) {
        String s = baseUrl + path;
        if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
            s += '/';
        }
        s += name;
        return s;
    }

    /**
     * Returns the last element that StringUtils.split gives for '/'.
     */
    public final String getFileName(String path) {
        Vector items;
        return (String) (items = StringUtils.split(path, '/')).elementAt(
                items.size() - 1);
    }

    public final String getExtension(String fullFileName) {
        Vector items;
        return (String) (items = StringUtils.split(fullFileName, '.')).elementAt(
                items.size() - 1);
    }

    /**
     * Joins every '.'-separated piece but the last: if split gives [a, b, txt], the result is
     * "a.b", and a single piece gives an empty string.
     */
    public final String stripExtension(String fullFileName) {
        Vector parts = StringUtils.split(fullFileName, '.');
        String s = "";
        for (int i = 0; i < parts.size() - 1; i++) {
            if (s.length() > 0) {
                s += '.';
            }
            s += (String) parts.elementAt(i);
        }
        return s;
    }
}
