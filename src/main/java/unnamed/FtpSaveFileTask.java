/*
 * Uploads the editor's text to the current FTP directory as a background task. It shows the
 * loading screen, sends binary type and passive mode, opens the data connection, encodes the text
 * and stores it under the browser's path. After a store it either relists the directory or updates
 * the selected entry's size and date in place. It returns 0 on success or cancellation, 2 when the
 * connection's last code is -1, and 1 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class FtpSaveFileTask extends BackgroundTask
{
  public String fileName;
  public boolean reloadAfter;
  public boolean windows1251;

  public FtpSaveFileTask(wExplorer explorer, String fileName, boolean windows1251, boolean reloadAfter) {
    super(explorer);
    this.fileName = fileName;
    this.windows1251 = windows1251;
    this.reloadAfter = reloadAfter;
  }

  public final int execute() {
    // The loading screen is only switched to when it is not already shown.
    if (!explorer.loading.isShown()) {
      explorer.loading.setTitle("L\u01b0u...");
      Display.getDisplay(explorer).setCurrent(explorer.loading);
    }
    // Only replies 200 and 227 and a successful data connection continue. Anything else drops to
    // the error path at the end. A cancel seen between steps returns 0 with no further work.
    if (explorer.net.sendCommand("type I") == 200) {
      if (cancelled) return 0;
      if (explorer.net.sendCommand("pasv") == 227) {
        if (cancelled) return 0;
        if (explorer.net.openDataConnection()) {
          if (cancelled) return 0;
          try {
            byte[] content;
            // windows1251 picks cp1251 bytes instead of UTF-8.
            if (windows1251)
              content = StringUtils.encodeCp1251(explorer.editor.getString());
            else {
              content = explorer.editor.getString().getBytes("UTF-8");
            }
            // The remote path is the FTP browser's current path, a slash and fileName.
            explorer.net.transfer("stor " + explorer.ftpm.path + "/" + fileName, content, content.length);
            if (cancelled) return 0;
            explorer.loading.setTitle("\u0110ang ta\u0309i...");
            if (explorer.net.lastCode == -1) return 2;

            // reloadAfter lists the directory again instead of updating the selected entry in
            // place.
            if (reloadAfter) {
              explorer.add_cmd(new ListDirectoryTask(explorer));
              return 0;
            }

            if (content != null) {
              explorer.ftpm.setSelectedSize(content.length);
            }

            DateHelper date = new DateHelper();
            // Month is the first three letters of the full name, and the day is not padded, for
            // example "Mar 5 09:07".
            explorer.ftpm.setSelectedDate(date.monthName().substring(0, 3) + " " + date.dayOfMonth() + " " + date.timeString());

            explorer.loading.setTitle("\u0110ang ta\u0309i...");
            explorer.ftpm.show();
            explorer.add_cmd(new ShowFileListTask(explorer, explorer.ftpm));
            return 0;
          } catch (Exception e) {
            explorer.debug(e);
            return 1;
          }
        }
      }
    }
    explorer.loading.setTitle("\u0110ang ta\u0309i...");
    if (explorer.net.lastCode == -1) return 2;
    // Reports the last reply code for a rejected command or a data connection that failed to open.
    explorer.debug(new Exception("SaveFile err(" + explorer.net.lastCode + ")"));
    return 1;
  }
}
