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
                    if (found.isEmpty() && specials.isEmpty()) continue;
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
            JSONObject f = forum(q, q.str("id")), like = likeState(q, "forum:" + f.optString("id"));
            JSONObject comments = comments(q, "forum:" + f.optString("id"));
            return topic(f).put("uid", f.optString("uid")).put("content", f.optString("content"))
                    .put("numLike", String.valueOf(like.getInt("numLike"))).put("isLiked", like.getBoolean("isLiked"))
                    .put("commentNum", comments.getInt("count")).put("comments", comments.get("data"));
        });
        t.put("forums/commentDetail", q -> replies(q, "forum:" + q.str("id"), q.str("rid")));
        t.put("forums/reply", q -> comment(q, "forum:" + forum(q, q.str("id")).optString("id"), "", ""));
        t.put("forums/replyComment", q -> comment(q, "forum:" + forum(q, q.str("id")).optString("id"), q.str("rid"), q.str("cid")));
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
        // A text (msg) or a picture (multipart "pic", type 2, its URL as content); the stand-in's
        // acknowledgement (owner 2) follows each one.
        t.put("feedback-send", q -> {
            String msg = q.str("msg").trim();
            boolean pic = q.files.containsKey("pic");
            if (msg.isEmpty() && !pic) throw new Fail(101, "请输入反馈内容");
            List<JSONObject> mine = q.srv.log("feedback." + q.str("deviceId"));
            long now = Math.max(System.currentTimeMillis() / 1000, mine.isEmpty() ? 0 : mine.get(mine.size() - 1).optLong("dateline") + 1);
            JSONObject m = obj("id", mine.size() + 1, "type", pic ? 2 : 1, "owner", 1, "content",
                    pic ? ((JSONObject) AccountApi.upload(q)).getString("url") : msg, "dateline", now);
            mine.add(m);
            q.srv.log("feedback").add(m);
            mine.add(obj("id", mine.size() + 1, "type", 1, "owner", 2, "dateline", now + 1, "content",
                    pic ? "收到你的截图，我们会尽快查看。" : "收到你的反馈“" + msg + "”，我们会尽快处理。"));
            return obj("id", m.get("id"), "dateline", now);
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

    /** A post as ForumTopic shows it: its date, and its kind as a label. */
    static JSONObject topic(JSONObject f) {
        return obj("id", f.optString("id"), "pic", f.optString("pic"), "title", f.optString("title"),
                "readNum", f.optInt("readNum"), "time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(f.optLong("time") * 1000)),
                "type", f.optString("type"),
                "abstract", f.optString("abstract"), "shareSummary", f.optString("abstract"), "gif", "", "charge", 0);
    }

    static boolean favorited(Req q, String id) {
        return q.user() != null && AccountApi.favorites(q).contains(id);
    }

    // ---- comments and likes, kept per thread ("video:3001", "forum:801") ------------------------

    /** A thread's comments and replies (replies carry root), seeded from the catalogue entry's "comments". */
    private static List<JSONObject> thread(Req q, String key) {
        return q.srv.state("comments." + key, () -> {
            List<JSONObject> all = Collections.synchronizedList(new ArrayList<>());
            JSONObject x = q.cat.get(key.substring(key.indexOf(':') + 1));
            for (JSONObject f : q.cat.table("forums")) if (key.equals("forum:" + f.optString("id"))) x = f;
            for (JSONObject c : list(x == null ? null : x.optJSONArray("comments"))) {
                JSONObject root = copy(c, "id", all.size() + 1);
                all.add(root);
                for (JSONObject r : list((JSONArray) root.remove("replies"))) {
                    all.add(HomeApi.with(r, "id", all.size() + 1, "root", root.opt("id"), "to_uid", root.opt("uid"), "to_nick", ""));
                }
            }
            return all;
        });
    }

    private static JSONObject find(Req q, String key, String id) {
        for (JSONObject c : thread(q, key)) if (c.optString("id").equals(id)) return c;
        return null;
    }

    /** The thread's top-level comments, newest first, each with its replies: {count, data}. */
    static JSONObject comments(Req q, String key) {
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : thread(q, key)) if (!c.has("root")) top.add(shape(q, key, c));
        Collections.reverse(top);
        return obj("count", top.size(), "data", new JSONArray(top));
    }

    /** One comment and its replies: {root, data}. */
    static Object replies(Req q, String key, String cid) {
        JSONObject c = find(q, key, cid);
        if (c == null || c.has("root")) throw new Fail(101, "评论不存在");
        JSONObject root = shape(q, key, c);
        return obj("root", root, "data", root.opt("replies"));
    }

    /** A top-level comment with like_num, is_like, reply_num and replies; a reply as it is kept. */
    private static JSONObject shape(Req q, String key, JSONObject c) {
        if (c.has("root")) return c;
        JSONArray replies = new JSONArray();
        for (JSONObject r : thread(q, key)) if (r.optString("root").equals(c.optString("id"))) replies.put(r);
        return copy(c, "like_num", 0, "is_like", false, "reply_num", replies.length(), "replies", replies);
    }

    /** A deep copy of o with more keys. */
    private static JSONObject copy(JSONObject o, Object... kv) {
        try {
            return HomeApi.with(new JSONObject(o.toString()), kv);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds a comment by the signed-in user, or a reply under root (answering the comment toCid, or
     * root itself); the one answered gets a message. Replies with the new comment or reply.
     */
    static Object comment(Req q, String key, String root, String toCid) throws JSONException {
        JSONObject u = q.needUser();
        String voice = q.str("voice"), pic = q.str("pic");
        if (q.str("comment").trim().isEmpty() && voice.isEmpty() && pic.isEmpty()) throw new Fail(101, "请输入评论内容");
        JSONObject rootComment = root.isEmpty() ? null : find(q, key, root), to = find(q, key, toCid);
        if (!root.isEmpty() && (rootComment == null || rootComment.has("root"))) throw new Fail(101, "评论不存在");
        byte[] audio = voice.startsWith("/") ? q.srv.<Map<String, byte[]>>state("uploads", ConcurrentHashMap::new).get(voice) : null;
        List<JSONObject> thread = thread(q, key);
        JSONObject c = obj("id", thread.size() + 1, "uid", u.opt("uid"), "nick", u.optString("nickname"),
                "avatar", u.optString("headimgurl"), "content", q.str("comment"),
                "voice", voice.startsWith("/") ? q.cat.res + voice : voice, "voice_time", audio == null ? 0 : seconds(audio),
                "pics", new JSONArray(pic.isEmpty() ? new ArrayList<>() : java.util.Arrays.asList(pic.split(","))),
                "time", System.currentTimeMillis() / 1000);
        if (rootComment != null) {
            if (to == null) to = rootComment;
            c.put("root", rootComment.get("id")).put("to_uid", to.opt("uid")).put("to_nick", to == rootComment ? "" : to.optString("nick"));
            c.remove("pics");
            boolean video = key.startsWith("video:");
            MessageApi.send(q, "u" + to.optString("uid"), video ? 6 : 7, key.substring(key.indexOf(':') + 1), c.optString("content"),
                    to.optString("content"), "rid", rootComment.get("id"), "cid", String.valueOf(c.get("id")),
                    "reply_uid", rootComment.optString("uid"));
        }
        thread.add(c);
        return shape(q, key, c);
    }

    /** The length in seconds of an MP4 recording (its mvhd box), or 0. */
    private static long seconds(byte[] b) {
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b);
        for (int i = 0; i + 32 < b.length; i++) {
            if (b[i] != 'm' || b[i + 1] != 'v' || b[i + 2] != 'h' || b[i + 3] != 'd') continue;
            boolean v1 = b[i + 4] == 1;
            long scale = h.getInt(i + (v1 ? 24 : 16)), length = v1 ? h.getLong(i + 28) : h.getInt(i + 20) & 0xffffffffL;
            return scale > 0 ? Math.round((double) length / scale) : 0;
        }
        return 0;
    }

    private static Set<String> likes(Req q, String key) {
        return q.srv.state("likes." + key, ConcurrentHashMap::newKeySet);
    }

    static JSONObject likeState(Req q, String key) {
        return obj("isLiked", likes(q, key).contains(q.owner()), "numLike", likes(q, key).size());
    }

    static Object like(Req q, String key) {
        q.needUser();
        if (!likes(q, key).add(q.owner())) likes(q, key).remove(q.owner());
        return likeState(q, key);
    }
}
