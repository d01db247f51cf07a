package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import wen.wExplorer;

/**
 * The saved sites. Each site shows as its getHostUser() name both in this form's list and in the
 * login form's sites_list, at the same index as in sites.
 */
public final class SitesForm extends Form implements CommandListener {

    public wExplorer explorer;

    public Displayable previousScreen = null;
    /**
     * sites, siteChoice and sites_list must match index for index, because delete removes the same
     * index from all three.
     */
    public Vector sites = new Vector();
    public ChoiceGroup siteChoice;
    public Command addSite;

    public SitesForm(wExplorer _explorer) {
        super(_explorer.res.get("your_sites"));

        explorer = _explorer;

        siteChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
        append(siteChoice);

        addSite = new Command(explorer.res.get("add_site"), Command.OK, 1);
        addCommand(addSite);
        addCommand(explorer.delete);
        addCommand(explorer.back);
        setCommandListener(this);
    }

    /**
     * Reads the stored form: groups of five NUL-separated fields (host, user, password, path,
     * port), one group per site. Empty fields are kept, so an empty password or path survives.
     */
    public final void loadSites(String st) {
        Vector fields = StringUtils.splitKeepEmpty(st, (char) 0, true);
        // A trailing group of fewer than five fields is skipped; for example, 12 fields give two
        // sites.
        for (int i = 0; i + 4 < fields.size(); i += 5) {
            // A port that is not a number throws and stops loading; the sites before it stay.
            appendSite(new SiteInfo((String) fields.elementAt(i), (String) fields.elementAt(i + 1),
                    (String) fields.elementAt(i + 2), (String) fields.elementAt(i + 3),
                    Integer.parseInt((String) fields.elementAt(i + 4))));
        }
    }

    /**
     * Each site's serialize(), the sites NUL-separated too; "" when there is none.
     */
    public final String serializeSites() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sites.size(); i++) {
            // No separator goes before the first site, so the joined groups split back into fives
            // in loadSites.
            if (i > 0) sb.append((char) 0);
            sb.append(((SiteInfo) sites.elementAt(i)).serialize());
        }
        return sb.toString();
    }

    /**
     * Gives the first site whose getHostUser() is name; an unknown name throws.
     */
    public final SiteInfo getSite(String name) {
        for (int i = 0; i < sites.size(); i++) {
            SiteInfo site = (SiteInfo) sites.elementAt(i);
            // If two sites share a host and user, only the first is ever found.
            if (site.getHostUser().equals(name)) return site;
        }
        throw new IllegalArgumentException();
    }

    public final void add(SiteInfo site) {
        appendSite(site);
        // Storing happens here and not in appendSite, so loadSites does not write back while it
        // reads.
        explorer.storeSites();
    }

    private void appendSite(SiteInfo site) {
        sites.addElement(site);
        siteChoice.append(site.getHostUser(), null);
        explorer.sites_list.append(site.getHostUser(), null);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == addSite) {
            AddSiteForm addForm = new AddSiteForm(explorer);
            addForm.returnScreen = this;
            Display.getDisplay(explorer).setCurrent(addForm);
        } else if (c == explorer.delete) {
            int i = siteChoice.getSelectedIndex();
            // With an empty list the index is -1, and nothing is deleted.
            if (i >= 0) {
                sites.removeElementAt(i);
                siteChoice.delete(i);
                explorer.sites_list.delete(i);
                // The store happens only after all three lists have dropped the entry.
                explorer.storeSites();
            }
        } else if (c == explorer.back) {
            Display.getDisplay(explorer).setCurrent(previousScreen);
        }
    }

}
