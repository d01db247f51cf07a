/*
 * A list screen for browsing directories that turns each command from the shared wExplorer into an
 * action, mostly by queuing task objects with explorer.add_cmd, switching the display, or changing
 * shared fields such as path, state and checkedItems. load rebuilds the command menu from three
 * things: whether explorer.fm holds a pending copy or move (state != 0), whether path is below the
 * root, and whether fs_access_type allows local file access. Copy and move record a source here;
 * paste reads the source recorded on explorer.fm and queues uploads into the selected folder. The
 * busy flag, guarded by synchronized methods, keeps dismissals of the loading alert from being
 * handled twice at once.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

public final class BrowserCommandHandler extends FileBrowser implements CommandListener {
    /**
     * Cleared once a multi-item delete is queued, and told to invalidate a folder path in
     * removeEntry when the removed entry lies outside the folder being shown.
     */
    public Batch batch = new Batch(3);
    /**
     * Kept while the traffic screen is open, so the ok command is only handled for that screen and
     * is released when it closes.
     */
    public MemoryInfoForm trafficScreen;
    public FileInfoForm infoScreen;
    /**
     * Read and written only through testAndSetBusy and clearBusy.
     */
    public boolean busy = false;

    public BrowserCommandHandler(wExplorer app) {
        super("wExplorer", app);

        app.host = new StringBuffer().append(app.host).append(
                app.gc(115)).toString();
        // The paste command is offered from the start when the file manager already has a copy
        // (state 1) or move (state 2) pending.
        load(app.fm != null &&
                ((FileBrowser) app.fm).state != 0);
    }

    /**
     * Rebuilds path from every segment except the last, each with a leading slash, so a path with
     * one segment becomes "" (the root); at the root nothing changes.
     */
    public final void goToParent() {
        if (!path.equals("")) {
            Vector vec = StringUtils.split(path, '/');

            path = "";
            for (int i = 0; i < vec.size() - 1; i++) {
                path = new StringBuffer().append(path).append("/").append(
                        (String) vec.elementAt(i)).toString();
            }
        }
    }

    /**
     * Atomic test-and-set: only a caller that gets false may go on, and it must call clearBusy
     * afterwards or every later caller is shut out.
     */
    public final synchronized boolean testAndSetBusy() {
        boolean oldval = busy;

        busy = true;
        return oldval;
    }

    public final synchronized void clearBusy() {
        busy = false;
    }

    public final void commandAction(Command c, Displayable d) {
        // Dismissing the loading alert shuts down the running TaskRunner and starts a fresh one,
        // then shows whichever browser is current; a second dismissal arriving meanwhile is
        // dropped.
        if (c == Alert.DISMISS_COMMAND && d == explorer.loading) {
            if (!testAndSetBusy()) {
                explorer.process.shutdown();
                explorer.process = new TaskRunner(explorer, false);
                explorer.process.start();
                // current_ftp is set to false by the file_manager branch, so after that the file
                // manager is shown here.
                if (explorer.current_ftp && explorer.ftpm != null) {
                    ((FileBrowser) explorer.ftpm).show();
                } else if (explorer.fm != null) {
                    ((FileBrowser) explorer.fm).show();
                }
                clearBusy();
            }
        } else if (c == explorer.exit || c == explorer.exit2) {
            // Exit releases the app through destroyApp before telling the platform it is finished.
            explorer.destroyApp(true);
            explorer.notifyDestroyed();
        } else if (c == explorer.back) {
            // Going back is queued as a directory change to "..", not done through goToParent.
            explorer.add_cmd(new ChangeDirCmd(explorer, ".."));
        } else if (c == explorer.file_info) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                FileEntry fileEntry = listing.getEntry(index);

                // The info form takes the folder path from explorer.ftpm, not from this browser's
                // own path.
                infoScreen =
                        new FileInfoForm(explorer, ((FileBrowser) explorer.ftpm).path, fileEntry.name,
                        fileEntry.date, fileEntry.size);
                infoScreen.previous = list;
                Display.getDisplay(explorer).setCurrent(infoScreen);
            }
        } else if (c == explorer.show_file) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                FileEntry fileEntry = listing.getEntry(index);
                String url;

                try {
                    url = new StringBuffer().append("http://").append(explorer.site.getHostUser()).append(path).append("/").append(fileEntry.name).toString();
                    if (explorer.platformRequest(url)) {
                        explorer.destroyApp(true);
                        explorer.notifyDestroyed();
                    }
                } catch (Exception e) {
                    showError(e);
                }
            }
        } else if (c == explorer.open) {
            // show file or navigate directory
            int index;

            // Nothing runs when no item is selected (index below zero).
            if ((index = getSelectedIndex()) >= 0) {
                if (listing.isFolder(index)) {
                    String folder = listing.getFolderName(index);

                    explorer.add_cmd(new ChangeDirCmd(explorer, folder));
                } else {
                    FileEntry fileEntry;

                    if ((fileEntry = listing.getEntry(index)) != null) {
                        String ext;

                        // The extension is lowercased, so "HTML" matches too.
                        // Text-like types open the editor chooser and image types load a preview;
                        // any other type does nothing.
                        if ((ext = fileEntry.extension.toLowerCase()).equals("wml") ||
                                ext.equals("html") || ext.equals("xhtml") ||
                                ext.equals("htm") || ext.equals("txt") ||
                                ext.equals("css") || ext.equals("js") ||
                                ext.equals("wmls") || ext.equals("xml")) {
                            // The last argument is true only for the markup types wml, html, htm
                            // and xhtml; txt, css, js, wmls and xml pass false.
                            EditorChooser typeForm =
                                    new EditorChooser(explorer,
                                    fileEntry.name,
                                    ext, true,
                                    ext.equals("wml") ||
                                    ext.equals("html") ||
                                    ext.equals("htm") ||
                                    ext.equals("xhtml"));

                            Display.getDisplay(explorer).setCurrent(typeForm);
                        } else if (ext.equals("gif") || ext.equals("jpg") || ext.equals("png")) {
                            // The entry's size goes with the task as the expected length of the
                            // download.
                            explorer.add_cmd(new ImageLoadTask(explorer, fileEntry.name, fileEntry.size));
                        }
                    }
                }
            }
        } else if (c == explorer.make_dir) {
            startNewFolder(new MakeDirectoryAction(explorer));
        } else if (c == explorer.make_file) {
            startNewFile(new MakeFileTask(explorer));
        } else if (c == explorer.delete) {
            confirmDelete(this);
        } else if (c == yesCommand) {
            Vector checkedItems;

            // When any items are checked they are all deleted by one task and the batch is
            // cleared; otherwise the single item recorded by confirmDelete is deleted, with
            // deletingFile choosing the file or the folder task.
            if ((checkedItems = this.checkedItems).size() > 0) {
                explorer.add_cmd(new DeleteFilesTask(explorer, checkedItems));
                batch.clear();
            } else {
                Display.getDisplay(explorer).setCurrent(list);
                if (deletingFile) {
                    explorer.add_cmd(new DeleteFileTask(explorer,
                            selectedName,
                            selectedIndex));
                } else {
                    explorer.add_cmd(new DeleteDirTask(explorer,
                            selectedName,
                            selectedIndex));
                }
            }
        } else if (c == explorer.rename) {
            startRename(new RenameTask(explorer));
        } else if (c == explorer.cancel) {
            Display.getDisplay(explorer).setCurrent(list);
        } else if (c == explorer.file_manager) {
            // The file manager is created once and refreshed only on that first creation; later
            // calls just show it again.
            if (explorer.fm == null) {
                explorer.fm = new FileManagerList(explorer);
                explorer.add_cmd(new RefreshListCmd(explorer));
            }

            ((FileBrowser) explorer.fm).show();
            // From here on, dismissing the loading alert returns to the file manager.
            explorer.current_ftp = false;
        } else if (c == explorer.show_traffic) {
            // Traffic totals are read once, when the screen opens.
            trafficScreen =
                    new MemoryInfoForm(explorer,
                    explorer.net.trafficIn,
                    explorer.net.trafficOut);
            Display.getDisplay(explorer).setCurrent(trafficScreen);
        } else if (trafficScreen != null && c == explorer.ok) {
            trafficScreen = null;
            Display.getDisplay(explorer).setCurrent(list);
        } else if (c == explorer.copy || c == explorer.move) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                FileEntry fileEntry = listing.getEntry(index);

                // Records the full source path, "<path>/<name>", with state 1 for copy and 2 for
                // move.
                lastChecked = new StringBuffer().append(path).append("/").append(fileEntry.name).toString();
                if (c == explorer.copy) {
                    state = 1;
                } else {
                    state = 2;
                }

                // The form's mode follows state (1 copy, 2 move) and it is also given the number
                // of checked items.
                NameInputForm nameForm =
                        new NameInputForm(explorer,
                        explorer.res.get("instruction"),
                        state == 1 ? 1 : 2, checkedItems.size());
                // MIDP's TextField.setString throws when the text is longer than the maximum size,
                // so a base name over 12 characters widens the field first; a 20-character name
                // sets the limit to 20.
                if (fileEntry.baseName.length() > 12) {
                    nameForm.nameField.setMaxSize(fileEntry.baseName.length());
                }

                nameForm.nameField.setString(fileEntry.baseName);
                nameForm.extensionItem.setText(fileEntry.extension);
                // The full file name and size are kept for the later paste.
                query = fileEntry.name;
                fileSize = fileEntry.size;
                nameForm.returnScreen = ((FileBrowser) explorer.ftpm).list;
                Display.getDisplay(explorer).setCurrent(nameForm);

                // The file manager clears its selection and reloads its menu with the switch flag
                // set, which offers paste there instead of check_uncheck.
                if (explorer.fm != null) {
                    ((FileBrowser) explorer.fm).resetSelection();
                    explorer.fm.load(true);
                }
            }
        } else if (c == explorer.paste) {
            // The target folder is chosen from the selection: a file entry or ".." means the
            // current path, and a named folder means descending into it, which also changes this
            // browser's path and sets is_created. With nothing selected, dir stays "" and the
            // paste goes to the root.
            int index = getSelectedIndex();
            boolean is_created = false;
            String new_folder, dir = "";

            if (listing.isEntry(index)) {
                dir = new StringBuffer().append(dir).append(path).toString();
            } else if (listing.isFolder(index)) {
                new_folder = listing.getFolderName(index);
                if (new_folder.equals("..")) {
                    dir = new StringBuffer().append(dir).append(path).toString();
                } else {
                    path = new StringBuffer().append(path).append("/").append(new_folder).toString();
                    dir = path;
                    is_created = true;
                }
            }

            // Nothing is uploaded unless the file manager has a copy or move pending.
            if (explorer.fm != null &&
                    ((FileBrowser) explorer.fm).state != 0) {
                Vector checkedItems = ((FileBrowser) explorer.fm).checkedItems;

                // With several checked items, one UploadTask per item is queued, each named by
                // getFileName of its source, and only the last is flagged as final.
                if (checkedItems.size() > 1) {
                    TaskQueue queue = new TaskQueue(explorer);

                    for (int i = 0; i < checkedItems.size(); i++) {
                        String file = (String) checkedItems.elementAt(i);

                        queue.addTask(new UploadTask(explorer,
                                file,
                                new StringBuffer().append(dir).append("/").append(getFileName(file)).toString(),
                                ((FileBrowser) explorer.fm).state,
                                is_created,
                                i == checkedItems.size() - 1));
                    }

                    explorer.add_cmd(queue);
                    ((FileBrowser) explorer.fm).uncheckAll();
                } else {
                    // A single paste uses the file manager's lastChecked as the source and its
                    // query (the recorded file name) as the target name.
                    String full_path = new StringBuffer().append(dir).append("/").append(((FileBrowser) explorer.fm).query).toString();

                    explorer.add_cmd(new UploadTask(explorer,
                            ((FileBrowser) explorer.fm).lastChecked,
                            full_path,
                            ((FileBrowser) explorer.fm).state,
                            is_created));
                }

                ((FileBrowser) explorer.fm).resetSelection();
                ((FileBrowser) explorer.fm).refresh();
            }

            // This listing is refreshed even when nothing was pasted.
            resetSelection();
            refresh();
        } else if (c == explorer.check_uncheck) {
            int index = getSelectedIndex();

            // Only file entries can be checked; folders are skipped.
            if (listing.isEntry(index)) {
                toggleChecked(index);
            }
        } else if (c == explorer.uncheck_all) {
            uncheckAll();
            resetSelection();
            refresh();
        }
    }

    /**
     * Every command is removed first so that repeated calls never add duplicates, then the menu is
     * rebuilt in a fixed order. Back appears only below the root, paste and check_uncheck never
     * appear together, move, copy and file_manager need fs_access_type other than -1, and
     * uncheck_all appears only while items are checked.
     */
    public final void load(boolean switch_enabled) {
        removeListCommand(explorer.open);
        removeListCommand(explorer.back);
        removeListCommand(explorer.check_uncheck);
        removeListCommand(explorer.make_file);
        removeListCommand(explorer.make_dir);
        removeListCommand(explorer.delete);
        removeListCommand(explorer.rename);
        removeListCommand(explorer.copy);
        removeListCommand(explorer.move);
        removeListCommand(explorer.show_file);
        removeListCommand(explorer.file_info);
        removeListCommand(explorer.paste);
        removeListCommand(explorer.file_manager);
        removeListCommand(explorer.exit2);
        removeListCommand(explorer.show_traffic);
        removeListCommand(explorer.uncheck_all);
        setSelectAction(explorer.open);
        if (!path.equals("")) {
            addListCommand(explorer.back);
        }
        if (switch_enabled) {
            addListCommand(explorer.paste);
        } else {
            addListCommand(explorer.check_uncheck);
        }

        addListCommand(explorer.make_file);
        addListCommand(explorer.make_dir);
        addListCommand(explorer.delete);
        addListCommand(explorer.rename);

        if (wExplorer.fs_access_type != -1) {
            addListCommand(explorer.move);
            addListCommand(explorer.copy);
        }
        addListCommand(explorer.show_file);
        addListCommand(explorer.file_info);
        addListCommand(explorer.show_traffic);
        if (wExplorer.fs_access_type != -1) {
            addListCommand(explorer.file_manager);
        }
        addListCommand(explorer.exit2);
        if (checkedItems.size() > 0) {
            addListCommand(explorer.uncheck_all);
        }
    }

    /**
     * The parent folder of entry is rebuilt the same way as in goToParent. If it is the folder
     * shown, the first file entry with the same last segment as its name is removed from both the
     * listing and the list; otherwise only that folder's batch data is invalidated.
     */
    public final void removeEntry(String entry) {
        Vector n = StringUtils.split(entry, '/');
        String folder_path = "";

        for (int i = 0; i < n.size() - 1; i++) {
            folder_path = new StringBuffer().append(folder_path).append("/").append((String) n.elementAt(i)).toString();
        }

        entry = (String) n.elementAt(n.size() - 1);
        if (folder_path.equals(path)) {
            for (int i = 0; i < getCount(); i++) {
                if (listing.isEntry(i) &&
                        entry.equals(listing.getEntry(i).name)) {
                    listing.removeEntry(i);
                    deleteItem(i);
                    break;
                }
            }
        } else {
            batch.invalidate(folder_path);
        }
    }

    /**
     * The menu is rebuilt after every new listing, because the path and checked items it depends
     * on may have changed.
     */
    public final void showListing(SiteContents siteInfo) {
        super.showListing(siteInfo);
        load(explorer.fm != null &&
                ((FileBrowser) explorer.fm).state != 0);
    }
}
