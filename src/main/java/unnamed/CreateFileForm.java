package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form asking for a new file name and type and passing them to a pending background task, the
 * name as its title and the type (the extension) as its url.
 */
public final class CreateFileForm extends Form implements CommandListener {

    public wExplorer explorer;

    public Displayable previousScreen;
    public BackgroundTask template;
    public StringItem message;
    public TextField nameField;
    public ChoiceGroup typeChoice;
    public Alert errorAlert;

    /**
     * The form is reused. FileBrowser.startNewFile clears the message and name before each use,
     * while the type choice keeps its last selection.
     */
    public CreateFileForm(wExplorer _explorer) {
        super(_explorer.res.get("make_file"));

        previousScreen = null;
        template = null;
        errorAlert = null;
        explorer = _explorer;

        addCommand(explorer.cancel);

        message = new StringItem("", "");
        append(message);

        // Names are limited to 12 characters.
        nameField = new TextField(explorer.res.get("name") + ":", "", 12, TextField.URL);
        append(nameField);

        // The types the open handlers edit.
        typeChoice = new ChoiceGroup(explorer.res.get("type") + ":", Choice.EXCLUSIVE,
                new String[] {"wml", "html", "htm", "xhtml", "txt", "css", "js", "wmls", "xml"}, null);
        append(typeChoice);

        addCommand(explorer.create);
        setCommandListener(this);
    }

    /**
     * Cancel returns to previousScreen only once, because the field is then cleared and a second
     * cancel does nothing. Create does nothing while no template is set.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.cancel) {
            if (previousScreen != null) {
                Display.getDisplay(explorer).setCurrent(previousScreen);
                previousScreen = null;
            }
        } else if (c == explorer.create)
            if (template != null) {
                // Invalid names show an error that waits for dismissal and then returns to this
                // form.
                if (FileBrowser.isValidName(nameField.getString())) {
                    // The title gets the bare name, without a dot or extension, since isValidName
                    // rejects '.'.
                    template.title = nameField.getString();
                    // An EXCLUSIVE ChoiceGroup with elements always has one selected element, so
                    // the index is never -1 here.
                    template.url = typeChoice.getString(typeChoice.getSelectedIndex());
                    // The form does not change the screen itself here. The queued task does
                    // whatever comes next.
                    explorer.add_cmd(template);
                } else {
                    // The alert is created on first use and reused afterwards.
                    if (errorAlert == null) {
                        errorAlert = new Alert(explorer.res.get("error"), explorer.res.get("name_pattern"), null, AlertType.ERROR);
                        errorAlert.setTimeout(Alert.FOREVER);
                    }
                    Display.getDisplay(explorer).setCurrent(errorAlert, this);
                }
            }
    }

}
