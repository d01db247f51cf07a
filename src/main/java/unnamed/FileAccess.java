package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file or folder of a file system, chosen by rename(path). isDirectory creates an empty file,
 * canRead deletes, canWrite makes a folder and makeDirectory renames.
 */
public interface FileAccess {
    public void rename(String new_path);
    public String[] list();
    public String[] listDirectories();
    public byte[] readAllBytes();
    public boolean exists();
    public boolean isDirectory();
    public boolean canRead();
    public boolean writeAllBytes(byte[] buffer);
    public boolean canWrite();
    public boolean makeDirectory(String name);
    public long getSize();
    public long getLastModified();
    public InputStream openInputStream2();
    public OutputStream openOutputStream2();
    public void copyFrom(InputStream input);
    public void copyTo(OutputStream output);
    public long getFreeSpace();
    public long getTotalSpace();
}
