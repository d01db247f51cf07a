/*
 * Builds an editor for a page's head and body settings, then turns the edited values back into
 * markup. The constructor parses the page once and copies what it finds into text fields with
 * length caps. It also adds colour, statistics, banner and buffer controls. tagName rebuilds
 * markup only from the fields' current strings, so a value read from the page survives only while
 * it is still in a field. commandAction handles the form's own commands, writes the statistics and
 * banner choices into the shared TagEditor, and hands every other command to TagDialog.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

/**
 * Form for editing a page's head and body attributes: it reads the first title text, body, refresh meta
 * and link tags from the given markup, and tagName writes them back as markup ending with an open
 * body tag.
 */
public final class PageHeadForm extends TagDialog implements CommandListener {
    public TextField titleField;
    public TextField redirectUrlField;
    public TextField redirectSecondsField;
    public TextField backgroundColorField;
    public TextField linksColorField;
    public TextField textColorField;
    public TextField visitedLinksColorField;
    public TextField backgroundImageUrlField;
    public TextField cssUrlField;
    /**
     * Filled by the constructor's single parse call; every tag and text lookup in the constructor
     * reads from it.
     */
    public HtmlParser parser = new HtmlParser();
    public Command backgroundColorCommand;
    public Command linksColorCommand;
    public Command textColorCommand;
    public Command visitedLinksColorCommand;
    public Command cssFromBufferCommand;
    /**
     * Created only under the site-port or modified condition checked in the constructor, so it may
     * be null when commandAction runs.
     */
    public ChoiceGroup statisticsGroup;
    public ChoiceGroup bannerGroup;

