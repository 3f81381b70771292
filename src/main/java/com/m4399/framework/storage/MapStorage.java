/*
 * Serializes a map of String keys to primitives, strings and nested IStorage values. save writes
 * the entry count, then for each entry the key, a type tag string and the value; load reads the
 * same sequence back into the map given to the constructor. Nested objects are rebuilt through
 * createInstance, which returns null here, so loading such an entry throws NullPointerException
 * unless a subclass overrides it.
 */
package com.m4399.framework.storage;

import java.util.Map;

/**
 * 集合对象存储，每次进行相关操作的时候只需要对map对象进行操作即可，注意①引用，②多线程操作的时候，需要保证同步操作
 * <p/>
 * 如果存放的是{@link com.m4399.framework.storage.IStorage}对象，则子类中需要重写<code>createInstance(String className)</code>
 */
public class MapStorage implements IStorage {
	private Map<String, Object> map;

	/**
	 * 构造函数
	 * 
	 * @param map
	 *            存放的集合，如果添加IStorage对象，则需要重写createInstance方法创建该类的实例
	 */
	public MapStorage(Map map) {
		if (map == null) {
			throw new NullPointerException("list can not be empty");
		}
		this.map = map;
	}

	@Override
	public void save(ByteWriter writer) {
		writer.write(map.size());
		for (String key : map.keySet()) {
			writer.write(key);
			Object value = map.get(key);
			// The tag is the ValueType's toString text, which load turns back with
			// ValueType.valueOf, so the two must stay in step. A value of any other type, null
			// included, ends the save with an exception.
			if (value instanceof String) {
				writer.write(ValueType.String.toString());
				writer.write((String) value);
			} else if (value instanceof Boolean) {
				writer.write(ValueType.Boolean.toString());
				writer.write(((Boolean) value).booleanValue());
			} else if (value instanceof Float) {
				writer.write(ValueType.Float.toString());
				writer.write(((Float) value).floatValue());
			} else if (value instanceof Short) {
				writer.write(ValueType.Int16.toString());
				writer.write(((Short) value).shortValue());
			} else if (value instanceof Integer) {
				writer.write(ValueType.Int32.toString());
				writer.write(((Integer) value).intValue());
			} else if (value instanceof Long) {
				writer.write(ValueType.Int64.toString());
				writer.write(((Long) value).longValue());
			} else if (value instanceof IStorage) {
				// Nested objects carry the literal tag IStorage and their class name, which load
				// passes to createInstance before reading the embedded record.
				writer.write("IStorage");
				writer.write(value.getClass().getName());
				writer.saveNext((IStorage) value);
			} else {
				throw new TypeNotPresentException(value.getClass().getName(), null);
			}
		}

	}

	@Override
	public void load(ByteReader reader) {
		// Entries are added to the existing map without clearing it, so keys read here overwrite
		// keys already present and other keys remain.
		int size = reader.readInt32();
		for (int i = 0; i < size; i++) {
			String key = reader.readString();
			String valueType = reader.readString();

			if (valueType.equals("IStorage")) {
				String className = reader.readString();
				IStorage storager = createInstance(className);
				if (storager != null) {
					reader.loadNext(storager);
					map.put(key, storager);
				} else {
					throw new NullPointerException(className);
				}
			} else {
				ValueType vt = ValueType.valueOf(valueType);
				switch (vt) {
				case Boolean:
					map.put(key, reader.readBoolean());
					break;
				case Float:
					map.put(key, reader.readFloat());
					break;
				case Int16:
					map.put(key, reader.readInt16());
					break;
				case Int32:
					map.put(key, reader.readInt32());
					break;
				case Int64:
					map.put(key, reader.readInt64());
					break;
				case String:
					map.put(key, reader.readString());
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 创建{@link IStorage}对象，在加载如果存在Storage对象的时候调用
	 * 
	 * @param className
	 */
	protected IStorage createInstance(String className) {
		return null;
	}

}
