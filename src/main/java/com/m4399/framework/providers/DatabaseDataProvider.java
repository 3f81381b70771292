/*
 * Loads rows through the database access object a subclass supplies, and writes model data back
 * through it. loadData refuses to start while a load is in flight, then runs either a
 * callback-based query or a blocking one, depending on isAsync. Both paths run a URI query when
 * uri is non-null and a raw SQL query otherwise. Each hands the cursor to parseCursorData, marks
 * the load finished, notifies the listener and closes the cursor. The projection, selection,
 * selectionArgs and sortOrder fields are shared query state read by loading, update, delete and
 * syncQuery, so they must be set before those calls.
 */
package com.m4399.framework.providers;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import common.log.Logger;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;

/**
 * 数据库数据加载
 */
public abstract class DatabaseDataProvider extends BaseDataProvider {

    /**
     * 查询的列
     */
    protected String[] projection = null;

    /**
     * 查询条件
     */
    protected String selection = null;

    /**
     * 查询条件参数
     */
    protected String[] selectionArgs = null;

    /**
     * 排序方式
     */
    protected String sortOrder = null;

    /**
     * Every database-backed provider sets the inherited dataSourceMethod to 2 here.
     */
    public DatabaseDataProvider() {
        super();
        dataSourceMethod = 2;
    }

    /**
     * 是否异步加载数据
     *
     * @return
     */
    protected boolean isAsync() {
        // Defaults to true, so loadData takes the callback path; a subclass returns false to query
        // on the calling thread instead.
        return true;
    }

    /**
     * 获取数据库访问类
     *
     * @return
     */
    protected abstract BaseDatabaseAccess getDatabaseAccess();


    /**
     * 解析数据源数据
     *
     * @param cursor 数据源
     */
    protected abstract void parseCursorData(Cursor cursor);

    /**
     * 加载数据
     *
     * @param listener 请求监听
     */
    protected void loadData(final Uri uri, final ILoadPageEventListener listener) {
        //防止重复加载
        if (dataLoading) {
            // A call made while a load is running returns here, so its listener gets neither
            // onBefore nor any result.
            return;
        }
        // Set before the query is dispatched; only markLoadFinished clears it, on a null cursor or
        // after parsing.
        dataLoading = true;

        if (isAsync()) {
            queryAsync(uri, listener);
        } else {
            querySync(uri, listener);
        }
    }

    /**
     * 标识加载结束
     */
    private void markLoadFinished() {
        // Database loads count as a single page, so haveMore is always false here; dataReloading
        // is reset, so a later load clears data only if a reload is requested again.
        haveMore = false;
        dataLoading = false;
        dataLoaded = true;
        dataReloading = false;
    }

    /**
     * 异步加载数据
     *
     * @param uri
     * @param listener
     */
    private void queryAsync(final Uri uri, final ILoadPageEventListener listener) {

        //开始加载
        if (listener != null) {
            // onBefore fires on the calling thread, before the query is submitted.
            listener.onBefore();
        }

        // The callback owns the delivered cursor and closes it in finally, whether parsing returns
        // or throws.
        ThreadCallback<Cursor> queryCallback = new ThreadCallback<Cursor>() {
            @Override
            public void onCompleted(Cursor data) {
                try {
                    if (data == null) {
                        // A null cursor still ends the load, which releases dataLoading, and is
                        // then reported as a failure with code -200 and a NullPointerException.
                        markLoadFinished();
                        if (listener != null) {
                            listener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                        }
                        return;
                    }
                    // On a reload, old data is cleared only once a cursor has arrived, so a failed
                    // reload keeps the previous data.
                    if (dataReloading) {
                        clearAllData();
                    }
                    parseCursorData(data);
                    // The load is marked finished before onSuccess, so the listener already sees
                    // dataLoaded as true.
                    markLoadFinished();

                    //加载成功
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } finally {
                    if (data != null) {
                        data.close();
                    }
                }
            }
        };
        // A non-null uri runs a content query with all four query fields; a null uri runs
        // selection as raw SQL with selectionArgs and ignores projection and sortOrder.
        if (uri != null) {
            getDatabaseAccess().query(uri, projection, selection, selectionArgs, sortOrder, queryCallback);
        } else {
            getDatabaseAccess().sqlQuery(selection, selectionArgs, queryCallback);
        }
    }

