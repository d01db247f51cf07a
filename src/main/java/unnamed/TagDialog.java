/*
 * Base form for the tag dialogs. The constructor sets the title and apply command from the mode.
 * Subclasses call the build methods, and each appends one item preset from the current document's
 * tags. buildTagHtml turns the chosen flags back into opening or closing markup. On apply,
 * commandAction passes tagName() and the mode to the TagEditor's placeItem and returns to the
 * editor. Because every build method appends to the form, the order a subclass calls them in is
 * the order the items appear.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import wen.wExplorer;

public abstract class TagDialog extends Form implements CommandListener {
	public wExplorer explorer;
	public Command applyCommand, continueCommand;
	public int mode;
	public Alert confirmAlert;
	
	/**
	 * Modes 2 and 3 get the insert label, mode 4 gets replace, and every other mode gets change.
	 * titleFor uses the same split, so the title and the command label stay paired.
	 */
	public TagDialog(wExplorer main_class, int tag_form_mode) {
		super(titleFor(tag_form_mode));
		
		switch (tag_form_mode) {
			case 2:
			case 3:
				applyCommand = new Command(main_class.res.get("insert"),Command.OK,1);
				break;
			case 4:
				applyCommand = new Command(main_class.res.get("replace"),Command.OK,1);
				break;
			default:
				applyCommand = new Command(main_class.res.get("change"),Command.OK,1);
				break;
		}
		explorer = main_class;
		mode = tag_form_mode;
		
		addCommand(applyCommand);
		addCommand(main_class.cancel);
		setCommandListener(this);
	}
	
	/**
	 * Indexes 0 to 2 are bold, italic and underline, each preset when a b, i or u tag is found.
	 * With advanced set, strike goes at index 3, and marquee and blink at 4 and 5 unless
	 * getFileName() equals "xhtml". buildTagHtml reads these fixed indexes back.
	 */
	public final ChoiceGroup buildFontGroup(HtmlParser doc, boolean advanced) {
		ChoiceGroup group = new ChoiceGroup(explorer.res.get("font")+":",ChoiceGroup.MULTIPLE,new String[]{
			explorer.res.get("bold"),
			explorer.res.get("italic"),
			explorer.res.get("underline")
		},new Image[]{null,null,null});

		group.setSelectedFlags(new boolean[]{
			doc.findTag("b",false)!=null,
			doc.findTag("i",false)!=null,
			doc.findTag("u",false)!=null
		});

		if(advanced) {
			group.append(explorer.res.get("strike"),null);

			//XHTML не поддерживает бегущую строку
			if(!explorer.editor.getFileName().equals("xhtml")) {
				group.append(explorer.res.get("marquee"),null);
				group.append(explorer.res.get("blink"),null);
			}

			if(doc.findTag("s",false)!=null) {
				group.setSelectedIndex(3,true);
			}
			
			//XHTML не поддерживает бегущую строку
			if(!explorer.editor.getFileName().equals("xhtml")) {
				if(doc.findTag("marquee",false)!=null) {
					group.setSelectedIndex(4,true);
				}

				if(doc.findTag("blink",false)!=null) {
					group.setSelectedIndex(5,true);
				}
			}
		}
		
		append(group);
		return group;
	}
	
	/**
	 * Index 0 is selected only when neither small nor big is found. buildTagHtml reads index 1 as
	 * small and index 2 as big.
	 */
	public final ChoiceGroup buildSizeGroup(HtmlParser doc) {
		ChoiceGroup group = new ChoiceGroup(explorer.res.get("size")+":",ChoiceGroup.EXCLUSIVE,new String[]{
			explorer.res.get("normal"),
			explorer.res.get("small"),
			explorer.res.get("big")
		},new Image[]{null,null,null});
		
		group.setSelectedFlags(new boolean[]{
			doc.findTag("small",false)==null && doc.findTag("big",false)==null,
			doc.findTag("small",false)!=null,
			doc.findTag("big",false)!=null
		});
				
		append(group);
		return group;
	}
	
	/**
	 * The color comes from the first font tag's color attribute, unescaped. It is cut to the
	 * field's 20-character limit before setString. If the field still rejects the text, the catch
	 * leaves it empty.
	 */
	public final TextField buildColorField(HtmlParser doc) {
		String curColor;
		HtmlElement font = doc.findTag("font",false);
		curColor = "";
		if(font!=null) {
			String cc = (String)font.attributes.get("color");
			if(cc!=null) curColor = StringUtils.unescapeHtml(cc);
		}
		
		TextField field = new TextField(explorer.res.get("color")+":","",20,TextField.URL);
		try {
			field.setString(curColor.length()>20?curColor.substring(0,20):curColor);
		} catch(Exception e) { }
		field.setLayout(Item.LAYOUT_LEFT);
		append(field);
		return field;
	}
	
	/**
	 * Only behavior "alternate" selects two-way at index 1. An absent or other value selects
	 * one-way.
	 */
	public final ChoiceGroup buildScrollGroup(HtmlElement marquee) {
		boolean one_way = true;
		String behavior = (String)marquee.attributes.get("behavior");
		if(behavior!=null && behavior.equals("alternate")) one_way=false;
		
		ChoiceGroup group = new ChoiceGroup(explorer.res.get("scrolling_type")+":",ChoiceGroup.EXCLUSIVE,new String[]{
			explorer.res.get("oneway"), explorer.res.get("twoway")
		},new Image[]{null,null});
		group.setSelectedFlags(new boolean[]{one_way,!one_way});
		append(group);
		return group;
	}
	
	/**
	 * Right, up and down map to indexes 1 to 3, and a missing or unknown direction falls back to
	 * left at 0. buildTagHtml decodes the same mapping.
	 */
	public final ChoiceGroup buildDirectionGroup(HtmlElement marquee) {
		ChoiceGroup group = new ChoiceGroup(explorer.res.get("scrolling_direction")+":",ChoiceGroup.EXCLUSIVE,new String[]{
			explorer.res.get("left"), explorer.res.get("right"), explorer.res.get("up"), explorer.res.get("down")
		},new Image[]{null,null,null,null});

		String direction = (String)marquee.attributes.get("direction");
		if(direction!=null) {
			if(direction.equals("right")) {
				group.setSelectedIndex(1,true);
			} else if(direction.equals("up")) {
				group.setSelectedIndex(2,true);
			} else if(direction.equals("down")) {
				group.setSelectedIndex(3,true);
			} else {
				group.setSelectedIndex(0,true);
			}
		} else {
			group.setSelectedIndex(0,true);
		}
		append(group);
		return group;
	}
	
	/**
	 * @param doc HtmlParser текущего редактора
	 * @return ChoiceGroup для задания использования переноса строки
	 */
	public final ChoiceGroup buildBreakGroup(HtmlParser doc) {
		//Если хотя бы один тэг br существует или документ пуст - по умолчанию выбран перенос
		int br_count = doc.countTagsNamed("br");
		// For example, a non-empty document with no br tag selects "no" at index 1.
		ChoiceGroup group = new ChoiceGroup(explorer.res.get("br")+":",ChoiceGroup.EXCLUSIVE,new String[]{
			explorer.res.get("yes"), explorer.res.get("no")
		},new Image[]{null,null});
		boolean break_selected = br_count>0 || doc.size()==0;
		group.setSelectedFlags(new boolean[]{break_selected,!break_selected});
		append(group);
		return group;
	}
	
	/**
	 * Passes no link, color, marquee groups or class and id fields. The output then holds only
	 * size, strike, bold, italic, underline and blink tags.
	 */
	public final String buildTag(ChoiceGroup font_group, ChoiceGroup size_group, boolean start) {
		return buildTagAttrs(font_group, size_group, start, null, null, null, null);
	}
	
	public final String buildTagAttrs(ChoiceGroup font_group, ChoiceGroup size_group, boolean start, String href, String color, ChoiceGroup scroll_type_group, ChoiceGroup direction_group) {
		return buildTagHtml(font_group, size_group, start, href, color, scroll_type_group, direction_group, null, null);
	}
	
	/**
	 * Call once with start true and once with start false, using the same arguments, so the
	 * closing string mirrors the opening one. Example: a plain group with bold and italic and size
	 * big opens "<big><b><i>" and closes "</i></b></big>".
	 */
	public final String buildTagHtml(ChoiceGroup font_group, ChoiceGroup size_group, boolean start, String href, String color, ChoiceGroup scroll_type_group, ChoiceGroup direction_group, TextField class_field, TextField style_field) {
		// Six slots fit the largest group. getSelectedFlags sets entries past the group's size to
		// false, so a 3- or 4-item group never turns on marquee or blink.
		boolean[] states = new boolean[6];
		font_group.getSelectedFlags(states);
		
		int size = size_group.getSelectedIndex();
		
		// Only buildFontGroup with advanced adds a fourth item, so a size above 3 marks an
		// advanced group.
		boolean advanced = font_group.size()>3;
		
		String temp = "";
		if(start) {
			if(advanced && states[4]) {
				temp+="<marquee behavior=\"";
				
				// Index 1 of scroll_type_group means alternate. When it
				// is null the behavior attribute is left empty.
				if(scroll_type_group!=null) {
					temp+=(scroll_type_group.getSelectedIndex()==1?"alternate":"scroll");
				}
				temp+="\" direction=\"";
				
				// direction_group's indexes follow
				// buildDirectionGroup: 0 left, 1 right, 2 up, 3 down.
				if(direction_group!=null) {
					int d_index = direction_group.getSelectedIndex();
					if(d_index==1) {
						temp+="right";
					} else if(d_index==2) {
						temp+="up";
					} else if(d_index==3) {
						temp+="down";
					} else {
						temp+="left";
					}
				}
				temp+="\" loop=\"-1\">";
			}
			// An href takes precedence: class and id go on the a element and no span is opened.
			// style_field's text is written as the id attribute.
			if(href!=null) {
				temp+="<a href=\"";
				temp+=StringUtils.escapeHtml(href);
				temp+="\"";
				if(class_field!=null && class_field.getString().length()>0) {
					temp+=" class=\"";
					temp+=StringUtils.escapeHtml(class_field.getString());
					temp+="\"";
				}
				if(style_field!=null && style_field.getString().length()>0) {
					temp+=" id=\"";
					temp+=StringUtils.escapeHtml(style_field.getString());
					temp+="\"";
				}
				temp+=">";
			} else if((class_field!=null && class_field.getString().length()>0) || (style_field!=null && style_field.getString().length()>0)) {
				temp+="<span";
				if(class_field!=null && class_field.getString().length()>0) {
					temp+=" class=\"";
					temp+=StringUtils.escapeHtml(class_field.getString());
					temp+="\"";
				}
				if(style_field!=null && style_field.getString().length()>0) {
					temp+=" id=\"";
					temp+=StringUtils.escapeHtml(style_field.getString());
					temp+="\"";
				}
				temp+=">";
			}
			// The same null-or-empty test guards the closing font tag, so the pair stays matched.
			if(color!=null && !color.equals("")) {
				temp+="<font color=\"";
				temp+=StringUtils.escapeHtml(color);
				temp+="\">";
			}
			if(size==1) {
				temp+="<small>";
			} else if(size==2) {
				temp+="<big>";
			}
			if(advanced && states[3]) {
				temp+="<s>";
			}
			if(states[0]) {
				temp+="<b>";
			}
			if(advanced) {
				//Теги закрываются в обратном порядке открытия, поэтому underline идёт перед italic
				if(states[2]) {
					temp+="<u>";
				}
				if(states[1]) {
					temp+="<i>";
				}	
				if(states[5]) {
					temp+="<blink>";
				}
			} else {
				if(states[1]) {
					temp+="<i>";
				}
				if(states[2]) {
					temp+="<u>";
				}
			}
		} else {
			if(advanced) {
				//Теги закрываются в обратном порядке открытия
				if(states[5]) {
					temp+="</blink>";
				}
				if(states[1]) {
					temp+="</i>";
				}	
				if(states[2]) {
					temp+="</u>";
				}
			} else {
				if(states[2]) {
					temp+="</u>";
				}
				if(states[1]) {
					temp+="</i>";
				}
			}
			if(states[0]) {
				temp+="</b>";
			}
			// This test matches advanced, since advanced groups are the only ones with four or
			// more items.
			if(font_group.size()>=4 && states[3]) {
				temp+="</s>";
			}
			if(size==1) {
				temp+="</small>";
			} else if(size==2) {
				temp+="</big>";
			}
			if(color!=null && !color.equals("")) {
				temp+="</font>";
			}
			// The a or span is closed as it was opened, and the marquee only for advanced groups.
			if(href!=null) {
				temp+="</a>";
			} else if((class_field!=null && class_field.getString().length()>0) || (style_field!=null && style_field.getString().length()>0)) {
				temp+="</span>";
			}
			if(advanced && states[4]) {
				temp+="</marquee>";
			}
		}
				
		return temp;
	}
	
	/**
	 * Index 0 is "yes" in buildBreakGroup and yields a self-closing br.
	 */
	public final String lineBreakFor(ChoiceGroup break_group) {
		if(break_group.getSelectedIndex()==0) return "<br/>";
		else return "";
	}

	/**
	 * The alert and continueCommand are built on first need and reused after that. Until then
	 * continueCommand is null and matches no real command. The casts require explorer.editor to be
	 * a TagEditor.
	 */
	public void commandAction(Command command, Displayable d) {
		if(command == applyCommand && explorer.editor.getFileName().equals("xhtml") && ((TagEditor)explorer.editor).cursor == 0 && this instanceof DivEditor) {
			if(confirmAlert==null) {
				confirmAlert = new Alert(explorer.res.get("alert"),explorer.res.get("p_to_div_alert"),null,AlertType.CONFIRMATION);
				confirmAlert.setTimeout(Alert.FOREVER);
				confirmAlert.setCommandListener(this);
				confirmAlert.addCommand(explorer.cancel);
				continueCommand = new Command(explorer.res.get("continue"),Command.OK,1);
				confirmAlert.addCommand(continueCommand);
			}
			Display.getDisplay(explorer).setCurrent(confirmAlert);
			return;
		}
		
		// Both apply and continue place the item; continue then also rewrites p elements as div.
		if(command == applyCommand || command == continueCommand) {
			((TagEditor)explorer.editor).placeItem(tagName(), mode);
		}
		
		if(command == continueCommand) {
			// "<p " covers p tags with attributes. "</p><" is replaced before plain "</p>", so a
			// close followed directly by a tag gets a newline. Example: "<p>a</p><p>b</p>" becomes
			// "<div>a</div>\n<div>b</div>".
			String new_expr = StringUtils.replaceAll("<p>","<div>",((TagEditor)explorer.editor).getString());
			new_expr = StringUtils.replaceAll("<p ","<div ",new_expr);
			new_expr = StringUtils.replaceAll("</p><","</div>\n<",new_expr);
			new_expr = StringUtils.replaceAll("</p>","</div>",new_expr);
			((TagEditor)explorer.editor).setString(new_expr);
		}
		
		// Cancel, and any command not handled above, just returns to the editor.
		explorer.editor.show();
	}
	
	public abstract String tagName();

	/**
	 * Any mode other than 2, 3 or 4 gets the edit label, matching the constructor's default
	 * command.
	 */
	public static final String titleFor(int tag_form_mode) {
		String tag_name;
		if(tag_form_mode == 2) {
			tag_name = EditMenu.insertAfterLabel;
		} else if(tag_form_mode == 3) {
			tag_name = EditMenu.insertBeforeLabel;
		} else if(tag_form_mode == 4) {
			tag_name = EditMenu.replaceLabel;
		} else {
			tag_name = EditMenu.editLabel;
		}
		return tag_name;
	}
}
