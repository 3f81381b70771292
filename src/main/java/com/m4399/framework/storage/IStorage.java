package com.m4399.framework.storage;

/**
 * 对象存储接口
 */
public interface IStorage {

	public static final byte[] INST_BEGIN = {};
	public static final byte[] HAVE_KEYS = {};

	/**
	 * 加载存储对象
	 * 
	 * @param reader
	 *            字节读取器
	 */
	public void load(ByteReader reader);

	/**
	 * 存储到文件中
	 * 
	 * @param writer
	 *            字节写入器
	 */
	public void save(ByteWriter writer);

}
