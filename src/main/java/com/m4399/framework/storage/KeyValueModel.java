/*
 * Tracks one stored key for StorageBulider: its head record in the head file (key, data offset,
 * data length) and the bytes held in memory. saveHead and loadHead write or read the head at the
 * current position and remember where it sits, so later updates can rewrite it in place.
 */
package com.m4399.framework.storage;

class KeyValueModel {

	private String keyName;
	private long dataPostion;
	private int dataLenght;
	private byte[] data;
	/**
	 * -1 until the head has been saved or loaded.
	 */
	private long headPostion = -1;

	private boolean newRecord;

	private byte[] newData;

	public KeyValueModel() {

	}

	public KeyValueModel(String keyName) {
		this.newRecord = true;
		setKeyName(keyName);
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyName() {
		return keyName;
	}

	public boolean isNew() {
		return newRecord;
	}

	public void saveHead(StreamWriter wr) {

		headPostion = wr.postion();
		// 头部写入文件后就不再是新记录，再次保存时更新而不是追加
		newRecord = false;
		wr.write(keyName);
		wr.write(dataPostion);
		wr.write(dataLenght);
	}

	public void loadHead(StreamReader reader) {

		headPostion = reader.getFilePointer();
		this.keyName = reader.readString();
		this.dataPostion = reader.readInt64();
		this.dataLenght = reader.readInt32();
	}

	public void setNewData(byte[] data) {

		// A new record takes the bytes at once so appendModel can write getData. An existing
		// record keeps its old bytes in data until StorageBulider.updateModel applies them.
		newData = data;
		if (isNew() && newData != null) {
			setData(data);
		}
	}

	public void setData(byte[] newData) {
		if (newData != null) {
			this.data = newData;
			dataLenght = newData.length;
		}
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getNewData() {
		return newData;
	}

	public int getDataLenght() {
		return dataLenght;
	}

	public long getDataPostion() {
		return dataPostion;
	}

	public void setDataPostion(long dataPostion) {
		this.dataPostion = dataPostion;
	}

	public long getHeadPostion() {
		return headPostion;
	}

}
