/*
 * Lets the user edit a color as a six-digit hex string on a canvas and writes the result back into
 * a text field. The constructor reads the field's text through setColor, which resolves a name or
 * hex string into hexValue, the red, green and blue ints and their orig copies. paint draws the
 * original color, the edited color and the hex digits with a cursor. keyPressed steps the digit
 * under the cursor and re-parses hexValue into the ints. OK or FIRE store getHexColor in the field
 * and return to the previous screen; Cancel returns without storing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class ColorPicker extends Canvas implements CommandListener {
    /**
     * Screen to return to on OK, Cancel or FIRE; it is set to null after the switch, so a second
     * press changes nothing.
     */
    public Displayable previous = null;
    /**
     * Edited channel values, 0 to 255, which parseHex keeps in step with hexValue.
     */
    public int red, green, blue;
    /**
     * Channels as loaded by setColor, shown in the top band so the edit can be compared with the
     * starting color.
     */
    public int origRed, origGreen, origBlue;
    /**
     * Holds "#RRGGBB" in upper case once setColor has run; keyPressed edits characters 1 to 6 in
     * place, and paint tests them to decide which arrows to draw.
     */
    public String hexValue = "";
    /**
     * Holds the upper-cased hex string, not a name, and is painted over the original color.
     */
    public String colorName = "";
    /**
     * Maps a hex string to a lower-case name; initColorNames fills it and hexForName reads it.
     */
    public Hashtable colorNames = new Hashtable();
    public wExplorer explorer;
    /**
     * Each of the seven characters of "#RRGGBB" gets a cell charWidth wide, so hexWidth spans the
     * whole string.
     */
    public int fontHeight, charWidth, hexWidth;
    /**
     * Recomputed on every paint from the current canvas size.
     */
    public int startX, baseY;
    public TextField colorField;
    public Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    /**
     * Index into hexValue of the digit being edited, from 1 to 6: 1 is the high red digit and 6
     * the low blue one. Index 0, the '#', is never selected.
     */
    public int cursor = 1;

    public ColorPicker(wExplorer explorer, Displayable previous, TextField f) {
        this.setTitle(explorer.res.get("select_color"));

        this.explorer = explorer;
        this.previous = previous;
        this.colorField = f;

        initColorNames();

        fontHeight = font.getHeight();
        // The width of "#" plus one pixel is used as the fixed cell width for every character, so
        // a digit's x is startX + charWidth * index.
        charWidth = font.stringWidth("#") + 1;
        hexWidth = charWidth * 7;

        // parse color string
        String colorstr = f.getString();
        // Must run after initColorNames, because a color name is resolved through colorNames.
        setColor(colorstr);

        this.addCommand(explorer.ok);
        this.addCommand(explorer.cancel);
        this.setCommandListener(this);
    }

    public final void show() {
        Display.getDisplay(explorer).setCurrent(this);
    }

    public final void paint(Graphics g) {
        // Clears the canvas to white before the three bands are drawn.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        // The screen is split into three equal bands with 1-pixel gaps: original color, edited
        // color, then the hex text. On a 300-pixel-high canvas rectHeight is 99, so the bands
        // start at y 1, 101 and 198.
        int rectHeight = this.getHeight() / 3 - 1;
        int rectWidth = this.getWidth() - 2;

        // draw orig color
        g.setColor(origRed, origGreen, origBlue);
        g.fillRect(1, 1, rectWidth, rectHeight);

        // draw color name
        g.setColor(255 - origRed, 255 - origGreen, 255 - origBlue);
        // Drawn in the inverse of the original color set just above, so it stays readable on it;
        // an original of (255, 0, 0) gives text in (0, 255, 255).
        g.drawString(colorName, rectWidth / 2, (rectHeight + fontHeight) / 2,
                Graphics.HCENTER | Graphics.BASELINE);

        // draw selected color
        g.setColor(red, green, blue);
        g.fillRect(1, rectHeight + 2, rectWidth, rectHeight);

        // draw color strings
        startX = (rectWidth - hexWidth) / 2;
        // Centres the text baseline in the third band, the same way the name is centred in the
        // first; startX centres the seven cells within rectWidth.
        baseY = rectHeight * 2 + (rectHeight + fontHeight) / 2;
        // x of the cell under the cursor, used to place the up and down arrows.
        int cx = startX + charWidth * cursor;

        int x = startX;
        g.setColor(0, 0, 0);
        g.drawString("#", x, baseY, Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;

        g.setColor(255, 0, 0);
        // Each channel is drawn as two hex digits in its own color: red / 16 gives the high nibble
        // and red & 15 the low one, so 165 is drawn as "A" then "5".
        g.drawString(StringUtils.toHex(red / 16, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;
        g.drawString(StringUtils.toHex(red & 15, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;

        g.setColor(0, 99, 0);
        g.drawString(StringUtils.toHex(green / 16, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;
        g.drawString(StringUtils.toHex(green & 15, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;

        g.setColor(0, 0, 255);
        g.drawString(StringUtils.toHex(blue / 16, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);
        x += charWidth;
        g.drawString(StringUtils.toHex(blue & 15, false), x, baseY,
                Graphics.LEFT | Graphics.BASELINE);

        // draw cursor arrow
        g.setColor(0, 0, 200);

        // The down arrow appears only while the digit can still decrease, matching DOWN in
        // keyPressed, which leaves '0' unchanged.
        if (hexValue.charAt(cursor) != '0') {
            g.fillTriangle(cx, baseY + 3, cx + 3, baseY + 7, cx + 7, baseY + 3);
        }

        // The up arrow appears only while the digit is below 'F', the value at which UP stops.
        if (hexValue.charAt(cursor) != 'F') {
            g.fillTriangle(cx, baseY - fontHeight, cx + 3, baseY - fontHeight
                    - 5, cx + 7, baseY - fontHeight);
        }

        // The side arrows sit just outside the hex string: the left one shows from digit 2 on, the
        // right one up to digit 5, though keyPressed also wraps at both ends.
        if (cursor > 1) {
            g.fillTriangle(startX - 1, baseY - 1, startX - 5, baseY - 5,
                    startX - 1, baseY - 9);
        }
        if (cursor < 6) {
            g.fillTriangle(startX + charWidth * 7 + 1, baseY - 1,
                    startX + charWidth * 7 + 5, baseY - 5, startX + charWidth
                            * 7 + 1, baseY - 9);
        }
    }

    public final void keyPressed(int i) {
        // Keys are mapped to game actions, so the device's navigation keys work without knowing
        // their raw key codes.
        int action = this.getGameAction(i);

        switch (action) {
            case Canvas.UP: {
                char[] buf;

                // The digit is changed on a char copy because String is immutable; the new string
                // replaces hexValue and parseHex updates the channels.
                buf = hexValue.toCharArray();

                // Steps one hex digit up and jumps from '9' to 'A'; 'F' and any other character
                // stay as they are, with no carry into the neighbouring digit. For example
                // "#0F0000" with the cursor at 2 stays "#0F0000".
                if (buf[cursor] >= '0' && buf[cursor] < '9') {
                    ++buf[cursor];
                } else if (buf[cursor] == '9') {
                    buf[cursor] = 'A';
                } else if (buf[cursor] >= 'A' && buf[cursor] < 'F') {
                    ++buf[cursor];
                }

                hexValue = new String(buf);

                parseHex();
                break;
            }
            case Canvas.RIGHT: {
                // Wraps from 6 back to 1, skipping the '#' at index 0.
                cursor++;
                if (cursor == 7) {
                    cursor = 1;
                }
                break;
            }
            case Canvas.LEFT: {
                // Wraps from 1 to 6 so the '#' is never selected.
                cursor--;
                if (cursor == 0) {
                    cursor = 6;
                }
                break;
            }
            case Canvas.DOWN: {
                char[] buf;

                buf = hexValue.toCharArray();

                // Mirrors UP: '0' stays, 'A' drops to '9', and nothing is borrowed from the
                // neighbouring digit.
                if (buf[cursor] > '0' && buf[cursor] <= '9') {
                    --buf[cursor];
                } else if (buf[cursor] == 'A') {
                    buf[cursor] = '9';
                } else if (buf[cursor] > 'A' && buf[cursor] <= 'F') {
                    --buf[cursor];
                }

                hexValue = new String(buf);

                parseHex();
                break;
            }
            case Canvas.FIRE: {
                // Has the same effect as the OK command.
                colorField.setString(getHexColor());
                if (previous != null) {
                    Display.getDisplay(explorer).setCurrent(previous);
                    previous = null;
                }
                break;
            }
            default: {
                break;
            }
        }

        // Repaints after every key, ignored ones included, so the screen always shows the current
        // hexValue and cursor.
        this.repaint();
    }

    public final void commandAction(Command c, Displayable s) {
        // Other commands are ignored. Cancel only restores the previous screen and leaves the text
        // field as it was.
        if (c == explorer.cancel || c == explorer.ok) {
            if (c == explorer.ok) {
                colorField.setString(getHexColor());
            }

            if (previous != null) {
                Display.getDisplay(explorer).setCurrent(previous);
                previous = null;
            }
        }
    }

    public final String getHexColor() {
        // Built from the channel ints rather than from hexValue; the two agree after each
        // parseHex.
        return "#" + StringUtils.toHexByte(red) + StringUtils.toHexByte(green)
                + StringUtils.toHexByte(blue);
    }

    public final void setColor(String colorstr) {
        // check if colorstr is hex or string	
        if (colorstr.length() > 0) {
            // The input is read in one of three ways: whatever StringUtils.toHexColor returns if
            // that is not empty, else a literal seven-character string starting with '#', else a
            // name looked up in colorNames. An empty input keeps the current hexValue.
            String hex = StringUtils.toHexColor(colorstr);

            if (hex.length() > 0) {
                this.hexValue = hex;
            } else if (colorstr.length() == 7 && colorstr.charAt(0) == '#') {
                this.hexValue = colorstr;
            } else {
                this.hexValue = hexForName(colorstr);
            }
        }

        // A name that is not found leaves hexValue empty, so the color falls back to black,
        // "#000000".
        if (this.hexValue.length() > 0) {
            // parse rgb values.
            parseHex();
        } else {
            origRed = red = 0;
            origGreen = green = 0;
            origBlue = blue = 0;
            this.hexValue = "#000000";
        }

        // Whatever was parsed also becomes the original, so the top and middle bands start out
        // equal.
        origRed = red;
        origGreen = green;
        origBlue = blue;

        // Upper-casing lets the digit stepping in keyPressed and the arrow tests in paint handle
        // 'A' to 'F' only; a lower-case key such as "#00ffff" would otherwise not step.
        this.hexValue = this.hexValue.toUpperCase();
        // colorName is the hex string itself, so the input "red" shows "#FF0000".
        this.colorName = this.hexValue;
    }

    public final void parseHex() {
        try {
            // Each pair is parsed on its own and a failure is swallowed, so a malformed pair
            // leaves that channel at its previous value. "#12ZZ56" sets red to 18 and blue to 86
            // and leaves green unchanged.
            red = Integer.parseInt(hexValue.substring(1, 3), 16);
        } catch (Exception e) {
        }

        try {
            green = Integer.parseInt(hexValue.substring(3, 5), 16);
        } catch (Exception e) {
        }

        try {
            blue = Integer.parseInt(hexValue.substring(5, 7), 16);
        } catch (Exception e) {
        }
    }

    public final String hexForName(String name) {
        String hex = "";
        String wColor = "";

        // search hexColor
        name = name.toLowerCase();
        // Linear search over values. Names sharing a hex (cyan/aqua, magenta/fuchsia) are kept
        // under its lower- and upper-case key; setColor upper-cases the hex found.
        for (Enumeration en = colorNames.keys(); en.hasMoreElements();) {
            // Keys are hex strings and values are names, so the match is on the value and the key
            // is returned; the first match in enumeration order wins.
            hex = (String) en.nextElement();

            if (hex == null) {
                continue;
            }

            wColor = (String) colorNames.get(hex);

            if (wColor.equals(name)) {
                return hex;
            }
        }

        // An unknown name yields "", which setColor turns into black.
        return "";
    }

    /**
     * Called once per picker from the constructor, before setColor needs the table. Because a
     * later put with the same key replaces the earlier name, a name can only be found if its hex
     * key is not reused.
     */
    public final void initColorNames() {
        // 16 original colors	
        colorNames.put("#000000", "black");
        colorNames.put("#FFFFFF", "white");
        colorNames.put("#FF0000", "red");
        colorNames.put("#008000", "green");
        colorNames.put("#0000FF", "blue");
        colorNames.put("#FFFF00", "yellow");
        colorNames.put("#808080", "gray");
        colorNames.put("#800080", "purple");
        colorNames.put("#00FF00", "lime");
        colorNames.put("#00FFFF", "aqua");
        colorNames.put("#FF00FF", "fuchsia");
        colorNames.put("#800000", "maroon");
        colorNames.put("#000080", "navy");
        colorNames.put("#808000", "olive");
        colorNames.put("#C0C0C0", "silver");
        colorNames.put("#008080", "teal");

        // extend colors
        colorNames.put("#F0F8FF", "aliceblue");
        colorNames.put("#FAEBD7", "antiquewhite");
        colorNames.put("#7FFFD4", "aquamarine");
        colorNames.put("#F0FFFF", "azure");
        colorNames.put("#F5F5DC", "beige");
        colorNames.put("#FFE4C4", "bisque");
        colorNames.put("#FFEBCD", "blanchedalmond");
        colorNames.put("#8A2BE2", "blueviolet");
        colorNames.put("#A52A2A", "brown");
        colorNames.put("#DEB887", "burlywood");
        colorNames.put("#5F9EA0", "cadetblue");
        colorNames.put("#7FFF00", "chartreuse");
        colorNames.put("#D2691E", "chocolate");
        colorNames.put("#FF7F50", "coral");
        colorNames.put("#6495ED", "cornflowerblue");
        colorNames.put("#FFF8DC", "cornsilk");
        colorNames.put("#DC143C", "crimson");
        colorNames.put("#00ffff", "cyan");
        colorNames.put("#008B8B", "darkcyan");
        colorNames.put("#B8860B", "darkgoldenrod");
        colorNames.put("#A9A9A9", "darkgray");
        colorNames.put("#006400", "darkgreen");
        colorNames.put("#BDB76B", "darkkhaki");
        colorNames.put("#8B008B", "darkmagenta");
        colorNames.put("#556B2F", "darkolivegreen");
        colorNames.put("#FF8C00", "darkorange");
        colorNames.put("#9932CC", "darkorchid");
        colorNames.put("#8B0000", "darkred");
        colorNames.put("#E9967A", "darksalmon");
        colorNames.put("#8FBC8F", "darkseagreen");
        colorNames.put("#483D8B", "darkslateblue");
        colorNames.put("#2F4F4F", "darkslategray");
        colorNames.put("#00CED1", "darkturquoise");
        colorNames.put("#9400D3", "darkviolet");
        colorNames.put("#FF1493", "deeppink");
        colorNames.put("#00BFFF", "deepskyblue");
        colorNames.put("#696969", "dimgray");
        colorNames.put("#1E90FF", "dodgerblue");
        colorNames.put("#B22222", "firebrick");
        colorNames.put("#FFFAF0", "floralwhite");
        colorNames.put("#228B22", "forestgreen");
        colorNames.put("#DCDCDC", "gainsboro");
        colorNames.put("#F8F8FF", "ghostwhite");
        colorNames.put("#FFD700", "gold");
        colorNames.put("#DAA520", "goldenrod");
        colorNames.put("#ADFF2F", "greenyellow");
        colorNames.put("#F0FFF0", "honeydew");
        colorNames.put("#FF69B4", "hotpink");
        colorNames.put("#CD5C5C", "indianred");
        colorNames.put("#4B0082", "indigo");
        colorNames.put("#FFFFF0", "ivory");
        colorNames.put("#F0E68C", "khaki");
        colorNames.put("#E6E6FA", "lavender");
        colorNames.put("#FFF0F5", "lavenderblush");
        colorNames.put("#7CFC00", "lawngreen");
        colorNames.put("#FFFACD", "lemonchiffon");
        colorNames.put("#ADD8E6", "lightblue");
        colorNames.put("#F08080", "lightcoral");
        colorNames.put("#E0FFFF", "lightcyan");
        colorNames.put("#FAFAD2", "lightgoldenrodyellow");
        colorNames.put("#90EE90", "lightgreen");
        colorNames.put("#D3D3D3", "lightgrey");
        colorNames.put("#FFB6C1", "lightpink");
        colorNames.put("#FFA07A", "lightsalmon");
        colorNames.put("#20B2AA", "lightseagreen");
        colorNames.put("#87CEFA", "lightskyblue");
        colorNames.put("#778899", "lightslategray");
        colorNames.put("#B0C4DE", "lightsteelblue");
        colorNames.put("#FFFFE0", "lightyellow");
        colorNames.put("#32CD32", "limegreen");
        colorNames.put("#FAF0E6", "linen");
        colorNames.put("#ff00ff", "magenta");
        colorNames.put("#66CDAA", "mediumaquamarine");
        colorNames.put("#BA55D3", "mediumorchid");
        colorNames.put("#9370DB", "mediumpurple");
        colorNames.put("#3CB371", "mediumseagreen");
        colorNames.put("#7B68EE", "mediumslateblue");
        colorNames.put("#00FA9A", "mediumspringgreen");
        colorNames.put("#48D1CC", "mediumturquoise");
        colorNames.put("#C71585", "mediumvioletred");
        colorNames.put("#191970", "midnightblue");
        colorNames.put("#F5FFFA", "mintcream");
        colorNames.put("#FFE4E1", "mistyrose");
        colorNames.put("#FFE4B5", "moccasin");
        colorNames.put("#FFDEAD", "navajowhite");
        colorNames.put("#FDF5E6", "oldlace");
        colorNames.put("#6B8E23", "olivedrab");
        colorNames.put("#FFA500", "orange");
        colorNames.put("#FF4500", "orangered");
        colorNames.put("#DA70D6", "orchid");
        colorNames.put("#EEE8AA", "palegoldenrod");
        colorNames.put("#98FB98", "palegreen");
        colorNames.put("#AFEEEE", "paleturquoise");
        colorNames.put("#DB7093", "palevioletred");
        colorNames.put("#FFEFD5", "papayawhip");
        colorNames.put("#FFDAB9", "peachpuff");
        colorNames.put("#CD853F", "peru");
        colorNames.put("#FFC0CB", "pink");
        colorNames.put("#DDA0DD", "plum");
        colorNames.put("#B0E0E6", "powderblue");
        colorNames.put("#BC8F8F", "rosybrown");
        colorNames.put("#4169E1", "royalblue");
        colorNames.put("#8B4513", "saddlebrown");
        colorNames.put("#FA8072", "salmon");
        colorNames.put("#F4A460", "sandybrown");
        colorNames.put("#2E8B57", "seagreen");
        colorNames.put("#FFF5EE", "seashell");
        colorNames.put("#A0522D", "sienna");
        colorNames.put("#87CEEB", "skyblue");
        colorNames.put("#6A5ACD", "slateblue");
        colorNames.put("#708090", "slategray");
        colorNames.put("#FFFAFA", "snow");
        colorNames.put("#00FF7F", "springgreen");
        colorNames.put("#4682B4", "steelblue");
        colorNames.put("#D2B48C", "tan");
        colorNames.put("#D8BFD8", "thistle");
        colorNames.put("#FF6347", "tomato");
        colorNames.put("#40E0D0", "turquoise");
        colorNames.put("#EE82EE", "violet");
        colorNames.put("#F5DEB3", "wheat");
        colorNames.put("#F5F5F5", "whitesmoke");
        colorNames.put("#9ACD32", "yellowgreen");
    }
}
