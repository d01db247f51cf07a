/*
 * Lists editor and encoding choices for a file picked in either the local or the FTP browser. When
 * open is chosen, the selected index decides which editor to create. The editor is then given the
 * title, file name and matching file manager, and a load task is queued through the explorer. Back
 * returns to whichever browser the list came from.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public final class EditorChooser extends List
implements CommandListener
{
  public wExplorer explorer;
  public boolean isFtp;
  public String title;
  public String extension;
  public boolean hasBlocks;

  public EditorChooser(wExplorer explorer, String title, String extension, boolean isFtp, boolean hasBlocks)
  {
    // 3 is the implicit list type, so choosing an entry fires the select command, explorer.open.
    super(explorer.res.get("open_by_editor"), 3);
    this.isFtp = false;
    this.explorer = explorer;
    this.title = title;
    this.extension = extension;
    this.isFtp = isFtp;
    this.hasBlocks = hasBlocks;
    // The optional "blocks" entry shifts every later index by one; offset in commandAction makes
    // up for this shift.
    if (hasBlocks) append(explorer.res.get("blocks"), null);
    append(explorer.res.get("extended_utf8"), null);
    append(explorer.res.get("extended_cp1251"), null);
    append(explorer.res.get("internal_utf8"), null);
    append(explorer.res.get("internal_cp1251"), null);

    setSelectCommand(explorer.open);
    addCommand(explorer.back);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d) {
    if (c == explorer.back) {
      if (isFtp) {
        ((FileBrowser) explorer.ftpm).show();
      } else {
        ((FileBrowser) explorer.fm).show();
      }
      return;
    }
    if (c == explorer.open)
    {
      int idx = getSelectedIndex(); int keepFileName = 0;
      int offset = 0;
      if (hasBlocks) offset = 1;
      // Without blocks, index 1 (extended cp1251) creates a PlainTextEditor with keepFileName 1.
      // With blocks, index 3 (internal utf8) creates a TextEditorForm.
      if ((hasBlocks) && (idx == 0)) {
        if (extension.equals("wml"))
          explorer.editor = new WmlEditor(explorer);
        else
          explorer.editor = new HtmlEditor(explorer);
      }
      else if ((idx == 2 + offset) || (idx == 3 + offset)) {
        explorer.editor = new TextEditorForm(explorer);
      } else if ((idx == offset) || (idx == 1 + offset)) {
        explorer.editor = new PlainTextEditor(explorer);
      }
      // the cp1251 entries
      if ((idx == 1 + offset) || (idx == 3 + offset))
        keepFileName = 1;
      // The new editor gets its title, file name, empty text and file manager before the load task
      // is queued.
      explorer.editor.setTitle(title);
      explorer.editor.setFileName(title);
      explorer.editor.setString("");
      if (isFtp)
        explorer.editor.setFileManager(explorer.ftpm);
      else {
        explorer.editor.setFileManager(explorer.fm);
      }
      // The FTP load also receives the size of the entry selected in the FTP browser.
      if (isFtp)
        explorer.add_cmd(new FtpLoadFileTask(explorer, title, keepFileName != 0, ((FileBrowser) explorer.ftpm).getSelectedSize()));
      else
        explorer.add_cmd(new LoadFileCmd(explorer, title, keepFileName != 0)); 
    }
  }
}
