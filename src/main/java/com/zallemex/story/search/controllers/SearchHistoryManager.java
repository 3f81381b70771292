/*
 * Keeps the last few search keywords in ObjectPersistenceUtils under one key and reports changes
 * to an optional listener. Each refresh, add or clear runs as a task on ThreadPoolManager. The
 * task reads the stored list, updates it if needed, and then passes the newest five, newest first,
 * to the listener from inside that task. The list is stored oldest first, so appending at the end
 * and dropping index 0 keep that order.
 */
package com.zallemex.story.search.controllers;

import com.m4399.framework.manager.threadpool.ThreadPoolManager;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.zallemex.story.manager.threadpool.IoThreadPool;

import java.util.ArrayList;

/**
 * 搜索历史记录管理器
 */
public class SearchHistoryManager {
    private ThreadPoolManager threadPool;
    private HistoryChangeListener listener;
    private static final String SEARCH_HISTORY_KEY = "SEARCH_HISTORY_KEY";
    private static final int MAX_HISTORY_COUNT = 5;

    public SearchHistoryManager() {
        this(null);
    }

    public SearchHistoryManager(HistoryChangeListener listener) {
        this.listener = listener;
        initThreadPool();
    }

    private void initThreadPool() {
        threadPool = ThreadPoolManager.getInstance();
    }

    public ArrayList<String> loadHistory() {
        return (ArrayList<String>) ObjectPersistenceUtils.getObject(SEARCH_HISTORY_KEY);
    }

    public void saveHistory(ArrayList<String> array) {
        // Null is stored as an empty list; latestItems later turns an empty list into null for the
        // listener.
        if (array == null) {
            array = new ArrayList<String>(0);
        }
        ObjectPersistenceUtils.putObject(SEARCH_HISTORY_KEY, array);
    }

    public void refreshHistory() {
        threadPool.addTask(new IoThreadPool.IoThreadTask() {
            @Override
            public void run() {
                ArrayList<String> all = loadHistory();
                if (listener != null) {
                    listener.onHistoryChanged(latestItems(all, 5));
                }
            }
        });
    }

    public void addHistory(final String keyword) {
        threadPool.addTask(new IoThreadPool.IoThreadTask() {
            @Override
            public void run() {
                ArrayList<String> all = loadHistory();
                if (all == null) {
                    all = new ArrayList<String>();
                }
                // Example with [a,b,c,d,e] stored: adding c gives [a,b,d,e,c] because the old copy
                // is removed first, while adding f drops the oldest entry and gives [b,c,d,e,f].
                int index = all.indexOf(keyword);
                if (index >= 0) {
                    all.remove(index);
                }
                if (all.size() >= MAX_HISTORY_COUNT) {
                    all.remove(0);
                }
                all.add(keyword);
                saveHistory(all);
                if (listener != null) {
                    listener.onHistoryChanged(latestItems(all, 5));
                }
            }
        });
    }

    public void clearHistory() {
        threadPool.addTask(new IoThreadPool.IoThreadTask() {
            @Override
            public void run() {
                saveHistory(null);
                if (listener != null) {
                    listener.onHistoryChanged(null);
                }
            }
        });
    }

    private ArrayList<String> latestItems(ArrayList<String> all, int limit) {
        if (all == null || all.size() == 0) {
            return null;
        }
        ArrayList<String> latest = new ArrayList<String>(limit);
        // Walks backwards from the end; for example [a,b,c] with limit 5 gives start 0 and returns
        // [c,b,a]. Null or empty input returns null rather than an empty list.
        int start = Math.max(0, all.size() - limit);
        for (int i = all.size() - 1; i >= start; i--) {
            latest.add(all.get(i));
        }
        return latest;
    }

    /**
     * 历史记录变化监听器
     */
    public interface HistoryChangeListener {
        void onHistoryChanged(ArrayList<String> list);
    }
}
