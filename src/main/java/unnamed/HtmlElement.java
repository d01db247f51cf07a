package unnamed;

import java.util.Hashtable;

/**
 * A tag read by HtmlParser. empty holds the closing flag: it is true for </a>, </div>, </title>.
 */
public final class HtmlElement {
    public String name;
    public Hashtable attributes = new Hashtable();
    public int depth;
    public boolean empty;

    public HtmlElement(String name) {
        this.name = name;
    }

    public HtmlElement(String name, boolean closing, boolean selfClosing) {
        this.name = name;
        empty = closing;
    }
}
