/*
 * Edits a select element and its options. The constructor reads the name, default value and
 * multiple flag from the select tag returned by findTag. It then walks the option tags into four
 * parallel Vectors holding texts, values, onpick scripts and selected flags, where index i matches
 * entry i of optionsGroup. addOption, updateOption and the delete command change all five lists
 * together. tagName rebuilds the whole element from them and the line-break choice.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class SelectForm extends TagDialog {
    public TextField nameField;
    public TextField valueField;
    public ChoiceGroup multipleGroup;
    public ChoiceGroup extraGroup;
    public HtmlParser parser;
    public ChoiceGroup optionsGroup;
    /**
     * Kept index-aligned with optionValues, onpickScripts, selectedFlags and optionsGroup; a
     * change that skips one of them would make tagName pair the wrong text and value.
     */
    public Vector optionTexts;
    public Vector optionValues;
    public Vector onpickScripts;
    /**
     * Holds "1" for a selected option and an empty string otherwise.
     */
    public Vector selectedFlags;
    /**
     * When true, no default-value field is created, so valueField stays null and tagName skips the
     * value attribute; the flag is also passed to every OptionForm.
     */
    public boolean valueHidden;
    public Command deleteCommand;
    public Command editCommand;
    public Command addCommand;

    public SelectForm(wExplorer ex, String page, int num, boolean valueHidden) {
        super(ex, num);
        this.valueHidden = valueHidden;
        optionTexts = new Vector();
        optionValues = new Vector();
        onpickScripts = new Vector();
        selectedFlags = new Vector();
        parser = new HtmlParser();
        parser.parse(page);
        String name = "";
        String value = "";
        boolean multiple = false;
        HtmlElement element;
        if ((element = parser.findTag("select", false)) != null) {
            String str;
            if ((str = (String) element.attributes.get("name")) != null) {
                name = StringUtils.unescapeHtml(str);
            }
            if ((str = (String) element.attributes.get("value")) != null) {
                value = StringUtils.unescapeHtml(str);
            }
            // Only the exact value "true" turns multiple on; any other value, such as "multiple",
            // leaves it off.
            if ((str = (String) element.attributes.get("multiple")) != null && str.equals("true")) {
                multiple = true;
            }
        }

        nameField = new TextField(this.explorer.res.get("name2") + ":", "", 30, TextField.URL);
        try {
            nameField.setString(name.length() > 30 ? name.substring(0, 30) : name);
        } catch (Exception ignored) {
        }
        nameField.setLayout(Item.LAYOUT_LEFT);
        this.append(nameField);

        if (!valueHidden) {
            valueField = new TextField(this.explorer.res.get("default_value") + ":", "", 30, TextField.ANY);
            try {
                valueField.setString(value.length() > 30 ? value.substring(0, 30) : value);
            } catch (Exception ignored) {
            }
            valueField.setLayout(Item.LAYOUT_LEFT);
            this.append(valueField);
        }

        multipleGroup = new ChoiceGroup(this.explorer.res.get("multiple") + ":", Choice.EXCLUSIVE, new String[]{this.explorer.res.get("no"), this.explorer.res.get("yes")}, new Image[]{null, null});
        multipleGroup.setSelectedFlags(new boolean[]{!multiple, multiple});
        this.append(multipleGroup);

        extraGroup = this.buildBreakGroup(parser);

        optionsGroup = new ChoiceGroup(this.explorer.res.get("select_options") + ":", Choice.EXCLUSIVE);
        this.append(optionsGroup);
        int offset = 0;
        int level;
        // The first search starts at element index 1, and later searches start at offset. For an
        // option whose depth is 3, its text is looked up from index 4 and the next option from
        // index 5.
        for (HtmlElement optionElement = parser.findTagFrom("option", false, 1); optionElement != null; optionElement = parser.findTagFrom("option", false, offset)) {
            String attribute = (String) optionElement.attributes.get("value");
            // optionValues holds the value attribute and optionTexts the display text.
            String optionValue = attribute != null ? attribute : "";
            optionValues.addElement(optionValue);

            String script;
            if ((script = (String) optionElement.attributes.get("onpick")) != null) {
                onpickScripts.addElement(script);
            } else {
                onpickScripts.addElement("");
            }

            // The attribute's presence alone marks selection. Several options can come out
            // selected here, since only addOption and updateOption clear the other flags.
            String selected = (String) optionElement.attributes.get("selected");
            selectedFlags.addElement(selected != null ? "1" : "");

            level = optionElement.depth + 1;
            String optionText;
            if ((optionText = parser.findTextFrom(level)) == null) {
                optionText = "";
            }
            optionTexts.addElement(optionText);

            // An option with text Red, value r, marked selected, is listed as Red=>r*.
            optionText = optionText + "=>" + optionValue + (selected != null ? "*" : "");
            optionsGroup.append(optionText, null);
            offset = level + 1;
        }

        addCommand = new Command(this.explorer.res.get("add_option"), Command.OK, 1);
        this.addCommand(addCommand);

        // Delete and edit are offered only when an option exists, and the first option starts
        // selected so getSelectedIndex returns a valid index.
        if (optionsGroup.size() > 0) {
            optionsGroup.setSelectedIndex(0, true);
            deleteCommand = new Command(this.explorer.res.get("delete_option"), Command.OK, 1);
            this.addCommand(deleteCommand);
            editCommand = new Command(this.explorer.res.get("edit_option"), Command.OK, 1);
            this.addCommand(editCommand);
        }
    }

    /**
     * Replaces the selected option; the first argument is stored as the text and the second as the
     * value. When f is true, all flags and stars are cleared first, so the star added here
     * survives and only this entry stays marked.
     */
    public final void updateOption(String v, String t, String s, boolean f) {
        int index = optionsGroup.getSelectedIndex();
        if (f) {
            clearSelectedFlags();
        }

        optionsGroup.set(index, v + "=>" + t + (f ? "*" : ""), null);
        optionTexts.setElementAt(v, index);
        optionValues.setElementAt(t, index);
        onpickScripts.setElementAt(s, index);
        selectedFlags.setElementAt(f ? "1" : "", index);
    }

    /**
     * Uses the same argument order as updateOption. When the list grows to one entry, that entry
     * is selected and delete and edit are created if needed and added back, since deleting the
     * last option removed them.
     */
    public final void addOption(String v, String t, String s, boolean f) {
        if (f) {
            clearSelectedFlags();
        }

        optionsGroup.append(v + "=>" + t + (f ? "*" : ""), null);
        optionTexts.addElement(v);
        optionValues.addElement(t);
        onpickScripts.addElement(s);
        selectedFlags.addElement(f ? "1" : "");

        if (optionsGroup.size() == 1) {
            optionsGroup.setSelectedIndex(0, true);
            if (deleteCommand == null) {
                deleteCommand = new Command(this.explorer.res.get("delete_option"), Command.OK, 1);
            }
            this.addCommand(deleteCommand);
            if (editCommand == null) {
                editCommand = new Command(this.explorer.res.get("edit_option"), Command.OK, 1);
            }
            this.addCommand(editCommand);
        }
    }

    /**
     * Resets every flag and strips one trailing star from each list entry that has one, leaving
     * texts and values untouched.
     */
    public final void clearSelectedFlags() {
        for (int i = 0; i < selectedFlags.size(); i++) {
            selectedFlags.setElementAt("", i);
        }
        for (int i = 0; i < optionsGroup.size(); i++) {
            String value;
            if ((value = optionsGroup.getString(i)).endsWith("*")) {
                optionsGroup.set(i, value.substring(0, value.length() - 1), null);
            }
        }
    }

    /**
     * The option's value attribute comes from optionValues and its body comes from optionTexts.
     */
    public final String tagName() {
        // The name attribute is always written, even when empty; multiple="true" appears only when
        // the yes choice is selected.
        String result = "<select name=\"" + StringUtils.escapeHtml(nameField.getString());
        result = result + "\"";
        if (valueField != null && valueField.getString().length() > 0) {
            result = result + " value=\"";
            result = result + StringUtils.escapeHtml(valueField.getString());
            result = result + "\"";
        }
        result = result + (multipleGroup.getSelectedIndex() == 1 ? " multiple=\"true\"" : "");
        result = result + ">";
        // Text Red, value r, no script, selected, is written as <option value="r"
        // selected>Red</option>. An empty value still gives value="", and onpick appears only when
        // its script is non-empty.
        for (int i = 0; i < optionValues.size(); i++) {
            String value = (String) optionValues.elementAt(i);
            String script = (String) onpickScripts.elementAt(i);
            String text = (String) optionTexts.elementAt(i);
            String selected = (String) selectedFlags.elementAt(i);
            result = result + "<option value=\"" + StringUtils.escapeHtml(value);
            result = result + "\"";
            if (script.length() > 0) {
                result = result + " onpick=\"";
                result = result + StringUtils.escapeHtml(script);
                result = result + "\"";
            }
            result = result + (selected.equals("1") ? " selected" : "");
            result = result + ">";
            result = result + StringUtils.escapeHtml(text);
            result = result + "</option>";
        }
        result = result + "</select>";
        result = result + this.lineBreakFor(extraGroup);

        return result;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == addCommand) {
            OptionForm f = new OptionForm(this.explorer, this, false, valueHidden);
            Display.getDisplay(this.explorer).setCurrent(f);
        } else if (command == editCommand) {
            OptionForm f = new OptionForm(this.explorer, this, true, valueHidden);
            int index = optionsGroup.getSelectedIndex();
            boolean s = false;
            String selected;
            if ((selected = (String) selectedFlags.elementAt(index)) != null && selected.equals("1")) {
                s = true;
            }
            f.fillFields((String) optionTexts.elementAt(index), (String) optionValues.elementAt(index), (String) onpickScripts.elementAt(index), s);
            Display.getDisplay(this.explorer).setCurrent(f);
        } else if (command == deleteCommand) {
            int index = optionsGroup.getSelectedIndex();
            optionsGroup.delete(index);
            optionTexts.removeElementAt(index);
            optionValues.removeElementAt(index);
            onpickScripts.removeElementAt(index);
            selectedFlags.removeElementAt(index);
            if (optionsGroup.size() > 0) {
                optionsGroup.setSelectedIndex(0, true);
            } else {
                this.removeCommand(deleteCommand);
                this.removeCommand(editCommand);
            }
        } else {
            super.commandAction(command, displayable);
        }
    }
}
