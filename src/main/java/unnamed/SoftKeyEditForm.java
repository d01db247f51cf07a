/*
 * Edits a WML soft key written as a do element that holds a go link. The constructor parses the
 * old tag, reads the do label and name and the go href, unescapes them and fills two fields.
 * tagName escapes the fields and builds the tag again, keeping the name.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class SoftKeyEditForm extends TagDialog implements CommandListener
{
  public TextField softKeyField;
  public TextField urlField;

  public HtmlParser doc;
  public String doName = "";

  public SoftKeyEditForm(wExplorer wexp, String oldTag, int mode) {
    super(wexp, mode);
    doc = new HtmlParser();
    doc.parse(oldTag);
    HtmlElement doElement, goElement;
    String label = "";
    String url = "http://";

    if((doElement = doc.findTag("do", false)) != null) {
      String value = (String)doElement.attributes.get("label");
      if(value != null)
        label = StringUtils.unescapeHtml(value);
      value = (String)doElement.attributes.get("name");
      if(value != null)
        doName = StringUtils.unescapeHtml(value);
    }

    // A tag without a name gets "b" plus one more than the editor's doCount; for example doCount 2
    // gives "b3". This needs wexp.editor to be a WmlEditor.
    if(doName.length() == 0)
      doName = "b" + (((WmlEditor)wexp.editor).doCount + 1);

    if((goElement = doc.findTag("go", false)) != null) {
      String value = (String)goElement.attributes.get("href");
      if(value != null)
        url = StringUtils.unescapeHtml(value);
    }

    // The label is capped at 16 characters and the URL at 150. Longer values are cut before
    // setString.
    softKeyField = new TextField(wexp.res.get("soft_key")+":", "", 16, TextField.ANY);
    try {
      softKeyField.setString(label.length() > 16 ? label.substring(0, 16) : label);
    } catch (Exception e) {}
    softKeyField.setLayout(Item.LAYOUT_LEFT);

    append(softKeyField);
    urlField = new TextField("URL:", "", 150, TextField.URL);

    try {
      urlField.setString(url.length() > 150 ? url.substring(0,150) : url);
    } catch (Exception e) {}
    urlField.setLayout(Item.LAYOUT_LEFT);

    append(urlField);
    if(!wexp.buffer.equals("") && wexp.buffer.startsWith("http://"))
      addCommand(wexp.url_from_buffer);

    setCommandListener(this);
  }

  public final String tagName()
  {
    StringBuffer tag = new StringBuffer();
    tag.append("");

    // For name b1, label Back and URL a.wml the result is <do name="b1" type="options"
    // label="Back"><go href="a.wml"/></do>. An empty label drops the attribute, and an empty URL
    // leaves href empty.
    tag.append("<do").append(" name=\"").append(StringUtils.escapeHtml(doName)).append("\" type=\"options\"");
    if(softKeyField.getString().length() > 0)
      tag.append(" label=\"").append(StringUtils.escapeHtml(softKeyField.getString())).append("\"");
    tag.append("><go").append(" href=\"");
    if(urlField.getString().length() > 0)
      tag.append(StringUtils.escapeHtml(urlField.getString()));
    tag.append("\"/>");
    tag.append("</do>");

    return tag.toString();
  }

  /**
   * The paste command copies the buffer into the URL field. Every other command goes to TagDialog.
   */
  public final void commandAction(Command c, Displayable d) {
    if(c == explorer.url_from_buffer) {
      try {
        urlField.setString(explorer.buffer);
      } catch (Exception e) {}
    } else
      super.commandAction(c, d);
  }
}
