/*
 * Gives each subclass one SQLite database and a content-style Uri for each table. The constructor
 * asks the subclass for its tables and registers two Uri patterns for each, with the table's list
 * index as the match code. It then builds an SQLiteOpenHelper that creates every table on first
 * open and upgrades them one version at a time. Each query, insert, update and delete maps its Uri
 * back to a table and an optional row id, and SqlSelection joins that id into the where clause.
 * The work is then handed to a read or write pool task, which passes its result to deliver.
 */
package com.m4399.framework.database;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.manager.threadpool.BaseThreadPool;
import com.m4399.framework.manager.threadpool.BaseThreadTask;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.manager.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite 数据库访问。表由子类在 initTables 中加入 mTables，每张表以
 * content://&lt;包名&gt;.database.&lt;库名&gt;/&lt;表名&gt;[/&lt;_id&gt;] 形式的 Uri 访问。
 * 异步操作在后台线程执行，回调在主线程。
 */
public abstract class BaseDatabaseAccess {

    /**
     * Filled by initTables during construction. Each table's index here is also its match code in
     * mUriMatcher, so the order must not change after the constructor.
     */
    protected final List<BaseDBTable> mTables = new ArrayList<>();
    /**
     * NO_MATCH as the root code, so a Uri outside the registered patterns matches to -1.
     */
    protected final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    protected final SQLiteOpenHelper mOpenHelper;

    /**
     * Includes the database name, so subclasses with different names get separate Uri spaces in
     * one app.
     */
    private final String authority;
    /**
     * Bound to the main looper, so deliver can run callbacks on the main thread from pool threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseDatabaseAccess() {
        // getDatabaseName is a subclass method called from this constructor before the subclass's
        // own fields are set, so it must not rely on them. For example, package "com.example.app"
        // and name "game" give "com.example.app.database.game".
        authority = BaseApplication.getApplication().getPackageName() + ".database." + getDatabaseName();
        // Must run before the loop below, which registers only the tables already in mTables. The
        // same rule about subclass fields applies.
        initTables();
        for (int i = 0; i < mTables.size(); i++) {
            String name = mTables.get(i).getTableName();
            // With tables [a, b], the Uris "<authority>/b" and "<authority>/b/7" both match 1, and
            // getTable returns mTables.get(1)'s name.
            mUriMatcher.addURI(authority, name, i);
            mUriMatcher.addURI(authority, name + "/*", i);
        }
        // The helper opens lazily: it creates or upgrades the file on the first
        // getReadableDatabase or getWritableDatabase call, on whichever pool thread gets there
        // first.
        mOpenHelper = new SQLiteOpenHelper(BaseApplication.getApplication(), getDatabaseName(), null, getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Creates all tables at the current version. upgradeTable is not called for a
                // fresh database.
                for (BaseDBTable table : mTables) {
                    table.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Forwards to the overridable method below, so subclasses can change the upgrade
                // path.
                BaseDatabaseAccess.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    /**
     * 把表加入 mTables
     */
    protected abstract void initTables();

