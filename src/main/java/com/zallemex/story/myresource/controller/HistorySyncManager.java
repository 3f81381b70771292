/*
 * Keeps play history in step with the server through one shared instance. addRecord and
 * clearHistory each send one request and also update the local recent list kept by ListenManager.
 * loadRecords reads up to 100 rows from the local listen table into pendingRecords, and
 * syncRecords uploads them, deleting the sent rows and setting IS_HISTORY_SYNC on success. The
 * constructor subscribes to network changes, so a pending upload restarts whenever the network is
 * reported available. Failed uploads retry from the listener, bounded by a counter shared by all
 * uploads of the instance.
 */
package com.zallemex.story.myresource.controller;

import android.database.Cursor;
import android.os.Bundle;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.database.StoryDatabase;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.myresource.provider.HistoryAddProvider;
import com.zallemex.story.myresource.provider.HistoryClearProvider;
import com.zallemex.story.myresource.provider.HistorySyncProvider;

import java.util.ArrayList;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HistorySyncManager {

    /**
     * Invoked only after the server accepts a clear request; failures never call it.
     */
    public interface ClearCallback {
        void onComplete();
    }

    private HistoryAddProvider addRequest;
    private HistoryClearProvider deleteRequest;
    private HistorySyncProvider syncRequest;
    /**
     * Null until the first loadRecords and again after release; it holds rows read from the
     * database but not yet confirmed by the server, and is refilled inside the runnable passed to
     * SystemUtils.runOnMainThread.
     */
    private ArrayList<JSONObject> pendingRecords;

    /**
     * Never reset, so the retry budget covers the whole life of the instance: starting from 3 it
     * allows four retries (3, 2, 1 and 0 each pass the check) and stops once it reaches -1.
     */
    private int retryCount = 3;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static HistorySyncManager instance;

    private HistorySyncManager() {
        //订阅网络状态改变事件
        NetworkStatusManager.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NetworkStats>() {
            @Override
            public void call(NetworkStats networkStats) {
                // Each emission reporting an available network starts an upload; syncRecords
                // itself returns when nothing is pending.
                if (networkStats.networkAvalible()) {
                    syncRecords();
                }
            }
        });
    }

    public static HistorySyncManager getInstance() {
        if (instance == null) {
            synchronized (HistorySyncManager.class) {
                if (instance == null) {
                    instance = new HistorySyncManager();
                }
            }
        }
        return instance;
    }

    public void addRecord(StoryListItemModel model) {
        if (model == null)
            return;
        getAddRequest().setId(model.getResourceId());
        getAddRequest().setType(model.getType());
        addRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                Bundle bundle = new Bundle();
                bundle.putInt("history_change_type_key", 1);
                RxBus.get().post("tag.history.record.changed", bundle);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

            }
        });
        // The local recent list is updated right after the request is started, whatever its
        // result; only type 1 records go there, the same type whose clear in clearHistory empties
        // that list.
        if (model.getType() == 1) {
            ListenManager.getInstance().addToRecentList(model);
        }
    }

    public void clearHistory(int clearType, final ClearCallback callback) {
        getDeleteRequest().setType(clearType);
        deleteRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                if (callback!= null){
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
            }
        });
        // Clearing type 1 empties the local recent list immediately, without waiting for the
        // server to succeed.
        if (clearType == 1) {
            ListenManager.getInstance().getRecentList().clear();
        }
    }

    /**
     * 把数据库历史记录同步到服务器
     */
    public void loadRecords() {
        // The first call only creates the list. Later calls with leftover records only try to
        // push them; otherwise they query again.
        if (pendingRecords == null) {
            pendingRecords = new ArrayList<>();
        } else if (pendingRecords.size() > 0) {
            syncRecords();
            return;
        }
        // Reads the newest 100 rows by update_time; the column order fixes the cursor indexes 0, 1
        // and 2 used in processCursor.
        String[] columns = {"resource_id",
                "type",
                "update_time"};
        StoryDatabase.getInstance().queryAsync(
                StoryDatabase.getInstance().listenUri,
                columns, null, null,
                "update_time DESC", "100",
                new ThreadCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        processCursor((Cursor) o);
                    }

                    private void processCursor(Cursor cursor) {
                        if (cursor == null) {
                            return;
                        }
                        final ArrayList<JSONObject> records = new ArrayList<>();
                        // On an empty cursor moveToFirst leaves the position after the last row,
                        // so the loop is skipped and an empty list is handed on, which syncRecords
                        // then ignores.
                        cursor.moveToFirst();
                        while(!cursor.isAfterLast()) {
                            // Each row becomes {id, type, play_time}; play_time uses integer
                            // division, so 90500 ms becomes 90 s.
                            JSONObject book = new JSONObject();
                            JSONUtils.putObject("id", cursor.getString(0), book);
                            JSONUtils.putObject("type", cursor.getString(1), book);
                            //上客户端为毫秒，上服务器为秒
                            JSONUtils.putObject("play_time", cursor.getLong(2) / 1000L, book);
                            records.add(book);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        SystemUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // release() may run before this posts back, and a null list means
                                // the result is dropped.
                                if (pendingRecords == null)
                                    return;
                                // Replaces rather than appends, so rows from an earlier query are
                                // not queued a second time.
                                pendingRecords.clear();
                                pendingRecords.addAll(records);
                                syncRecords();
                            }
                        });
                    }
                }
        );
    }

    private void syncRecords() {
        if (pendingRecords == null || pendingRecords.isEmpty())
            return;
        // The payload is the list's toString, which brackets the rows and joins each JSONObject's
        // text with ", ", giving a JSON array.
        getSyncRequest().setData(pendingRecords.toString());
        // A copy taken before sending, so the deletes after success match exactly what was
        // uploaded even if pendingRecords is refilled in the meantime.
        final ArrayList<JSONObject> sentRecords = new ArrayList<>(pendingRecords);
        syncRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                if (pendingRecords != null )
                    pendingRecords.clear();
                // Deletes the rows that were sent, then records that history has been synced.
                // Rows beyond the 100 read, or added since, stay in the listen table.
                for (JSONObject record : sentRecords) {
                    StoryDatabase.getInstance().delete(StoryDatabase.getInstance().listenUri,
                            "resource_id = ?", new String[]{JSONUtils.getString("id", record)}, null);
                }
                Config.setValue(PreferenceKey.IS_HISTORY_SYNC, true);
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                //失败后有限次数重试
                if (retryCount < 0)
                    return;
                // Each retry resends whatever pendingRecords holds at that moment.
                retryCount--;
                 syncRecords();
            }

        });
    }

    private HistoryAddProvider getAddRequest() {
        if (addRequest == null) {
            addRequest = new HistoryAddProvider();
        }
        return addRequest;
    }

    private HistoryClearProvider getDeleteRequest() {
        if (deleteRequest == null) {
            deleteRequest = new HistoryClearProvider();
        }
        return deleteRequest;
    }

    private HistorySyncProvider getSyncRequest() {
        if (syncRequest == null ) {
            syncRequest = new HistorySyncProvider();
        }
        return syncRequest;
    }

    /**
     * Drops the providers and the pending rows; the network subscription and retryCount stay as
     * they are, and later calls recreate the providers on demand.
     */
    public void release(){
        addRequest = null;
        deleteRequest = null;
        syncRequest = null;
        pendingRecords = null;
    }
}