    public PageHeadForm(wExplorer ex, String page, int num) {
        super(ex, num);
        parser.parse(page);
        String title = "";
        String text;
        // Whatever text the parser finds when searching from element index 0 becomes the title; if
        // none is found, the title stays empty.
        if ((text = parser.findTextFrom(0)) != null) {
            title = StringUtils.unescapeHtml(text);
        }

        String redirectUrl = "";
        String redirectSeconds = "";
        String backgroundColor = "";
        String linksColor = "";
        String textColor = "";
        String visitedLinksColor = "";
        String backgroundImageUrl = "";
        HtmlElement element;
        // Only the body tag returned by findTag is read. Each missing attribute leaves its value
        // empty, and found values are unescaped so the fields show plain text.
        if ((element = parser.findTag("body", false)) != null) {
            String value;
            if ((value = (String) element.attributes.get("bgcolor")) != null) {
                backgroundColor = StringUtils.unescapeHtml(value);
            }
            if ((value = (String) element.attributes.get("background")) != null) {
                backgroundImageUrl = StringUtils.unescapeHtml(value);
            }
            if ((value = (String) element.attributes.get("link")) != null) {
                linksColor = StringUtils.unescapeHtml(value);
            }
            if ((value = (String) element.attributes.get("text")) != null) {
                textColor = StringUtils.unescapeHtml(value);
            }
            if ((value = (String) element.attributes.get("vlink")) != null) {
                visitedLinksColor = StringUtils.unescapeHtml(value);
            }
        }

        // Each value is cut to the field's maximum size before setString, because a longer string
        // would make setString throw; a 30-character title keeps its first 16 characters.
        titleField = new TextField(this.explorer.res.get("title") + ":", "", 16, TextField.ANY);
        // setString can still throw when the text breaks the field's input constraint; the catch
        // then leaves the field empty instead of failing the whole form.
        try {
            titleField.setString(title.length() > 16 ? title.substring(0, 16) : title);
        } catch (Exception ignored) {
        }
        titleField.setLayout(Item.LAYOUT_LEFT);
        this.append(titleField);

        // <meta http-equiv="refresh" content="seconds; url=...">
        for (element = parser.findTag("meta", false); element != null; element = parser.findTagFrom("meta", false, parser.elements.indexOf(element) + 1)) {
            String httpEquiv;
            // Meta tags that are not a refresh, such as a charset, are passed over, and the first
            // refresh is read. With no refresh both redirect values stay empty.
            if ((httpEquiv = (String) element.attributes.get("http-equiv")) != null && httpEquiv.toLowerCase().equals("refresh")) {
                String content;
                if ((content = (String) element.attributes.get("content")) != null) {
                    // For content "5; URL=next.html", the first part "5" becomes the seconds. The
                    // second part is trimmed, matched case-insensitively against url=, and cut
                    // after those four characters, giving next.html in its original case. Without
                    // a url= part only the seconds are kept.
                    Vector items = StringUtils.split(content, ';');
                    redirectSeconds = StringUtils.unescapeHtml((String) items.elementAt(0));
                    String urlPart;
                    if (items.size() > 1 && (urlPart = ((String) items.elementAt(1)).trim()).length() > 0 && urlPart.toLowerCase().startsWith("url=")) {
                        redirectUrl = StringUtils.unescapeHtml(urlPart.substring(4));
                    }
                }
                // Stopping here means any later refresh meta tag is never read.
                break;
            }
        }

        String cssUrl = "";
        // Only the link tag returned by findTag is checked. If it is not a text/css stylesheet,
        // the CSS field starts empty even when a later link tag is one.
        if ((element = parser.findTag("link", false)) != null) {
            String rel = (String) element.attributes.get("rel");
            String type = (String) element.attributes.get("type");
            String href;
            if (rel != null && rel.toLowerCase().equals("stylesheet") && type != null && type.toLowerCase().equals("text/css") && (href = (String) element.attributes.get("href")) != null) {
                cssUrl = StringUtils.unescapeHtml(href);
            }
        }

        // The colour fields use the URL input constraint and a 20-character cap, which limits both
        // the page value shown here and what the user can type.
        backgroundColorField = new TextField(this.explorer.res.get("background_color") + ":", "", 20, TextField.URL);
        try {
            backgroundColorField.setString(backgroundColor.length() > 20 ? backgroundColor.substring(0, 20) : backgroundColor);
        } catch (Exception ignored) {
        }
        backgroundColorField.setLayout(Item.LAYOUT_LEFT);
        this.append(backgroundColorField);

        linksColorField = new TextField(this.explorer.res.get("links_color") + ":", "", 20, TextField.URL);
        try {
            linksColorField.setString(linksColor.length() > 20 ? linksColor.substring(0, 20) : linksColor);
        } catch (Exception ignored) {
        }
        linksColorField.setLayout(Item.LAYOUT_LEFT);
        this.append(linksColorField);

        textColorField = new TextField(this.explorer.res.get("text_color") + ":", "", 20, TextField.URL);
        try {
            textColorField.setString(textColor.length() > 20 ? textColor.substring(0, 20) : textColor);
        } catch (Exception ignored) {
        }
        textColorField.setLayout(Item.LAYOUT_LEFT);
        this.append(textColorField);

        visitedLinksColorField = new TextField(this.explorer.res.get("visited_links_color") + ":", "", 20, TextField.URL);
        try {
            visitedLinksColorField.setString(visitedLinksColor.length() > 20 ? visitedLinksColor.substring(0, 20) : visitedLinksColor);
        } catch (Exception ignored) {
        }
        visitedLinksColorField.setLayout(Item.LAYOUT_LEFT);
        this.append(visitedLinksColorField);

        // The three address fields share a 150-character cap, so longer addresses from the page
        // are shown cut short, and tagName writes them back that way.
        backgroundImageUrlField = new TextField(this.explorer.res.get("background_image_url") + ":",
                "", 150, TextField.URL);
        try {
            backgroundImageUrlField.setString(backgroundImageUrl.length() > 150 ? backgroundImageUrl.substring(0, 150) : backgroundImageUrl);
        } catch (Exception ignored) {
        }
        backgroundImageUrlField.setLayout(Item.LAYOUT_LEFT);
        this.append(backgroundImageUrlField);

        redirectUrlField = new TextField(this.explorer.res.get("redirect_url") + ":",
                "", 150, TextField.URL);
        try {
            redirectUrlField.setString(redirectUrl.length() > 150 ? redirectUrl.substring(0, 150) : redirectUrl);
        } catch (Exception ignored) {
        }
        redirectUrlField.setLayout(Item.LAYOUT_LEFT);
        this.append(redirectUrlField);

        redirectSecondsField = new TextField(this.explorer.res.get("redirect_after") + " (" + this.explorer.res.get("in_sec") + "):",
                "", 3, TextField.NUMERIC);
        // The seconds field is NUMERIC, so a page value such as "abc" makes setString throw and
        // the field stays empty; tagName then writes no refresh at all.
        try {
            redirectSecondsField.setString(redirectSeconds.length() > 3 ? redirectSeconds.substring(0, 3) : redirectSeconds);
        } catch (Exception ignored) {
        }
        redirectSecondsField.setLayout(Item.LAYOUT_LEFT);
        this.append(redirectSecondsField);

        cssUrlField = new TextField(this.explorer.res.get("css_url") + ":", "", 150, TextField.URL);
        try {
            cssUrlField.setString(cssUrl.length() > 150 ? cssUrl.substring(0, 150) : cssUrl);
        } catch (Exception ignored) {
        }
        cssUrlField.setLayout(Item.LAYOUT_LEFT);
        this.append(cssUrlField);

        // commandAction tells these commands apart by reference, so their shared type and priority
        // do not matter there.
        backgroundColorCommand = new Command(this.explorer.res.get("background_color"), Command.OK, 1);
        this.addCommand(backgroundColorCommand);
        linksColorCommand = new Command(this.explorer.res.get("links_color"), Command.OK, 1);
        this.addCommand(linksColorCommand);
        textColorCommand = new Command(this.explorer.res.get("text_color"), Command.OK, 1);
        this.addCommand(textColorCommand);
        visitedLinksColorCommand = new Command(this.explorer.res.get("visited_links_color"), Command.OK, 1);
        this.addCommand(visitedLinksColorCommand);

        // Grouped as (site set and port above 0) or editor modified. The statistics choice starts
        // on exactly when the editor is already modified.
        if (this.explorer.site != null && this.explorer.site.port > 0 || ((TagEditor) this.explorer.editor).modified) {
            statisticsGroup = new ChoiceGroup(this.explorer.res.get("statistics") + ":", Choice.EXCLUSIVE, new String[]{this.explorer.res.get("on"), this.explorer.res.get("off")}, new Image[]{null, null});
            statisticsGroup.setSelectedFlags(new boolean[]{((TagEditor) this.explorer.editor).modified, !((TagEditor) this.explorer.editor).modified});
            this.append(statisticsGroup);
        }
        // The banner choice is always added, unlike the statistics one.
        bannerGroup = new ChoiceGroup(this.explorer.res.get("banner_network") + ":", Choice.EXCLUSIVE, new String[]{this.explorer.res.get("on"), this.explorer.res.get("off")}, new Image[]{null, null});
        // Index 0 means banners are on, so the flags are the inverse of locked.
        bannerGroup.setSelectedFlags(new boolean[]{!((TagEditor) this.explorer.editor).locked, ((TagEditor) this.explorer.editor).locked});
        this.append(bannerGroup);

        // The two URL buffer commands belong to wExplorer and are reused here, while the CSS one
        // is created by this form.
        if (!this.explorer.buffer.equals("") && this.explorer.buffer.startsWith("http://")) {
            this.addCommand(this.explorer.url_from_buffer);
            this.addCommand(this.explorer.url_img_from_buffer);
            cssFromBufferCommand = new Command(this.explorer.res.get("url_css_from_buffer"), Command.OK, 1);
            this.addCommand(cssFromBufferCommand);
        }

        // Sends the form's commands to the commandAction below, which passes the ones it does not
        // handle to TagDialog.
        this.setCommandListener(this);
    }

