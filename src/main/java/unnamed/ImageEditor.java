package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public class ImageEditor extends TagDialog implements CommandListener {

    public TextField urlField;
    public TextField captionField;
    public ChoiceGroup optionsChoice;
    
    public boolean hasOptions;
    public HtmlParser htmlParser;

    public ImageEditor(wExplorer explorer, String selectedTag, int mode) {
        this(explorer, selectedTag, mode, true);
    }
    
    public ImageEditor(wExplorer explorer, String selectedTag, int mode, boolean hasOptions) {
        super(explorer, mode);

        this.hasOptions = hasOptions;

        htmlParser = new HtmlParser();
        htmlParser.parse(selectedTag);

        String imageUrl = "http://";
        String imageCaption = ".";
        HtmlElement imgElement;

        if ((imgElement = htmlParser.findTag("img", false)) != null) {
            String tempValue;
            
            //<IMG SRC="URL">
            if ((tempValue = (String) imgElement.attributes.get("src")) != null)
                imageUrl = StringUtils.unescapeHtml(tempValue);

            //<IMG ALT="CAPTION">
            if ((tempValue = (String) imgElement.attributes.get("alt")) != null)
                imageCaption = StringUtils.unescapeHtml(tempValue);
        }

        urlField = new TextField(explorer.res.get("image_url") + ":", "", 150, TextField.URL);
        try {
            // The URL is cut to the field's 150-character maximum before setString, which would
            // otherwise reject it. Other failures leave the field empty.
            urlField.setString((imageUrl.length() > 150) ? imageUrl.substring(0, 150) : imageUrl);
        } catch (Exception e) {}
        urlField.setLayout(Item.LAYOUT_LEFT);
        append(urlField);

        captionField = new TextField(explorer.res.get("caption") + ":", "", 32, TextField.ANY);
        try {
            // The caption is cut to the field's 32 characters.
            captionField.setString((imageCaption.length() > 32) ? imageCaption.substring(0, 32) : imageCaption);
        } catch (Exception e) {}
        captionField.setLayout(Item.LAYOUT_LEFT);
        append(captionField);

        if (hasOptions)
            optionsChoice = buildBreakGroup(htmlParser);
        
        if (!explorer.buffer.equals("") && explorer.buffer.startsWith("http://"))
            addCommand(explorer.url_from_buffer);

        setCommandListener(this);
    }

    public String tagName() {
        // Example: URL a.png and caption x produce <img src="a.png" alt="x"/>, followed by
        // whatever lineBreakFor returns.
        String resultTag = "<img";
        //<IMG SRC="URL">
        resultTag += " src=\"" + StringUtils.escapeHtml(urlField.getString());
        resultTag += "\" alt=\"";
        //<IMG ALT="CAPTION">
        resultTag += StringUtils.escapeHtml(captionField.getString());
        resultTag += "\"/>";

        if (hasOptions)
            resultTag += lineBreakFor(optionsChoice);

        return resultTag;
    }

    public void commandAction(Command c, Displayable d) {
        // Copies the buffer as it is now, not as it was at construction. Text longer than 150
        // characters makes setString throw; that exception is ignored and the field keeps its old
        // value. All other commands go to TagDialog.
        if (c == explorer.url_from_buffer)
            try {
                urlField.setString(explorer.buffer);
            } catch (Exception e) {}
        else
            super.commandAction(c, d);
    }

}
