package unnamed;

/**
 * An entry of RmsFileStorage's index: kind is the record id of the entry's data.
 */
public final class FileInfo {
    public int kind;
    public long modified;
    public String path;
    public int flags;

    /**
     * Arguments are stored as given. Nothing here checks path for null or derives one field from
     * another.
     */
    public FileInfo(int kind, long modified, String path, int flags) {
        this.kind = kind;
        this.modified = modified;
        this.path = path;
        this.flags = flags;
    }
}
