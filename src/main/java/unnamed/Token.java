package unnamed;

/**
 * A comment read by HtmlParser, with its place among the parsed elements.
 */
public final class Token {
    /**
     * This is the comment's place among the parsed elements, not a character offset.
     */
    public int index;
    public String text;

    public Token(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
