/*
 * Emulates a one-level file store inside a RecordStore. Each file's bytes live in their own
 * record, and record 2 holds an index of path, record id, modified time and flags for every file.
 * setPath selects a file. Every other operation calls loadEntries, which parses the index only
 * when it is not yet cached and then finds the entry whose path matches. Each change rewrites the
 * whole index through saveEntries.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RmsFileStorage implements FileAccess {
  public String path;
  public RecordStore recordStore;
  public String root = "R:/";
  public Vector entries;
  public FileInfo currentEntry = null;
  public int currentIndex;

  /**
   * If the store does not exist, it is created with two empty records, which take ids 1 and 2 in a
   * new store, so that record 2 exists for the index. Any failure leaves recordStore null.
   */
  public RmsFileStorage(String filename, String subpath) {
     path = filename;
     try {
        recordStore = RecordStore.openRecordStore(subpath, false);
     } catch (Exception e) {
        try {
           recordStore = RecordStore.openRecordStore(subpath, true);
           if (recordStore != null) {
              recordStore.addRecord(null, 0, 0);
              recordStore.addRecord(null, 0, 0);
           }
        } catch (Exception ex) {
        }
     }
  }
  /**
   * Clearing entries forces the next operation to re-read the index from the store.
   */
  public final void setPath(String filename) {
     path = filename;
     entries = null;
     currentIndex = -1;
     currentEntry = null;
  }
  /**
   * When the path matches more than one entry, the last match wins. If parsing fails, the error is
   * swallowed, leaving whatever entries were read before the failure.
   */
  private void loadEntries() {
     currentEntry = null;
     if (recordStore != null) try {
        if (entries == null) {
           entries = new Vector();
           // record 2 holds the index: record id, modified time, flags and name per entry
           ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(2));
           DataInputStream dis = new DataInputStream(bais);
           int index = 0;
           while(dis.available() > 0) {
              int kind = dis.readInt();
              long modified = dis.readLong();
              int size = dis.readInt();
              int length = dis.readInt();
              byte[] filename = new byte[length];
              dis.read(filename, 0, length);
              String fname = new String(filename);
              FileInfo entry = new FileInfo(kind, modified, fname, size);
              entries.addElement(entry);
              if (entry.path.equals(path)) {
                 currentEntry = entry;
                 currentIndex = index;
              }
              index++;
           }
        } else {
           for(int i = 0; i < entries.size(); i++) {
              FileInfo entry = (FileInfo)entries.elementAt(i);
              if (entry.path.equals(path)) {
                 currentEntry = entry;
                 currentIndex = i;
              }
           }
        }
     } catch (Exception e) {
     }
  }
  /**
   * Serializes every entry in the same field order that loadEntries reads, then overwrites record
   * 2. Write errors are ignored.
   */
  private void saveEntries() {
     ByteArrayOutputStream baos = new ByteArrayOutputStream();
     DataOutputStream dos = new DataOutputStream(baos);
     if (entries != null) {
        for(int i = 0; i < entries.size(); i++) {
           FileInfo entry = (FileInfo)entries.elementAt(i);
           try {
              dos.writeInt(entry.kind);
              dos.writeLong(entry.modified);
              dos.writeInt(entry.flags);
              dos.writeInt(entry.path.getBytes().length);
              dos.write(entry.path.getBytes());
           } catch (Exception e) {
           }
        }
     }
     try {
        recordStore.setRecord(2, baos.toByteArray(), 0, baos.size());
     } catch (Exception e) {
     }
  }
  public final String[] listRoots() {
     String[] files = new String[1];
     files[0] = root;
     return files; 
  }
  /**
   * Paths ending in "/" keep their slash. For example, "R:/a/b/" searches for '/' before the final
   * character, finds the slash before "b" and yields "b/", while "R:/a/c.txt" yields "c.txt".
   * Every entry is listed whatever the current path, and null is returned if the index could not
   * be loaded.
   */
  public final String[] list() {
     String[] files = null;
     loadEntries();
     if (entries != null) {
        files = new String[entries.size()];
        for(int i = 0; i < entries.size(); ++i) {
           FileInfo entry = (FileInfo)entries.elementAt(i);
           String fname;
           if (entry.path.endsWith("/")) {
              int p = entry.path.lastIndexOf('/', entry.path.length()-2);
              fname = entry.path.substring(p+1, entry.path.length());
           } else {
              int p = entry.path.lastIndexOf('/');
              fname = entry.path.substring(p+1);
           }
           files[i] = fname;
        }
     }
     return files;
  }
  public final byte[] readAllBytes() {
     loadEntries();
     if (currentEntry != null) try {
        return recordStore.getRecord(currentEntry.kind);
     } catch (Exception e) {
     }
     return null;
  }
  /**
   * A missing file is created first. The record is then replaced, and the index is saved with the
   * new modified time.
   */
  public final boolean writeAllBytes(byte[] data) {
     loadEntries();
     try {
        if (currentEntry == null) createFile();
        if (currentEntry == null) return false;
        recordStore.setRecord(currentEntry.kind, data, 0, data.length);
        currentEntry.modified = System.currentTimeMillis();
        entries.setElementAt(currentEntry, currentIndex);
        saveEntries();
        return true;
     } catch (Exception e) {
        return false;
     }
  }
  public final boolean exists() {
     loadEntries();
     if (currentEntry != null) return true;
     return false;
  }
  /**
   * The next record id is read before addRecord so that it matches the id the new empty record
   * receives. That id becomes the entry's kind. An existing entry just returns true.
   */
  public final boolean createFile() {
     loadEntries();
     if (currentEntry == null) {
        try {
           int kind = recordStore.getNextRecordID();
           long modified = System.currentTimeMillis();
           recordStore.addRecord(null, 0, 0);
           currentEntry = new FileInfo(kind, modified, path, 2);
           entries.addElement(currentEntry);
           currentIndex = entries.size()-1;
           saveEntries();
           return true;
        } catch (Exception e) {
        }
     }
     if (currentEntry != null) return true;
     return false;
  }
  /**
   * The index entry is dropped before the data record is deleted, and the index is saved only if
   * both steps succeed.
   */
  public final boolean delete() {
     loadEntries();
     if (currentEntry != null) {
        try {
           entries.removeElementAt(currentIndex);
           recordStore.deleteRecord(currentEntry.kind);
           saveEntries();
           return true;
        } catch (Exception e) {
        }
     }
     return false;
  }
  public final boolean makeDirectory() {
     return false;
  }
  /**
   * Sets the entry's path to filename but leaves this object's path unchanged, so later lookups
   * need setPath() to find the entry again.
   */
  public final boolean rename(String filename) {
     loadEntries();
     if (currentEntry != null) {
        currentEntry.modified = System.currentTimeMillis();
        currentEntry.path = filename;
        entries.setElementAt(currentEntry, currentIndex);
        saveEntries();
        return true;
     }
     return false;
  }
  public final long getSize() {
     loadEntries();
     if (currentEntry != null) try {
        return recordStore.getRecordSize(currentEntry.kind);
     } catch (Exception e) {
     }
     return 0;
  }
  public final long getLastModified() {
     loadEntries();
     if (currentEntry != null)
        return currentEntry.modified;
     return 0;
  }
  /**
   * A record with no data gives an empty stream rather than null. Null means there is no entry or
   * the read failed.
   */
  public final InputStream openInputStream() {
     loadEntries();
     if (currentEntry != null) try {
        byte[] data = recordStore.getRecord(currentEntry.kind);
        if (data != null)
           return new ByteArrayInputStream(data);
        else {
           return new ByteArrayInputStream(new byte[0]);
        }
     } catch (Exception e) {
     }
     return null;  
  }
  /**
   * Returns an in-memory buffer. Nothing is stored until that buffer is passed to closeOutputStream.
   */
  public final OutputStream openOutputStream() {
     loadEntries();
     try {
        if (currentEntry == null) createFile();
        if (currentEntry == null) return null;
        return new ByteArrayOutputStream(); 
     } catch (Exception e) {
     }
     return null;  
  }
  public final void closeInputStream(InputStream is) {
     try {
        if (is != null) is.close();
     } catch (Exception e) {
     }
  }
  /**
   * Accepts only the buffer from openOutputStream. Any other stream fails the cast, and the
   * failure is dropped silently.
   */
  public final void closeOutputStream(OutputStream os) {
     // The index is saved whenever a stream is given, even if no current entry was set.
     try {
        if (os != null) {
           ByteArrayOutputStream baos = (ByteArrayOutputStream) os;
           if (currentEntry != null) {
              byte[] data = baos.toByteArray();
              recordStore.setRecord(currentEntry.kind, data, 0, data.length);
              currentEntry.modified = System.currentTimeMillis();
              entries.setElementAt(currentEntry, currentIndex);
           }
           os.close();
           saveEntries();
        }
     } catch (Exception e) {
     }
  }
  public final long getFreeSpace() {
     if (recordStore != null) try {
        return recordStore.getSizeAvailable();
     } catch (Exception e) {
        return -1;
     }
     return -1;
  }
  /**
   * The total is the bytes already used plus the bytes still available. -1 means there is no store
   * or the query failed.
   */
  public final long getTotalSpace() {
     if (recordStore != null) try {
        return recordStore.getSize()+recordStore.getSizeAvailable();
     } catch (Exception e) {
        return -1;
     }
     return -1;
  }
}
