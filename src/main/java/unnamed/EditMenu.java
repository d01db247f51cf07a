/*
 * Shows the context menu for the element selected in a TagEditor and carries out the chosen
 * action. The constructor builds the entries from the flags bitmask. commandAction matches the
 * selected label text against the resource strings. Delete, move, duplicate and edit run on the
 * editor directly. Insert and replace first work out whether the selection lies inside a block,
 * then open an InsertMenu or, in HTML mode, an HtmlInsertMenu.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public final class EditMenu extends List implements CommandListener {

    public wExplorer explorer;
    public boolean html;

    /**
     * Cached once for all instances, from the resources of the first explorer that builds a menu.
     */
    public static String editLabel = null;
    public static String insertAfterLabel = null;
    public static String insertBeforeLabel = null;
    public static String replaceLabel = null;

    public EditMenu(wExplorer explorer, String title, int flags, boolean html) {
        super(title, List.IMPLICIT);
        this.explorer = explorer;
        this.html = html;
        if (editLabel == null) editLabel = explorer.res.get("edit");
        if (insertAfterLabel == null) insertAfterLabel = explorer.res.get("insert_after");
        if (insertBeforeLabel == null) insertBeforeLabel = explorer.res.get("insert_before");
        if (replaceLabel == null) replaceLabel = explorer.res.get("replace");
        // Entries are appended in a fixed order, with delete last despite its bit value 2. For
        // example, flags 0x43 give edit, replace, delete.
        if ((flags & 1) != 0) {
            append(explorer.res.get("edit"), null);
        }
        if ((flags & 4) != 0) {
            append(explorer.res.get("insert_after"), null);
        }
        if ((flags & 8) != 0) {
            append(explorer.res.get("insert_before"), null);
        }
        if ((flags & 0x10) != 0) {
            append(explorer.res.get("move_up"), null);
        }
        if ((flags & 0x20) != 0) {
            append(explorer.res.get("move_down"), null);
        }
        if ((flags & 0x40) != 0) {
            append(explorer.res.get("replace"), null);
        }
        if ((flags & 0x80) != 0) {
            append(explorer.res.get("double"), null);
        }
        if ((flags & 2) != 0) {
            append(explorer.res.get("delete"), null);
        }
        // The ok command acts as the implicit select, so choosing a row reaches commandAction with
        // c equal to ok.
        setSelectCommand(explorer.ok);
        addCommand(explorer.cancel);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == explorer.cancel) {
            explorer.editor.show();
            return;
        }
        if (c == explorer.ok) {
            // Dispatch is by label text, so each label must be distinct and equal to the text the
            // constructor appended.
            String act = getString(getSelectedIndex());
            if (act.equals(explorer.res.get("delete"))) {
                ((TagEditor)explorer.editor).deleteSelected();
            } else if (act.equals(explorer.res.get("move_up"))) {
                ((TagEditor)explorer.editor).moveUp();
            } else if (act.equals(explorer.res.get("move_down"))) {
                ((TagEditor)explorer.editor).moveDown();
            } else if (act.equals(explorer.res.get("double"))) {
                ((TagEditor)explorer.editor).duplicateSelected();
            } else if (act.equals(explorer.res.get("edit"))) {
                ((TagEditor)explorer.editor).editSelected(1);
                // Returns without showing the editor again, leaving the screen to editSelected.
                return;
            } else {
                boolean insideBlock, addBlock;
                insideBlock = false;
                addBlock = true;
                int deep = 0;
                // A selected element of type 1 or 13 counts as inside a block before either scan
                // runs.
                if (((TagEditor)explorer.editor).getSelectedType() == 1 || ((TagEditor)explorer.editor).getSelectedType() == 13) {
                    insideBlock = true;
                }
                int idx = ((TagEditor)explorer.editor).getSelectedIndex();
                if (html) {
                    // In HTML mode, positions above lockedIndex count as inside a block, and
                    // deep counts 17 openers minus 18 closers up to the selection.
                    if (idx < ((TagEditor)explorer.editor).lockedIndex) insideBlock = true;
                    // For example, types 17, 17, 18 at indices 0 to 2 with idx 2 leave deep at 1,
                    // so addBlock becomes false.
                    for (int i = 0; i <= idx; i++) {
                        if (((TagEditor)explorer.editor).getType(i) == 17) {
                            deep++;
                        } else if (((TagEditor)explorer.editor).getType(i) == 18) {
                            deep--;
                        }
                    }
                } else {
                    // Inserting before steps idx back one, so the scan starts at the element above
                    // the selection. At index 0 this gives -1 and the loop does not run.
                    if (act.equals(explorer.res.get("insert_before"))) idx--;
                    // search current block standing
                    for (int i = idx; i >= 0; i--) {
                        if (((TagEditor)explorer.editor).getType(i) == 1 || ((TagEditor)explorer.editor).getType(i) == 13) {
                            insideBlock = true;
                            break;
                        } else if (((TagEditor)explorer.editor).getType(i) == 2) {
                            break;
                        }
                    }
                }
                // Outside HTML mode deep stays 0, so addBlock is true there; only HtmlInsertMenu
                // receives it.
                addBlock = deep <=0;
                if (act.equals(explorer.res.get("insert_after"))) {
                    if (html) {
                        // Insert after, insert before and replace pass modes 2, 3 and 4 to the
                        // insert menus, which take over the screen. That is why these branches
                        // return without showing the editor.
                        Display.getDisplay(explorer).setCurrent(new HtmlInsertMenu(explorer, explorer.res.get("insert_after"), 2, insideBlock, addBlock));
                    } else {
                        Display.getDisplay(explorer).setCurrent(new InsertMenu(explorer, explorer.res.get("insert_after"), 2, insideBlock));
                    }
                    return;
                } else if (act.equals(explorer.res.get("insert_before"))) {
                    // A selected type 18 element never allows a block to be added in front of it.
                    if (((TagEditor)explorer.editor).getSelectedType() == 18) {
                        addBlock = false;
                    }
                    if (html) {
                        Display.getDisplay(explorer).setCurrent(new HtmlInsertMenu(explorer, explorer.res.get("insert_before"), 3, insideBlock, addBlock));
                    } else {
                        Display.getDisplay(explorer).setCurrent(new InsertMenu(explorer, explorer.res.get("insert_before"), 3, insideBlock));
                    }
                    return;
                } else if (act.equals(explorer.res.get("replace"))) {
                    if (html) {
                        Display.getDisplay(explorer).setCurrent(new HtmlInsertMenu(explorer, explorer.res.get("replace"), 4, insideBlock, addBlock));
                    } else {
                        Display.getDisplay(explorer).setCurrent(new InsertMenu(explorer, explorer.res.get("replace"), 4, insideBlock));
                    }
                    return;
                }
            }
            // Delete, move and duplicate end here, showing the updated editor.
            explorer.editor.show();
        }
    }
}