    /**
     * 默认逐个版本升级每张表
     */
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From version 2 to 4 this calls doUpgrade with 2, then 3. Equal versions run nothing.
        for (int i = oldVersion; i < newVersion; i++) {
            doUpgrade(db, i);
        }
    }

    /**
     * 每张表从 oldVersion 升到下一版本
     */
    protected void doUpgrade(SQLiteDatabase db, int oldVersion) {
        for (BaseDBTable table : mTables) {
            // Every table gets each step, including tables that did not change, so a table's
            // upgradeTable has to ignore versions it has no work for.
            table.upgradeTable(db, oldVersion);
        }
    }

    protected Uri buidTableUri(String tableName) {
        // The Uri has no id. Append "/<_id>" to address one row.
        return Uri.parse("content://" + authority + "/" + tableName);
    }

    /**
     * Uri 对应的表名；不是本库的 Uri 时抛 IllegalArgumentException
     */
    private String getTable(Uri uri) {
        // The match code is the table's index in mTables, as set in the constructor.
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return mTables.get(match).getTableName();
    }

    /**
     * Uri 带 id 时加上 _id 条件
     */
    private SqlSelection buildSelection(Uri uri, String selection, String[] selectionArgs) {
        SqlSelection sqlSelection = new SqlSelection();
        // The caller's selection goes first, so its ? arguments come before the id argument in the
        // parameter list.
        sqlSelection.appendClause(selection, selectionArgs);
        List<String> segments = uri.getPathSegments();
        // Path segments are [table] or [table, id]. For example, "<authority>/games/5" adds "(_id
        // = ?)" with the argument "5".
        if (segments.size() > 1) {
            sqlSelection.appendClause(BaseColumns._ID + " = ?", new String[]{segments.get(1)});
        }
        return sqlSelection;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
        // getTable throws IllegalArgumentException for an unknown Uri. The synchronous forms pass
        // it to the caller, while in the async forms it is thrown on the pool thread before
        // deliver, so no callback follows.
        return mOpenHelper.getReadableDatabase().query(getTable(uri), projection, sqlSelection.getSelection(),
                sqlSelection.getParameters(), null, null, sortOrder, limit);
    }

    public Cursor syncQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cast picks the overload whose last parameter is a String limit over the callback
        // overload, since a bare null would match both.
        return query(uri, projection, selection, selectionArgs, sortOrder, (String) null);
    }

    public Cursor syncSqlQuery(String sql, String[] selectionArgs) {
        // Runs sql as given, with no Uri or table check.
        return mOpenHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public void query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                      final String sortOrder, final ThreadCallback<Cursor> callback) {
        // Reads go to the pool keyed by ReadThreadTask, which is separate from the write pool used
        // below.
        ThreadPoolManager.getInstance().addTask(new ReadThreadTask() {
            @Override
            public void run() {
                // The Cursor reaches the callback open, and the callback must close it. With no
                // callback, deliver closes it.
                deliver(callback, syncQuery(uri, projection, selection, selectionArgs, sortOrder));
            }
        });
    }

    public void sqlQuery(final String sql, final String[] selectionArgs, final ThreadCallback<Cursor> callback) {
        ThreadPoolManager.getInstance().addTask(new ReadThreadTask() {
            @Override
            public void run() {
                deliver(callback, syncSqlQuery(sql, selectionArgs));
            }
        });
    }

    /**
     * 插入，回调新行的 rowId（失败为 -1）
     */
    public void insert(final Uri uri, final ContentValues values, final ThreadCallback<Long> callback) {
        ThreadPoolManager.getInstance().addTask(new WriteThreadTask() {
            @Override
            public void run() {
                deliver(callback, mOpenHelper.getWritableDatabase().insert(getTable(uri), null, values));
            }
        });
    }

    /**
     * 更新，回调更新的行数
     */
    public void update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs,
                       final ThreadCallback<Long> callback) {
        ThreadPoolManager.getInstance().addTask(new WriteThreadTask() {
            @Override
            public void run() {
                SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
                // update returns an int, widened to long to fit ThreadCallback<Long>.
                long rows = mOpenHelper.getWritableDatabase().update(getTable(uri), values,
                        sqlSelection.getSelection(), sqlSelection.getParameters());
                deliver(callback, rows);
            }
        });
    }

    /**
     * 删除，回调删除的行数
     */
    public void delete(final Uri uri, final String selection, final String[] selectionArgs, final ThreadCallback<Integer> callback) {
        ThreadPoolManager.getInstance().addTask(new WriteThreadTask() {
            @Override
            public void run() {
                SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);
                // A null selection on a Uri without an id deletes every row of the table, as
                // SQLiteDatabase.delete does with a null where clause.
                deliver(callback, mOpenHelper.getWritableDatabase().delete(getTable(uri),
                        sqlSelection.getSelection(), sqlSelection.getParameters()));
            }
        });
    }

    /**
     * Runs on the pool thread. The result is computed there, and only the callback moves to the
     * main thread.
     */
    private <T> void deliver(final ThreadCallback<T> callback, final T data) {
        if (callback == null) {
            // Without a callback nothing else would close the Cursor, so it is closed here. Other
            // result types need no cleanup.
            if (data instanceof Cursor) {
                ((Cursor) data).close();
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(data);
            }
        });
    }

    /**
     * 写操作在单独的单线程池中依次执行
     */
    private abstract static class WriteThreadTask extends BaseThreadTask {

        @Override
        protected String getThreadPoolKey() {
            return "com.m4399.framework.database.write";
        }

        @Override
        protected BaseThreadPool buildThreadPool() {
            // Same pool settings as ReadThreadTask, under its own key.
            return new BaseThreadPool(1, 1, 5 * 1000, Integer.MAX_VALUE) {
            };
        }
    }
}
