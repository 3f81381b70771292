/*
 * Part of the API stand-in server (see StubServer): app start endpoints (config, upgrade check,
 * push ids, counters, update times, resource categories).
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONObject;

import java.util.Map;

import static com.zallemex.story.stub.StubServer.obj;

final class ConfigApi {
    private ConfigApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("config/index", q -> q.cat.expand(q, q.cat.root.getJSONObject("config")));
        // The catalogue's latest version, the app's own; -Dstub.newerVersion=true announces its newer one.
        // Its APK is offered when it is newer than the version asking.
        t.put("update/index", q -> {
            JSONObject v = q.cat.root.getJSONObject(Boolean.getBoolean("stub.newerVersion") ? "newerVersion" : "latestVersion");
            boolean newer = v.getInt("code") > q.num("versionCode", 0);
            return obj("lastVersion", v.getString("name"), "lastVersionCode", v.getInt("code"), "redDot", newer ? 1 : 0,
                    "downurl", newer ? q.cat.res + "/apk/" + v.getString("apk") : "", "md5File", newer ? v.getString("md5") : "",
                    "forceSdkVersionMin", "", "forceVersionCodeMax", "", "informImg", v.optString("pic"),
                    "intro", v.optString("notes"), "appLog", v.optString("notes"), "sizeByte", newer ? v.getLong("size") : 0);
        });
        t.put("app/pushInfo", q -> record(q, "pushInfo", "pushData"));
        t.put("app/firstUseTime", q -> record(q, "firstUseTime", "deviceId", "uid"));
        t.put("index/count", q -> record(q, "count", "id", "type"));
        t.put("index/getLastTime", q -> obj("lastBookUpdateTime", last(q, 0), "lastAudioUpdateTime", last(q, 1),
                "lastVideoUpdateTime", last(q, 2)));
        t.put("resource/resourceSec", q -> {
            JSONObject r = q.cat.get(q.str("id"));
            return obj("sec_sort", r == null ? "" : r.optString("cat"));
        });
    }

    /** Keeps the named parameters in the server's log under a name; replies {}. */
    static JSONObject record(Req q, String log, String... keys) {
        JSONObject rec = new JSONObject();
        for (String k : keys) {
            try {
                rec.put(k, q.str(k));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        q.srv.log(log).add(rec);
        return null;
    }

    /** The newest dateline (seconds) of a story type. */
    private static long last(Req q, int storyType) {
        long max = 0;
        for (JSONObject r : q.cat.resources(r -> r.optInt("storyType") == storyType)) max = Math.max(max, r.optLong("dateline"));
        return max;
    }
}
