// Compile-only stand-in for a phone vendor's file API, written from FileConnectionStorage's calls.
// It is never on a run or test classpath: the MIDlet probes this name and, not finding it, uses JSR-75.
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {
    Enumeration list(String filter, boolean includeHidden) throws IOException;
    long fileSize() throws IOException;
    boolean exists();
    void create() throws IOException;
    void delete() throws IOException;
    void mkdir() throws IOException;
    void rename(String newName) throws IOException;
    long lastModified() throws IOException;
    long totalSize();
    long availableSize();
}
