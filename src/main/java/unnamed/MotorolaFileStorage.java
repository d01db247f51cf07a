package unnamed;

import com.motorola.io.FileConnection;
import com.motorola.io.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public final class MotorolaFileStorage implements FileAccess {
    private FileConnection connection;
    private String path;

    public MotorolaFileStorage(String path) {
	this.path= path;
    }

    public final void setPath(String path2) {
	path= path2;
    }

    public final String[] listRoots() {
	return FileSystemRegistry.listRoots();
    }

    /**
     * Any exception while opening leaves connection null, which most callers test. readAllBytes,
     * writeAllBytes and the stream openers instead rely on catching the exception that follows.
     */
    private void open(int i) {
	try {
	    connection= (FileConnection)Connector.open(new StringBuffer().append("file://").append(path).toString(), i);
	}
	catch (Exception e) { connection= null; }
    }

    private void openForRead() {
	open(Connector.READ);
    }

    private void close2() {
	try {
	    ((Connection)connection).close();
	    connection= null;
	}
	catch (Exception e) {}
    }

    /**
     * Returns bare entry names. A directory entry keeps its trailing slash and loses any leading
     * path, so a/b/ becomes b/, and a file entry a/c.txt becomes c.txt. An empty directory gives
     * null, the same as a failed open.
     */
    public final String[] list() {
	String[] list= null;
	openForRead();
	if (connection!= null) {
	    String[] listRaw= connection.list();
	    if (listRaw.length> 0) {
		list= new String[listRaw.length];
		for (int i= 0; i< listRaw.length; i++)
		    if (listRaw[i].endsWith("/"))
			list[i]= listRaw[i].substring(listRaw[i]
				.lastIndexOf('/', listRaw[i].length()- 2)+ 1, listRaw[i].length());
		    else
			list[i]= listRaw[i].substring(listRaw[i]
				.lastIndexOf('/')+ 1);
	    }
	    close2();
	}
	return list;
    }

    public final byte[] readAllBytes() {
	byte[] data;
	InputStream is= null;
	try {
	    openForRead();
	    {
		// The whole file goes into one array sized by fileSize cast to int. A failed open shows up
		// here as an exception and yields null.
		long l= connection.fileSize();
		data= new byte[(int)l];
		is= ((InputConnection)connection).openInputStream();
		// If the file ends before fileSize bytes, the result is null.
		new DataInputStream(is).readFully(data);
		is.close();
		close2();
	    }
	}
	catch (Exception e) { closeInputStream(is); data= null; }
	return data;
    }

    public final boolean exists() {
	boolean existsResult= false;
	openForRead();
	if (connection!= null) {
	    existsResult= connection.exists();
	    close2();
	}
	return existsResult;
    }

    /**
     * Also returns true when the file already exists, not only when it is newly created.
     */
    public final boolean createFile() {
	boolean created= false;
	open(Connector.WRITE);
	if (connection!= null) {
	    if (connection.exists() || connection.create()) created= true;
	    close2();
	}
	return created;
    }

    /**
     * A missing file also counts as deleted, so deleting twice returns true both times.
     */
    public final boolean delete() {
	boolean bResult= false;
	open(Connector.WRITE);
	if (connection!= null) {
	    if (!connection.exists() || connection.delete()) bResult= true;
	    close2();
	}
	return bResult;
    }

    public final boolean writeAllBytes(byte[] data) {
	boolean successful= false;
	OutputStream outStream= null;
	try {
	    open(Connector.WRITE);
	    // An existing file is deleted and created again, so the new data replaces it rather than
	    // overwriting its start. A failure anywhere returns false after the stream and connection
	    // are closed.
	    if (connection.exists()) connection.delete();
	    connection.create();
	    {
		outStream= ((OutputConnection)connection).openOutputStream();
		outStream.write(data, 0, data.length);
		outStream.flush();
		outStream.close();
		close2();
		successful= true;
	    }
	}
	catch (Exception e) { closeOutputStream(outStream); }
	return successful;
    }

    public final boolean makeDirectory() {
	boolean made= false;
	open(Connector.WRITE);
	if (connection!= null) {
	    if (connection.exists() || connection.mkdir()) made= true;
	    close2();
	}
	return made;
    }

    public final boolean rename(String newDir) {
	boolean madeDirectoryResult= false;
	open(Connector.WRITE);
	if (connection!= null) {
	    if (connection.rename(new StringBuffer().append("file://").append(newDir).toString()))
		madeDirectoryResult= true;
	    close2();
	}
	return madeDirectoryResult;
    }

    public final long getSize() {
	long size= -1;
	openForRead();
	if (connection!= null) {
	    size= connection.fileSize();
	    close2();
	}
	return size;
    }

    public final long getLastModified() {
	long lastModified= -1;
	openForRead();
	if (connection!= null) {
	    lastModified= connection.lastModified();
	    close2();
	}
	return lastModified;
    }

    /**
     * The connection stays open for reading. The caller passes the stream to closeInputStream, which
     * closes both the stream and the connection.
     */
    public final InputStream openInputStream() {
	InputStream inStream;
	try {
	    openForRead();
	    inStream= ((InputConnection)connection).openInputStream();
	}
	catch (Exception e) { inStream= null; }
	return inStream;
    }

    /**
     * The existing file is replaced. The caller passes the stream to closeOutputStream, which flushes it and
     * closes both the stream and the connection.
     */
    public final OutputStream openOutputStream() {
	OutputStream outStream;
	try {
	    open(Connector.WRITE);
	    if (connection.exists()) connection.delete();
	    connection.create();
	    outStream= ((OutputConnection)connection).openOutputStream();
	}
	catch (Exception e) { outStream= null; }
	return outStream;
    }

    public final void closeInputStream(InputStream inStream) {
	try {
	    if (inStream!= null) inStream.close();
	}
	catch (IOException e) {}
	// The connection is closed even when the stream is null or fails to close, so this also cleans
	// up after a failed openInputStream.
	close2();
    }

    public final void closeOutputStream(OutputStream outStream) {
	try {
	    if (outStream!= null) {
		outStream.flush();
		outStream.close();
	    }
	}
	catch (IOException e) {}
	close2();
    }

    public final long getFreeSpace() {
	long free= -1;
	openForRead();
	if (connection!= null) {
	    free= connection.availableSize();
	    close2();
	}
	return free;
    }

    public final long getTotalSpace() {
	long total= -1;
	openForRead();
	if (connection!= null) {
	    total= connection.totalSize();
	    close2();
	}
	return total;
    }
}
