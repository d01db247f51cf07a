/*
 * Creates a new file on the FTP server by opening an editor for it. The inherited title and url
 * fields give the name and extension; for example "index" and "wml" make index.wml. A stat reply
 * of 450 is taken to mean the file is absent, and 211 means it exists, so the new-file form shows
 * an error. Saving happens later, through the FtpSaveFileTask queued on the editor.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class MakeFileTask extends BackgroundTask
{
    public MakeFileTask(final wExplorer wexp)
    {
        super(wexp);
    }

    public final int execute()
    {
        String filename = title + "." + url;

        if(!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }

        int res = explorer.net.sendCommand("stat " + ((FileBrowser)explorer.ftpm).path  + "/" + filename);
        if (cancelled) return 0;

        if (res == 450) {
            String buffer = "";
            // The extension picks the editor and the starting text. wml, html and xhtml get markup
            // templates, xml gets only the XML declaration, and anything else starts empty.
            if (url.equals("wml"))
            {
                explorer.editor = new WmlEditor(explorer);
                buffer = Markup.wmlContent(filename);
            } else if (url.equals("html") || url.equals("xhtml")) {
                explorer.editor = new HtmlEditor(explorer);
                buffer = Markup.htmlContent(filename, url.equals("xhtml"));
            } else {
                explorer.editor = new PlainTextEditor(explorer);
                if (url.equals("xml")) buffer += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            }
            explorer.editor.setTitle(filename);
            explorer.editor.setFileName(filename);
            explorer.editor.setString(buffer);
            explorer.editor.addTask(new FtpSaveFileTask(explorer, filename, false, true));
            explorer.editor.setFileManager(explorer.ftpm);
            explorer.editor.show();

            return 0;
        } else if (res == 211) {
            ((FileBrowser)explorer.ftpm).newFileForm.message.setText(explorer.res.get("error") +
                explorer.res.get("file")+" \"" + filename + "\" "
                + explorer.res.get("already_exist")
            );
            Display.getDisplay(explorer).setCurrent(((FileBrowser)explorer.ftpm).newFileForm);
            return 0;
        } else if (res == -1)
	        return 2;

        Display.getDisplay(explorer).setCurrent(((FileBrowser)explorer.ftpm).newFileForm);

        // Any other reply returns to the form. The task returns 2 when the connection reported -1;
        // otherwise it logs the code and returns 1.
        if (explorer.net.lastCode == -1) return 2;

        explorer.debug(new Exception("MakeFile err("+explorer.net.lastCode+")"));
        return 1;
    }
}
