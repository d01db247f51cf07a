// Compile-only stand-in for a phone vendor's file API, written from FileHandler2's calls.
// It is never on a run or test classpath.
package com.motorola.io;

public class FileSystemRegistry {
    public static String[] listRoots() {
        return new String[0];
    }
}
