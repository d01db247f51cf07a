/*
 * Logs in to the FTP server as a background task and reports the outcome as a status code. execute
 * connects, needs 220 in reply to an empty command, sends USER, and sends PASS only when the
 * server answers 331. On 230 it changes to the site's path and queues a directory listing. Each
 * failure sets a message and returns to the login form, while cancellation at a checked step
 * returns 0 with no message.
 */
package unnamed;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class FtpLoginAction extends BackgroundTask {
    public FtpLoginAction(wExplorer explorer) {
        super(explorer);
    }

    public final int execute() {
        explorer.message.setText("");
        explorer.net.connect();
        boolean found = explorer.net.isConnected();

        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }

        int result = explorer.net.sendCommand("");

        // Each failed stage sets its own message, then falls through to the shared code at the
        // end.
        if (result == 220) {
            // login step 1	
            String ftpname = explorer.site.getHostUser();
            result = explorer.net.sendCommand("user " + ftpname);

            // A 230 right after USER means no password is asked for, so PASS is skipped.
            if (result == 331 || result == 230) {
                if (cancelled) {
                    return 0;
                }

                // login step 2				

                if (result == 331) {
                    result = explorer.net.sendCommand("pass " + explorer.site.password);
                }

                if (result == 230) {
                    if (cancelled) {
                        return 0;
                    }

                    // go to server path
                    if (!explorer.site.path.equals("")) {
                        result = explorer.net.sendCommand("cwd " + explorer.site.path);

                        // The browser's path changes only when CWD answers 250; otherwise it keeps
                        // its previous value.
                        if (result == 250) {
                            ((FileBrowser) explorer.ftpm).path = explorer.site.path;
                        }

                        if (cancelled) {
                            return 0;
                        }
                    }

                    // No listing is queued while another task is pending.
                    if (!explorer.process.hasPending()) {
                        explorer.add_cmd(
                                new ListDirectoryTask(explorer));
                    }
                    return 0;
                } else {
                    // indexOf > 0 needs "maximum" past the first character of the last reply; this
                    // chooses between the two authorization messages.
                    if (explorer.net.lastReply.indexOf("maximum") > 0) {
                        explorer.message.setText("Các kết nối đăng nhập > 1");
                    } else {
                        explorer.message.setText("Uỷ quyền lỗi");
                    }
                }
            } else {
                explorer.message.setText("Đăng nhâ\u0323p không hơ\u0323p lê\u0323");
            }
        } else {
            explorer.message.setText("FTP server không tìm thấy hoặc không co\u0301 cấu hình Internet (WWW )- hồ sơ cá nhân");
        }

        // The login form is shown only when no task is pending; otherwise the screen is left
        // alone.
        if (!explorer.process.hasPending()) {
            Display.getDisplay(explorer).setCurrent(explorer.loginForm);
        }

        // A status of -1 once the server was reached signals a network failure. It returns 2, so
        // that the runner logs in again, unlike the 1 used for login rejection or no server.
        if (found && explorer.net.lastCode ==  - 1) {
            explorer.message.setText("Lỗi mạng");
            return 2;
        }

        return 1;
    }
}
