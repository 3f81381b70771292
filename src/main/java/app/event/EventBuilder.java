/*
 * Accumulates one event's name, timestamp and properties and renders them as a JSON fragment.
 * Property values are stored already encoded: putString quotes and escapes them, while putBoolean
 * and putNumber store raw text, so toJson pastes them in unchanged. stamp must run before toJson
 * to give the event a reporting id and a fresh timestamp; until then reportingId is null.
 */
package app.event;

import analytics.util.RandomIds;
import analytics.util.StringUtils2;
import analytics.util.TimeUtils;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * <p/>
 * 事件创建器，用于创建符合规则的事件
 */

public class EventBuilder {

    /**
     * Values hold JSON literal text, not the raw values.
     */
    public ArrayMap<String, String> properties;
    public String reportingId;
    public long timestamp;
    public String distinctId;
    public String eventName;

    public EventBuilder(String eventName) {
        properties = new ArrayMap<>();
        timestamp = TimeUtils.currentTimeMillis();
        this.eventName = eventName;
    }

    public String getKey() {
        return StringUtils2.defaultIfEmpty(eventName) + StringUtils2.defaultIfEmpty(distinctId);
    }

    public void stamp() {
        timestamp = TimeUtils.currentTimeMillis();
        // Example: timestamp 123 gives "123_" followed by four generated characters.
        reportingId = timestamp + "_" + RandomIds.generate(4);
    }

    public void putBoolean(String key, boolean value) {
        properties.put(key, String.valueOf(value));
    }

    public void putNumber(String key, Number value) {
        properties.put(key, String.valueOf(value));
    }

    public void putString(String key, String value) {
        // A null value becomes the quoted text "null", because String.valueOf returns "null" for a
        // null reference.
        properties.put(key, "\"" + escapeJson(String.valueOf(value)) + "\"");
    }

    private static String escapeJson(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String toJson() {
        String content = "";
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> property : properties.entrySet()) {
            builder.append("\"")
                    .append(property.getKey())
                    .append("\":")
                    .append(property.getValue())
                    .append(",");
        }
        // Strips the trailing comma; with no properties the builder is empty, last is -1 and
        // content stays empty, giving "properties":{}.
        int last = builder.length() - 1;
        if (last > 0) {
            content = builder.toString().substring(0, last);
        } else {
            content = builder.toString();
        }
        // Example: one property a=1, name x, timestamp 5 gives
        // "event":"x","client_timestamp":5,"reporting_id":"5_…","properties":{"a":1}; the outer
        // braces are left to the caller.
        return String.format("\"event\":\"%s\",\"client_timestamp\":%s,\"reporting_id\":\"%s\",\"properties\":{"
                + "%s"
                + "}", this.eventName, this.timestamp, this.reportingId, content);
    }
}
