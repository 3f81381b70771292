/*
 * send queues a QueuedEvent in the shared EventStore and schedules sendPending on one daemon
 * thread, so posts run one at a time in call order. sendPending takes a snapshot of the store,
 * wraps those events in one "ekv" group inside a Message, turns it into JSON with JsonBuilder and
 * posts it with NetworkSender. Only the snapshot is removed, and only after a non-null response;
 * the store is persisted after every attempt that had events.
 */
package com.m4399.b.upload;

import android.content.Context;

import com.m4399.analytics.model.Message;
import com.m4399.analytics.upload.JsonBuilder;
import com.m4399.analytics.upload.Logger;
import com.m4399.analytics.upload.NetworkSender;
import com.m4399.report.data.Event;
import com.m4399.report.data.EventBundle;
import com.m4399.report.data.EventGroup;
import com.m4399.report.data.QueuedEvent;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends an event at once, together with the events queued in the EventStore, on one background
 * thread. Sent events leave the store; after a failed post they stay in it, written to disk, for
 * the next send.
 */
public class EventSender {
    /** The group key under "Msgs" that the events go in. */
    static final String GROUP_KEY = "ekv";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "error-report-sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final EventStore store;

    public EventSender(Context context) {
        this.context = context;
        this.store = EventStore.getInstance(context);
    }

    public void send(String type, Map<String, Object> params, long timestamp, boolean urgent, int connectionType) {
        // The fourth argument is 2 for an urgent event and 1 otherwise.
        store.add(new QueuedEvent(type, params, timestamp, urgent ? 2 : 1));
        final int connection = connectionType;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                sendPending(connection);
            }
        });
    }

    void sendPending(int connectionType) {
        // Events added while the post runs are not in this snapshot, so removeAll leaves them for
        // the next task.
        List<Event> pending = store.snapshot();
        if (pending.isEmpty()) {
            // An empty store returns before persist is called.
            return;
        }
        try {
            EventGroup group = new EventGroup(GROUP_KEY);
            group.events.addAll(pending);
            Message message = new Message();
            message.add(group);
            String json = JsonBuilder.toJson(new EventBundle(message, connectionType), context);
            byte[] response = new NetworkSender(context).sendData(json.getBytes(Charset.forName("UTF-8")));
            // Any non-null body counts as delivered; a null response keeps the events queued.
            if (response != null) {
                store.removeAll(pending);
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so a failed post still reaches persist.
            Logger.logError(e);
        }
        store.persist();
    }
}
