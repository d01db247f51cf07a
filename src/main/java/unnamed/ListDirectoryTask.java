/*
 * Fetches the listing of the FTP directory at the manager's current path and turns it into a
 * SiteContents. The result is stored in ftpm.batch under that path and then shown. It enters
 * passive mode, opens a data connection and transfers "list" with the path. Each line is parsed as
 * space-separated columns in the Unix ls style. Failures return 2 when lastCode is -1; otherwise
 * they are logged and return 1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

import wen.wExplorer;

public final class ListDirectoryTask extends BackgroundTask {

    public ListDirectoryTask(wExplorer explorer) {
        super(explorer);
    }

    public int execute() {
        if (!explorer.loading.isShown()) {
            Display.getDisplay(explorer).setCurrent(explorer.loading);
        }
        if (explorer.net.sendCommand("pasv") == 227) {
            if (cancelled) return 0;
            if (explorer.net.openDataConnection()) {
                if (cancelled) return 0;
                byte[] data = explorer.net.transfer("list " + explorer.ftpm.path, null, -1);
                if (cancelled) return 0;
                SiteContents listing = new SiteContents(explorer.ftpm.path);
                DateHelper dh = new DateHelper();
                if (data != null) {
                    explorer.ftpm.clearItems();
                    String alist = new String(data);
                    Vector vect = StringUtils.split(alist, '\n');
                    Vector dirs = new Vector();
                    // Below the top directory, a ".." folder is added first.
                    if (!explorer.ftpm.path.equals("")) {
                        dirs.addElement("..");
                        listing.addFolderName("..");
                    }
                    Vector csStrings = new Vector();
                    for (int i = 0; i < vect.size(); i++) {
                        String str;
                        if (!(str = (String)vect.elementAt(i)).equals("")) {
                            // Lines are split on '\n' only, so a trailing '\r' is removed here.
                            if (str.charAt(str.length() - 1) == '\r') {
                                str = str.substring(0, str.length() - 1);
                            }
                            Vector lineElements = StringUtils.split(str, ' ');
                            // the name is the ninth column
                            if (lineElements.size() >= 9) {
                                // A column 0 that starts with d marks a directory, column 4 is the
                                // size, and columns 5 to 7 make the date. A non-numeric size
                                // throws out of execute. For example, "-rw-r--r-- 1 u g 1234 Jan 5
                                // 10:00 a.txt" gives size 1234 and name a.txt.
                                long size = Long.parseLong((String)lineElements.elementAt(4));
                                String last_mod = dh.formatListingDate((String)lineElements.elementAt(5), (String)lineElements.elementAt(6), (String)lineElements.elementAt(7), 3);
                                String name;
                                // Names that start with a dot are skipped, which also drops any
                                // "." or ".." the server lists.
                                if ((name = (String)lineElements.elementAt(8)).charAt(0) != '.') {
                                    if (((String)lineElements.elementAt(0)).charAt(0) == 'd') {
                                        dirs.addElement(name);
                                        listing.addFolderName(name);
                                    } else {
                                        int idx;
                                        // A file name is split at its last dot: a.txt gives a and
                                        // txt, and a name without a dot gets an empty extension.
                                        if ((idx = name.lastIndexOf('.')) == -1) {
                                            listing.addEntry(name, name, "", last_mod, size);
                                        } else {
                                            listing.addEntry(name, name.substring(0, idx), name.substring(idx + 1, name.length()), last_mod, size);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    explorer.ftpm.batch.put(explorer.ftpm.path, listing);
                    explorer.ftpm.showListing(listing);
                    explorer.ftpm.show();
                    return 0;
                }
            }
        }
        if (explorer.net.lastCode == -1) {
            return 2;
        }
        explorer.debug(new Exception("List err(" + explorer.net.lastCode + ")"));
        return 1;
    }
}
