// Stand-in for a helper of the app's Matisse build (com.zhihu.matisse.ui), which no registry serves:
// makes the folder that crop results are written to.
package com.zhihu.matisse.ui;

import java.io.File;

public final class CropFileUtils {

    private CropFileUtils() {
    }

    public static boolean createDirectory(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
