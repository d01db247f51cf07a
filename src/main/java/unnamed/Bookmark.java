package unnamed;

/**
 * Plain data holder for a saved entry. lastModified is stored as given, with no conversion.
 */
public final class Bookmark {
    public String title;
    public String url;
    public String note;
    public String mimeType;
    public long lastModified;

    public Bookmark(String title, String url, String note, String mimeType, long lastModified) {
        this.title = title;
        this.url = url;
        this.note = note;
        this.mimeType = mimeType;
        this.lastModified = lastModified;
    }
}
