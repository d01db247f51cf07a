/*
 * Creates a new local file named title + "." + url under the file manager's current root and path,
 * then opens an editor for it. If the name already exists, the new-file form comes back with an
 * error. Otherwise the file is created and an editor is chosen by the extension. That editor gets
 * starter text, the name, the file manager and a queued SaveFileCmd, and is then shown.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class CreateFileEditorTask extends BackgroundTask {

    public CreateFileEditorTask(wExplorer explorer) {
        super(explorer);
    }

    public int execute() {
        // For example, title "index" and url "html" give "index.html".
        String fileName = title + "." + url;
        String path = explorer.fm.path;
        String currRoot = explorer.fm.getCurrentDir();
        try {
            String s2 = currRoot + path + fileName;
            if (explorer.fsa != null) {
                explorer.fsa.setPath(s2);
                if (explorer.fsa.exists()) {
                    explorer.fm.newFileForm.message.setText(explorer.res.get("error") + explorer.res.get("file") + " \"" + fileName + "\" " + explorer.res.get("already_exist"));
                    Display.getDisplay(explorer).setCurrent(explorer.fm.newFileForm);
                    return 0;
                }
                explorer.fsa.createFile();
                String s = "";
                // The text for wml, html and xhtml comes from Markup. Every other extension starts
                // empty, except xml, which gets only the XML declaration.
                if (url.equals("wml")) {
                    explorer.editor = new WmlEditor(explorer);
                    s = Markup.wmlContent(fileName);
                } else if (url.equals("html") || url.equals("xhtml")) {
                    explorer.editor = new HtmlEditor(explorer);
                    s = Markup.htmlContent(fileName, url.equals("xhtml"));
                } else {
                    explorer.editor = new PlainTextEditor(explorer);
                    if (url.equals("xml")) {
                        s += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
                    }
                }
                explorer.editor.setTitle(fileName);
                explorer.editor.setFileName(fileName);
                explorer.editor.setString(s);
                explorer.editor.setFileManager(explorer.fm);
                explorer.editor.addTask(new SaveFileCmd(explorer, fileName, false, true));
                explorer.editor.show();
                return 0;
            }
        } catch (Exception e) {
            // The error shows over the file list.
            ((FileBrowser)explorer.fm).showError(e);
            return 0;
        }
        // Reached only when there is no file accessor, so nothing is created.
        explorer.fm.show();
        return 0;
    }
}
