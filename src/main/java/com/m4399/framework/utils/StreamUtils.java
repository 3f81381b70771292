/*
 * Reads an InputStream to its end into memory, closes it even on failure, and decodes the bytes as
 * UTF-8.
 */
package com.m4399.framework.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流工具
 */
public class StreamUtils {

    /**
     * 读完并关闭流，按 UTF-8 解码
     */
    public static String stream2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are read in chunks of up to 4096. Each read writes only n bytes, so a short
            // last read adds no stale data.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once at the end, so a multi-byte character split across two reads
            // is still decoded correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            FileUtils.closeSilent(in);
        }
    }
}
