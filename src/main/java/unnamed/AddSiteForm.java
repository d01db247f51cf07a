/*
 * Collects a login, password, domain and folder for a new site entry, and on save builds a
 * SiteInfo and passes it to explorer.sites_form.add. The domain choices are copied from
 * explorer.domains when the form is constructed, so domains added later do not appear in an
 * existing form. The caller sets returnScreen before showing the form. Save and cancel both then
 * switch back to that screen once and clear it.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class AddSiteForm extends Form implements CommandListener {

    public wExplorer explorer;

    public Displayable returnScreen;
    public ChoiceGroup domainChoice;
    public TextField loginField;
    public TextField passwordField;
    public TextField folderField;

    public AddSiteForm(wExplorer _explorer) {
        super(_explorer.res.get("add_site"));

        returnScreen = null;
        explorer = _explorer;

        // The login is limited to 20 characters, with the URL constraint and a lowercase Latin
        // input-mode hint.
        loginField = new TextField(explorer.res.get("login") + ":", "", 20, TextField.URL);
        loginField.setInitialInputMode("MIDP_LOWERCASE_LATIN");
        loginField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(loginField);

        passwordField = new TextField(explorer.res.get("password") + ":", "", 20, TextField.PASSWORD | TextField.URL);
        passwordField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(passwordField);

        domainChoice = new ChoiceGroup(explorer.res.get("domain") + ":", Choice.EXCLUSIVE);
        for (int i = 0; i < explorer.domains.size(); i++)
            domainChoice.append((String)explorer.domains.elementAt(i), null);
        this.append(domainChoice);

        folderField = new TextField(explorer.res.get("folder") + ":", "", 1000, TextField.URL);
        folderField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
        append(folderField);

        addCommand(explorer.cancel);

        addCommand(explorer.save);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == explorer.save) {
            String path = folderField.getString();
            // Normalises the folder: "docs" becomes "/docs" and the field is updated to match,
            // "/docs" is left unchanged, and an empty folder stays empty.
            if (path.length() > 0 && path.charAt(0) != '/') {
                path = "/" + path;
                folderField.setString(path);
            }
            // The domain is the text of the selected exclusive choice. The arguments are passed in
            // the order login, domain, password, folder.
            explorer.sites_form.add(new SiteInfo(loginField.getString(), domainChoice.getString(domainChoice.getSelectedIndex()), passwordField.getString(), path));
        }
        // Cancel also reaches this point, so both commands return. Clearing returnScreen makes a
        // later command a no-op until the caller sets it again.
        if (returnScreen != null) {
            Display.getDisplay(explorer).setCurrent(returnScreen);
            returnScreen = null;
        }
    }

}
