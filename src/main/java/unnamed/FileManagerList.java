/*
 * Lists the local file system in a browsable menu and turns each menu command into a task queued
 * on the wExplorer MIDlet, or into a switch to another screen. The directory shown is split into
 * baseUrl, the root, and path, the folders below it. The inherited state field records a pending
 * copy (1) or move (2). load() rebuilds the menu commands from that state, and from the FTP
 * browser's own state, so Paste appears whenever either side has a transfer waiting.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import wen.wExplorer;

public final class FileManagerList extends FileBrowser implements CommandListener {
  public DiskInfoForm diskInfoForm;

  /**
   * The title comes from the MIDlet's resources. The first menu offers Paste only if the FTP
   * browser already exists and has a copy or move pending.
   */
  public FileManagerList(wExplorer midlet) {
    super(midlet.res.get("filemanager"), midlet);
    load(midlet.ftpm != null && ((FileBrowser)midlet.ftpm).state != 0);
  }
  /**
   * An empty baseUrl means the list of roots is shown, and load() then offers only the commands
   * that need no directory.
   */
  public final String getCurrentDir() {return super.baseUrl;}
  public final void setCurrentDir(String curDir) {super.baseUrl = curDir;}
  /**
   * At the root level, going up clears baseUrl so the roots are listed, then rebuilds the
   * commands. Otherwise the path is rebuilt from all but the last two split parts. The listing
   * itself is not reloaded here.
   */
  public final void goUp() {
     if (super.path.equals("")) {
        super.baseUrl = "";
        load(super.state != 0 || super.explorer.ftpm != null && ((FileBrowser)super.explorer.ftpm).state != 0);
     } else {
        Vector parts = StringUtils.split(super.path, '/');
        super.path = "";
        for(int i = 0; i < parts.size()-2; ++i)
           super.path = super.path + ((String)parts.elementAt(i)) + "/";
     }
  }
  /**
   * Dispatches on the identity of the command. The MIDlet owns the shared Command objects. Yes is
   * the answer to the delete confirmation from confirmDelete, and ok counts only while a disk info
   * form is open.
   */
  public final void commandAction(Command cmd, Displayable d) {
     if (cmd == super.explorer.back) {
        // Back at the top of the file manager leaves for the FTP browser if there is one, else the
        // login form. Anywhere else it queues a task that opens "..".
        if (super.explorer.fm.getCurrentDir().equals("") && ((FileBrowser)super.explorer.fm).path.equals(""))
           if (super.explorer.ftpm != null) {
              ((FileBrowser)super.explorer.ftpm).show();
           } else 
              Display.getDisplay(super.explorer).setCurrent(super.explorer.loginForm);
        else 
           super.explorer.add_cmd(new OpenDirTask(super.explorer, super.baseUrl, ".."));
     } else if (cmd == super.explorer.exit || cmd == super.explorer.exit2) {
        super.explorer.destroyApp(true);
        super.explorer.notifyDestroyed();
     } else if (cmd == super.explorer.open) {
        // A negative index means nothing is selected. Entries, meaning files, are opened by
        // extension: the text formats go to the editor chooser, images go to the file opener, and
        // any other extension does nothing.
        int index = getSelectedIndex();
        if (index >= 0) {
           String ext;
           if (super.listing.isFile(index)) {
              super.explorer.add_cmd(new OpenDirTask(super.explorer,super.listing.getFileName(index), ""));
              load(super.state != 0 || super.explorer.ftpm != null && ((FileBrowser)super.explorer.ftpm).state != 0);
           } else if (super.listing.isFolder(index)) {
              super.explorer.add_cmd(new OpenDirTask(super.explorer, super.baseUrl, super.listing.getFolderName(index)));
              load(super.state != 0 || super.explorer.ftpm != null && ((FileBrowser)super.explorer.ftpm).state != 0);
           } else {
              FileEntry entry;
              if ((entry = super.listing.getEntry(index)) != null) 
                 if ((ext = entry.extension.toLowerCase()).equals("wml") || ext.equals("html") || ext.equals("htm") || ext.equals("xhtml") || ext.equals("txt") || ext.equals("css") || ext.equals("js") || ext.equals("wmls") || ext.equals("xml")) {
                    // The last argument is true only for the markup formats (wml, html, htm,
                    // xhtml), not for txt, css, js, wmls or xml.
                    EditorChooser editorForm = new EditorChooser(super.explorer, entry.name, ext, false, ext.equals("wml") || ext.equals("html") || ext.equals("htm") || ext.equals("xhtml"));
                    Display.getDisplay(super.explorer).setCurrent(editorForm);
                 } else if (ext.equals("gif") || ext.equals("jpg") || ext.equals("png")) {
                    super.explorer.add_cmd(new FileOpener(super.explorer, entry.name));
                 }
           }
        }
     } else if (cmd == super.explorer.show_file) {
        int index = getSelectedIndex();
        if (super.listing.isEntry(index)) {
           FileEntry entry = super.listing.getEntry(index);
           try {
              String url = "file:///" + super.baseUrl + super.path + entry.name;
              // A true result means the platform needs the MIDlet to exit before it can handle the
              // request, so the app shuts down. A failure such as an unsupported URL is shown.
              if (super.explorer.platformRequest(url)) {
                super.explorer.destroyApp(true);
                super.explorer.notifyDestroyed();
              }
           } catch (Exception e) {
              showError(e);
           }
        }
     } else if (cmd == super.explorer.make_dir) {
        startNewFolder(new CreateFolderTask(super.explorer));
     } else if (cmd == super.explorer.make_file) {
        startNewFile(new CreateFileEditorTask(super.explorer));
     } else if (cmd == super.explorer.rename) {
        startRename(new LocalRenameTask(super.explorer));
     } else if (cmd == super.explorer.delete) {
        confirmDelete(this);
     } else if (cmd == super.yesCommand) {
        // With any items checked, all of them are deleted together. Otherwise the single item
        // recorded by the confirmation is deleted, as a folder when deletingFile is false.
        Vector checked = checkedItems;
        if (checked.size() > 0) 
           super.explorer.add_cmd(new DeleteFilesCmd(super.explorer, checked));
        else
           super.explorer.add_cmd(new DeleteFolderTask(super.explorer, super.selectedName, super.selectedIndex, !super.deletingFile));
     } else if (cmd == super.explorer.file_info) {
        int index = getSelectedIndex();
        if (super.listing.isEntry(index)) {
           FileEntry entry = super.listing.getEntry(index);
           super.explorer.add_cmd(new FileInfoTask(super.explorer, entry.name));
        }
     } else if (cmd == super.explorer.copy || cmd == super.explorer.move) {
        // Three cases: several checked items leave the name fields empty. One checked item takes
        // its name and extension from lastChecked. With nothing checked, the selected entry is
        // used, and its full path is stored in lastChecked so paste can find it later.
        boolean found = false;
        String nameText = "";
        String extText = "";
        Vector checked = checkedItems;
        if (checked.size() > 1) {
           found = true;
        } else if (checked.size() == 1) {
           super.query = getFileName(super.lastChecked);
           nameText = stripExtension(super.query);
           extText = getExtension(super.query);
           found = true;
        } else {
           int index = getSelectedIndex();
           if (super.listing.isEntry(index)) {
              FileEntry entry = super.listing.getEntry(index);
              super.lastChecked = super.baseUrl + super.path + entry.name;
              super.query = entry.name;
              nameText = entry.baseName;
              extText = entry.extension;
              found = true;
           }
        }
        if (found) {
           if (cmd == super.explorer.copy) 
              super.state = 1;
           else
              super.state = 2;
           // load(true) adds Paste and hides check/uncheck while the operation is pending. The
           // form's mode is 3 for copy and 4 for move, and it receives the number of checked
           // items.
           load(true);
           NameInputForm iform = new NameInputForm(super.explorer, super.explorer.res.get("instruction"), super.state == 1 ? 3 : 4, checked.size());
           // The name field is widened only when the name is longer than 12 characters, so a long
           // base name is not cut off.
           if (nameText.length() > 12) iform.nameField.setMaxSize(nameText.length());
           iform.nameField.setString(nameText);
           iform.extensionItem.setText(extText);
           iform.returnScreen = ((FileBrowser)super.explorer.fm).list;
           Display.getDisplay(super.explorer).setCurrent(iform);
           // The FTP browser's selection is reset and its commands rebuilt, so it reflects the new
           // local operation.
           if (super.explorer.ftpm != null) {
              ((FileBrowser)super.explorer.ftpm).resetSelection();
              super.explorer.ftpm.load(true);
           }
        }
     } else if (cmd == super.explorer.paste) {
        // The destination depends on the selection. An entry or ".." pastes into the current
        // directory. Another folder first moves path into that folder. Anything else uses the
        // listing's file name as both the source and the destination.
        int index = getSelectedIndex();
        String source = null, dest;
        if (super.listing.isEntry(index)) {
           dest = super.baseUrl+super.path;
        } else if (super.listing.isFolder(index)) {
           String folder = super.listing.getFolderName(index);
           if (folder.equals("..")) {
              dest = super.baseUrl+super.path;
           } else {
              super.path = super.path + folder + "/";
              dest = super.baseUrl+super.path;
           }
        } else {
           dest = source = super.listing.getFileName(index);
        }
        // Several checked items become one TaskQueue with one task per item. The last task is
        // flagged (i == size-1) so the queue knows when the batch ends. A single item copies
        // lastChecked to dest plus query.
        if (super.state != 0) { /* paste from file manager */
           Vector checked = checkedItems;
           if (checked.size() > 1) {
              TaskQueue queue = new TaskQueue(super.explorer);
              for(int i = 0; i < checked.size(); ++i) {
                 String from = (String)checked.elementAt(i);
                 String to = dest + getFileName(from);
                 queue.addTask(new CopyFileTask(super.explorer, from, to, super.state, source, i == checked.size()-1));
              }
              super.explorer.add_cmd(queue);
              uncheckAll();
           } else {
              String to = dest + super.query;
              super.explorer.add_cmd(new CopyFileTask(super.explorer, super.lastChecked, to, super.state, source));
           }
        } else { /* download from ftp site*/
           // Downloads take the checked items, names, sizes and state from the FTP browser. Each
           // transfer size comes from getCheckedSize for a batch, or from fileSize for a single
           // file.
           if (super.explorer.ftpm != null && ((FileBrowser)super.explorer.ftpm).state != 0) {
              Vector checked = ((FileBrowser)super.explorer.ftpm).checkedItems;
              if (checked.size() > 1) {
                 TaskQueue queue = new TaskQueue(super.explorer);
                 for(int i = 0; i < checked.size(); ++i) {
                    String from = (String)checked.elementAt(i);
                    long length = ((FileBrowser)super.explorer.ftpm).getCheckedSize(from);
                    String to = dest + getFileName(from);
                    queue.addTask(new FtpDownloadTask(super.explorer, from, to, ((FileBrowser)super.explorer.ftpm).state, source, length, i == checked.size()-1));
                 }
                 super.explorer.add_cmd(queue);
                 ((FileBrowser)super.explorer.ftpm).uncheckAll();
              } else {
                 String to = dest + ((FileBrowser)super.explorer.ftpm).query;
                 super.explorer.add_cmd(new FtpDownloadTask(super.explorer, ((FileBrowser)super.explorer.ftpm).lastChecked, to, ((FileBrowser)super.explorer.ftpm).state, source, ((FileBrowser)super.explorer.ftpm).fileSize));
              }
              ((FileBrowser)super.explorer.ftpm).resetSelection();
              ((FileBrowser)super.explorer.ftpm).refresh();
           }
        }
        // Both browsers are reset and refreshed after queuing, whichever branch ran, so the
        // pending selection is cleared.
        this.resetSelection();
        this.refresh();
     } else if (cmd == super.explorer.wexplorer) {
        if (super.explorer.ftpm != null)
           ((FileBrowser)super.explorer.ftpm).show();
        // current_ftp is set even when no FTP browser exists to show.
        super.explorer.current_ftp = true;
     } else if (cmd == super.explorer.disk_info) {
        super.explorer.add_cmd(new DiskInfoTask(super.explorer, super.baseUrl));
     } else if (diskInfoForm != null && cmd == super.explorer.ok) {
        diskInfoForm = null;
        Display.getDisplay(super.explorer).setCurrent(super.list);
     } else if (cmd == super.explorer.check_uncheck) {
        int index = getSelectedIndex();
        if (super.listing.isEntry(index)) toggleChecked(index);
     } else if (cmd == super.explorer.uncheck_all) {
        uncheckAll();
        resetSelection();
        refresh();
     } else if (cmd == super.explorer.cancel) {
        Display.getDisplay(super.explorer).setCurrent(super.list);
     }
  }
  /**
   * Every managed command is removed first, so repeated calls never add duplicates. The argument
   * means a copy or move is pending, which shows Paste and hides check/uncheck. At the root level
   * only Back, Paste and Exit are offered. Make folder and show file also require fs_access_type
   * to be non-zero.
   */
  public final void load(boolean available) {
     removeListCommand(super.explorer.open);
     removeListCommand(super.explorer.back);
     removeListCommand(super.explorer.check_uncheck);
     removeListCommand(super.explorer.make_file);
     removeListCommand(super.explorer.make_dir);
     removeListCommand(super.explorer.delete);
     removeListCommand(super.explorer.rename);
     removeListCommand(super.explorer.copy);
     removeListCommand(super.explorer.move);
     removeListCommand(super.explorer.show_file);
     removeListCommand(super.explorer.file_info);
     removeListCommand(super.explorer.paste);
     removeListCommand(super.explorer.wexplorer);
     removeListCommand(super.explorer.disk_info);
     removeListCommand(super.explorer.exit2);
     removeListCommand(super.explorer.uncheck_all);
     setSelectAction(super.explorer.open);
     addListCommand(super.explorer.back);
     if (available) addListCommand(super.explorer.paste);
     if (!getCurrentDir().equals("")) {
        if (!available) addListCommand(super.explorer.check_uncheck);
        addListCommand(super.explorer.make_file);
        if (wExplorer.fs_access_type != 0) addListCommand(super.explorer.make_dir);
        addListCommand(super.explorer.delete);
        addListCommand(super.explorer.rename);
        addListCommand(super.explorer.move);
        addListCommand(super.explorer.copy);
        if (wExplorer.fs_access_type != 0) addListCommand(super.explorer.show_file);
        addListCommand(super.explorer.file_info);
        addListCommand(super.explorer.disk_info);
        if (super.explorer.ftpm != null) 
           addListCommand(super.explorer.wexplorer);
        if (super.checkedItems.size() > 0) addListCommand(super.explorer.uncheck_all);
     }
     addListCommand(super.explorer.exit2);
  }
  public final void showListing(SiteContents listing) {
     super.showListing(listing);
     // Commands are rebuilt after each new listing, because the directory, and with it the
     // root-level case, may have changed.
     load(super.state != 0 || super.explorer.ftpm != null && ((FileBrowser)super.explorer.ftpm).state != 0);
  }

  /**
   * The first split part is taken as the root, the middle parts as the path and the last part as
   * the item. For example, "E:/docs/a.txt" gives root "E:/", path "docs/" and item "a.txt". Only
   * the first matching entry in the directory being shown is removed, from both the listing and
   * the list. For any other directory, nothing happens.
   */
  public final void removeEntry(String fileName) {
     Vector parts = StringUtils.split(fileName, '/');
     String path = "";
     for(int i = 1; i < parts.size()-1; i++)
        path = path + (String)parts.elementAt(i) + "/";
     String curDir = ((String)parts.elementAt(0)) + "/";
     String itemName = (String)parts.elementAt(parts.size()-1);
     if (curDir.equals(super.baseUrl) && path.equals(super.path)) {
        for(int i = 0; i < getCount(); ++i) {
           if (super.listing.isEntry(i) && itemName.equals(super.listing.getEntry(i).name)) {
              super.listing.removeEntry(i);
              deleteItem(i);
              break;
           }
        }
     }
  }   
}
