package com.zallemex.story.manager.download;

/**
 * Deletes a downloaded or recorded book file (a zip or a folder with its contents).
 */
public class BookZipManager {

    /**
     * Returns false when the path is missing or could not be deleted.
     */
    public static boolean delete(String path) {
        return DownloadManager.getInstance().deletePath(path);
    }
}
