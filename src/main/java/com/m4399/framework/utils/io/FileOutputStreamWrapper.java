/*
 * A FileOutputStream that carries a FileInfo holding its path and the stack where it was created.
 * close() is wrapped in startClose/endClose, so toString shows either the close duration or, if
 * close never finished, the creation stack followed by the stream's default description.
 */
package com.m4399.framework.utils.io;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * FileOutputStream
 */
public class FileOutputStreamWrapper extends FileOutputStream {

    private FileInfo fileInfo = new FileInfo();

    public FileOutputStreamWrapper(File file) throws FileNotFoundException {
        super(file);
        fileInfo.setPath(file);
    }

    public FileOutputStreamWrapper(File file, FileDescriptor fdObj) {
        // Writes go to fdObj; file is used only to label the FileInfo.
        super(fdObj);
        fileInfo.setPath(file);
    }

    public FileOutputStreamWrapper(File file, boolean append) throws FileNotFoundException {
        super(file, append);
        fileInfo.setPath(file);
    }

    @Deprecated
    public FileOutputStreamWrapper(FileDescriptor fdObj) {
        // No path is set here, so the FileInfo path stays null in toString.
        super(fdObj);
    }

    public FileOutputStreamWrapper(String name) throws FileNotFoundException {
        super(name);
        fileInfo.setPath(name);
    }

    public FileOutputStreamWrapper(String name, boolean append) throws FileNotFoundException {
        super(name, append);
        fileInfo.setPath(name);
    }

    /**
     * If super.close() throws, endClose is skipped, so closeInfo stays null and toString keeps
     * showing the creation stack.
     */
    public void close() throws IOException {
        if (fileInfo != null) fileInfo.startClose();
        super.close();
        if (fileInfo != null) fileInfo.endClose();
    }

    public String toString() {
        return (fileInfo != null ? fileInfo.toString() : "fileInfo null") + " " + super.toString();
    }
}
