package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file or folder of a file system, chosen by setPath(path).
 */
public interface FileAccess {
    /**
     * Every other call acts on the path set here, until setPath is called again.
     */
    public void setPath(String new_path);
    public String[] listRoots();
    public String[] list();
    public byte[] readAllBytes();
    public boolean exists();
    public boolean createFile();
    public boolean delete();
    public boolean writeAllBytes(byte[] buffer);
    public boolean makeDirectory();
    public boolean rename(String name);
    public long getSize();
    public long getLastModified();
    /**
     * Callers test the returned streams for null before using them.
     */
    public InputStream openInputStream();
    public OutputStream openOutputStream();
    /**
     * Streams from openInputStream and openOutputStream are given back through these two methods.
     */
    public void closeInputStream(InputStream input);
    public void closeOutputStream(OutputStream output);
    public long getFreeSpace();
    public long getTotalSpace();
}
