package analytics.batch;

import android.os.Handler;
import android.os.Looper;

import analytics.util.GlobalConfig;
import analytics.util.Logger;
import app.event.DeviceInfo;
import app.event.EventBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects tracked events into batches. A batch is flushed when it reaches the batch size, on each
 * flush interval and for a page event. The app names no upload address for this SDK, so
 * a flushed batch is handed to the log as the JSON it would send (device info plus events).
 */
public class EventBatcher {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventBuilder> events = new ArrayList<>();
    private int batchSize = 100;
    private long flushInterval = 30 * 1000;
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            handler.postDelayed(this, flushInterval);
        }
    };

    /** (Re)starts the periodic flush. */
    public void scheduleFlush() {
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, flushInterval);
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = Math.max(1, batchSize);
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = Math.max(1000, flushInterval);
        scheduleFlush();
    }

    public void track(EventBuilder event) {
        boolean full;
        synchronized (events) {
            events.add(event);
            full = events.size() >= batchSize;
        }
        if (full) {
            flush();
        }
    }

    /** A page event, flushed at once with what is waiting. */
    public void sendEvent(String pageName) {
        EventBuilder event = new EventBuilder("AppViewScreen");
        event.putString("$screen_name", pageName);
        event.stamp();
        track(event);
        flush();
    }

    public void cancelAndClear() {
        handler.removeCallbacks(flushTask);
        synchronized (events) {
            events.clear();
        }
    }

    /** Takes the waiting events out and returns the batch JSON, or null when none wait. */
    public String flush() {
        List<EventBuilder> batch;
        synchronized (events) {
            if (events.isEmpty()) {
                return null;
            }
            batch = new ArrayList<>(events);
            events.clear();
        }
        DeviceInfo deviceInfo = GlobalConfig.getDeviceInfo();
        StringBuilder json = new StringBuilder("{");
        if (deviceInfo != null) {
            deviceInfo.refresh(GlobalConfig.getContext());
            json.append(deviceInfo.toJson()).append(',');
        }
        json.append("\"events\":[");
        for (int i = 0; i < batch.size(); i++) {
            json.append(i == 0 ? "{" : ",{").append(batch.get(i).toJson()).append('}');
        }
        json.append("]}");
        Logger.debugObject(json);
        return json.toString();
    }
}