    /**
     * 同步加载
     *
     * @param uri
     * @param listener
     */
    private void querySync(final Uri uri, final ILoadPageEventListener listener) {
        //开始加载
        if (listener != null) {
            listener.onBefore();
        }

        // Unlike the async path, a reload clears data before querying, so a null cursor leaves the
        // provider empty.
        if (dataReloading) {
            clearAllData();
        }

        Cursor cursor = null;
        try {
            if (uri != null) {
                cursor = getDatabaseAccess().syncQuery(uri, projection, selection, selectionArgs, sortOrder);
            } else {
                cursor = getDatabaseAccess().syncSqlQuery(selection, selectionArgs);
            }

            // Fails the same way as the async path: the load is finished, then onFailure is called
            // with code -200.
            if (cursor == null) {
                markLoadFinished();
                if (listener != null) {
                    listener.onFailure(new NullPointerException("获取了空游标"), -200, null, -1, null);
                }
                return;
            }
            parseCursorData(cursor);
            markLoadFinished();

            //加载成功
            if (listener != null) {
                listener.onSuccess();
            }
        } finally {
            // The cursor is closed here even if parseCursorData throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 插入或者更新
     *
     * @param uri      插入的表地址
     * @param model    插入的数据模型
     * @param callback 插入或更新的回调
     */
    protected void insertOrUpdate(Uri uri, BaseModel model, final ThreadCallback<Long> callback) {
        // A null model, or null values from buildContentValues, returns without calling callback;
        // the default buildContentValues always returns null.
        if (model == null) {
            return;
        }
        ContentValues values = buildContentValues(model);
        if (values == null) {
            return;
        }

        // Tries an update first. If it matches rows, the count is forwarded, so three updated rows
        // pass 3 to callback. If the count is 0, the same values are inserted and callback goes
        // straight to insert, so it receives insert's result instead.
        ThreadCallback<Long> updateCallback = new ThreadCallback<Long>() {
            @Override
            public void onCompleted(Long rowNum) {
                if (rowNum == 0) { // no row to update yet: insert it
                    getDatabaseAccess().insert(uri, values, callback);
                    return;
                }
                Logger.debug("保存成功：%s", rowNum);
                if (callback != null) {
                    callback.onCompleted(rowNum);
                }
            }
        };
        // The update matches rows by the shared selection and selectionArgs, so these must
        // identify the target row before the call.
        getDatabaseAccess().update(uri, values, selection, selectionArgs, updateCallback);
    }

    /**
     * 插入
     *
     * @param uri      插入的表地址
     * @param model    插入的数据模型
     * @param callback 插入的回调
     */
    protected void insert(Uri uri, BaseModel model, final ThreadCallback<Long> callback) {
        // Same null rules as insertOrUpdate, but no update is tried, so an existing row is not
        // matched first.
        if (model == null) {
            return;
        }
        ContentValues values = buildContentValues(model);
        if (values == null) {
            return;
        }

        ThreadCallback<Long> insertCallback = new ThreadCallback<Long>() {
            @Override
            public void onCompleted(Long rowNum) {
                Logger.debug("保存成功：%s", rowNum);
                if (callback != null) {
                    callback.onCompleted(rowNum);
                }
            }
        };
        getDatabaseAccess().insert(uri, values, insertCallback);
    }

    /**
     * Deletes rows under uri that match the shared selection and selectionArgs. The count is
     * logged only when positive, but it is always forwarded to callback, 0 included.
     */
    protected void delete(Uri uri, final ThreadCallback<Integer> callback) {
        ThreadCallback<Integer> deleteCallback = new ThreadCallback<Integer>() {
            @Override
            public void onCompleted(Integer rowNumber) {
                if (rowNumber > 0) {
                    Logger.debug("删除记录数：%d", rowNumber);
                }

                if (callback != null) {
                    callback.onCompleted(rowNumber);
                }
            }
        };


        getDatabaseAccess().delete(uri, selection, selectionArgs, deleteCallback);
    }

    /**
     * Blocking query with all four shared fields; the returned cursor is not closed here, so the
     * caller owns it.
     */
    protected Cursor syncQuery(Uri uri) {
        return getDatabaseAccess().syncQuery(uri, projection, selection, selectionArgs, sortOrder);
    }


    /**
     * 数据模型转ContentValues
     *
     * @param model 数据模型
     */
    protected ContentValues buildContentValues(BaseModel model) {
        // Returning null makes insert and insertOrUpdate return early, so a subclass overrides
        // this to write anything.
        return null;
    }
}
