/*
 * Part of the API stand-in server (see StubServer): the message box of the signed-in user. Each
 * user's messages are held in memory, seeded from the catalogue's "messages" on first use, and
 * added to when someone replies to the user's comment or likes the user's reading. Classes: 1
 * replies (types 4-7), 2 likes (types 0-3 and 9), 3 system notices (type 8).
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Fail;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static com.zallemex.story.stub.Catalogue.list;
import static com.zallemex.story.stub.StubServer.obj;

final class MessageApi {
    /** Story type (0 book, 1 audio, 2 video) to the system notice's resourceType for a special and for a resource. */
    private static final int[] SPECIAL_TYPES = {2, 1, 3}, RESOURCE_TYPES = {11, 10, 12};

    private MessageApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("message/unreadCount", q -> {
            JSONObject unread = obj("1", 0, "2", 0, "3", 0);
            for (JSONObject m : q.user() == null ? new ArrayList<JSONObject>() : messages(q, q.owner())) {
                String k = String.valueOf(kind(m));
                if (m.optInt("status") == 0) unread.put(k, unread.getInt(k) + 1);
            }
            return obj("isLogin", q.user() != null, "unreadNum", unread(q), "unread", unread);
        });
        t.put("message/list", q -> {
            q.needUser();
            int kind = q.num("type", 0);
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject m : messages(q, q.owner())) if (kind == 0 || kind(m) == kind) mine.add(m);
            JSONObject page = q.cat.page(q, mine, m -> m);
            return page.put("list", page.remove("data")).put("unreadNum", unread(q));
        });
        t.put("message/read", q -> {
            q.needUser();
            for (JSONObject m : messages(q, q.owner())) {
                if (!m.optString("id").equals(q.str("id"))) continue;
                m.put("status", 1);
                return null;
            }
            throw new Fail(101, "消息不存在");
        });
    }

    /** 1 replies, 2 likes, 3 system notices. */
    private static int kind(JSONObject m) {
        int type = m.optInt("type");
        return type >= 4 && type <= 7 ? 1 : type == 8 ? 3 : 2;
    }

    private static int unread(Req q) {
        int n = 0;
        if (q.user() != null) for (JSONObject m : messages(q, q.owner())) if (m.optInt("status") == 0) n++;
        return n;
    }

    /** An owner's messages, newest first; a new owner starts with the catalogue's. */
    private static List<JSONObject> messages(Req q, String owner) {
        return q.srv.state("messages." + owner, () -> {
            List<JSONObject> seeded = new CopyOnWriteArrayList<>();
            for (JSONObject m : list(q.cat.root.optJSONArray("messages"))) seeded.add(shape(q, m));
            return seeded;
        });
    }

    /**
     * Puts a message from the request's user into an owner's box: type, what it is about (a forum
     * post, resource or special id, or a link for a system notice), the text and the text it answers.
     */
    static void send(Req q, String owner, int type, String on, String comment, String toComment, Object... more) {
        if (owner.equals(q.owner())) return;
        JSONObject u = q.user();
        JSONObject m = obj("id", q.srv.state("messages.seq", () -> new AtomicLong(2000)).incrementAndGet(), "type", type,
                "on", on, "uid", u == null ? 0 : u.opt("uid"), "nick", u == null ? "游客" : u.optString("nickname"),
                "avatar", u == null ? "" : u.optString("headimgurl"), "comment", comment, "to_comment", toComment,
                "time", System.currentTimeMillis() / 1000, "is_vip", u != null && u.optInt("is_vip") == 1);
        messages(q, owner).add(0, shape(q, HomeApi.with(m, more)));
    }

    /** A copy of a message with the keys MessageItem reads, from its type, "on" and time. */
    private static JSONObject shape(Req q, JSONObject from) {
        try {
            JSONObject m = new JSONObject(from.toString());
            int type = m.getInt("type");
            String on = m.optString("on");
            JSONObject x = q.cat.get(on);
            m.put("status", 0).put("delStatus", 0).put("sid", on.matches("\\d+") ? Long.parseLong(on) : 0)
                    .put("dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(m.optLong("time") * 1000)));
            for (String k : new String[]{"rid", "cid", "reply_uid", "to_comment", "resourceImageUrl", "jumpTitle"}) {
                if (!m.has(k)) m.put(k, k.equals("rid") ? (Object) 0 : "");
            }
            if (type == 2 || type == 3 || type == 5 || type == 7) {
                for (JSONObject f : q.cat.table("forums")) if (f.optString("id").equals(on)) m.put("ext", CommunityApi.topic(f));
            } else if (Catalogue.isResource(x)) {
                m.put("ext", q.cat.item(q, on));
                if (type == 8) m.put("resourceType", RESOURCE_TYPES[x.optInt("storyType")]);
            } else if (type == 8 && Catalogue.isSpecial(x)) {
                m.put("resourceType", SPECIAL_TYPES[x.optInt("type")]).put("jumpTitle", x.optString("name"))
                        .put("resourceImageUrl", x.optString("pic")).put("charge", x.optInt("charge"));
            }
            return m;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
