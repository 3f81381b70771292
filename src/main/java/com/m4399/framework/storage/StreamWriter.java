/*
 * Writes typed values in a fixed binary layout to a file opened for random read/write access, and
 * offers a small read helper. The constructor opens the file once, and every write, seek and read
 * call then shares one RandomAccessFile and its pointer, so values land one after another in call
 * order. Ints and longs are written little-endian by hand, while strings and bitmaps get an int
 * length prefix. A reader must therefore consume the fields in the same order they were written.
 * I/O errors are printed and swallowed, so the only failure signal a caller sees is postion
 * returning -1.
 */
package com.m4399.framework.storage;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * 数据流操作工具
 */
public class StreamWriter {
    private File file;
    /**
     * Stays null when the file cannot be opened; every method checks for null and then does
     * nothing.
     */
    private RandomAccessFile randomAccessFile = null;

    /**
     * 数据流操作工具
     *
     * @param file      文件
     */
    public StreamWriter(File file) {
        this.file = file;
        // The file is opened here, so a new writer is ready at once; close releases the handle.
        openFile();
    }

    /**
     * 数据流操作工具
     *
     * @param filePath      文件路径
     */
    public StreamWriter(String filePath) {
        this(new File(filePath));
    }

    /**
     * 打开文件流
     */
    private void openFile() {
        // The null check keeps a repeated call from replacing an open handle and resetting its
        // pointer.
        if (randomAccessFile == null) {
            if (file != null && !file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Mode "rw" starts the pointer at 0 and does not truncate, so writes overwrite
                // existing content from the start unless seek moves the pointer first.
                randomAccessFile = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭文件流
     */
    public void close() {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前位置
     *
     * @return 位置
     */
    public long postion() {
        try {
            if (randomAccessFile != null) {
                return randomAccessFile.getFilePointer();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 means there is no open file or getFilePointer failed; it is never a valid offset.
        return -1;
    }

    /**
     * 设置文件指针位置
     *
     * @param pointer 位置
     */
    public void seek(long pointer) {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.seek(pointer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入字节数据
     *
     * @param value 值
     */
    public void write(byte[] value) {
        write(value, 0, value.length);
    }

    /**
     * 写入数据
     *
     * @param value 值
     * @param pos   开始位置
     * @param range 长度
     */
    public void write(byte[] value, int pos, int range) {
        // A null array or a missing file makes this a no-op. pos and range must fit inside value,
        // because an out-of-bounds range throws IndexOutOfBoundsException, which is not caught
        // here.
        if (value != null && randomAccessFile != null) {
            try {
                randomAccessFile.write(value, pos, range);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 写入整型数据
     *
     * @param value 数据
     */
    public void write(int value) {
        // 使用int的4个字节来保存 int
        byte[] bytes = new byte[4];
        // Little-endian layout: 0x12345678 is stored as bytes 78 56 34 12. The 0xff000000 mask
        // sign-extends under >>, but the byte cast keeps only the low 8 bits, so the top byte is
        // still correct.
        bytes[0] = (byte) (value & 0xff); // 最低位
        bytes[1] = (byte) ((value & 0xff00) >> 8);
        bytes[2] = (byte) ((value & 0xff0000) >> 16);
        bytes[3] = (byte) ((value & 0xff000000) >> 24); // 最高位

        write(bytes);
    }

    /**
     * long型写入
     *
     * @param value 数据
     */
    public void write(long value) {
        byte[] byteNum = new byte[8];
        // Skipping the loop for 0 gives the same result, because a new array is already all zero
        // bytes.
        if (value != 0) {
            for (int ix = 0; ix < 8; ix++) {
                int offset = ix * 8;
                // Uses the same little-endian order as write(int), so 258 becomes 02 01 00 00 00
                // 00 00 00. The >>> shift brings in no sign bits.
                byteNum[ix] = (byte) (value >>> offset & 0xff);
            }
        }

        write(byteNum);
    }

    /**
     * boolean型写入
     *
     * @param value 数据
     */
    public void write(boolean value) {
        if (randomAccessFile != null) {
            try {
                // Stores a single byte, 1 for true and 0 for false.
                randomAccessFile.writeBoolean(value);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 字符串型写入
     *
     * @param value 数据
     */
    public void write(String value) {
        // Null and "" both take the else branch and store only a zero length, so a reader cannot
        // tell them apart.
        if (!TextUtils.isEmpty(value)) {
            try {
                byte[] bytes = value.getBytes("UTF-8");
                int len = bytes.length;
                // The length is the UTF-8 byte count, not the char count: "é" stores length 2
                // followed by two bytes.
                write(len);
                if (len > 0) {
                    write(bytes);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            write(0);
        }
    }

    /**
     * 字符串写入，不写入长度信息
     *
     * @param value 写入内容
     */
    public void writeString(String value) {
        // Unlike write(String), no length is stored, so a reader must learn the size some other
        // way. Null and empty strings write nothing.
        if (value != null) {
            try {
                byte[] bytes = value.getBytes("UTF-8");
                if (bytes.length > 0) {
                    write(bytes);
                }
            } catch (UnsupportedEncodingException e) {
                e.fillInStackTrace();
            }
        }
    }

    /**
     * Bitmap写入文件
     *
     * @param bmp 值
     */
    public void writeBitmap(Bitmap bmp) {
        if (bmp != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality 100 has no effect. The size is only known after
                // compression, which is why the bytes are buffered before the length prefix is
                // written.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] byteArray = baos.toByteArray();
                write(byteArray.length);

                write(byteArray);
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A null bitmap is stored as a zero length, as for empty strings.
            write(0);
        }
    }

    /**
     * 读取数据
     *
     * @param bytes 返回值
     * @param pos   指针
     * @param range 长度
     */
    public void read(byte[] bytes, int pos, int range) {
        if (randomAccessFile != null) {
            try {
                // Fills bytes from index pos with up to range bytes taken at the current pointer,
                // advancing the same pointer the write methods use.
                randomAccessFile.read(bytes, pos, range);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
