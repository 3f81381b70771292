/*
 * Serializes primitives and strings into a BufferStream in little-endian order, and can tag values
 * with keys whose body offsets are collected in keyValueItems. Callers write through the typed
 * write overloads or the keyed put methods. Nested IStorage objects go through saveNext, which
 * serializes them in a separate writer and embeds the result with a length prefix. toArray ends
 * the path: it returns the raw stream bytes, or, when any put was made, puts an index of the keys,
 * their types and body offsets in front of them.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 字节写入器
 */
public class ByteWriter {

	/**
	 * Stays null only when the second constructor is given null; every method then does nothing or
	 * returns -1 or null.
	 */
	private BufferStream stream = null;

	/**
	 * Key index filled by the put methods. A repeated key replaces its entry, but the earlier
	 * value bytes stay in the stream.
	 */
	private ArrayMap<String, KeyValueItem> keyValueItems = new ArrayMap<String, KeyValueItem>();

	/**
	 * 构造函数
	 */
	public ByteWriter() {
		stream = new BufferStream();
	}

	/**
	 * 构造函数
	 * 
	 * @param stream
	 *            支持读写操作的内存流
	 */
	public ByteWriter(BufferStream stream) {
		if (stream != null) {
			this.stream = stream;
		}
	}

	/**
	 * 清空缓冲流
	 */
	public void flush() {
		if (stream != null) {
			stream.flush();
		}
	}

	/**
	 * 获得当前位置
	 */
	public int postion() {
		if (stream != null) {
			return stream.getPosition();
		}
		return -1;
	}

	/**
	 * 定位到指定位置
	 * 
	 * @param count
	 *            位置
	 */
	public void seek(int count) {
		if (stream != null) {
			// Moves relative to the current position, so seek(-4) steps back over the last int
			// written.
			stream.seek(count, BufferStream.SeekOrigin.Current);
		}
	}

