// Compile-only stand-in for a phone vendor's file API, written from FileHandler2's calls.
// It is never on a run or test classpath: the MIDlet probes this name and, not finding it, uses JSR-75.
package com.motorola.io;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    String[] list();
    long fileSize();
    boolean exists();
    boolean create();
    boolean delete();
    boolean mkdir();
    boolean rename(String newName);
    long lastModified();
    long availableSize();
    long totalSize();
}
