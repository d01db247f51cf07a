package unnamed;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class SiemensFileStorage implements FileAccess
{
    /**
     * Set by openConnection. It becomes null after a failed open or a successful close, and only
     * one connection is tracked at a time.
     */
    private FileConnection connection;
    private String path;

    /**
     * The argument is used only as the starting path.
     */
    public SiemensFileStorage(String rms_name)
    {
        path = rms_name;
    }

    public final void setPath(String new_name) {
        path = new_name;
    }

    /**
     * Returns the roots in registry order, or null when the registry gives none or throws.
     */
    public final String[] listRoots() {
        String list[] = null;
        try {
            Enumeration en = FileSystemRegistry.listRoots();
            if (en != null) {
                Vector v = new Vector();
                while (en.hasMoreElements())
                    v.addElement(en.nextElement());
                list = new String[v.size()];
                for (int i = 0; i < v.size(); ++i)
                    list[i] = (String)v.elementAt(i);
            }
        } catch(Exception e) {
        }
        return list;
    }

    /**
     * Any failure leaves connection null. Most callers test for that; the rest let the resulting
     * exception be caught.
     */
    private void openConnection(int mode) {
        try {
            connection = (FileConnection)Connector.open("file:///" + path, mode);
        } catch(Exception e) {
            connection = null;
        }
    }

    private void openReadConnection() {
        openConnection(Connector.READ);
    }

    /**
     * If close throws, the field keeps the old connection.
     */
    private void closeConnection() {
        try {
            connection.close();
            connection = null;
        } catch (Exception e) {
        }
    }

    /**
     * Lists with the filter "*", including hidden entries. Returns null when the connection fails
     * or listing throws, and an empty array for an empty folder. The second close covers the
     * exception path; after success it meets a null connection, and its exception is swallowed.
     */
    public final String[] list() {
        String list[] = null;
        openReadConnection();
        if(connection == null) return list;

        try {
            Enumeration en = connection.list("*", true);
            if(en != null) {
                Vector v = new Vector();
                while(en.hasMoreElements())
                    v.addElement(en.nextElement());
                closeConnection();
                list = new String[v.size()];
                for (int i = 0; i < v.size(); ++i)
                    list[i] = (String)v.elementAt(i);
            }
        } catch(Exception e) {
        }
        closeConnection();

        return list;
    }

    /**
     * Reads the whole file into one array. Returns null on any failure, including a failed open.
     */
    public final byte[] readAllBytes()
    {
        byte[] data = null;
        DataInputStream dis = null;
        try {
            openReadConnection();
            long s = connection.fileSize();
            // The size is cast to int. A file that ends before its size returns null.
            data = new byte[(int)s];
            dis = ((InputConnection)connection).openDataInputStream();
            dis.readFully(data);
            dis.close();
            closeConnection();
        } catch (Exception e) {
            closeInputStream(dis);
            data = null;
        }
        return data;
    }

    public final boolean exists()
    {
        boolean f = false;
        openReadConnection();
        if (connection != null) {
            f = connection.exists();
            closeConnection();
        }
        return f;
    }

    /**
     * True only when the file was absent and create succeeded. An existing file gives false.
     */
    public final boolean createFile()
    {
        boolean f = false;
        openConnection(Connector.READ_WRITE);
        if (connection != null) {
            if (!connection.exists())
                try {
                    connection.create();
                    f = true;
                } catch(Exception e) {
                }

            closeConnection();
        }
        return f;
    }

    /**
     * True only when the target existed and delete did not throw.
     */
    public final boolean delete()
    {
        boolean f = false;
        openConnection(Connector.READ_WRITE);
        if (connection != null) {
            if (connection.exists())
                try {
                    connection.delete();
                    f = true;
                } catch(Exception e) {
                }

            closeConnection();
        }
        return f;
    }

    /**
     * Replaces the file: any existing one is deleted and then created again before writing. On
     * failure, including null data, the catch closes the stream and the connection and the method
     * returns false.
     */
    public final boolean writeAllBytes(byte[] data)
    {
        boolean f = false;
        DataOutputStream dos = null;
        try {
            openConnection(Connector.READ_WRITE);
            if (connection.exists()) connection.delete();
            connection.create();
            dos = ((OutputConnection)connection).openDataOutputStream();
            dos.write(data, 0, data.length);
            dos.flush();
            dos.close();
            closeConnection();
            f = true;
        } catch(Exception e) {
            closeOutputStream(dos);
        }
        return f;
    }

    /**
     * True only when the target was absent and mkdir did not throw.
     */
    public final boolean makeDirectory()
    {
        boolean f = false;
        try {
	        openConnection(Connector.READ_WRITE);
            if (connection != null) {
                if (!connection.exists())
                {
                    connection.mkdir();
                    f = true;
                }
                closeConnection();
            }
        } catch (Exception e) {
        }
        return f;
    }

    public final boolean rename(String new_name)
    {
        boolean f = false;
        try {
	        openConnection(Connector.READ_WRITE);
            if (connection != null) {
                // Only the part after the last '/' is passed to rename; for example "dir/new.txt"
                // becomes "new.txt".
                int pos = new_name.lastIndexOf('/');
                if (pos != -1) new_name = new_name.substring(pos + 1);
                connection.rename(new_name);
                f = true;
                closeConnection();
            }
        } catch (Exception e) {
            closeConnection();
        }
        return f;
    }

    /**
     * Size in bytes, or -1 when the connection cannot be opened or the call throws.
     */
    public final long getSize()
    {
        long f = -1L;
        try {
	        openReadConnection();
	        if (connection != null) {
	                f = connection.fileSize();
	        	closeConnection();
	        }
       } catch (Exception e) {
        }
        return f;
    }

    /**
     * Modification time as returned by the connection, or -1 on failure.
     */
    public final long getLastModified()
    {
        long f = -1L;
        try {
	        openReadConnection();
	        if (connection != null) {
                f = connection.lastModified();
                closeConnection();
            }
       } catch (Exception e) {
       }
        return f;
    }

    /**
     * Leaves the connection open for the stream; closeInputStream closes both.
     */
    public final InputStream openInputStream() {
        // Returns null on failure. A failed open makes the stream call throw, and that exception
        // is caught.
        InputStream in = null;
        try {
	        openReadConnection();
            in = ((InputConnection)connection).openInputStream();
        }  catch(Exception e) {
            in = null;
        }
        return in;
    }

    /**
     * Replaces any existing file. closeOutputStream flushes and closes both the stream and the connection.
     */
    public final OutputStream openOutputStream() {
        OutputStream out = null;
        try {
            openConnection(Connector.READ_WRITE);
			if (connection.exists()) connection.delete();
			connection.create();
			out = ((OutputConnection)connection).openOutputStream();
        }  catch(Exception e) {
            out = null;
        }
        return out;
    }

    /**
     * Closes the connection even when in is null, so it also ends a connection whose stream never
     * opened.
     */
    public final void closeInputStream(InputStream in)
    {
        try {
            if (in != null) in.close();
        } catch (IOException ioe) {
        }
        closeConnection();
    }

    public final void closeOutputStream(OutputStream out)
    {
        try {
            if (out != null) { out.flush(); out.close(); }
        } catch (IOException ioe) {
        }
        closeConnection();
    }
    
    /**
     * Total size reported for the file system that holds the path, or -1 when no connection opens.
     */
    public final long getTotalSpace() {
    	long space = -1L;
    	openReadConnection();
		if (connection != null) {
			space = connection.totalSize();
        	closeConnection();
		}
		return space;
    }
    
    /**
     * Available space, found the same way, or -1 when no connection opens.
     */
    public final long getFreeSpace() {
    	long space = -1L;
    	openReadConnection();
		if (connection != null) {
			space = connection.availableSize();
        	closeConnection();
		}
		return space;
    }
}
