/*
 * Decodes integers, floats, booleans and strings from a BufferStream, and each read advances the
 * stream's cursor. loadNext reads one length-prefixed element into a separate stream and hands it
 * to the item's load method.
 */
package com.m4399.framework.storage;

import java.nio.charset.StandardCharsets;

/**
 * 字节读取器，与 ByteWriter 的格式对应：整数为小端序，字符串为长度加 UTF-8 字节
 */
public class ByteReader {

    private final BufferStream stream;

    public ByteReader(BufferStream stream) {
        this.stream = stream;
    }

    private long readLittleEndian(int size) {
        byte[] buff = new byte[size];
        // A short read leaves the missing bytes at zero, so reading past the end gives 0, or a
        // value whose high bytes are zero, instead of an error.
        stream.read(buff, 0, size);
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Byte i goes to bits 8*i, and the mask stops sign extension. For example, bytes 0x34
            // then 0x12 give 0x1234.
            value |= ((long) (buff[i] & 0xFF)) << (i * 8);
        }
        return value;
    }

    public short readInt16() {
        // Narrowing keeps only the low bits, which restores the sign: bytes FF FF give -1.
        return (short) readLittleEndian(2);
    }

    public int readInt32() {
        return (int) readLittleEndian(4);
    }

    public long readInt64() {
        return readLittleEndian(8);
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt32());
    }

    public boolean readBoolean() {
        byte[] buff = new byte[1];
        // At the end of the stream this returns false instead of failing.
        return stream.read(buff, 0, 1) == 1 && buff[0] != 0;
    }

    public String readString() {
        int len = readInt32();
        // A zero or negative length reads as an empty string. If fewer bytes remain than declared,
        // only the bytes actually read are decoded.
        if (len <= 0) {
            return "";
        }
        byte[] buff = new byte[len];
        int n = stream.read(buff, 0, len);
        return new String(buff, 0, n, StandardCharsets.UTF_8);
    }

    /**
     * 读取 ByteWriter.saveNext 写入的下个元素
     */
    public void loadNext(IStorage item) {
        // Skips the INST_BEGIN marker without checking its bytes, then reads the 32-bit payload
        // length.
        stream.seek(IStorage.INST_BEGIN.length, BufferStream.SeekOrigin.Current);
        int len = readInt32();
        byte[] data = new byte[Math.max(0, len)];
        stream.read(data, 0, data.length);
        // The item reads from a fresh stream that covers only its payload, so it cannot read into
        // the next element.
        item.load(new ByteReader(new BufferStream(data)));
    }
}
