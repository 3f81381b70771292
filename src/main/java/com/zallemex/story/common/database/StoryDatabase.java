/*
 * Owns the app's SQLite access as a process-wide singleton on top of BaseDatabaseAccess.
 * initTables registers six tables and records a content Uri for each. Queries address a table by
 * Uri: the first path segment names the table, and an optional second one selects a row by _ID.
 * query runs synchronously on a readable database, while queryAsync wraps the same call in a pool
 * task, hands the cursor to a callback and closes it afterwards.
 */
package com.zallemex.story.common.database;

import timber.log.Timber;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.m4399.framework.database.BaseDatabaseAccess;
import com.m4399.framework.database.ReadThreadTask;
import com.m4399.framework.database.SqlSelection;
import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.manager.threadpool.ThreadCallback;
import com.m4399.framework.manager.threadpool.ThreadPoolManager;
import com.zallemex.story.common.database2.BookDraftTable;
import com.zallemex.story.common.database2.HistoryQueueTable;
import com.zallemex.story.common.database2.PlayHistoryTable;
import com.zallemex.story.common.database2.RecordDraftTable;
import com.zallemex.story.common.database2.SpecialCollectTable;
import com.zallemex.story.common.database2.StoryItemAudioTable;

import java.util.List;

public class StoryDatabase extends BaseDatabaseAccess {

    /**
     * Each Uri field is set in initTables from the table created just before it; for example,
     * bookUri comes from StoryItemAudioTable.
     */
    public Uri bookUri;
    public Uri chapterUri;
    public Uri listenUri;
    public Uri playUri;
    public Uri downloadUri;
    public Uri favoriteUri;
    private static StoryDatabase instance;

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public static StoryDatabase getInstance() {
        synchronized (StoryDatabase.class) {
            if (instance == null) {
                instance = new StoryDatabase();
            }
            return instance;
        }

    }

    /**
     * Tables go into mTables for the base class, and the Uri fields stay null until this has run.
     */
    @Override
    protected void initTables() {
        BaseDBTable table;
        table = new StoryItemAudioTable();
        bookUri = buidTableUri(table.getTableName());
        mTables.add(table);

        table = new HistoryQueueTable();
        chapterUri = buidTableUri(table.getTableName());
        mTables.add(table);

        table = new PlayHistoryTable();
        listenUri = buidTableUri(table.getTableName());
        mTables.add(table);

        table = new RecordDraftTable();
        playUri = buidTableUri(table.getTableName());
        mTables.add(table);

        table = new BookDraftTable();
        downloadUri = buidTableUri(table.getTableName());
        mTables.add(table);

        table = new SpecialCollectTable();
        favoriteUri = buidTableUri(table.getTableName());
        mTables.add(table);

    }

    /**
     * Applies one step per version: going from 3 to 5 calls doUpgrade(db, 3) and then
     * doUpgrade(db, 4), and equal versions run nothing.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion; i < newVersion; ++i) {
            doUpgrade(db, i);
        }
    }

    public void queryAsync(final Uri queryUri, final String[] projection, final String selection, final String[] selectionArgs, final String orderBy, final String limit, final ThreadCallback<Cursor> callback) {
        ReadThreadTask task = new ReadThreadTask() {
            public void run() {
                // A null Uri ends the task without calling the callback, so a caller waiting on it
                // gets no answer.
                if (queryUri == null) {
                    return;
                }
                Cursor cursor = query(queryUri, projection, selection, selectionArgs, orderBy, limit);
                if (callback == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    // The callback runs inside the task. Exceptions it throws are printed and
                    // swallowed, and the cursor is closed afterwards unless the callback closed
                    // it, so the cursor must not be kept past onCompleted.
                    try {
                        callback.onCompleted(cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        };
        ThreadPoolManager.getInstance().addTask(task);
    }

    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder, final String limit) {

        // A null Uri is only logged here, and the method carries on to the matcher.
        if (uri == null) {
            Timber.i("uri==null,syncQuery");
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Only Uris known to mUriMatcher pass, and any other Uri throws IllegalArgumentException
        // rather than returning null.
        int match = mUriMatcher.match(uri);
        if (match == -1) {
            Timber.d("querying unknown URI: %s", uri);
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Example: for a Uri with path segments table and 42, this adds an _id = ? clause bound to
        // 42 after the caller's clause.
        SqlSelection sqlSelection = buildSelection(uri, selection, selectionArgs);

        Cursor ret = db.query(getTableNameFromUri(uri), projection, sqlSelection.getSelection(), sqlSelection.getParameters(), null, null, sortOrder, limit);

        return ret;
    }

    private SqlSelection buildSelection(Uri uri, String selection, String[] selectionArgs) {
        final SqlSelection builder = new SqlSelection();

        builder.appendClause(selection, selectionArgs);
        String id = getIdFromUri(uri);
        if (!TextUtils.isEmpty(id)) {
            builder.appendClause(BaseColumns._ID + " = ?", new String[]{id});
        }
        return builder;
    }

    private String getTableNameFromUri(Uri uri) {
        String path = "";
        if (uri != null) {
            Timber.i("uri=" + uri.toString());
            List<String> list = uri.getPathSegments();
            // Precondition: the Uri has at least one path segment, because get(0) is read without
            // a size check.
            if (list != null)
                path = list.get(0);
        } else {
            Timber.i("uri=null" + toString());
        }
        return path;
    }

    /**
     * Returns the second path segment, or an empty string when there is none, which buildSelection
     * treats as no row filter.
     */
    private String getIdFromUri(Uri uri) {
        String id = "";
        List<String> list = uri.getPathSegments();
        if (list != null && list.size() > 1) {
            id = uri.getPathSegments().get(1);
        }
        return id;
    }

    @Override
    public String getDatabaseName() {
        // The name here and the version 5 below are what this class reports to its base class.
        return "BunnyEarsStory";
    }

    @Override
    public int getDatabaseVersion() {
        return 5;
    }

}
