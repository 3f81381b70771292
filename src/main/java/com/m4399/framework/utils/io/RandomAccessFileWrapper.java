/*
 * A RandomAccessFile that records its path and creation stack in a FileInfo and times close() the
 * same way as the output-stream wrapper. It does not override toString, so its description comes
 * from RandomAccessFile.
 */
package com.m4399.framework.utils.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile
 */
public class RandomAccessFileWrapper extends RandomAccessFile {

    private FileInfo fileInfo = new FileInfo();

    public RandomAccessFileWrapper(File file, String mode)
            throws FileNotFoundException {
        super(file, mode);
        fileInfo.setPath(file);
    }

    public RandomAccessFileWrapper(String fileName, String mode)
            throws FileNotFoundException {
        super(fileName, mode);
        fileInfo.setPath(fileName);
    }

    public void close() throws IOException {
        if (fileInfo != null) fileInfo.startClose();
        // An exception here skips endClose, leaving the FileInfo marked as not closed.
        super.close();
        if (fileInfo != null) fileInfo.endClose();
    }
}
