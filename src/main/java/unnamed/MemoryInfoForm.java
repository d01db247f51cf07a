/*
 * Shows the traffic counts passed in and the runtime's total and free memory, one value per line,
 * read once when the form is built. The OK command is handled by explor.ftpm.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import wen.wExplorer;

public final class MemoryInfoForm extends Form
{
    public MemoryInfoForm(final wExplorer explor, int in_traffic, int out_traffic)
    {
        super(explor.res.get("traffic_memory"));

        addCommand(explor.ok);

        StringItem si = new StringItem(explor.res.get("incoming") + ":", in_traffic+"");
        si.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        append(si);

        si = new StringItem(explor.res.get("outgoing") + ":", out_traffic+"");
        si.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        append(si);

        // The memory figures are byte counts from Runtime and are not refreshed while the form is
        // shown.
        Runtime rt = Runtime.getRuntime();

        si = new StringItem(explor.res.get("total_memory") + ":", rt.totalMemory()+"");
        si.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        append(si);

        si = new StringItem(explor.res.get("free_memory") + ":", rt.freeMemory()+"");
        si.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
        append(si);

        setCommandListener(explor.ftpm);
    }
}
