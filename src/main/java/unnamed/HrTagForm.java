/*
 * Edits a horizontal rule tag in a form. The constructor parses the given tag text and fills size,
 * width, alignment, color and, when needed, class and id from its attributes. tagName later builds
 * a self-closing hr tag from whatever the fields hold. Values are unescaped on the way in and
 * escaped on the way out through StringUtils. The form listens to its own commands: it handles the
 * color picker itself and passes the rest to TagDialog.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public final class HrTagForm extends TagDialog {

    public TextField sizeField, widthField, colorField, classField, idField;
    public ChoiceGroup alignGroup;
    public Command selectColorCommand;
    public HtmlParser document= new HtmlParser();

    public HrTagForm(wExplorer exp, String hrTag, int mode,
	    boolean newClass) {
	super(exp, mode);
	String s;
	document.parse(hrTag);
	// Only the hr element found in the parsed text is read. When none is found, every field keeps
	// its default, so the size shows 2 and the rest start empty.
	HtmlElement hrElement= document.findTag("hr", false);
	String size= "2";
	String w= "";
	String align= "";
	String color= "";
	if (hrElement!= null) {
	    if ((s= (String)hrElement.attributes.get("size"))!= null)
		size= StringUtils.unescapeHtml(s);
	    if ((s= (String)hrElement.attributes.get("width"))!= null)
		w= StringUtils.unescapeHtml(s);
	    if ((s= (String)hrElement.attributes.get("align"))!= null)
		align= StringUtils.unescapeHtml(s);
	    if ((s= (String)hrElement.attributes.get("color"))!= null)
		color= StringUtils.unescapeHtml(s);
	}
	sizeField= new TextField(exp.res.get("size")+"(px):", "", 2, TextField.NUMERIC);
	// Each value is cut to its field's maximum length first. setString throws when the text breaks
	// the field's constraint, such as a non-digit in the numeric size field, so the exception is
	// ignored and the field stays empty.
	try { sizeField.setString(size.length()> 2 ? size.substring(0,2) : size); } catch (Exception e) {}
	sizeField.setLayout(Item.LAYOUT_LEFT);
	append(sizeField);
	widthField= new TextField(exp.res.get("width")+":", "", 4, TextField.ANY);
	try { widthField.setString(w.length()> 4 ? w.substring(0,4) : w); } catch (Exception e) {}
	widthField.setLayout(Item.LAYOUT_LEFT);
	append(widthField);
	(alignGroup= new ChoiceGroup(exp.res.get("align")+":", Choice.EXCLUSIVE, new String[] {
		exp.res.get("as_is"), exp.res.get("left"), exp.res.get("center"),
		exp.res.get("right")}, new Image[] {null, null, null, null})).setSelectedFlags(new boolean[] {
		    !align.equals("left") && !align.equals("center") && !align.equals("right"),
		    align.equals("left"),
		    align.equals("center"),
		    align.equals("right")
	});
	// Index 0 means tagName leaves the align attribute out. It is selected whenever the parsed
	// value is anything but exactly left, center or right, so a case variant like Center also
	// selects it.
	append(alignGroup);
	colorField= new TextField(exp.res.get("color")+":", "", 20, TextField.URL);
	try { colorField.setString(color.length()> 20 ? color.substring(0,20) : color); } catch (Exception e) {}
	colorField.setLayout(Item.LAYOUT_LEFT);
	append(colorField);
	selectColorCommand= new Command(exp.res.get("select_color"), Command.OK, 1);
	addCommand(selectColorCommand);
	String nClass= "";
	String nId= "";
	if (hrElement!= null) {
	    if ((s= (String)hrElement.attributes.get("class"))!= null)
		nClass= StringUtils.unescapeHtml(s);
	    if ((s= (String)hrElement.attributes.get("id"))!= null)
		nId= StringUtils.unescapeHtml(s);
	}
	// The class and id fields exist only for a new class or when the tag already has one of them.
	// Otherwise both stay null, which tagName checks before reading them.
	if (newClass || nClass.length()> 0 || nId.length()> 0) {
	    classField= new TextField(exp.res.get("style_name")+":",
		    "", 50, TextField.URL);
	    try { classField.setString(nClass.length()> 50 ? nClass.substring(0,50) : nClass); } catch (Exception e) {}
	    classField.setLayout(Item.LAYOUT_LEFT);
	    append(classField);
	    idField= new TextField(exp.res.get("style_id")+":",
		    "", 50, TextField.URL);
	    try { idField.setString(nId.length()> 50 ? nId.substring(0,50) : nId); } catch (Exception e) {}
	    idField.setLayout(Item.LAYOUT_LEFT);
	    append(idField);
	}
	setCommandListener(this);
    }

    /**
     * Appends each non-empty attribute in a fixed order: size, width, align, color, class, id. For
     * example, size 3, center alignment and color #FF0000 give <hr size="3" align="center"
     * color="#FF0000"/>, and all fields empty give <hr/>.
     */
    public final String tagName() {
	String hrTag;
	int i;
	hrTag= "<hr";
	// Size is written as it is, since its field takes only digits. Width, color, class and id are
	// escaped.
	if (sizeField.getString().length()> 0)
	    hrTag= new StringBuffer().append(hrTag).append(" size=\"")
		    .append(sizeField.getString())
		    .append("\"").toString();
	if (widthField.getString().length()> 0)
	    hrTag= new StringBuffer().append(hrTag).append(" width=\"")
		    .append(StringUtils.escapeHtml(widthField.getString())).append("\"").toString();
	if ((i= alignGroup.getSelectedIndex())> 0) {
	    hrTag= new StringBuffer().append(hrTag).append(" align=\"").toString();
	    if (i== 1) hrTag= new StringBuffer().append(hrTag).append("left").toString();
	    else if (i== 2) hrTag= new StringBuffer().append(hrTag).append("center").toString();
	    else if (i== 3) hrTag= new StringBuffer().append(hrTag).append("right").toString();
	    hrTag= new StringBuffer().append(hrTag).append("\"").toString();
	}
	if (colorField.getString().length()> 0) hrTag= new StringBuffer().append(hrTag)
		    .append(" color=\"").append(StringUtils.escapeHtml(colorField.getString())).append("\"").toString();
	if (classField!= null && classField.getString().length()> 0) hrTag= new StringBuffer().append(hrTag)
		    .append(" class=\"").append(StringUtils.escapeHtml(classField.getString())).append("\"").toString();
	if (idField!= null && idField.getString().length()> 0) hrTag= new StringBuffer().append(hrTag)
		    .append(" id=\"").append(StringUtils.escapeHtml(idField.getString())).append("\"").toString();
	hrTag= new StringBuffer().append(hrTag).append("/>").toString();
	return hrTag;
    }


    /**
     * The color command opens a ColorPicker bound to colorField so it can fill in the chosen
     * color; every other command goes to TagDialog's handling.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c== selectColorCommand) {
	    ColorPicker cp= new ColorPicker(explorer, this, colorField);
	    cp.show();
	}
	else super.commandAction(c, d);
    }

}
