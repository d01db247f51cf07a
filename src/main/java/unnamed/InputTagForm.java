/*
 * Edits one HTML input element in a form. It parses the given markup and copies the name, value,
 * title, maxlength and type attributes of the input tag found into text fields and a text/password
 * choice. Missing attributes keep their defaults. tagName rebuilds the element from the current
 * field contents and appends the line break chosen in the trailer group. That group is built from
 * the same parsed document by the superclass helpers, and mode is only passed on to the
 * superclass.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class InputTagForm
extends TagDialog
{
  public TextField nameField;
  public TextField valueField;
  public TextField titleField;
  public TextField maxLengthField;
  public ChoiceGroup typeGroup;
  public ChoiceGroup trailer;
  public HtmlParser document;

  public InputTagForm(wExplorer explorer, String lines, int mode)
  {
    super(explorer, mode);
    document = new HtmlParser();
    document.parse(lines);
    int index;
    HtmlElement tag;
    String name = "";
    String value = "";
    String title = "";
    // Defaults used when there is no input tag or an attribute is absent.
    String maxLength = "999";
    String type = "text";
    if ((tag = document.findTag("input", false)) != null) {
      String str;
      if ((str = (String) tag.attributes.get("name")) != null) {
        name = StringUtils.unescapeHtml(str);
      }
      if ((str = (String) tag.attributes.get("value")) != null) {
        value = StringUtils.unescapeHtml(str);
      }
      if ((str = (String) tag.attributes.get("title")) != null) {
        title = StringUtils.unescapeHtml(str);
      }
      if ((str = (String) tag.attributes.get("maxlength")) != null) {
        maxLength = StringUtils.unescapeHtml(str);
      }
      if ((str = (String) tag.attributes.get("type")) != null) {
        // Lowercased before unescaping, so "PASSWORD" still selects the password choice.
        type = StringUtils.unescapeHtml(str.toLowerCase());
      }
    }
    // The fields hold at most 30, 100, 16 and 3 characters. Each value is cut to fit first,
    // because setString rejects longer text; a 40-character name keeps its first 30.
    nameField = new TextField(new StringBuffer().append(explorer.res.get("name2")).append(":").toString(), "", 30, TextField.URL);
    try {
      index = name.length() > 30 ? 30 : name.length();
      nameField.setString(name.substring(0, index));
    }
    catch (Exception e) {}
    nameField.setLayout(Item.LAYOUT_LEFT);
    append(nameField);
    valueField = new TextField(new StringBuffer().append(explorer.res.get("default_value")).append(":").toString(), "", 100, TextField.ANY);
    try {
      index = value.length() > 100 ? 100 : value.length();
      valueField.setString(value.substring(0, index));
    }
    catch (Exception e) {}
    valueField.setLayout(Item.LAYOUT_LEFT);
    append(valueField);
    titleField = new TextField(new StringBuffer().append(explorer.res.get("title")).append(":").toString(), "", 16, TextField.ANY);
    try {
      index = title.length() > 16 ? 16 : title.length();
      titleField.setString(title.substring(0, index));
    }
    catch (Exception e) {}
    titleField.setLayout(Item.LAYOUT_LEFT);
    append(titleField);
    maxLengthField = new TextField(new StringBuffer().append(explorer.res.get("size")).append(":").toString(), "", 3, TextField.NUMERIC);
    // The field is numeric, so a maxlength such as "abc" is rejected by setString and the catch
    // leaves the field empty.
    try {
      index = maxLength.length() > 3 ? 3 : maxLength.length();
      maxLengthField.setString(maxLength.substring(0, index));
    }
    catch (Exception e) {}
    maxLengthField.setLayout(Item.LAYOUT_LEFT);
    append(maxLengthField);
    typeGroup = new ChoiceGroup(new StringBuffer().append(explorer.res.get("type")).append(":").toString(), ChoiceGroup.EXCLUSIVE, new String[] { explorer.res.get("text"), explorer.res.get("password") }, new Image[] { null, null });
    // Any type other than "password", such as "hidden", selects text and is written back as
    // type="text".
    typeGroup.setSelectedFlags(new boolean[] { !type.equals("password"), type.equals("password") });
    append(typeGroup);
    trailer = buildBreakGroup(document);
  }

  /**
   * Always writes type and name, adds title, maxlength and value only when their fields are
   * non-empty, and escapes each value. For password, name "pw" and maxlength "8", the result is
   * <input type="password" name="pw" maxlength="8"/> followed by the trailer's line break.
   */
  public final String tagName() {
    String nodeName = new StringBuffer().append("<input type=\"").append(typeGroup.getSelectedIndex() == 1 ? "password" : "text").toString();
    nodeName = new StringBuffer().append(nodeName).append("\" name=\"").append(StringUtils.escapeHtml(nameField.getString())).append("\"").toString();
    if (titleField.getString().length() > 0) {
      nodeName = new StringBuffer().append(nodeName).append(" title=\"").append(StringUtils.escapeHtml(titleField.getString())).append("\"").toString();
    }
    if (maxLengthField.getString().length() > 0) {
      nodeName = new StringBuffer().append(nodeName).append(" maxlength=\"").append(StringUtils.escapeHtml(maxLengthField.getString())).append("\"").toString();
    }
    if (valueField.getString().length() > 0) {
      nodeName = new StringBuffer().append(nodeName).append(" value=\"").append(StringUtils.escapeHtml(valueField.getString())).append("\"").toString();
    }
    nodeName = new StringBuffer().append(nodeName).append("/>").toString();
    nodeName = new StringBuffer().append(nodeName).append(lineBreakFor(trailer)).toString();

    return nodeName;
  }
}
