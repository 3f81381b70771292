/*
 * Keeps one process-wide list of events waiting to be uploaded and mirrors it to LocalCache's
 * cached file as a JSON array. The first getInstance call builds the store and reloads whatever
 * the file holds. After that, add, snapshot and removeAll work only on the list in memory, and
 * nothing reaches the file until persist runs. Every public method locks the one instance, and
 * snapshot hands out a copy, so a batch taken for sending is not changed by events added while it
 * is sent.
 */
package com.m4399.b.upload;

import android.content.Context;

import com.m4399.analytics.upload.LocalCache;
import com.m4399.analytics.upload.Logger;
import com.m4399.report.data.Event;
import com.m4399.report.data.QueuedEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Events waiting to be sent. They are kept in LocalCache's cached file, so reports queued before a
 * crash or restart are sent with the next upload.
 */
public class EventStore {
    /**
     * Created once by getInstance. The class-level lock on getInstance keeps two threads from each
     * building a store and loading the file twice.
     */
    private static EventStore instance;
    private final Context context;
    private final List<Event> events = new ArrayList<Event>();

    private EventStore(Context context) {
        // Keeps the application context, so a store that lives as long as the process does not
        // hold on to the Context passed in, such as an Activity.
        this.context = context.getApplicationContext();
        // Runs before the instance is returned, so the first caller already sees events that an
        // earlier run left in the file.
        load();
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    public synchronized void add(QueuedEvent event) {
        events.add(event);
    }

    /** The events waiting now, in the order they were added. */
    public synchronized List<Event> snapshot() {
        // A copy, so callers can iterate it while add and removeAll change the live list.
        return new ArrayList<Event>(events);
    }

    public synchronized void removeAll(List<Event> sent) {
        // List.removeAll drops each queued element that equals, by Event.equals, some element of
        // sent, duplicates included. Events added after the snapshot stay queued.
        events.removeAll(sent);
    }

    /** Writes the waiting events to the cached file, or deletes it when none wait. */
    public synchronized void persist() {
        LocalCache cache = LocalCache.getInstance(context);
        // An empty list clears the cached file instead of writing an empty array to it.
        if (events.isEmpty()) {
            cache.clearCachedData();
            return;
        }
        try {
            // For example, an event with key "a", timestamp 5 and params {x=1} becomes
            // {"key":"a","ts":5,"kv":{"x":1}}, the shape load reads back.
            JSONArray array = new JSONArray();
            for (Event event : events) {
                array.put(new JSONObject()
                        .put("key", event.key)
                        .put("ts", event.timestamp)
                        .put("kv", new JSONObject(event.getParams())));
            }
            // Encoded as UTF-8, the charset load decodes with.
            cache.writeFile(array.toString().getBytes(Charset.forName("UTF-8")), cache.getCachedFileName());
        } catch (Exception e) {
            // A JSON error stops before writeFile runs, so the file keeps its earlier content. The
            // in-memory list is unchanged either way.
            Logger.logError(e);
        }
    }

    private void load() {
        // Null means nothing is cached, and the list stays empty.
        byte[] data = LocalCache.getInstance(context).readFile(0);
        if (data == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(new String(data, Charset.forName("UTF-8")));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each item needs kv, key and ts. A missing one throws and ends the loop, and the
                // items read before it stay in the list.
                JSONObject kv = item.getJSONObject("kv");
                Map<String, Object> params = new HashMap<String, Object>();
                Iterator<String> keys = kv.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Values keep the types org.json parsed them as, such as Integer, String or a
                    // nested JSONObject.
                    params.put(key, kv.get(key));
                }
                // Restored events are appended in file order, which is the order persist wrote
                // them.
                events.add(new QueuedEvent(item.getString("key"), params, item.getLong("ts"), 1));
            }
        } catch (Exception e) {
            // an unreadable file holds nothing to send
            Logger.logError(e);
        }
    }
}
