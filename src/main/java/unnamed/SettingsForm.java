/*
 * Edits the server poll interval and, when the explorer allows a choice, whether files live on the
 * phone or in virtual record storage. Save parses and clamps the poll value and switches the file
 * system type when the choice changed, queueing a file system initialisation. It stores the
 * settings only if something was accepted. Save and cancel both return to returnScreen when a
 * caller has set it.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class SettingsForm extends Form
implements CommandListener
{
  public wExplorer explorer;
  public Displayable returnScreen = null;
  public TextField pollField;
  public ChoiceGroup fsChoice;

  public SettingsForm(wExplorer explorer)
  {
    super(explorer.res.get("settings"));
    this.explorer = explorer;

    addCommand(explorer.save);
    addCommand(explorer.cancel);

    // Constraint 2 is numeric input, limited to 3 digits; layout 1 is left alignment.
    pollField = new TextField(new StringBuffer().append(explorer.res.get("server_poll")).append(":").toString(), new StringBuffer().append("").append(explorer.poll).toString(), 3, 2);

    pollField.setLayout(1);
    append(pollField);

    // The file system choice appears only when can_fs_access_type is neither 0 nor -1; otherwise
    // fsChoice stays null.
    if ((wExplorer.can_fs_access_type != 0) && (wExplorer.can_fs_access_type != -1)) {
      fsChoice = new ChoiceGroup(new StringBuffer().append(explorer.res.get("file_system")).append(":").toString(), 1, new String[] { explorer.res.get("phone"), explorer.res.get("virtual_rms") }, new Image[] { null, null });

      // A non-zero fs_access_type selects "phone"; 0 selects virtual storage.
      fsChoice.setSelectedFlags(new boolean[] { wExplorer.fs_access_type != 0, wExplorer.fs_access_type == 0 });

      append(fsChoice);
    }

    setCommandListener(this);
  }

  public final void commandAction(Command command, Displayable screen) {
    if ((command == explorer.save) || (command == explorer.cancel)) {
      if (command == explorer.save)
      {
        // Set to 1 when something was accepted, so the settings are stored once at the end.
        int b = 0;
        try {
          explorer.poll = Integer.parseInt(pollField.getString());
          // Values below 5 are raised to 5; entering "2" saves 5 and shows "5". An empty or
          // non-numeric entry throws, which keeps the old poll value.
          if (explorer.poll < 5) {
            explorer.poll = 5;
            pollField.setString("5");
          }
          b = 1;
        } catch (Exception e) {
        }
        // Acts only when the choice differs from the current type. Virtual storage sets
        // fs_access_type to 0, and phone restores can_fs_access_type.
        if ((fsChoice != null) && 
          (((fsChoice.getSelectedIndex() == 1) && (wExplorer.fs_access_type != 0)) || ((fsChoice.getSelectedIndex() == 0) && (wExplorer.fs_access_type == 0))))
        {
          wExplorer.fs_access_type = fsChoice.getSelectedIndex() == 1 ? 0 : wExplorer.can_fs_access_type;

          b = 1;
          explorer.add_cmd(new InitFileSystemTask(explorer));
        }

        if (b != 0) explorer.storeSettings();
      }
      // Cleared after use, so a later save or cancel only navigates if a caller sets returnScreen
      // again.
      if (returnScreen != null) {
        Display.getDisplay(explorer).setCurrent(returnScreen);
        returnScreen = null;
      }
    }
  }
}
