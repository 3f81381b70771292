package com.zallemex.story.common.util;

import java.io.File;

/**
 * Sizes of local files.
 */
public class FileSizeUtils {

    /**
     * The file's size in KB (1024 bytes); 0 for a missing file or a null path.
     */
    public static double getFileSizeKb(String path) {
        if (path == null) return 0;
        File file = new File(path);
        return file.isFile() ? file.length() / 1024.0 : 0;
    }
}
