package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form for one option of a SelectForm: text, value, onpick and whether it is selected. OK changes
 * the selected option when editing, or adds one; both OK and cancel go back to the select form.
 */
public final class OptionForm extends Form implements CommandListener {

    public wExplorer explorer;
    public SelectForm selectForm;
    public boolean edit;
    public TextField textField;
    public TextField valueField;
    public TextField onpickField;
    public ChoiceGroup selectedGroup;

    /**
     * valueHidden is the select form's flag, set for HTML pages; it leaves out the WML onpick field,
     * so onpickField stays null.
     */
    public OptionForm(wExplorer explorer, SelectForm selectForm, boolean edit, boolean valueHidden) {
        // The title key follows edit, so the same form serves both adding and editing.
        super(explorer.res.get(edit ? "edit_option" : "add_option"));
        this.explorer = explorer;
        this.selectForm = selectForm;
        this.edit = edit;

        // The limit of 100 matches the cut in fillFields; change both together.
        textField = new TextField(explorer.res.get("text") + ":", "", 100, TextField.ANY);
        textField.setLayout(Item.LAYOUT_LEFT);
        append(textField);

        valueField = new TextField(explorer.res.get("value") + ":", "", 100, TextField.ANY);
        valueField.setLayout(Item.LAYOUT_LEFT);
        append(valueField);

        if (!valueHidden) {
            // The limit of 150 matches the cut in fillFields.
            onpickField = new TextField(explorer.res.get("link_url") + ":", "", 150, TextField.URL);
            onpickField.setLayout(Item.LAYOUT_LEFT);
            append(onpickField);
        }

        // Index 0 is "no" and index 1 is "yes". fillFields and commandAction both treat index 1 as
        // selected.
        selectedGroup = new ChoiceGroup(explorer.res.get("default_value") + ":", Choice.EXCLUSIVE, new String[] {explorer.res.get("no"), explorer.res.get("yes")}, new Image[] {null, null});
        // A new option starts as not selected unless the user picks "yes".
        selectedGroup.setSelectedIndex(0, true);
        append(selectedGroup);

        addCommand(explorer.ok);
        addCommand(explorer.cancel);
        setCommandListener(this);
    }

    /**
     * Values longer than a field are cut to fit it.
     */
    public final void fillFields(String text, String value, String onpick, boolean selected) {
        try {
            // Text longer than the limit is cut to 100 characters, since setString throws on text
            // over the maximum size. A null text throws, is caught, and leaves the field
            // unchanged.
            textField.setString(text.length() > 100 ? text.substring(0, 100) : text);
        } catch (Exception e) {}
        try {
            valueField.setString(value.length() > 100 ? value.substring(0, 100) : value);
        } catch (Exception e) {}
        if (onpickField != null) {
            try {
                onpickField.setString(onpick.length() > 150 ? onpick.substring(0, 150) : onpick);
            } catch (Exception e) {}
        }
        selectedGroup.setSelectedIndex(selected ? 1 : 0, true);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.ok) {
            // Without the onpick field, the option gets an empty onpick.
            String onpick = onpickField != null ? onpickField.getString() : "";
            if (edit)
                selectForm.updateOption(textField.getString(), valueField.getString(), onpick, selectedGroup.getSelectedIndex() == 1);
            else
                selectForm.addOption(textField.getString(), valueField.getString(), onpick, selectedGroup.getSelectedIndex() == 1);
        }
        // Cancel also returns here, and leaves the select form unchanged.
        Display.getDisplay(explorer).setCurrent(selectForm);
    }
}
