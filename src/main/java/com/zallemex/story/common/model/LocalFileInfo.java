/*
 * Records a local file's index and path, and keeps a file name derived from that path.
 */
package com.zallemex.story.common.model;

public class LocalFileInfo {
    private int index;
    private String path;
    private String fileName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // The name is the text after the last "/"; with no slash lastIndexOf gives -1, so "a.txt"
        // stays whole.
        this.fileName = path.substring(path.lastIndexOf("/") + 1);

    }

    public String getFileName() {
        return fileName;
    }
}
