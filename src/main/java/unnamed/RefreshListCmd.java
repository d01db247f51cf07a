package unnamed;

import java.util.Calendar;

import wen.wExplorer;

public final class RefreshListCmd extends BackgroundTask {

    public RefreshListCmd(wExplorer explorer) {
        super(explorer);
    }

    /**
     * Rebuilds the local list. At the root list (no current root) the rows are the roots as file
     * rows; inside a root they are "..", the folders and the files of root + path, with the fields
     * ListDirectoryTask gives: name, name without extension, extension, date text and size.
     */
    public int execute() {
        String path = explorer.fm.path;
        // An empty current directory means the root list.
        String currRoot = explorer.fm.getCurrentDir();
        SiteContents listing = new SiteContents(path);
        // With no fsa the listing stays empty, but it is still shown.
        if (explorer.fsa != null) {
            if (currRoot.equals("")) {
                String[] roots = explorer.fsa.listRoots();
                if (roots != null) {
                    for (int i = 0; i < roots.length; i++) {
                        listing.addFileName(roots[i]);
                    }
                }
            } else {
                // ".." is added before the folders, so it comes first.
                listing.addFolderName("..");
                // fsa holds a single path. The setPath calls for each file below replace it once
                // list has returned.
                explorer.fsa.setPath(currRoot + path);
                String[] names = explorer.fsa.list();
                if (names != null) {
                    for (int i = 0; i < names.length; i++) {
                        String name = names[i];
                        // A name ending in '/' is a folder; it is shown without the slash.
                        if (name.endsWith("/")) {
                            listing.addFolderName(name.substring(0, name.length() - 1));
                        } else {
                            // Each file needs its own path for its size and date, which leaves fsa
                            // pointing at the last file.
                            explorer.fsa.setPath(currRoot + path + name);
                            long size = explorer.fsa.getSize();
                            DateHelper dh = new DateHelper(explorer.fsa.getLastModified());
                            // Same text as a listing date, e.g. "Mar 07 17:05".
                            String lastMod = DateHelper.shortMonthNames[dh.calendar.get(Calendar.MONTH)] + " " + dh.twoDigits(dh.dayOfMonth()) + " " + dh.timeString();
                            int idx;
                            // "a.tar.gz" gives "a.tar" and "gz". ".x" gives an empty name and "x".
                            if ((idx = name.lastIndexOf('.')) == -1) {
                                listing.addEntry(name, name, "", lastMod, size);
                            } else {
                                listing.addEntry(name, name.substring(0, idx), name.substring(idx + 1), lastMod, size);
                            }
                        }
                    }
                }
            }
        }
        explorer.fm.showListing(listing);
        // This always returns 0.
        return 0;
    }
}