    /**
     * The title element is always written, even when empty; every other piece appears only when
     * its field is non-empty.
     */
    public final String tagName() {
        String result = "<title>" + StringUtils.escapeHtml(titleField.getString());
        result = result + "</title>";

        // A refresh needs both parts: seconds 5 and URL a.html give <meta http-equiv="Refresh"
        // content="5; URL=a.html"/>. If either field is empty, no meta tag is written. The seconds
        // are written unescaped.
        if (redirectUrlField.getString().length() > 0 && redirectSecondsField.getString().length() > 0) {
            result = result + "<meta http-equiv=\"Refresh\" content=\"";
            result = result + redirectSecondsField.getString();
            result = result + "; URL=";
            result = result + StringUtils.escapeHtml(redirectUrlField.getString());
            result = result + "\"/>";
        }

        if (cssUrlField.getString().length() > 0) {
            result = result + "<link rel=\"stylesheet\" type=\"text/css\" href=\"";
            result = result + StringUtils.escapeHtml(cssUrlField.getString());
            result = result + "\"/>";
        }

        // Attributes follow in the order bgcolor, background, link, text, vlink, so a form with no
        // values yields a bare <body>.
        result = result + "</head><body";

        // A non-empty result from StringUtils.toHexColor is written as is; an empty result means
        // the field's own text is escaped and written instead. The link, text and vlink colours
        // repeat this rule.
        if (backgroundColorField.getString().length() > 0) {
            result = result + " bgcolor=\"";
            String color;
            if ((color = StringUtils.toHexColor(backgroundColorField.getString())).length() > 0) {
                result = result + color;
            } else {
                result = result + StringUtils.escapeHtml(backgroundColorField.getString());
            }
            result = result + "\"";
        }
        if (backgroundImageUrlField.getString().length() > 0) {
            result = result + " background=\"";
            result = result + StringUtils.escapeHtml(backgroundImageUrlField.getString());
            result = result + "\"";
        }
        if (linksColorField.getString().length() > 0) {
            result = result + " link=\"";

            String color;
            if ((color = StringUtils.toHexColor(linksColorField.getString())).length() > 0) {
                result = result + color;
            } else {
                result = result + StringUtils.escapeHtml(linksColorField.getString());
            }
            result = result + "\"";
        }
        if (textColorField.getString().length() > 0) {
            result = result + " text=\"";

            String color;
            if ((color = StringUtils.toHexColor(textColorField.getString())).length() > 0) {
                result = result + color;
            } else {
                result = result + StringUtils.escapeHtml(textColorField.getString());
            }
            result = result + "\"";
        }
        if (visitedLinksColorField.getString().length() > 0) {
            result = result + " vlink=\"";

            String color;
            if ((color = StringUtils.toHexColor(visitedLinksColorField.getString())).length() > 0) {
                result = result + color;
            } else {
                result = result + StringUtils.escapeHtml(visitedLinksColorField.getString());
            }
            result = result + "\"";
        }
        result = result + ">";

        return result;
    }

