package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import wen.wExplorer;

public final class TemplateList implements CommandListener {
	public wExplorer explorer;
	
	public Command newCommand, editCommand, deleteCommand, createCommand;
	
	public List templateList;
	public Vector bodies;
	
	public TemplateList(wExplorer main_class) {
		this.bodies = new Vector();
		explorer = main_class;
		templateList = new List(explorer.res.get("templates"),List.IMPLICIT);

		newCommand = new Command(explorer.res.get("new_template"),Command.OK,1);
		editCommand = new Command(explorer.res.get("edit_template"),Command.OK,1);
		deleteCommand = new Command(explorer.res.get("delete_template"),Command.OK,1);
		createCommand = new Command(explorer.res.get("create_from_buffer"),Command.OK,1);
		
		Vector pairs = null;
		if(explorer.stored_templates.length()>0) {
			//Записи шаблонов разделены символом U+0001 (SOH)
			Vector items = StringUtils.split(explorer.stored_templates,'\u0001');
			for(int i = 0; i < items.size(); i++) {
				String item = (String)items.elementAt(i);
				if(item.length()<3) continue;
				
				//В пределах одной записи U+0002 разделяет название и содержимое
				pairs = StringUtils.split(item,'\u0002');
				//Надо обязательно проверить размер, чтобы не вылетело исключение
				if(pairs.size()==2) {
					templateList.append((String)pairs.elementAt(0),null);
					bodies.addElement((String)pairs.elementAt(1));
				}
			}
		}

		updateCommands();
		templateList.setCommandListener(this);
	}
	
	/**
	 * Отображает список шаблонов
	 */
	public final void show() {
		Display.getDisplay(explorer).setCurrent(templateList);
	}
	
	public final void updateCommands() {
		templateList.removeCommand(explorer.paste);
		templateList.removeCommand(explorer.cancel);
		templateList.removeCommand(newCommand);
		templateList.removeCommand(editCommand);
		templateList.removeCommand(deleteCommand);
		templateList.removeCommand(createCommand);

		if(templateList.size()>0) {
			templateList.setSelectCommand(explorer.paste);
		}
		
		templateList.addCommand(explorer.cancel);
		templateList.addCommand(newCommand);
		if(templateList.size()>0) {
			templateList.addCommand(editCommand);
			templateList.addCommand(deleteCommand);
		}
		
		if(explorer.buffer.length()>0) {
			templateList.addCommand(createCommand);
		}
	}
	
	/**
	 * Добавляет шаблон в начало списка шаблонов
	 * @param name Заголовок шаблона
	 * @param value Содержимое шаблона
	 */
	public final void addTemplate(String name, String value) {
		if(name.length()<=0 || value.length()<=0) return;
		
		templateList.insert(0,name,null);
		bodies.insertElementAt(value,0);
		updateCommands();
		
		explorer.stored_templates = serializeTemplates();
		explorer.storeSettings();
	}
	
	/**
	 * Заменяет выбранный шаблон в списке шаблонов
	 * @param name Заголовок шаблона
	 * @param value Содержимое шаблона
	 */
	public final void replaceTemplate(String name, String value) {
		if(name.length()<=0 || value.length()<=0) return;
		int index = templateList.getSelectedIndex();
		bodies.setElementAt(value,index);
		templateList.set(index,name,null);
		
		explorer.stored_templates = serializeTemplates();
		explorer.storeSettings();
	}
	
	/**
	 * Сериализует шаблоны
	 * @return Строка сохранения шаблонов
	 */
	public final String serializeTemplates() {
		String templates = "";
		//Название и содержимое разделяются символом U+0002, записи - символом U+0001 (SOH)
		String output = "";
		for(int i = 0; i < templateList.size(); i++) {
			if(output.length()>0) {
				output+='\u0001';
			}
			output+=templateList.getString(i)+'\u0002'+(String)bodies.elementAt(i);
		}
		templates = output;
		return templates;
	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == explorer.cancel) {
			explorer.editor.show();
		} else if(command == newCommand || command == createCommand) {
			TemplateForm detailsForm = new TemplateForm(explorer,this,explorer.res.get("new_template"),false);
			if(command == createCommand) {
				detailsForm.setValues("",explorer.buffer);
			}
			Display.getDisplay(explorer).setCurrent(detailsForm);
		} else if(command == editCommand) {
			TemplateForm detailsForm = new TemplateForm(explorer,this,explorer.res.get("edit_template"),true);
			int index = templateList.getSelectedIndex();
			detailsForm.setValues(templateList.getString(index),(String)bodies.elementAt(index));
			Display.getDisplay(explorer).setCurrent(detailsForm);
		} else if(command == deleteCommand) {
			int index = templateList.getSelectedIndex();
			templateList.delete(index);
			bodies.removeElementAt(index);
			explorer.stored_templates = serializeTemplates();
			explorer.storeSettings();
			updateCommands();
			if(templateList.size()>0) {
				templateList.setSelectedIndex(0,true);
			}
		} else if(command == explorer.paste) {
			//Вставляем содержимое шаблона
			explorer.editor.setPath((String)bodies.elementAt(templateList.getSelectedIndex()));
			explorer.editor.show();
		}
	}
}
