/*
 * Shows a titled form with the given total and free space as two labelled rows, each on its own
 * line, with an OK command whose events go to the explorer's fm listener.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

public final class DiskInfoForm extends Form {

    /**
     * The sizes are shown as raw numbers. -1 from MotorolaFileStorage means the query failed.
     */
    public DiskInfoForm(wExplorer exp, long totalSpace, long freeSpace) {
	super(exp.res.get("disk_info"));
	addCommand(exp.ok);
	StringItem sItem;
	(sItem= new StringItem(exp.res.get("total_space")+":", ""+totalSpace)).setLayout(Item.LAYOUT_NEWLINE_AFTER);
	append(sItem);
	(sItem= new StringItem(exp.res.get("free_space")+":", ""+freeSpace)).setLayout(Item.LAYOUT_NEWLINE_AFTER);
	append(sItem);
	setCommandListener(exp.fm);
    }

}
