/*
 * Reads values from a file in the layout ByteWriter produces: little-endian 4- and 8-byte
 * integers, one-byte booleans, and strings or image data preceded by a 4-byte length. The file is
 * opened read-only on first use and kept open. While the file is missing, each read returns a
 * fallback of -1, false, an empty string or null instead of throwing, and I/O errors are printed
 * and give the same fallbacks. All reads advance one shared file pointer, so callers read in the
 * order the data was written, using seek and getFilePointer to jump.
 */
package com.m4399.framework.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 流读取器
 */
public class StreamReader {

    private File fileHandle;

    private RandomAccessFile file;

    public StreamReader(String fileName) {
        this(new File(fileName));
    }

    public StreamReader(File file) {
        fileHandle = file;
    }

    private void openFile() {
        // Opening is tried again on every call while the file is missing, so a reader made before
        // the file exists starts working once it appears.
        if (file == null && fileHandle != null && fileHandle.exists()) {
            try {
                file = new RandomAccessFile(fileHandle, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取一个32位整形值
     *
     * @return 整形值
     */
    public int readInt32() {
        openFile();
        if (file != null) {
            try {
                byte[] buff = new byte[4];
                this.file.read(buff, 0, 4);
                // Bytes 01 02 00 00 give 0x0201, that is 513.
                int value = 0x00;
                value |= buff[0] & 0xff;
                value |= (buff[1] & 0xff) << 8;
                value |= (buff[2] & 0xff) << 16;
                value |= (buff[3] & 0xff) << 24;
                return value;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // -1 is also a value that can be stored, so a caller can tell a failure apart only by
        // context.
        return -1;
    }

    /**
     * 读取一个64位整形值
     *
     * @return 整形值
     */
    public long readInt64() {
        openFile();
        if (file != null) {
            try {
                byte[] buff = new byte[8];
                file.read(buff, 0, 8);
                long value = 0;
                for (int i = 0; i < 8; i++) {
                    // Each byte is widened to long before shifting, since an int shift count wraps
                    // at 32. Bytes 10 00 00 00 00 00 00 00 read as 16.
                    value |= ((long) (buff[i] & 0xFF)) << (i * 8);
                }
                return value;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 读取一个布尔值
     *
     * @return 布尔值
     */
    public boolean readBoolean() {
        openFile();
        if (file != null) {
            try {
                // Reads one byte; any nonzero byte is true, matching the 1 or 0 written by
                // ByteWriter.
                return file.readBoolean();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 读取一个字符串
     *
     * @return 字符串
     */
    public String readString() {
        openFile();
        String result = "";
        if (file != null) {
            int len = readInt32();
            // A zero or negative length gives an empty string, so an empty and a null string
            // written by ByteWriter both read back as empty.
            if (len > 0) {
                try {
                    byte[] buff = new byte[len];
                    file.read(buff, 0, len);
                    result = new String(buff, 0, buff.length, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 读取字节数组
     *
     * @param buf          写入的字节数组
     * @param byteOffset   从此位置开始
     * @param byteCount    写入字节的数量
     * @return 实际写入的数量
     */
    public int read(byte[] buf, int byteOffset, int byteCount) {
        openFile();
        if (file != null) {
            try {
                // Returns the count actually read, which can be fewer than asked, or -1 at end of
                // file.
                return file.read(buf, byteOffset, byteCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public Bitmap readBitmap() {
        openFile();
        if (file != null) {
            try {
                // A length of zero or less, or bytes BitmapFactory can't decode, yield null.
                int len = readInt32();
                if (len > 0) {
                    byte[] buff = new byte[len];
                    file.read(buff, 0, len);
                    return BitmapFactory.decodeByteArray(buff, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取当前读取位置
     */
    public long getFilePointer() {
        openFile();
        if (file != null) {
            try {
                return file.getFilePointer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 设置读取位置
     *
     * @param offset
     */
    public void seek(long offset) {
        openFile();
        if (file != null) {
            try {
                file.seek(offset);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭读取流
     */
    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