    /**
     * The colour commands open a picker bound to the matching field. The buffer commands copy the
     * buffer into a field. Any other command applies the statistics and banner choices and then
     * passes on to TagDialog.
     */
    public final void commandAction(Command command, Displayable displayable) {
        // Each picker gets this form and one target field, so one ColorPicker class serves all
        // four colours.
        if (command == backgroundColorCommand) {
            ColorPicker f = new ColorPicker(this.explorer, this, backgroundColorField);
            f.show();
        } else if (command == linksColorCommand) {
            ColorPicker f = new ColorPicker(this.explorer, this, linksColorField);
            f.show();
        } else if (command == textColorCommand) {
            ColorPicker f = new ColorPicker(this.explorer, this, textColorField);
            f.show();
        } else if (command == visitedLinksColorCommand) {
            ColorPicker f = new ColorPicker(this.explorer, this, visitedLinksColorField);
            f.show();
        } else if (command == this.explorer.url_from_buffer) {
            try {
                redirectUrlField.setString(this.explorer.buffer);
            } catch (Exception ignored) {
            }
        } else if (command == this.explorer.url_img_from_buffer) {
            try {
                backgroundImageUrlField.setString(this.explorer.buffer);
            } catch (Exception ignored) {
            }
        } else if (command == cssFromBufferCommand) {
            try {
                cssUrlField.setString(this.explorer.buffer);
            } catch (Exception ignored) {
            }
        } else {
            // The editor changes only when the choice differs from its state. Switching off a
            // modified editor calls removeMarker, and switching on calls markModified only while
            // the site still has a port above 0.
            if (statisticsGroup != null) {
                if (((TagEditor) this.explorer.editor).modified && statisticsGroup.getSelectedIndex() == 1) {
                    ((TagEditor) this.explorer.editor).removeMarker();
                } else if (!((TagEditor) this.explorer.editor).modified && statisticsGroup.getSelectedIndex() == 0 && this.explorer.site != null && this.explorer.site.port > 0) {
                    ((TagEditor) this.explorer.editor).markModified();
                }
            }
            // Index 1 means off, so choosing off sets locked to true; this runs on every command
            // that reaches this branch.
            if (bannerGroup != null) {
                ((TagEditor) this.explorer.editor).locked = bannerGroup.getSelectedIndex() == 1;
            }

            // Because the editor state is updated first, the new statistics and banner settings
            // are already in place when TagDialog handles the command.
            super.commandAction(command, displayable);
        }
    }
}
