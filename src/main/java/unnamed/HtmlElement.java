package unnamed;

import java.util.Hashtable;

/**
 * A tag read by HtmlParser. closing is true for closing tags such as </a>, </div>, </title>.
 */
public final class HtmlElement {
    public String name;
    /**
     * Each element gets its own empty table, so get on an attribute that is not present gives
     * null.
     */
    public Hashtable attributes = new Hashtable();
    public int depth;
    public boolean closing;

    public HtmlElement(String name) {
        this.name = name;
    }

    public HtmlElement(String name, boolean closing, boolean selfClosing) {
        this.name = name;
        this.closing = closing;
    }
}
