/*
 * Edits raw WML, HTML or xHTML code as a single text field in a tag dialog. The constructor
 * removes a leading <!--t--> style marker from the given code, and tagName adds it back, so
 * codeType links the two.
 */
package unnamed;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public class CodeEditForm extends TagDialog
{
  public TextField codeField;
  /**
   * Marker letter. 'x' is stored as 'h', so xHTML and HTML code share the marker <!--h-->.
   */
  public char codeType;

  public CodeEditForm(wExplorer wexp, String code, int mode) {
    this(wexp, code, mode, 'w');
  }
  
  public CodeEditForm(wExplorer wexp, String code, int mode, char type) {
    super(wexp, mode);
	String lang = "";

	if (type == 'x') lang += "xHTML ";
	else if(type == 'h') lang += "HTML ";
	else lang += "WML ";

    codeField = new TextField(lang + wexp.res.get("code"), "", 2000, TextField.ANY);

    // strip a leading type marker from the code
    codeType = type == 'x' ? 'h' : type;
    try {
      // Each marker is 8 characters, for example <!--w-->, hence substring(8).
      if (code.startsWith("<!--"+codeType+"-->"))
        code = code.substring(8);
      // Cut to the field's capacity, which the device may set below the 2000 asked for.
      codeField.setString(code.length() > codeField.getMaxSize() ? code.substring(0,codeField.getMaxSize()) : code);
    } catch (Exception e) {
      System.out.println(e);
    }
    codeField.setLayout(Item.LAYOUT_LEFT);
    append(codeField);
  }

  public final String tagName()
  {
    StringBuffer tag = new StringBuffer();
    // Code that already starts with <!--c--> is returned as it is, without a second marker.
    if (!codeField.getString().startsWith("<!--c-->"))
		tag.append("<!--").append(codeType).append("-->");
    tag.append(codeField.getString());
    return tag.toString();
  }
}
