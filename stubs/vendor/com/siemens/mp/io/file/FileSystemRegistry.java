// Compile-only stand-in for a phone vendor's file API, written from FileConnectionStorage's calls.
// It is never on a run or test classpath.
package com.siemens.mp.io.file;

import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
    public static Enumeration listRoots() {
        return new Vector().elements();
    }
}
