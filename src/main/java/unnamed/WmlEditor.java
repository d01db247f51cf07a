/*
 * Shows a WML page as a list of rows, one per source line. setString classifies each line by its
 * tags, then appends a labelled icon to list, the raw line to items and a type code to types.
 * While it does so it records the first card in lockedIndex, every card index in downBlocked, the
 * first paragraph after each card in upBlocked, and the number of do elements. editSelected opens
 * an edit dialog chosen by the selected row's type code. getString joins the stored lines back
 * into a full WML document.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import wen.wExplorer;

public final class WmlEditor extends TagEditor implements CommandListener {

    /**
     * Number of do elements, both back keys and softkeys, found by the last setString; SoftKeyForm
     * uses it to build a default name.
     */
    public int doCount = 0;

    public WmlEditor(wExplorer parentForm) {
        super(parentForm, false);
    }

    /**
     * Chooses the dialog from the type code that setString stored for the selected row; type 0,
     * type 7 and any other unlisted code open the raw CodeEditForm.
     */
    public final void editSelected(final int nState) {
        final int nSelectedTag = getSelectedType();
        // The card and paragraph dialogs get an extra flag, and that flag can be true only when
        // nState equals this value.
        final byte EDIT_MODE = 1;
        TagDialog pForm;
        switch (nSelectedTag) {
            case 1: // card
                // The flag is true only when editing the first card, whose index setString saved
                // in lockedIndex.
                pForm = new CardForm(explorer, getSelectedItem(),
                        nState, (nState == EDIT_MODE) && ((lockedIndex) == getSelectedIndex()));
                break;
            case 2: // paragraph
                // The flag is true only when editing a paragraph listed in upBlocked, that is, the
                // first paragraph after a card.
                pForm = new ParagraphForm(explorer, getSelectedItem(),
                        nState, (nState == EDIT_MODE) && (upBlocked.get("" + getSelectedIndex()) != null));
                break;
            case 5: // image
                pForm = new ImageEditor(explorer, getSelectedItem(), nState);
                break;
            case 3:
                pForm = new TextTagEditor(explorer, getSelectedItem(), nState);
                break;
            case 4: // link
                pForm = new LinkEditForm(explorer, getSelectedItem(), nState);
                break;
            case 6: // link_img
                pForm = new LinkedImageEditor(explorer, getSelectedItem(), nState);
                break;
            case 8: // softkey
                pForm = new SoftKeyForm(explorer, getSelectedItem(), nState);
                break;
            case 9: // soft_2
                pForm = new SoftKeyEditForm(explorer, getSelectedItem(), nState);
                break;
            case 10: // input
                pForm = new InputTagForm(explorer, getSelectedItem(), nState);
                break;
            case 11: // select
                pForm = new SelectForm(explorer, getSelectedItem(), nState, false);
                break;
            case 16: // site2
            	// Unlike the other dialogs, this one gets imageName rather than the selected
            	// item's text.
            	pForm = new SiteLinkForm(explorer, imageName, nState);
            	break;
            default:
                pForm = new CodeEditForm(explorer, getSelectedItem(), nState);
                break;
        }
        Display.getDisplay(explorer).setCurrent(pForm);
    }

    /**
     * Rebuilds list, items and types from WML text. A line is handled only when its '\n' is
     * reached, so text after the last newline is never processed.
     */
    public final void setString(String strValue) {

        createList();
        HtmlParser hPanel = new HtmlParser();
        String item = "";
        int boldCount, italicCount, undCount, smallCount, bigCount;

        // All per-document state is reset here; active records whether a paragraph has been seen
        // since the last card.
        active = false;
        lockedIndex = -1;
        modified = false;
        doCount = 0;
        upBlocked = new Hashtable();
        downBlocked = new Hashtable();
        items = new Vector();
        types = new Vector();

        char ch;
        boolean success;

        for (int i = 0; i < strValue.length(); i++) {
            switch (ch = strValue.charAt(i)) {
                case '\n':
                    // For marker lines, a "<!--c-->" line is passed to appendItem, and a
                    // "<!--w-->" line becomes a code row labelled with the text after the
                    // 8-character marker. For example, a 20-character name shows as its first 16
                    // characters plus "...". Both kinds are stored unchanged in items.
                    if (item.startsWith("<!--w-->") || item.startsWith("<!--c-->")) {
                        if (item.charAt(4) == 'c') {
                            appendItem(item);
                        } else {
                            String strName = item.substring(8, item.length());
                            if (strName.length() < 16) {
                                list.append(strName, headerImage);
                            } else {
                                list.append(strName.substring(0, 16) + "...", headerImage);
                            }
                            types.addElement(new Integer(0));
                        }
                        items.addElement(item);
                        item = "";
                    } else {
                        // Every other line is parsed on its own. The branches below are tried in
                        // order and the first one whose counts match decides the type, so a line
                        // with exactly one img is judged only as an image, even if it also holds
                        // other tags.
                        hPanel.reset();
                        hPanel.parse(item);
                        success = false;
                        if (hPanel.countTagsNamedTyped("img", false) == 1) {

                            HtmlElement iTag = hPanel.findTag("img", false);
                            String alt;
                            if (iTag != null) {
                                if ((alt = (String) iTag.attributes.get("alt")) == null) {
                                    alt = ".";
                                }

                                // One opening and one closing a tag make a linked image (6), but
                                // only when the line has no comments; a line with comments fails
                                // here and falls to the handling of unmatched lines. Any other
                                // count of a tags gives a plain image (5). A missing alt shows as
                                // ".".
                                if (hPanel.countTagsNamedTyped("a", false) == 1
                                        && hPanel.countTagsNamedTyped("a", true) == 1) {
                                    if (hPanel.countComments() == 0) {
                                        list.append(shortLabel(hPanel, StringUtils.unescapeHtml(alt)), largeImage);
                                        success = true;
                                        types.addElement(new Integer(6)); // link with image
                                    }
                                } else {
                                    list.append(shortLabel(hPanel, StringUtils.unescapeHtml(alt)), imgImage);
                                    types.addElement(new Integer(5));
                                    success = true;
                                }
                            }

                        } else if (hPanel.countTagsNamedTyped("a", false) == 1
                                && hPanel.countTagsNamedTyped("a", true) == 1 && hPanel.countTexts() == 1) {
                            // A link (4) needs one a pair and a single text node, and that text
                            // becomes the label.
                            String aText = hPanel.findTextFrom(0);
                            if (aText != null) {
                                list.append(shortLabel(hPanel, StringUtils.unescapeHtml(aText)), linkImage);
                                types.addElement(new Integer(4)); // link
                                success = true;
                            }
                        } else if (hPanel.countTagsNamedTyped("p", false) == 1) {
                            HtmlElement pTag = hPanel.findTag("p", false);
                            String mode;
                            if (pTag != null) {
                                // The wrap mode is appended to the alignment label, so align
                                // center with mode nowrap shows the center text, then "; ", then
                                // the nowrap text.
                                String indent = "";
                                if ((mode = (String) pTag.attributes.get("mode")) != null) {
                                    if (mode.equals("nowrap")) {
                                        indent = "; " + explorer.res.get("nowrap");
                                    } else if (mode.equals("wrap")) {
                                        indent = "; " + explorer.res.get("wrap");
                                    }
                                }
                                if ((mode = (String) pTag.attributes.get("align")) != null) {
                                    if (mode.equals("center")) {
                                        list.append(explorer.res.get("center") + indent, centerImage);
                                    } else if (mode.equals("right")) {
                                        list.append(explorer.res.get("right") + indent, rightImage);
                                    } else {
                                        list.append(explorer.res.get("left") + indent, leftImage);
                                    }
                                } else {
                                    // A paragraph without align is shown with the as_is label.
                                    list.append(explorer.res.get("as_is") + indent, asIsImage);
                                }
                                success = true;
                                // Only the first paragraph after a card goes into upBlocked; active
                                // is cleared again when the next card is found.
                                if (!active) {
                                    upBlocked.put("" + items.size(), "");
                                }
                                active = true;
                                types.addElement(new Integer(2));
                            }
                        } else if (hPanel.countTagsNamedTyped("card", false) == 1) {
                            HtmlElement cardTag = hPanel.findTag("card", false);
                            String param, cardStr;
                            if (cardTag != null) {
                                // The label is the id in brackets followed by the title, so id c1
                                // with title Home gives "(c1)Home".
                                cardStr = "";
                                if ((param = (String) cardTag.attributes.get("id")) != null) {
                                    cardStr += "(" + param + ")";
                                }

                                if ((param = (String) cardTag.attributes.get("title")) != null) {
                                    cardStr += param;
                                }

                                list.append(StringUtils.unescapeHtml(cardStr), cardImage);
                                success = true;
                                // lockedIndex keeps only the first card's index, while every card
                                // index goes into downBlocked. Clearing active lets the next
                                // paragraph enter upBlocked.
                                if (lockedIndex == -1) {
                                    lockedIndex = items.size();
                                }
                                downBlocked.put("" + items.size(), "");
                                active = false;
                                types.addElement(new Integer(1));
                            }
                        } else if (hPanel.size() == 1 && hPanel.countTagsNamed("br") == 1) {
                            list.append(" ", brImage);
                            success = true;
                            types.addElement(new Integer(7));
                        } else if (hPanel.countTagsNamedTyped("do", false) == 1
                                && hPanel.countTagsNamedTyped("prev", false) == 1) {
                            // A do with prev is a back key (8) and a do with go is a softkey (9).
                            // Both count towards doCount, and a missing label shows as a space.
                            HtmlElement doTag = hPanel.findTag("do", false);
                            if (doTag != null) {
                                String lbl = (String) doTag.attributes.get("label");
                                if (lbl == null) {
                                    lbl = " ";
                                }
                                list.append(lbl, underlineImage);
                                success = true;
                                types.addElement(new Integer(8));
                                doCount++;
                            }
                        } else if (hPanel.countTagsNamedTyped("do", false) == 1
                                && hPanel.countTagsNamedTyped("go", false) == 1) {
                            HtmlElement doTag = hPanel.findTag("do", false);
                            if (doTag != null) {
                                String lbl = (String) doTag.attributes.get("label");
                                if (lbl == null) {
                                    lbl = " ";
                                }
                                list.append(lbl, italicImage);
                                success = true;
                                types.addElement(new Integer(9));
                                doCount++;
                            }
                        } else if (hPanel.countTagsNamedTyped("input", false) == 1) {
                            // Input (10) and select (11) rows are labelled by their name
                            // attribute, or by a space when it is absent; a select also needs
                            // exactly one closing tag.
                            HtmlElement iTag = hPanel.findTag("input", false);
                            if (iTag != null) {
                                String lbl = (String) iTag.attributes.get("name");
                                if (lbl == null) {
                                    lbl = " ";
                                }
                                list.append(lbl, inputImage);
                                success = true;
                                types.addElement(new Integer(10));
                            }
                        } else if (hPanel.countTagsNamedTyped("select", false) == 1
                                && hPanel.countTagsNamedTyped("select", true) == 1) {
                            HtmlElement sTag = hPanel.findTag("select", false);
                            if (sTag != null) {
                                String lbl = (String) sTag.attributes.get("name");
                                if (lbl == null) {
                                    lbl = " ";
                                }
                                list.append(lbl, selectImage);
                                success = true;
                                types.addElement(new Integer(11));
                            }
                        } else if (hPanel.countTexts() == 1) {
                            String szItem = hPanel.findTextFrom(0);
                            if (szItem != null) {
                                // Plain text (3) is accepted only when b, i, u, small and big each
                                // count 0 or 2 and no tag other than br appears. For example, a b
                                // count of 1 with one br is refused, while a b count of 2 with one
                                // br and three tags in all is accepted.
                                boldCount = hPanel.countTagsNamed("b");
                                italicCount = hPanel.countTagsNamed("i");
                                undCount = hPanel.countTagsNamed("u");
                                smallCount = hPanel.countTagsNamed("small");
                                bigCount = hPanel.countTagsNamed("big");
                                if ((boldCount == 0 || boldCount == 2) && (italicCount == 0 || italicCount == 2)
                                        && (undCount == 0 || undCount == 2) && (smallCount == 0 || smallCount == 2)
                                        && (bigCount == 0 || bigCount == 2)
                                        && hPanel.countTags() == (boldCount + italicCount + undCount + smallCount + bigCount + hPanel.countTagsNamed("br"))) {

                                    list.append(shortLabel(hPanel, StringUtils.unescapeHtml(szItem)), textImage);
                                    success = true;
                                    types.addElement(new Integer(3));
                                }
                            }
                        }
                        // If a line fits no type it is dropped when it holds "<!--nobn-->", which
                        // only sets locked. It is also dropped when it has no tags or holds the
                        // xml, doctype or wml header, since getString writes those again itself.
                        // Any other line is kept as raw code.
                        if (!success) {
                            if (item.indexOf("<!--nobn-->") != -1) {
                                locked = true;
                            } else if ((hPanel.countTags()) > 0 && hPanel.countTagsNamed("?xml") == 0
                                    && hPanel.countTagsNamed("!doctype") == 0 && hPanel.countTagsNamed("wml") == 0) {
                                String nameStr;
                                if (item.length() < 16) {
                                    nameStr = item;
                                } else {
                                    nameStr = item.substring(0, 16) + "...";
                                }
                                list.append(nameStr, headerImage);
                                items.addElement(item);

                                types.addElement(new Integer(0));
                            }
                        } else {
                            // Recognised lines are stored unchanged, so getString can write them
                            // back as they were.
                            items.addElement(item);
                        }
                        // Dropped lines also reach this reset, so they leave no entry in items or
                        // types.
                        item = "";
                    }
                    break;
                default:
                    item = item + ch;
            }
        }
        // A page with no card gets a synthetic first card titled with fileName, so there is always a
        // card at index 0.
        if (downBlocked.size() == 0) {
            list.insert(0, fileName, cardImage);
            lockedIndex = 0;
            downBlocked.put("0", "");
            types.insertElementAt(new Integer(1), 0);
            // The synthetic card's markup uses id c1 and fileName as its title, which matches the
            // row label.
            items.insertElementAt(new String("<card id=\"c1\" title=\"" + fileName + "\">"), 0);
            if (upBlocked.size() > 0) {

                // a card was inserted at the top, so shift the paragraph indices by one
                Hashtable newBlocked = new Hashtable();
                String key;
                for (Enumeration e = upBlocked.keys(); e.hasMoreElements();) {
                    key = (String) e.nextElement();
                    // For example, keys "0" and "3" become "1" and "4".
                    int k = Integer.parseInt(key);
                    k += 1;
                    newBlocked.put("" + k, "");
                }
                upBlocked = newBlocked;

            }
        }

        // With no paragraph at all, a centred p is placed at index 1, right after the first card.
        if (upBlocked.size() == 0) {
            // This runs after the card insertion above, so a page with neither a card nor a
            // paragraph starts with a card row followed by a centred paragraph row.
            list.insert(1, explorer.res.get("center"), centerImage);
            types.insertElementAt(new Integer(2), 1);
            items.insertElementAt(new String("<p align=\"center\">"), 1);
            upBlocked.put("1", "");
        }
        // Restores the earlier selection, clamped to the last row: with lastSelected 9 and five
        // rows, row 4 is selected.
        if (lastSelected >= 0) {
            if (lastSelected < list.size()) {
                list.setSelectedIndex(lastSelected, true);
            } else {
                list.setSelectedIndex(list.size() - 1, true);
            }
        }
    }

    /**
     * Adds a code row holding "<!--w-->" plus the full path just after the selected row. Only the
     * label is shortened, to 16 characters plus "...", and setString reads such lines back through
     * its marker branch.
     */
    public final void setPath(String path) {
        String str;
        if (path.length() < 16) {
            str = path;
        } else {
            str = path.substring(0, 16) + "...";
        }
        list.insert(list.getSelectedIndex() + 1, str, headerImage);
        items.insertElementAt("<!--w-->" + path, list.getSelectedIndex() + 1);
        types.insertElementAt(new Integer(0), list.getSelectedIndex() + 1);
    }

    /**
     * Writes the fixed XML header, the nobn marker when locked is set, the DOCTYPE and the wml
     * opening, then each kept item on its own line.
     */
    public final String getString() {
        String strValue = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        if (locked) {
            strValue += "<!--nobn-->";
        }
        strValue += "<!DOCTYPE wml PUBLIC '-//WAPFORUM//DTD WML 1.1//EN' 'http://www.wapforum.org/DTD/wml_1.1.xml'>"
                + "<wml>\n";
        String item;
        boolean delayedImage = false;
        for (int i = 0; i < items.size(); i++) {
            item = (String) items.elementAt(i);
            // Items starting with "<!--c-->" are never written, so a counter block that setString
            // read back is replaced by a new one instead of being doubled.
            if (!item.startsWith("<!--c-->")) {
                // When the page was modified and site.port is positive, a counter block is written
                // once, just before the first item that closes a card and opens the next;
                // delayedImage records that it was placed.
                if (!delayedImage
                        && item.startsWith("</p></card><card ")
                        && modified
                        && explorer.site != null
                        && explorer.site.port > 0) {
                    delayedImage = true;
                    strValue += "<!--c--><a href='http://builder.example/'><img src='http://counter.builder.example/"
                            + explorer.site.port + ".wbmp?" + StringUtils.urlEncode(imageName)
                            + "' alt='Создай сайт! Create site!'/></a><br/>\n";
                }
                strValue += item + "\n";
            }
        }

        // When no such card boundary occurred, the block is written at the end, before the closing
        // tags.
        if (modified
                && explorer.site != null
                && explorer.site.port > 0
                && !delayedImage) {
            strValue += "<!--c--><a href='http://builder.example/'><img src='http://counter.builder.example/"
                    + explorer.site.port + ".wbmp?" + StringUtils.urlEncode(imageName)
                    + "' alt='Создай сайт! Create site!'/></a><br/>\n";
        }
        // No newline follows this tail, so setString never turns it into a row when the page is
        // loaded again.
        strValue += "</p></card></wml>";
        return strValue;
    }

    /**
     * Runs after super.loadImages, so each icon loaded here takes effect over anything set earlier
     * for the same field. Each load has its own try, so a missing resource leaves only that field
     * unchanged.
     */
    public final void loadImages() {
        super.loadImages();
        try {
            cardImage =  Image.createImage("/card.png");
        } catch (Exception e) {
        }
        try {
            italicImage =  Image.createImage("/softkey.png");
        } catch (Exception e) {
        }
        try {
            underlineImage =  Image.createImage("/backkey.png");
        } catch (Exception e) {
        }
        try {
            headerImage =  Image.createImage("/wcode.png");
        } catch (Exception e) {
        }
    }
}
