package com.ss.ttuploader;

/**
 * Implemented by the app to hand in data it has no path for. The native engine calls it.
 */
public interface TTMediaDataReader {
    /** Size in bytes of the file at fileIndex, or a negative number if it can't be read. */
    long getSize(int fileIndex);

    /** Reads up to size bytes at offset into buffer: the count read, 0 at the end, negative on error. */
    int read(int fileIndex, long offset, byte[] buffer, int size);
}
