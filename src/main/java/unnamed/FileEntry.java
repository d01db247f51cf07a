package unnamed;

/**
 * Plain data holder for a file of a listing: its whole name, the name without its extension, the
 * extension, the date text and the size.
 */
public final class FileEntry {
    /**
     * The fields are independent: changing name does not update baseName or extension, so callers
     * set all three together.
     */
    public String name;
    public String baseName;
    public String extension;
    public String date;
    public long size;

    public FileEntry(String name, String baseName, String extension, String date, long size) {
        this.name = name;
        this.baseName = baseName;
        this.extension = extension;
        this.date = date;
        this.size = size;
    }
}
