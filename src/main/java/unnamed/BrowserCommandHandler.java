package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import wen.wExplorer;

/**
 * Command handler for the remote browsing list; with the selected item and checked items it turns
 * soft-key commands into queued tasks or screen changes.
 */
public final class BrowserCommandHandler extends FileBrowser implements CommandListener {
    public Batch batch = new Batch(3);
    public MemoryInfoForm trafficScreen;
    public FileInfoForm infoScreen;
    public boolean busy = false;

    public BrowserCommandHandler(wExplorer app) {
        super("wExplorer", app);

        // Extends app.host with the string from app.gc(115), once per handler built.
        app.host = new StringBuffer().append(app.host).append(
                app.gc(115)).toString();
        // The paste command is offered instead of check/uncheck only while the local file manager
        // holds a pending copy or move (state not 0).
        load(app.fm != null &&
                ((FileBrowser) app.fm).state != 0);
    }

    /**
     * Drops the last segment of path. "/a/b/c" splits into [a, b, c] and rebuilds as "/a/b"; a
     * one-segment path becomes "". An empty path stays empty.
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
     * Atomic test-and-set. Returns true if another caller already holds the flag, so that caller
     * must not proceed.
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
        // Dismissing the loading alert cancels work in progress. The guard stops repeated
        // dismissals from restarting the runner twice at the same time.
        if (c == Alert.DISMISS_COMMAND && d == Explorer.loading) {
            if (!testAndSetBusy()) {
                Explorer.process.shutdown();
                // The old runner is shut down and a fresh one started, so tasks queued later run
                // on a clean runner.
                Explorer.process = new TaskRunner(Explorer, false);
                Explorer.process.start();
                // Returns to whichever browser was active: the remote one if current_ftp is set
                // and it exists, otherwise the local one.
                if (Explorer.current_ftp && Explorer.ftpm != null) {
                    ((FileBrowser) Explorer.ftpm).show();
                } else if (Explorer.fm != null) {
                    ((FileBrowser) Explorer.fm).show();
                }
                // Reached only by the caller that set the flag, so the flag is never cleared under
                // another holder.
                clearBusy();
            }
        } else if (c == Explorer.exit || c == Explorer.exit2) {
            Explorer.destroyApp(true);
            Explorer.notifyDestroyed();
        } else if (c == Explorer.back) {
            Explorer.add_cmd(new ChangeDirCmd(Explorer, ".."));
        } else if (c == Explorer.file_info) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                Bookmark fileEntry = listing.getEntry(index);

                infoScreen =
                        new FileInfoForm(Explorer, ((FileBrowser) Explorer.ftpm).path, fileEntry.title,
                        fileEntry.mimeType, fileEntry.lastModified);
                infoScreen.previous = list;
                Display.getDisplay(Explorer).setCurrent(infoScreen);
            }
        } else if (c == Explorer.show_file) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                Bookmark fileEntry = listing.getEntry(index);
                String url;

                try {
                    url = new StringBuffer().append("http://").append(Explorer.site.getHost()).append(path).append("/").append(fileEntry.title).toString();
                    // A true return means the platform must close the MIDlet before handling the
                    // request, so the app exits here.
                    if (Explorer.platformRequest(url)) {
                        Explorer.destroyApp(true);
                        Explorer.notifyDestroyed();
                    }
                } catch (Exception e) {
                }
            }
        } else if (c == Explorer.open) {
            // show file or navigate directory
            int index;

            if ((index = getSelectedIndex()) >= 0) {
                if (listing.isFolder(index)) {
                    String folder = listing.getFolderName(index);

                    Explorer.add_cmd(new ChangeDirCmd(Explorer, folder));
                } else {
                    Bookmark fileEntry;

                    if ((fileEntry = listing.getEntry(index)) != null) {
                        String ext;

                        // The extension comes from note, lowercased, so "HTML" matches too.
                        // Text-like types open the editor chooser and image types load a preview;
                        // any other type does nothing.
                        if ((ext = fileEntry.note.toLowerCase()).equals("wml") ||
                                ext.equals("html") || ext.equals("xhtml") ||
                                ext.equals("htm") || ext.equals("txt") ||
                                ext.equals("css") || ext.equals("js") ||
                                ext.equals("wmls") || ext.equals("xml")) {
                            EditorChooser typeForm =
                                    new EditorChooser(Explorer,
                                    fileEntry.title,
                                    ext, true,
                                    ext.equals("wml") ||
                                    ext.equals("html") ||
                                    ext.equals("htm") ||
                                    ext.equals("xhtml"));

                            Display.getDisplay(Explorer).setCurrent(typeForm);
                        } else if (ext.equals("gif") || ext.equals("jpg") || ext.equals("png")) {
                            Explorer.add_cmd(new ImageLoadTask(Explorer, fileEntry.title, fileEntry.lastModified));
                        }
                    }
                }
            }
        } else if (c == Explorer.make_dir) {
            startNewFolder(new MakeDirectoryAction(Explorer));
        } else if (c == Explorer.make_file) {
            startNewFile(new MakeFileTask(Explorer));
        } else if (c == Explorer.delete) {
            confirmDelete(this);
        } else if (c == yesCommand) {
            Vector checkedItems;

            // Checked items take priority: if any exist they are deleted as a batch and the single
            // selected item is ignored.
            if ((checkedItems = this.checkedItems).size() > 0) {
                Explorer.add_cmd(new DeleteFilesTask(Explorer, checkedItems));
                batch.clear();
            } else {
                Display.getDisplay(Explorer).setCurrent(list);
                if (deletingFile) {
                    Explorer.add_cmd(new DeleteFileTask(Explorer,
                            selectedName,
                            selectedIndex));
                } else {
                    Explorer.add_cmd(new DeleteDirTask(Explorer,
                            selectedName,
                            selectedIndex));
                }
            }
        } else if (c == Explorer.rename) {
            startRename(new RenameTask(Explorer));
        } else if (c == Explorer.cancel) {
            Display.getDisplay(Explorer).setCurrent(list);
        } else if (c == Explorer.file_manager) {
            if (Explorer.fm == null) {
                Explorer.fm = new FileManagerList(Explorer);
                Explorer.add_cmd(new RefreshListCmd(Explorer));
            }

            ((FileBrowser) Explorer.fm).show();
            // Later dismissals of the loading alert return to the local manager.
            Explorer.current_ftp = false;
        } else if (c == Explorer.show_traffic) {
            trafficScreen =
                    new MemoryInfoForm(Explorer,
                    Explorer.net.trafficIn,
                    Explorer.net.trafficOut);
            Display.getDisplay(Explorer).setCurrent(trafficScreen);
        } else if (trafficScreen != null && c == Explorer.ok) {
            trafficScreen = null;
            Display.getDisplay(Explorer).setCurrent(list);
        } else if (c == Explorer.copy || c == Explorer.move) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                Bookmark fileEntry = listing.getEntry(index);

                // The full remote path of the source, kept for the later paste.
                lastChecked = new StringBuffer().append(path).append("/").append(fileEntry.title).toString();
                if (c == Explorer.copy) {
                    // State 1 means copy and 2 means move. A nonzero state is what enables paste
                    // in load().
                    state = 1;
                } else {
                    state = 2;
                }

                NameInputForm nameForm =
                        new NameInputForm(Explorer,
                        Explorer.res.getString("instruction"),
                        state == 1 ? 1 : 2, checkedItems.size());
                // The field is widened only for names over 12 characters; shorter names keep the
                // form's default limit.
                if (fileEntry.url.length() > 12) {
                    nameForm.nameField.setMaxSize(fileEntry.url.length());
                }

                nameForm.nameField.setString(fileEntry.url);
                nameForm.extensionItem.setText(fileEntry.note);
                query = fileEntry.title;
                fileSize = fileEntry.lastModified;
                nameForm.returnScreen = ((FileBrowser) Explorer.ftpm).list;
                Display.getDisplay(Explorer).setCurrent(nameForm);

                // The local manager reloads with paste enabled, since state is now nonzero.
                if (Explorer.fm != null) {
                    ((FileBrowser) Explorer.fm).resetSelection();
                    Explorer.fm.load(true);
                }
            }
        } else if (c == Explorer.paste) {
            int index = getSelectedIndex();
            boolean is_created = false;
            String new_folder, dir = "";

            // Pasting onto a file or onto ".." targets the current folder. Pasting onto another
            // folder enters it, so path changes as a side effect.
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

            if (Explorer.fm != null &&
                    ((FileBrowser) Explorer.fm).state != 0) {
                Vector checkedItems = ((FileBrowser) Explorer.fm).checkedItems;

                // With several checked items, the uploads are queued together. Only the last one
                // gets the true flag.
                if (checkedItems.size() > 1) {
                    TaskQueue queue = new TaskQueue(Explorer);

                    for (int i = 0; i < checkedItems.size(); i++) {
                        String file = (String) checkedItems.elementAt(i);

                        queue.addTask(new UploadTask(Explorer,
                                file,
                                new StringBuffer().append(dir).append("/").append(getFileName(file)).toString(),
                                ((FileBrowser) Explorer.fm).state,
                                is_created,
                                i == checkedItems.size() - 1));
                    }

                    Explorer.add_cmd(queue);
                    ((FileBrowser) Explorer.fm).uncheckAll();
                } else {
                    // A single item uses the local manager's lastChecked as the source and its
                    // query as the target name.
                    String full_path = new StringBuffer().append(dir).append("/").append(((FileBrowser) Explorer.fm).query).toString();

                    Explorer.add_cmd(new UploadTask(Explorer,
                            ((FileBrowser) Explorer.fm).lastChecked,
                            full_path,
                            ((FileBrowser) Explorer.fm).state,
                            is_created));
                }

                ((FileBrowser) Explorer.fm).resetSelection();
                ((FileBrowser) Explorer.fm).refresh();
            }

            resetSelection();
            refresh();
        } else if (c == Explorer.check_uncheck) {
            int index = getSelectedIndex();

            if (listing.isEntry(index)) {
                toggleChecked(index);
            }
        } else if (c == Explorer.uncheck_all) {
            uncheckAll();
            resetSelection();
            refresh();
        }
    }

    /**
     * Removes every list command first, then adds back only those that apply, so repeated calls
     * never leave duplicates or stale commands.
     */
    public final void load(boolean switch_enabled) {
        removeListCommand(Explorer.open);
        removeListCommand(Explorer.back);
        removeListCommand(Explorer.check_uncheck);
        removeListCommand(Explorer.make_file);
        removeListCommand(Explorer.make_dir);
        removeListCommand(Explorer.delete);
        removeListCommand(Explorer.rename);
        removeListCommand(Explorer.copy);
        removeListCommand(Explorer.move);
        removeListCommand(Explorer.show_file);
        removeListCommand(Explorer.file_info);
        removeListCommand(Explorer.paste);
        removeListCommand(Explorer.file_manager);
        removeListCommand(Explorer.exit2);
        removeListCommand(Explorer.show_traffic);
        removeListCommand(Explorer.uncheck_all);
        setSelectAction(Explorer.open);
        // Back is offered only below the root; path "" is the root.
        if (!path.equals("")) {
            addListCommand(Explorer.back);
        }
        if (switch_enabled) {
            addListCommand(Explorer.paste);
        } else {
            addListCommand(Explorer.check_uncheck);
        }

        addListCommand(Explorer.make_file);
        addListCommand(Explorer.make_dir);
        addListCommand(Explorer.delete);
        addListCommand(Explorer.rename);

        // Copy, move and the file manager need local file access; fs_access_type -1 disables them.
        if (wExplorer.fs_access_type != -1) {
            addListCommand(Explorer.move);
            addListCommand(Explorer.copy);
        }
        addListCommand(Explorer.show_file);
        addListCommand(Explorer.file_info);
        addListCommand(Explorer.show_traffic);
        if (wExplorer.fs_access_type != -1) {
            addListCommand(Explorer.file_manager);
        }
        addListCommand(Explorer.exit2);
        if (checkedItems.size() > 0) {
            addListCommand(Explorer.uncheck_all);
        }
    }

    /**
     * Takes the full path of a deleted entry. If the entry's folder is on screen, its row is
     * removed now; otherwise that folder's cached listing in batch is invalidated. An empty entry
     * fails at elementAt(-1).
     */
    public final void removeEntry(String entry) {
        Vector n = StringUtils.split(entry, '/');
        String folder_path = "";

        for (int i = 0; i < n.size() - 1; i++) {
            folder_path = new StringBuffer().append(folder_path).append("/").append((String) n.elementAt(i)).toString();
        }

        entry = (String) n.elementAt(n.size() - 1);
        if (folder_path.equals(path)) {
            // Only the first row with a matching title is removed.
            for (int i = 0; i < getCount(); i++) {
                if (listing.isEntry(i) &&
                        entry.equals(listing.getEntry(i).title)) {
                    listing.removeEntry(i);
                    deleteItem(i);
                    break;
                }
            }
        } else {
            batch.invalidate(folder_path);
        }
    }

    public final void showListing(SiteContents siteInfo) {
        super.showListing(siteInfo);
        // The command set is rebuilt after every listing, because back and uncheck_all depend on
        // path and on checked items.
        load(Explorer.fm != null &&
                ((FileBrowser) Explorer.fm).state != 0);
    }
}
