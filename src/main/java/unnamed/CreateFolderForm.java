/*
 * Asks for a new folder name. On create, the name is checked with FileBrowser.isValidName; if
 * valid, it is stored in pendingAction.title and the task is queued through explorer.add_cmd. The
 * caller must set pendingAction, and returnScreen for cancel, before showing the form. Without a
 * pendingAction, create does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class CreateFolderForm extends Form implements CommandListener {

    public wExplorer explorer;

    public Displayable returnScreen;
    public BackgroundTask pendingAction;
    public StringItem infoItem;
    public TextField nameField;
    public Alert errorAlert;

    public CreateFolderForm(wExplorer _explorer) {
        super(_explorer.res.get("create_folder"));

        returnScreen = null;
        pendingAction = null;
        errorAlert = null;
        explorer = _explorer;

        addCommand(explorer.cancel);

        infoItem = new StringItem("", "");
        append(infoItem);

        // The field itself caps the name at 12 characters.
        nameField = new TextField(explorer.res.get("folder_name"), "", 12, TextField.URL);
        append(nameField);

        addCommand(explorer.create);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.cancel) {
            if (returnScreen != null) {
                Display.getDisplay(explorer).setCurrent(returnScreen);
                returnScreen = null;
            }
        } else if (c == explorer.create)
            if (pendingAction != null) {
                // On success the task is only queued; this form does not switch screens itself.
                if (FileBrowser.isValidName(nameField.getString())) {
                    pendingAction.title = nameField.getString();
                    explorer.add_cmd(pendingAction);
                } else {
                    // The alert is built on the first invalid name and reused afterwards. Its
                    // FOREVER timeout keeps it up until dismissed, and then this form is shown
                    // again.
                    if (errorAlert == null) {
                        errorAlert = new Alert(explorer.res.get("error"), explorer.res.get("name_pattern"), null, AlertType.ERROR);
                        errorAlert.setTimeout(Alert.FOREVER);
                    }
                    Display.getDisplay(explorer).setCurrent(errorAlert, this);
                }
            }
    }

}