	/**
	 * 写入字节数组
	 * 
	 * @param bytes
	 *            字节数组
	 */
	public void write(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	/**
	 * 写入字节数组
	 * 
	 * @param bytes
	 *            字节数组
	 * @param offset
	 *            从此位置开始
	 * @param count
	 *            写入字节数量
	 */
	public void write(byte[] bytes, int offset, int count) {
		if (bytes != null && stream != null) {
			stream.write(bytes, offset, count);
		}

	}

	/**
	 * 写入字节
	 * 
	 * @param data
	 *            字节值
	 */
	public void write(byte data) {
		if (stream != null) {
			stream.writeByte(data);
		}
	}

	/**
	 * 写入16位整形
	 * 
	 * @param data
	 *            整形值
	 */
	public void write(short data) {
		// Low byte first: 0x1234 is written as 34 12.
		byte[] bytes = new byte[] { (byte) (data & 0xff), (byte) ((data >> 8) & 0xff) };
		write(bytes);
	}

	/**
	 * 写入32位整形
	 * 
	 * @param data
	 *            整形值
	 */
	public void write(int data) {
		// Lowest byte first: 0x01020304 is written as 04 03 02 01, the order
		// StreamReader.readInt32 expects.
		byte[] bytes = new byte[] { (byte) (data & 0xff), (byte) ((data >> 8) & 0xff),
				(byte) ((data >> 16) & 0xff), (byte) ((data >> 24) & 0xff) };
		write(bytes);
	}

	/**
	 * 写入64位整形
	 * 
	 * @param data
	 *            整形值
	 */
	public void write(long data) {
		byte[] datas = new byte[8];
		// For zero the array stays all zero, which the loop would also produce; every value yields
		// exactly eight bytes.
		if (data != 0) {
			int i;
			for (i = 0; i < 8; i++) {
				datas[i] = (byte) (data >>> (i * 8) & 0xFF);
			}
		}
		write(datas);
	}

	/**
	 * 写入单精度浮点
	 * 
	 * @param data
	 *            浮点值
	 */
	public void write(float data) {
		int intBits = Float.floatToIntBits(data);
		byte[] src = new byte[4];
		for (int i = 0; i < 4; i++) {
			// src is filled highest byte first, and the loop below reverses it, so a float leaves
			// in the same little-endian order as write(int): 1.0f, bits 0x3F800000, becomes 00 00
			// 80 3F.
			int offset = (src.length - 1 - i) * 8;
			src[i] = (byte) ((intBits >> offset) & 0xff);
		}
		int pos = 0;
		int length = src.length;
		byte[] buf = new byte[length];
		System.arraycopy(src, pos, buf, pos, length);
		for (int i = 0; i < length / 2; i++) {
			byte temp = buf[i];
			buf[i] = buf[length - i - 1];
			buf[length - i - 1] = temp;
		}

		write(buf);
	}

	public void write(boolean data) {
		if (stream != null) {
			// One byte per boolean, 1 for true and 0 for false.
			stream.writeByte(data ? (byte) 0x01 : 0x00);
		}
	}

	/**
	 * 写入字符串
	 */
	public void write(String data) {
		// Null and empty strings both become a single length of 0 with no bytes, so a reader can't
		// tell them apart. Otherwise a 4-byte UTF-8 byte count precedes the bytes: "ab" gives 02
		// 00 00 00 61 62.
		if (!TextUtils.isEmpty(data)) {
			try {
				byte[] bytes = data.getBytes("UTF-8");
				int len = bytes.length;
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
	 * 写入字符串，但不记录其长度
	 */
	public void writeString(String data) {
		// No length prefix, so the reader must know the byte count some other way; null and empty
		// strings write nothing.
		if (data != null) {
			try {
				byte[] bytes = data.getBytes("UTF-8");
				int len = bytes.length;
				if (len > 0) {
					write(bytes);
				}
			} catch (UnsupportedEncodingException e) {
				e.fillInStackTrace();
			}
		}
	}

	/**
	 * 写入16位整形值
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, short value) {
		// The offset is taken before the value is written, so it points at the value's first byte
		// in the body.
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.Int16, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入32位整形值
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, int value) {
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.Int32, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入字符串值
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, String value) {
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.String, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入64位整形值
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, long value) {
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.Int64, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入单精度浮点
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, float value) {
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.Float, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入布尔值
	 * 
	 * @param key
	 *            键（如果键相同则覆盖）
	 * @param value
	 *            值
	 */
	public void put(String key, boolean value) {
		int pos = postion();
		KeyValueItem item = new KeyValueItem(key, ValueType.Boolean, pos);
		keyValueItems.put(key, item);
		write(value);
	}

	/**
	 * 写入下个元素
	 * 
	 * @param item
	 *            对象存储器
	 */
	public void saveNext(IStorage item) {
		// The item is serialized into a fresh writer first so its length is known. The embedded
		// record is the INST_BEGIN marker, the 4-byte length, then the item's bytes, which carry
		// their own key index if the item used put. A null item writes nothing.
		if (item != null) {
			ByteWriter writer = new ByteWriter();
			item.save(writer);
			byte[] bytes = writer.toArray();
			write(IStorage.INST_BEGIN);
			write(bytes.length);
			write(bytes);
			writer.flush();
		}
	}

	/**
	 * 以字节数组方式获取所有写入的数据
	 * 
	 * @return 字节数组
	 */
	public byte[] toArray() {
		if (stream != null) {
			byte[] datas = stream.toArray();
			int kvcount = keyValueItems.size();
			// With no keys the body is returned unchanged. Otherwise a new writer builds the
			// HAVE_KEYS marker, the key count and, for each key, its name, type value and offset,
			// then appends the body; offsets stay relative to the body start, not to the returned
			// array.
			if (kvcount > 0) {
				ByteWriter wr = new ByteWriter();

				wr.write(IStorage.HAVE_KEYS);
				wr.write(kvcount);

				for (KeyValueItem item : keyValueItems.values()) {
					wr.write(item.getKey());
					wr.write(item.getType().getValue());
					wr.write(item.getPostion());
				}

				wr.write(datas);
				BufferStream s = wr.stream;
				datas = s.toArray();
			}
			return datas;
		}
		return null;
	}

}
