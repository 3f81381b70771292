/*
 * Keeps keyed byte blobs in two files in one directory: name_head.meta holds a header and one head
 * per record, and name.meta holds the records' data back to back in the order of models. The
 * constructor loads all heads. exist and loadObject answer from memory and the data file, while
 * putObject and remove change the in-memory state and queue a WriteStorageTask that later calls
 * appendModel, updateModel or deleteModel. Those three are synchronized on the same instance as
 * the public methods and keep headEnd, dataEnd and every model's offsets in line with the files.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.manager.threadpool.ThreadPoolManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageBulider {

    private String name;

    private StreamWriter headWriter;

    private StreamReader headReader;

    /**
     * Records in data-file order; update and delete rely on this order to find the records whose
     * data follows a given one.
     */
    private List<KeyValueModel> models;

    private ArrayMap<String, KeyValueModel> keyedModels;

    private StreamWriter dataWriter;

    private StreamReader dataReader;

    /**
     * Head file header: headEnd at offset 0 and dataEnd at offset 8 as 8-byte values, the record
     * count at 16 as a 4-byte value, heads from offset 20. A headEnd of zero means nothing has
     * been written yet.
     */
    private long headEnd = 0;
    private long dataEnd = 0;

    private String headFilePath;
    private String dataFilePath;

    protected StorageBulider(String path, String name) {

        this.name = name;
        headFilePath = path + "/" + name + "_head.meta";
        dataFilePath = path + "/" + name + ".meta";
        headWriter = new StreamWriter(headFilePath);
        headReader = new StreamReader(headFilePath);
        models = new ArrayList<KeyValueModel>();
        keyedModels = new ArrayMap<String, KeyValueModel>();
        dataWriter = new StreamWriter(dataFilePath);
        dataReader = new StreamReader(dataFilePath);
        loadHeads();
    }

    private void loadHeads() {

        File fHead = new File(headFilePath);
        if (!fHead.exists()) {
            return;
        }
        // A missing or unreadable file makes readInt64 return -1, which leaves the store empty.
        long headEnd = headReader.readInt64();
        if (headEnd == -1) {
            return;
        }
        this.headEnd = headEnd;
        dataEnd = headReader.readInt64();
        int count = headReader.readInt32();
        for (int i = 0; i < count; i++) {
            KeyValueModel m = new KeyValueModel();
            m.loadHead(headReader);
            models.add(m);
            keyedModels.put(m.getKeyName(), m);
        }
    }

    public synchronized boolean exist(String key) {
        return keyedModels.containsKey(key);
    }

    public synchronized void remove(String key) {
        final KeyValueModel model = keyedModels.get(key);
        if (model == null) {
            return;
        }

        // The model is removed only when the task runs, so exist keeps returning true for this key
        // until then.
        WriteStorageTask task = new WriteStorageTask(name) {

            @Override
            public void run() {
                deleteModel(model);
            }

        };

        ThreadPoolManager.getInstance().addTask(task);

    }

    public synchronized <T extends IStorage> void loadObject(String key, T object) {
        if (object == null) {
            return;
        }
        KeyValueModel model = keyedModels.get(key);
        // getData holds the bytes last applied to the model (a new key gets them at put time), so
        // the bytes of a pending update are not returned before updateModel runs. With no bytes in
        // memory, the record is read from its offset in the data file.
        if (model != null) {
            byte[] data = model.getData();
            if (data == null || data.length < 1) {
                long pos = model.getDataPostion();
                dataReader.seek(pos);
                data = new byte[model.getDataLenght()];
                dataReader.read(data, 0, data.length);
            }

            BufferStream ms = new BufferStream(data);
            ByteReader reader = new ByteReader(ms);
            object.load(reader);
        }
    }

    public synchronized <T extends IStorage> void putObject(String key, T object) {

        if (object == null) {
            return;
        }
        ByteWriter writer = new ByteWriter();
        object.save(writer);
        byte[] datas = writer.toArray();

        KeyValueModel model = keyedModels.get(key);
        if (model == null) {
            model = new KeyValueModel(key);
            // 立即登记，在追加任务执行前再次保存或删除同一个键时找到的是这条记录
            keyedModels.put(key, model);
        }
        model.setNewData(datas);
        final KeyValueModel finalModel = model;
        WriteStorageTask task = new WriteStorageTask(name) {
            @Override
            public void run() {
                // appendModel's call to saveHead clears the new flag, so later puts of the same
                // key take the update path.
                if (finalModel.isNew()) {
                    appendModel(finalModel);
                } else {
                    updateModel(finalModel);
                }
            }
        };

        ThreadPoolManager.getInstance().addTask(task);

    }

    private synchronized void updateModel(KeyValueModel model) {
        if (model == null) {
            return;
        }
        int dataOldLen = model.getDataLenght();
        byte[] datas = model.getNewData();
        int dataNewLen = (datas == null) ? 0 : datas.length;

        int index = models.indexOf(model);
        if (index == -1) {
            // 记录已被排在前面的删除任务移除，重新追加
            model.setData(datas);
            appendModel(model);
            return;
        }
        // Three cases: an equal length is overwritten in place with no head change; the last
        // record may grow or shrink, after which its head and the dataEnd at offset 8 are
        // rewritten; any other record needs the data after it moved.
        boolean isLast = index == models.size() - 1;
        // 判断是否当前模型的数据大小是否相同
        if (dataOldLen == dataNewLen) {
            model.setData(datas);
            long pos = model.getDataPostion();
            dataWriter.seek(pos);
            dataWriter.write(datas);
        } else if (isLast) {
            model.setData(datas);
            long pos = model.getDataPostion();
            dataWriter.seek(pos);
            dataWriter.write(datas);
            dataEnd = dataWriter.postion();
            headWriter.seek(model.getHeadPostion());
            model.saveHead(headWriter);
            headWriter.seek(8);
            headWriter.write(dataEnd);
        } else {
            // 先读出后续模型的数据，写入新数据后再接在其后
            int next = index + 1;
            KeyValueModel tail = models.get(next);
            long startPos = tail.getDataPostion();
            // Example: A at 0 with 10 bytes, B at 10 with 5, dataEnd 15. Updating A to 12 bytes
            // reads B's 5 bytes, writes A's 12 bytes at 0 and B's after them at 12, so dataEnd
            // becomes 17 and B's offset moves by +2.
            byte[] temp = new byte[(int) (this.dataEnd - startPos)];
            dataWriter.seek(startPos);
            dataWriter.read(temp, 0, temp.length);
            model.setData(datas);
            dataWriter.seek(model.getDataPostion());
            dataWriter.write(datas);
            dataWriter.write(temp);
            this.dataEnd = this.dataEnd + (dataNewLen - dataOldLen);
            headWriter.seek(model.getHeadPostion());
            model.saveHead(headWriter);
            // Each following head is rewritten in sequence after this one, storing its shifted
            // offset.
            for (int i = next; i < models.size(); i++) {
                tail = models.get(i);
                long posi = tail.getDataPostion();
                posi = posi + (dataNewLen - dataOldLen);
                tail.setDataPostion(posi);
                tail.saveHead(headWriter);
            }

            // headEnd and dataEnd at offsets 0 and 8 are refreshed; the count at 16 is unchanged.
            this.headEnd = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(this.headEnd);
            headWriter.write(this.dataEnd);
        }

    }

    private synchronized void deleteModel(KeyValueModel model) {
        if (model == null) {
            return;
        }

        int index = models.indexOf(model);
        if (index == -1) {
            // 已被前一个删除任务移除
            return;
        }
        boolean isLast = index == models.size() - 1;
        // For a middle record, the bytes after it are moved down over it, and the following heads
        // are rewritten starting at the removed head's slot, so the head list closes up too.
        // Example: A 0/10, B 10/5, C 15/3, dataEnd 18; deleting B copies C's 3 bytes to 10,
        // dataEnd becomes 13 and C's offset 10.
        if (!isLast) {
            int dataLen = model.getDataLenght();
            int nextIndex = index + 1;
            KeyValueModel next = models.get(nextIndex);
            long startPos = next.getDataPostion();
            byte[] temp = new byte[(int) (dataEnd - startPos)];
            dataWriter.seek(startPos);
            dataWriter.read(temp, 0, temp.length);
            dataWriter.seek(model.getDataPostion());
            dataWriter.write(temp);
            dataEnd = dataWriter.postion();
            headWriter.seek(model.getHeadPostion());
            for (int i = nextIndex; i < models.size(); i++) {
                next = models.get(i);
                long posi = next.getDataPostion();
                posi = posi - dataLen;
                next.setDataPostion(posi);
                next.saveHead(headWriter);
            }
            headEnd = headWriter.postion();
        } else {
            // For the last record the files are not shortened; the ends just move back to where
            // its data and head began.
            dataEnd = model.getDataPostion();
            headEnd = model.getHeadPostion();
        }
        models.remove(model);
        keyedModels.remove(model.getKeyName());
        // The header is rewritten with the new ends and the reduced count.
        headWriter.seek(0);
        headWriter.write(headEnd);
        headWriter.write(dataEnd);
        headWriter.write(models.size());
    }

    private synchronized void appendModel(KeyValueModel model) {
        if (model == null) {
            return;
        }
        // c is the record count including this one.
        int c = models.size() + 1;
        // For the first record the data goes to offset 0 and the head right after the count, at
        // offset 20. Otherwise the data goes at dataEnd and the head at headEnd. Either way the
        // header is then refreshed, and saveHead records the head offset and marks the model as
        // stored.
        if (headEnd == 0) {
            model.setDataPostion(0);
            dataWriter.seek(0);
            dataWriter.write(model.getData());
            dataEnd = dataWriter.postion();
            headWriter.seek(16);
            headWriter.write(c);
            model.saveHead(headWriter);

            headEnd = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(headEnd);
            headWriter.write(dataEnd);
        } else {
            model.setDataPostion(dataEnd);
            dataWriter.seek(dataEnd);
            dataWriter.write(model.getData());
            dataEnd = dataWriter.postion();
            headWriter.seek(headEnd);
            model.saveHead(headWriter);
            headEnd = headWriter.postion();
            headWriter.seek(0);
            headWriter.write(headEnd);
            headWriter.write(dataEnd);
            headWriter.seek(16);
            headWriter.write(c);
        }
        models.add(model);
        keyedModels.put(model.getKeyName(), model);

    }

}
