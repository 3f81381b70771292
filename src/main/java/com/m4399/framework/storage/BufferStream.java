/*
 * Growable byte array with its own logical length and cursor, used like a seekable memory stream.
 * A write that goes past the end extends the length and, when needed, doubles the array. Reads
 * stop at the length, and seek clamps the cursor into range.
 */
package com.m4399.framework.storage;

import java.util.Arrays;

/**
 * 可读写、可定位的内存字节流
 */
public class BufferStream {

    public enum SeekOrigin {
        Begin, Current, End
    }

    private byte[] buffer;
    /**
     * length counts the valid bytes, which can be fewer than buffer.length.
     */
    private int length;
    private int position;

    public BufferStream() {
        buffer = new byte[64];
    }

    /**
     * 以已有数据为内容，从头开始读
     */
    public BufferStream(byte[] data) {
        // The given array is used directly, not copied, so changes on either side show in the
        // other until a write outgrows it.
        buffer = data == null ? new byte[0] : data;
        length = buffer.length;
    }

    public int getPosition() {
        return position;
    }

    public void seek(int offset, SeekOrigin origin) {
        int base = origin == SeekOrigin.Begin ? 0 : origin == SeekOrigin.Current ? position : length;
        // Clamping sends a seek before the start to 0 and a seek past the end to length. With
        // length 10, seek(-3, End) gives 7 and seek(5, End) gives 10.
        position = Math.max(0, Math.min(length, base + offset));
    }

    public void write(byte[] bytes, int offset, int count) {
        // Writing in the middle overwrites existing bytes; length grows only when position moves
        // past it.
        ensureCapacity(position + count);
        System.arraycopy(bytes, offset, buffer, position, count);
        position += count;
        length = Math.max(length, position);
    }

    public void writeByte(byte data) {
        ensureCapacity(position + 1);
        buffer[position++] = data;
        length = Math.max(length, position);
    }

    /**
     * 读取最多 count 个字节，返回实际读取的数量
     */
    public int read(byte[] bytes, int offset, int count) {
        // A cursor at or past length yields 0 and copies nothing.
        int n = Math.min(count, length - position);
        if (n <= 0) {
            return 0;
        }
        System.arraycopy(buffer, position, bytes, offset, n);
        position += n;
        return n;
    }

    /**
     * 清空内容
     */
    public void flush() {
        // Only the counters are reset; the array keeps its capacity and its old bytes until later
        // writes overwrite them.
        length = 0;
        position = 0;
    }

    public byte[] toArray() {
        // Returns a copy of exactly length bytes, so callers cannot change the stream's contents
        // through it.
        return Arrays.copyOf(buffer, length);
    }

    private void ensureCapacity(int size) {
        if (size > buffer.length) {
            // Doubling keeps repeated small writes cheap: writing 100 bytes into the initial
            // 64-byte array grows it to 128.
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }
}
