package com.zallemex.story.manager.download;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes the download streams, ignoring nulls and close failures.
 */
public class IoUtils {

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
