/*
 * Provides the shared base for a list-based markup editor. Two parallel vectors hold each entry's
 * text (items) and an integer type code (types), and an implicit LCDUI List shows the entries.
 * Reorder, insert, duplicate and delete operations change items and then pass getString() straight
 * back into setString(), both of which subclasses supply. Selecting an entry fires blockCommand,
 * and its handler picks a menu title from the entry's icon and builds a bitmask of allowed actions
 * from the type codes and the upBlocked/downBlocked tables before opening an EditMenu. The save
 * and discard commands queue tasks on the shared wExplorer.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public abstract class TagEditor implements Editor, CommandListener {
    public wExplorer explorer;
    public FileBrowser site;
    public BackgroundTask action = null;
    public String fileName = "";
    public String extension = "";
    public String title = "";

    public Command blockCommand;
    public Command saveCommand;
    public List list;

    public Image leftImage;
    public Image rightImage;
    public Image centerImage;
    public Image asIsImage;
    public Image brImage;
    public Image linkImage;
    public Image textImage;
    public Image imgImage;
    public Image largeImage;
    public Image cardImage;
    public Image italicImage;
    public Image underlineImage;
    public Image headerImage;
    public Image inputImage;
    public Image selectImage;
    public Image paragraphImage;
    public Image tableImage;
    public Image hrImage;
    public Image listImage;
    public Image statImage;
    public Image formImage;
    public Image fieldImage;

    /**
     * A value of -1 means no entry is locked, because list indices start at 0. moveUp never moves
     * an entry into this index, and the select handler withholds bit 2 when the selection sits on
     * it.
     */
    public int lockedIndex = -1;
    /**
     * Set by the select handler to the index whose EditMenu was opened most recently.
     */
    public int lastSelected = -1;
    /**
     * Both tables are keyed by the decimal string of a list index, for example "4". Only the
     * presence of a key is ever checked, never its value.
     */
    public Hashtable upBlocked = new Hashtable();
    public Hashtable downBlocked = new Hashtable();
    public boolean active = false;
    public boolean modified = false;
    public String imageName = "";
    public boolean locked = false;
    public boolean pending = false;
    public int cursor = 0;

    public Vector items = new Vector();
    public Vector types = new Vector();

    public boolean html;

    /**
     * The order matters here: createList reads explorer.templates and installs blockCommand, so
     * explorer and both Commands must be set before it runs. At this point title is still "", so
     * the List starts untitled.
     */
    public TagEditor(wExplorer parent, boolean html) {
        this.explorer = parent;
        this.html = html;
        blockCommand = new Command(parent.res.get("block"), Command.OK, 1);
        saveCommand = new Command(parent.res.get("save"), Command.CANCEL, 1);
        createList();
        loadImages();
    }

    public final void createList() {
        // In an IMPLICIT list, choosing an entry delivers the select command (blockCommand) to
        // commandAction, which is how the edit menu opens.
        list = new List(title, List.IMPLICIT);
        list.setSelectCommand(blockCommand);
        list.addCommand(explorer.templates);
        list.addCommand(explorer.not_save);
        list.addCommand(saveCommand);
        list.setCommandListener(this);
    }

    public final void setTitle(String value) {
        // The field is kept in step with the List so that a later createList reuses the same
        // title.
        list.setTitle(value);
        title = value;
    }

    public final void setFileName(String value) {
        fileName = value;
        // Only the text after the last dot is stored in extension, so "a/b.html" gives "html". When
        // there is no dot, extension keeps its earlier value.
        int i = fileName.lastIndexOf('.');
        if (i != -1) {
            extension = fileName.substring(i + 1, fileName.length());
        }
    }

    public final String shortLabel(HtmlParser p, String s) {
        // Labels of 12 or more characters are cut to 11 characters plus "...". For example, "Hello
        // wonderful" (15 characters) becomes "Hello wonde...".
        String shortLabel = s.length() < 12 ? s : (s.substring(0, 11) + "...");
        Object o;
        HtmlElement he;
        // Only the last element the parser holds is checked. If it is a br element, the character
        // 0xB6 is appended to the label.
        if ((o = p.getElement(p.size() - 1)) instanceof HtmlElement) {
            if ((he = (HtmlElement) o).name.equals("br")) {
                shortLabel = shortLabel + (char) 0xB6;
            }
        }
        return shortLabel;
    }

    public final void deleteSelected() {
        int s = list.getSelectedIndex();
        // A type-1 entry passes a "</p>" prefix on to the first type-2 entry that follows it, and
        // only that first match is changed.
        if (getSelectedType() == 1) {
            for (int i = s + 1; i < types.size(); i++) {
                if (getType(i) == 2) {
                    items.setElementAt("</p>" + String.valueOf(items.elementAt(i)), i);
                    break;
                }
            }
        } else if (getSelectedType() == 16) {
            modified = false;
        }
        // The type-18 partner after a type-17 entry is removed before the selection itself.
        // Because it sits at a higher index, removing it leaves s pointing at the selected entry;
        // removing s first would shift the partner down by one.
        if (getSelectedType() == 17) {
            for (int i = s + 1; i < types.size(); i++) {
                if (getType(i) == 18) {
                    items.removeElementAt(i);
                    break;
                }
            }
        }
        // This removal runs for every type, after the special cases above have been handled.
        items.removeElementAt(s);
        setString(getString());
    }

    public final void moveUp() {
        int s;
        // The new index must not be the locked index or a key in upBlocked.
        if ((s = list.getSelectedIndex() - 1) >= 0 && s != lockedIndex && upBlocked.get(s + "") == null) {
            String temp = (String) items.elementAt(list.getSelectedIndex());
            items.setElementAt(items.elementAt(s), list.getSelectedIndex());
            items.setElementAt(temp, s);
            setString(getString());
        }
    }

    public final void moveDown() {
        int s;
        // Moving down checks only the upper bound and downBlocked at the target index. lockedIndex
        // is not consulted on this path.
        if ((s = list.getSelectedIndex() + 1) < items.size() && downBlocked.get(s + "") == null) {
            String temp = (String) items.elementAt(list.getSelectedIndex());
            items.setElementAt(items.elementAt(s), list.getSelectedIndex());
            items.setElementAt(temp, s);
            setString(getString());
        }
    }

    public final void duplicateSelected() {
        // The same String is inserted at the selected index, so the copy takes index s and the
        // original moves to s+1. Strings are immutable, so a later replacement at either index
        // leaves the other unchanged.
        items.insertElementAt(items.elementAt(list.getSelectedIndex()), list.getSelectedIndex());
        setString(getString());
    }

    public final String getSelectedItem() {
        return (String) items.elementAt(list.getSelectedIndex());
    }

    public final int getType(int index) {
        // Out-of-range indices return -1, so neighbour checks at either end of the list compare -1
        // and match no type code.
        if (index >= 0 && index < types.size()) {
            return ((Integer) types.elementAt(index)).intValue();
        } else {
            return -1;
        }
    }

    public final int getSelectedType() {
        // There is no bounds check here. With nothing selected, getSelectedIndex returns -1 and
        // Vector.elementAt throws.
        return ((Integer) types.elementAt(list.getSelectedIndex())).intValue();
    }

    public final int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public final void setSelectedItem(String s) {
        items.setElementAt(s, getSelectedIndex());
        setString(getString());
    }

    /**
     * Mode 2 inserts the item after the selection, mode 3 before it; any other mode replaces the
     * selected item.
     */
    public final void placeItem(String s, int mode) {
        switch (mode) {
            case 2:
                // insertItem accepts an index equal to items.size(), so inserting after the last
                // entry appends it.
                insertItem(s, getSelectedIndex() + 1);
                break;
            case 3:
                insertItem(s, getSelectedIndex());
                break;
            default:
                setSelectedItem(s);
        }
    }

    public final void insertItem(String s, int index) {
        // An index outside 0..items.size() is ignored without an error, and no round-trip happens.
        if (index >= 0 && index <= items.size()) {
            items.insertElementAt(s, index);
            setString(getString());
        }
    }

    public final int countDownBlocked() {
        return downBlocked.size();
    }

    public final int getItemCount() {
        // This counts entries in the List rather than in the items vector.
        return list.size();
    }

    public abstract void editSelected(int mode);

    public abstract void setString(String string);

    public abstract String getString();

    public final void setFileManager(FileBrowser manager) {
        site = manager;
    }

    public final void addTask(BackgroundTask task) {
        action = task;
    }

    public final void show() {
        Display.getDisplay(explorer).setCurrent(list);
    }

    public void loadImages() {
        // Each image is loaded in its own try block, so a missing resource leaves only that field
        // null. Images not loaded here stay null.
        try {
            leftImage = Image.createImage("/aleft.png");
        } catch (Exception e) {
        }
        try {
            rightImage = Image.createImage("/aright.png");
        } catch (Exception e) {
        }
        try {
            centerImage = Image.createImage("/acenter.png");
        } catch (Exception e) {
        }
        try {
            asIsImage = Image.createImage("/aasis.png");
        } catch (Exception e) {
        }
        try {
            brImage = Image.createImage("/br.png");
        } catch (Exception e) {
        }
        try {
            linkImage = Image.createImage("/link.png");
        } catch (Exception e) {
        }
        try {
            textImage = Image.createImage("/text.png");
        } catch (Exception e) {
        }
        try {
            imgImage = Image.createImage("/img.png");
        } catch (Exception e) {
        }
        try {
            largeImage = Image.createImage("/limg.png");
        } catch (Exception e) {
        }
        try {
            inputImage = Image.createImage("/input.png");
        } catch (Exception e) {
        }
        try {
            selectImage = Image.createImage("/select.png");
        } catch (Exception e) {
        }
        try {
            statImage = Image.createImage("/stat.png");
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == explorer.not_save) {
            if (site != null) {
                // Nothing is queued when no FileBrowser has been set through setFileManager.
                explorer.add_cmd(new ShowFileListTask(explorer, site));
            }
        } else if (command == saveCommand) {
            if (action != null) {
                explorer.add_cmd(action);
            }
            // Clearing the cached template list makes the next templates command build a fresh
            // TemplateList.
            explorer.templates_list = null;
        } else if (command == explorer.templates) {
            // The TemplateList is created on first use and cached on explorer, so it is shared
            // across editors.
            if (explorer.templates_list == null) {
                explorer.templates_list = new TemplateList(explorer);
            }
            explorer.templates_list.show();
        } else if (command == blockCommand) {
            int blockIndex = list.getSelectedIndex();
            Image i = list.getImage(blockIndex);
            String title = null;
            int blocks = 0;
            // The entry's icon is compared by reference, so the title depends on which Image
            // object the entry was appended with, not on its pixels. An entry with no image, or
            // with an unmatched icon, falls through to the final branch.
            if (i == leftImage) {
                title = explorer.res.get("align") + " " + explorer.res.get("left");
            } else if (i == rightImage) {
                title = explorer.res.get("align") + " " + explorer.res.get("right");
            } else if (i == centerImage) {
                title = explorer.res.get("align") + " " + explorer.res.get("center");
            } else if (i == asIsImage) {
                title = explorer.res.get("align") + " " + explorer.res.get("as_is");
            } else if (i == brImage) {
                title = explorer.res.get("br");
            } else if (i == linkImage) {
                title = explorer.res.get("link");
            } else if (i == textImage) {
                title = explorer.res.get("text");
            } else if (i == imgImage) {
                title = explorer.res.get("image");
            } else if (i == largeImage) {
                title = explorer.res.get("image_link");
            } else if (i == statImage) {
                title = explorer.res.get("statistics");
            } else if (i == cardImage) {
                title = explorer.res.get("card");
            } else if (i == underlineImage) {
                title = explorer.res.get("back_key");
            } else if (i == italicImage) {
                title = explorer.res.get("soft_key");
            } else if (i == inputImage) {
                title = explorer.res.get("input");
            } else if (i == selectImage) {
                title = explorer.res.get("select");
            } else if (i == paragraphImage) {
                title = explorer.res.get("send_data");
            } else if (i == tableImage) {
                title = explorer.res.get("title");
            } else if (i == listImage) {
                title = "HTML " + explorer.res.get("code");
            } else if (i == formImage) {
                title = explorer.res.get("div_begin");
            } else if (i == fieldImage) {
                title = explorer.res.get("div_end");
            } else {
                title = explorer.res.get("wml_code");

            }
            // Option bits for the edit menu, depending on the selected item and its neighbours
            if (getSelectedType() != 7 && getSelectedType() != 18) {
                blocks = blocks | 1;
            }
            if (getSelectedType() != 13 && getSelectedType() != 16) {
                blocks = blocks | 4;
            }
            // Worked case: a type-5 entry at index 3 of 6, with no blocked keys and lockedIndex
            // -1, collects bits 1, 4, 2, 8, 0x10, 0x40, 0x80 and 0x20, giving 0xFF. The neighbour
            // rules below leave type 5 untouched.
            if (blockIndex != lockedIndex && upBlocked.get("" + blockIndex) == null) {
                blocks = blocks | 2;
                // Bit 8 needs the previous index to be absent from both tables. Bit 0x10 also
                // needs the current index outside downBlocked, a previous entry to exist, and a
                // type other than 16.
                if (upBlocked.get("" + (blockIndex - 1)) == null && downBlocked.get("" + (blockIndex - 1)) == null) {
                    if (downBlocked.get("" + blockIndex) == null && blockIndex > 0 && getSelectedType() != 16) {
                        blocks = blocks | 0x10;
                    }
                    blocks = blocks | 8;
                }
                if (getSelectedType() != 16 && getSelectedType() != 17 && getSelectedType() != 18) {
                    blocks = blocks | 0x40;
                    blocks = blocks | 0x80;
                }
                // Bit 0x20 needs a following entry that is not type 16 and is absent from both
                // tables, and the current index must also be outside downBlocked.
                if (blockIndex != items.size() - 1 && getSelectedType() != 16 && getType(blockIndex + 1) != 16 && downBlocked.get("" + (blockIndex + 1)) == null && upBlocked.get("" + (blockIndex + 1)) == null && downBlocked.get("" + blockIndex) == null) {
                    blocks = blocks | 0x20;
                }
            } else if (getSelectedType() == 13) {
                blocks = blocks | 8;
            }
            // These neighbour rules only clear bits, so they run after all the bits have been set.
            // Worked case: a type-18 entry after a type-17 entry starts with 4, 2, 8, 0x10 and
            // 0x20, loses 0x10 and 2, and ends at 0x2C.
            if (blockIndex > 0) {
                if (getSelectedType() == 18) {
                    if (getType(blockIndex - 1) == 17 || getType(blockIndex - 1) == 2) {
                        blocks = blocks & ~0x10;
                    }
                    blocks = blocks & ~2;
                }
                if (getSelectedType() == 17 && (getType(blockIndex - 1) == 17 || getType(blockIndex - 1) == 18 || getType(blockIndex - 1) == 2)) {
                    blocks = blocks & ~0x10;
                }
                if (getSelectedType() == 2 && (getType(blockIndex - 1) == 17 || getType(blockIndex - 1) == 18)) {
                    blocks = blocks & ~0x10;
                }
            }
            if (blockIndex < getItemCount() - 1) {
                if (getSelectedType() == 17 && (getType(blockIndex + 1) == 17 || getType(blockIndex + 1) == 18 || getType(blockIndex + 1) == 2)) {
                    blocks = blocks & ~0x20;
                }
                if (getSelectedType() == 18 && getType(blockIndex + 1) == 2) {
                    blocks = blocks & ~0x20;
                }
                if (getSelectedType() == 2 && getType(blockIndex + 1) == 18) {
                    blocks = blocks & ~0x20;
                }
            }
            // The index is recorded before the menu replaces the list on screen.
            lastSelected = blockIndex;
            Display.getDisplay(explorer).setCurrent(new EditMenu(explorer, title, blocks, html));
        }
    }

    public final String getFileName() {
        // Returns only the extension taken by setFileName, for example "html" for "a/b.html", not
        // the full name.
        return extension;
    }

    public final void removeMarker() {
        // Only the first type-16 entry is removed. The loop stops once it has been removed and the
        // content round-tripped.
        for (int i = 0; i < types.size(); i++) {
            if (getType(i) == 16) {
                items.removeElementAt(i);
                setString(getString());
                modified = false;
                break;
            }
        }
    }

    public final void markModified() {
        modified = true;
    }

    public final void appendItem(String cEcho) {
        modified = true;
        // Type 16 is the code that removeMarker and deleteSelected treat as this marker entry. It
        // is added to types and to the List.
        types.addElement(new Integer(16));
        int end;
        // The marker text is parsed only when ".wbmp?" appears after position 0. Without it,
        // imageName keeps its previous value.
        if ((end = cEcho.indexOf(".wbmp?")) > 0) {
            imageName = "";
            int begin;
            if ((begin = cEcho.lastIndexOf('/', end)) > 0) {
                try {
                    if (explorer.site != null) {
                        // The digits between the last '/' and ".wbmp?" become the port; for
                        // example, "x/8080.wbmp?a'" gives 8080. If parseInt fails, the exception
                        // is swallowed before the name is read, so imageName stays "".
                        explorer.site.port = Integer.parseInt(cEcho.substring(begin + 1, end));
                    }
                    int filePos;
                    if ((filePos = cEcho.indexOf('\'', end + 6)) > 0) {
                        // The name runs from just after ".wbmp?" up to the next single quote and
                        // is URL-decoded.
                        imageName = StringUtils.urlDecode(cEcho.substring(end + 6, filePos));
                    }
                } catch (Exception e) {
                }
            }
        }
        // The label is imageName followed by the port in parentheses, or by "()" when there is no
        // site or the port is not positive.
        list.append(imageName + "(" + ((explorer.site != null && explorer.site.port > 0) ? (explorer.site.port + "") : "") + ")", statImage);
    }

    public abstract void setPath(String path);
}
