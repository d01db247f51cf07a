/*
 * Asks for a file name, optionally with instruction text for copy and move operations. On ok, the
 * name is validated and the text of extensionItem is appended. The result is then either queued in
 * pendingAction.url or stored as a browser's query. The mode picks both the wording and, when
 * there is no pending action, the browser: modes 1 and 2 use explorer.ftpm, modes 3 and 4 use
 * explorer.fm. With more than one file, the name and extension items are hidden and validation is
 * skipped.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class NameInputForm extends Form implements CommandListener {

    public wExplorer explorer;

    public int mode;
    public int fileCount;
    public Displayable returnScreen;
    public BackgroundTask pendingAction;
    public StringItem infoItem;
    public StringItem extensionItem;
    public TextField nameField;
    public Alert errorAlert;

    public NameInputForm(wExplorer _explorer, String formTitle, int _mode) {
        this(_explorer, formTitle, _mode, 1);
    }

    public NameInputForm(wExplorer _explorer, String formTitle, int _mode, int _fileCount) {
        super(formTitle);

        returnScreen = null;
        pendingAction = null;
        explorer = _explorer;
        mode = _mode;
        fileCount = _fileCount;

        addCommand(explorer.cancel);

        String info = "";

        // Mode 0 shows no text. Example: mode 2 with 3 files reads set_cursor_on_folder,
        // in_filemanager, into_which_you_want, move, then " 3 " files, then
        // or_go_to_it_and_select_paste, each key replaced by its resource text.
        if (mode > 0) {
            info += explorer.res.get("set_cursor_on_folder") + " ";

            if (mode == 1 || mode == 2)
                info += explorer.res.get("in_filemanager");

            info += ", " + explorer.res.get("into_which_you_want") + " ";

            if (mode == 1 || mode == 3)
                info += explorer.res.get("copy");
            else
                info += explorer.res.get("move");

            if (fileCount > 1)
                info += " " + fileCount + " " + explorer.res.get("files");

            info += " " + explorer.res.get("or_go_to_it_and_select_paste");
        }

        infoItem = new StringItem("", info);
        append(infoItem);

        nameField = new TextField(explorer.res.get("name") + ":", "", 12, TextField.URL);
        nameField.setLayout(Item.LAYOUT_LEFT);
        // With two or more files, the name and extension items are built but not appended.
        // commandAction still reads them, so the name is whatever nameField holds, empty by
        // default.
        if (fileCount < 2)
            append(nameField);

        extensionItem = new StringItem("", "");
        if (fileCount < 2)
            append(extensionItem);

        addCommand(explorer.ok);

        errorAlert = new Alert(explorer.res.get("error"), explorer.res.get("name_pattern"), null, AlertType.ERROR);
        errorAlert.setTimeout(Alert.FOREVER);

        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.cancel) {
            if (returnScreen != null) {
                Display.getDisplay(explorer).setCurrent(returnScreen);
                returnScreen = null;
            }
        } else if (c == explorer.ok)
            if (fileCount > 1 || FileBrowser.isValidName(nameField.getString())) {
                String newName = nameField.getString();
                // The extension is added only when present: name "page" with extension "html"
                // gives "page.html".
                if (!extensionItem.getText().equals(""))
                    newName += "." + extensionItem.getText();
                if (pendingAction != null) {
                    pendingAction.url = newName;
                    explorer.add_cmd(pendingAction);
                } else {
                    // Any other mode leaves both queries untouched and only returns to
                    // returnScreen.
                    if (mode == 1 || mode == 2)
                        ((FileBrowser)explorer.ftpm).query = newName;
                    else if (mode == 3 || mode == 4)
                        ((FileBrowser)explorer.fm).query = newName;
                    if (returnScreen != null) {
                        Display.getDisplay(explorer).setCurrent(returnScreen);
                        returnScreen = null;
                    }
                }
            } else
                Display.getDisplay(explorer).setCurrent(errorAlert, this);
    }

}
