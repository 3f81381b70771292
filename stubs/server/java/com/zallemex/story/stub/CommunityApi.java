/*
 * Part of the API stand-in server (see StubServer): search, forums and the learning tab,
 * comments and likes (forums and videos), and feedback messages.
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Fail;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.zallemex.story.stub.Catalogue.ids;
import static com.zallemex.story.stub.Catalogue.list;
import static com.zallemex.story.stub.StubServer.obj;

final class CommunityApi {
    /** Search tabs: 2 audio, 3 books, 4 videos, and the story type each holds. */
    private static final int[][] TABS = {{2, 1}, {3, 0}, {4, 2}};
    private static final String[] TAB_NAMES = {"音频", "绘本", "视频"};

    private CommunityApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("search/suggest", q -> {
            String kw = q.str("kw").trim();
            JSONArray data = new JSONArray();
            List<JSONObject> all = new ArrayList<>(q.cat.resources);
            all.addAll(q.cat.specials);
            for (JSONObject x : all) if (!kw.isEmpty() && x.optString("name").startsWith(kw)) data.put(x.optString("name"));
            return obj("data", data);
        });
        t.put("search/result", q -> {
            int tab = q.num("tab", 0);
            if (tab == 0) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < TABS.length; i++) {
                    List<JSONObject> found = found(q, TABS[i][1], false), specials = found(q, TABS[i][1], true);
                    JSONArray data = new JSONArray(), sections = new JSONArray();
                    for (JSONObject r : found.subList(0, Math.min(3, found.size()))) data.put(q.cat.item(q, r.getString("id")));
                    for (JSONObject s : specials) sections.put(section(q, s));
                    list.put(obj("tab", TABS[i][0], "name", TAB_NAMES[i], "more", found.size() > 3, "data", data,
                            "special", obj("data", sections), "total", found.size(), "specialTotal", specials.size()));
                }
                return obj("tab", 0, "list", list);
            }
            int type = 0;
            for (int[] x : TABS) if (x[0] == tab) type = x[1];
            List<JSONObject> found = found(q, type, false), specials = found(q, type, true);
            JSONObject out = q.cat.page(q, obj("tab", tab, "total", found.size(), "specialTotal", specials.size()),
                    found, r -> q.cat.item(q, r.optString("id")));
            JSONArray sections = new JSONArray();
            if (HomeApi.first(q)) for (JSONObject s : specials) sections.put(section(q, s));
            return out.put("special", obj("data", sections, "startKey", "", "more", false));
        });
        t.put("forums/index", q -> {
            JSONObject page = q.cat.page(q, q.cat.table("forums"), CommunityApi::topic);
            JSONObject out = obj("list", page.remove("data"), "startKey", page.get("startKey"), "more", page.get("more"));
            if (HomeApi.first(q)) out.put("adList", q.cat.root.getJSONObject("learning").getJSONArray("adList"));
            return out;
        });
        t.put("forums/detail", q -> {
            JSONObject f = forum(q, q.str("id"));
            return topic(f).put("content", f.optString("content")).put("commentNum", thread(q, "forum:" + q.str("id")).size());
        });
        t.put("forums/commentDetail", q -> replies(q, "forum:" + q.str("id"), q.str("rid")));
        t.put("forums/reply", q -> comment(q, "forum:" + forum(q, q.str("id")).optString("id"), ""));
        t.put("forums/replyComment", q -> comment(q, "forum:" + forum(q, q.str("id")).optString("id"), q.str("rid")));
        t.put("forums/likeCheck", q -> likeState(q, "forum:" + q.str("tid")));
        t.put("forums/like", q -> like(q, "forum:" + q.str("id")));
        t.put("forums/learning", q -> {
            JSONObject l = q.cat.root.getJSONObject("learning");
            JSONObject out = new JSONObject();
            if (HomeApi.first(q)) {
                JSONObject teach = q.cat.root.getJSONObject("teach");
                JSONArray items = new JSONArray();
                for (String id : ids(teach.getJSONArray("list"))) items.put(q.cat.item(q, id));
                out.put("adList", l.getJSONArray("adList")).put("navigation", q.cat.expand(q, l.get("navigation")))
                        .put("teach", obj("more", 1, "list", items));
            }
            JSONObject page = q.cat.page(q, out, ids(l.getJSONArray("groups")), id -> {
                JSONArray items = new JSONArray();
                for (JSONObject r : HomeApi.members(q, id)) if (HomeApi.ageFits(q, r)) items.put(q.cat.item(q, r.optString("id")));
                return HomeApi.with(q.cat.entry(q, id), "more", 1, "list", items);
            });
            return page.put("listData", page.remove("data"));
        });
        t.put("feedback-send", q -> {
            if (q.str("msg").trim().isEmpty()) throw new Fail(101, "请输入反馈内容");
            List<JSONObject> mine = q.srv.log("feedback." + q.str("deviceId"));
            JSONObject m = obj("id", mine.size() + 1, "type", 1, "content", q.str("msg"), "msg", q.str("msg"),
                    "dateline", System.currentTimeMillis() / 1000);
            mine.add(m);
            q.srv.log("feedback").add(m);
            return obj("id", m.get("id"), "dateline", m.get("dateline"));
        });
        t.put("feedback-get", q -> obj("data", new JSONArray(q.srv.log("feedback." + q.str("deviceId"))), "next", 0));
        t.put("feedback-save", q -> ConfigApi.record(q, "feedbackContact", "deviceId", "contacts"));
    }

    /** Catalogue entries whose name holds the keyword: resources of a type, or specials of that type. */
    private static List<JSONObject> found(Req q, int type, boolean specials) {
        String kw = q.str("kw").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : specials ? q.cat.specials : q.cat.resources) {
            int t = specials ? x.optInt("type") : x.optInt("storyType");
            if (t == type && !kw.isEmpty() && x.optString("name").toLowerCase(Locale.ROOT).contains(kw)) out.add(x);
        }
        return out;
    }

    private static JSONObject section(Req q, JSONObject s) {
        return HomeApi.with(q.cat.entry(q, s.optString("id")), "topic_type", 0, "wapUrl", "", "resource", new JSONObject());
    }

    private static JSONObject forum(Req q, String id) {
        for (JSONObject f : q.cat.table("forums")) if (f.optString("id").equals(id)) return f;
        throw new Fail(101, "帖子不存在");
    }

    private static JSONObject topic(JSONObject f) {
        return obj("id", f.optString("id"), "pic", f.optString("pic"), "title", f.optString("title"),
                "readNum", f.optInt("readNum"), "time", f.optLong("time"), "type", f.optInt("type"),
                "abstract", f.optString("abstract"), "shareSummary", f.optString("abstract"), "gif", "", "charge", 0);
    }

    static boolean favorited(Req q, String id) {
        return q.user() != null && AccountApi.favorites(q).contains(id);
    }

    // ---- comments and likes, kept per thread ("video:3001", "forum:801") ------------------------

    private static List<JSONObject> thread(Req q, String key) {
        return q.srv.state("comments." + key, () -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The thread's top-level comments, page by page, each with its replies. */
    static Object comments(Req q, String key) throws JSONException {
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : thread(q, key)) if (c.optString("root").isEmpty()) top.add(c);
        Collections.reverse(top);
        return q.cat.page(q, obj("count", thread(q, key).size()), top, c -> withReplies(q, key, c));
    }

    /** One comment with its replies. */
    static Object replies(Req q, String key, String cid) {
        for (JSONObject c : thread(q, key)) if (c.optString("id").equals(cid)) return withReplies(q, key, c);
        throw new Fail(101, "评论不存在");
    }

    private static JSONObject withReplies(Req q, String key, JSONObject c) {
        JSONArray child = new JSONArray();
        for (JSONObject r : thread(q, key)) if (r.optString("root").equals(c.optString("id"))) child.put(r);
        return HomeApi.with(new JSONObject(), "comment", c, "child", child, "id", c.opt("id"), "count", child.length());
    }

    /** Adds a comment (or a reply under root) by the signed-in user. */
    static Object comment(Req q, String key, String root) {
        JSONObject u = q.needUser();
        if (q.str("comment").trim().isEmpty() && q.str("voice").isEmpty() && q.str("pic").isEmpty()) {
            throw new Fail(101, "请输入评论内容");
        }
        List<JSONObject> thread = thread(q, key);
        JSONObject c = obj("id", String.valueOf(thread.size() + 1), "uid", u.optString("uid"), "nick", u.optString("nickname"),
                "avatar", u.optString("headimgurl"), "comment", q.str("comment"), "voice", q.str("voice"), "pic", q.str("pic"),
                "root", root, "to_cid", q.str("cid"), "uid_to", q.str("uid_to"), "dateline", System.currentTimeMillis() / 1000);
        thread.add(c);
        return c;
    }

    private static Set<String> likes(Req q, String key) {
        return q.srv.state("likes." + key, ConcurrentHashMap::newKeySet);
    }

    static Object likeState(Req q, String key) {
        return obj("isLiked", likes(q, key).contains(q.owner()), "numLike", likes(q, key).size());
    }

    static Object like(Req q, String key) {
        q.needUser();
        if (!likes(q, key).add(q.owner())) likes(q, key).remove(q.owner());
        return likeState(q, key);
    }
}
