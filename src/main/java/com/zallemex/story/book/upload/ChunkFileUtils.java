/*
 * Reads byte ranges of a file and counts how many fixed-size chunks cover it; ChunkUploader uses
 * the count to number its upload tasks.
 */
package com.zallemex.story.book.upload;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ChunkFileUtils {
    /**
     * Reads up to {@code length} bytes starting at {@code offset}; returns null at end of file or on error.
     */
    public static byte[] readChunk(long offset, File file, int length) {
        byte[] bytes = new byte[length];
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            int read = raf.read(bytes);
            if (read != -1) {
                // A short read at the end of the file is trimmed. With a 2,621,440-byte file,
                // offset 2,097,152 and length 1,048,576, read is 524,288 and a copy of that size
                // is returned.
                if (read == length) {
                    return bytes;
                } else {
                    byte[] tmp = new byte[read];
                    System.arraycopy(bytes, 0, tmp, 0, read);
                    return tmp;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static int countChunks(String path, int chunkSize) {
        File file = new File(path);
        long length = file.length();
        // Ceiling division: 2,621,440 bytes at chunk size 1,048,576 gives 2 full chunks plus 1
        // partial chunk, so 3; an empty file gives 0.
        if (length % chunkSize == 0){
            return ((int) file.length()) / chunkSize;
        }else{
            return ((int) file.length()) / chunkSize + 1;
        }
    }
}
