/*
 * Part of the API stand-in server (see StubServer): picture books and user readings (DIY books,
 * chunked upload), listening, videos, and baby photo albums.
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Fail;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.zallemex.story.stub.Catalogue.list;
import static com.zallemex.story.stub.StubServer.obj;

/**
 * In this stub, every record it makes (reader books, albums, uploads and upload chunks) is kept
 * only in the server's in-memory state under fixed keys, so it lasts until the server stops and
 * every test using that server shares it.
 */
final class MediaApi {
    private MediaApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("book/detail", q -> {
            JSONObject b = resource(q, 0);
            JSONObject e = q.cat.entry(q, b.getString("id"));
            // In this stub, "download" is always a fixed 0.
            return obj("id", b.getString("id"), "name", e.get("name"), "pic", e.get("pic"), "instruction",
                    e.get("instruction"), "playNum", String.valueOf(b.optLong("playNum")), "uploader",
                    b.optString("uploader"), "collect", CommunityApi.favorited(q, b.getString("id")) ? 1 : 0,
                    "download", 0);
        });
        t.put("book/broadcast", q -> {
            String id = resource(q, 0).getString("id");
            if (!q.cat.item(q, id).getBoolean("chargeStatus")) throw new Fail(101, "购买专辑后才能阅读");
            return q.cat.broadcast(q, id);
        });
        t.put("resource/detail", q -> {
            JSONObject item = q.cat.item(q, resource(q, q.num("type", 1)).getString("id"));
            if (!item.getBoolean("chargeStatus")) throw new Fail(101, "购买专辑后才能播放");
            return obj("url", item.get("url"), "resourceUrls", item.optJSONArray("resourceUrls") == null
                    ? new JSONArray() : item.getJSONArray("resourceUrls"));
        });
        t.put("book/recBook", q -> obj("rec", others(q, 0)));
        t.put("video/recVideo", q -> obj("rec", others(q, 2)));
        t.put("voice/voiceAttr", q -> obj("manuscript", resource(q, 1).optString("manuscript")));
        t.put("voice/checkVoiceManuscript", q -> obj("status", !resource(q, 1).optString("manuscript").isEmpty()));
        t.put("diyBook/publish", q -> {
            JSONObject u = q.needUser();
            JSONObject book = q.cat.get(q.str("bookId"));
            if (!Catalogue.isResource(book) || q.str("file").isEmpty()) throw new Fail(101, "发布失败");
            // A new reader book's id is 9000 plus the number of books held plus one, so the first
            // one published is "9001".
            String id = String.valueOf(9000 + diy(q).size() + 1);
            diy(q).put(id, obj("id", id, "bookId", book.getString("id"), "file", q.str("file"), "owner", q.owner(),
                    "headImg", u.optString("headimgurl"), "pub_time", System.currentTimeMillis() / 1000, "like", new JSONObject()));
            return obj("id", id);
        });
        t.put("diyBook/diyBookInfo", q -> {
            if (q.str("diyid").isEmpty()) {
                // by id: the catalogue's book itself, to read along or record
                String id = resource(q, 0).getString("id");
                if (!q.cat.item(q, id).getBoolean("chargeStatus")) throw new Fail(101, "购买专辑后才能阅读");
                return q.cat.broadcast(q, id).put("like_num", 0).put("like_status", false);
            }
            JSONObject d = diyBook(q, q.str("diyid"));
            JSONObject info = q.cat.broadcast(q, d.getString("bookId"));
            return info.put("id", d.getString("id")).put("downUrl", q.cat.res + d.getString("file"))
                    .put("headImg", d.optString("headImg")).put("like_num", d.getJSONObject("like").length())
                    .put("like_status", d.getJSONObject("like").has(q.owner()));
        });
        t.put("diyBook/userBookList", q -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject d : diy(q).values()) if (q.owner().equals(d.optString("owner"))) mine.add(d);
            Collections.reverse(mine);
            return q.cat.page(q, mine, d -> {
                JSONObject b = q.cat.get(d.optString("bookId"));
                return obj("id", d.optString("id"), "logo", b.optString("pic"), "name", b.optString("name"),
                        "pub_time", Catalogue.day(d.optLong("pub_time")), "play_num", 0, "like_num", d.optJSONObject("like").length(),
                        "is_like", d.optJSONObject("like").has(q.owner()));
            });
        });
        t.put("diyBook/readPraised", q -> {
            JSONObject d = diyBook(q, q.str("id")), like = d.getJSONObject("like");
            if (q.num("status", 1) != 1) like.remove(q.owner());
            else if (!like.has(q.owner())) {
                like.put(q.owner(), true);
                MessageApi.send(q, d.getString("owner"), 9, d.getString("id"), "赞了你录制的《" + q.cat.get(d.getString("bookId")).optString("name") + "》", "");
            }
            return null;
        });
        t.put("diyBook/delBook", q -> {
            JSONObject d = diyBook(q, q.str("id"));
            if (!q.owner().equals(d.optString("owner"))) throw new Fail(101, "不能删除别人的作品");
            diy(q).remove(q.str("id"));
            return null;
        });
        t.put("diyBook/waitePublish", q -> ConfigApi.record(q, "waitePublish", "num"));
        t.put("diyBook/shareBook", q -> ConfigApi.record(q, "shareBook", "id"));
        t.put("file/exist", q -> {
            for (Map.Entry<String, byte[]> f : uploads(q).entrySet()) {
                if (f.getKey().endsWith("/" + q.str("fileName")) && Catalogue.md5(f.getValue()).equalsIgnoreCase(q.str("fileMd5"))) {
                    return obj("uri", f.getKey());
                }
            }
            throw new Fail(99, "文件不存在");
        });
        t.put("file/PatchUpload", q -> {
            List<StubServer.Part> parts = q.files.get("file");
            if (parts == null || parts.isEmpty()) throw new Fail(99, "没有文件");
            chunks(q).put(q.str("file_name") + "#" + q.num("blob_num", 0), parts.get(0).data);
            // Here a saved chunk is answered with code 101 and a saved-message, never the code-100
            // envelope, so callers see every chunk upload as a non-100 reply.
            throw new Fail(101, "分片已保存");
        });
        t.put("file/fileMerge", q -> {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            // Chunks are numbered 1 up to total_blob_num and each is removed as it is merged; a
            // missing one stops with code 99, and an absent or unparsable total gives an empty
            // file.
            for (int i = 1; i <= q.num("total_blob_num", 0); i++) {
                byte[] part = chunks(q).remove(q.str("file_name") + "#" + i);
                if (part == null) throw new Fail(99, "分片不全");
                all.write(part);
            }
            // The third stored upload of "a.mp3", for example, lands at /upload/3/a.mp3.
            String path = "/upload/" + (uploads(q).size() + 1) + "/" + q.str("file_name");
            uploads(q).put(path, all.toByteArray());
            return obj("uri", path);
        });
        t.put("file/fileUpload", AccountApi::upload);
        t.put("photo/upload", AccountApi::upload);
        t.put("video/likeCheck", q -> CommunityApi.likeState(q, "video:" + q.str("id")));
        t.put("video/videoLike", q -> CommunityApi.like(q, "video:" + q.str("id")));
        t.put("video/comment", q -> CommunityApi.comments(q, "video:" + resource(q, 2).getString("id")));
        t.put("video/commentChild", q -> CommunityApi.replies(q, "video:" + q.str("id"), q.str("cid")));
        t.put("video/forums", q -> CommunityApi.comment(q, "video:" + resource(q, 2).getString("id"), q.str("root"), q.str("to_cid")));
        t.put("comment/emoji", q -> obj("faces", obj("url", q.cat.res + "/img/", "smilies", q.cat.root.getJSONArray("emoji"))));
        t.put("photo/tplList", q -> q.cat.page(q, q.cat.table("templates"), x -> template(q, x)));
        t.put("photo/list", q -> {
            q.needUser();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject a : albums(q).values()) if (q.owner().equals(a.optString("owner"))) mine.add(a);
            Collections.reverse(mine);
            return q.cat.page(q, obj("maxPicNum", q.cat.root.optInt("maxPicNum"), "defaultTpl",
                    obj("template", template(q, q.cat.table("templates").get(0)))), mine, a -> a);
        });
        t.put("photo/save", q -> {
            q.needUser();
            JSONObject tpl = null;
            for (JSONObject x : q.cat.table("templates")) if (x.optString("id").equals(q.str("tplId"))) tpl = x;
            String[] pics = q.str("pics").isEmpty() ? new String[0] : q.str("pics").split(";");
            if (tpl == null || pics.length == 0 || q.str("name").isEmpty()) throw new Fail(101, "请选择模板和照片");
            // A new album's id is 600 plus the albums held plus one; an id that is passed in
            // replaces the album stored under it.
            String id = q.str("id").isEmpty() ? String.valueOf(600 + albums(q).size() + 1) : q.str("id");
            JSONObject album = obj("id", id, "url", q.cat.wap + "/album/" + id + ".html", "pic", pics[0],
                    "name", q.str("name"), "utime", System.currentTimeMillis() / 1000, "tplInfo",
                    obj("template", template(q, tpl)), "pics", new JSONArray(java.util.Arrays.asList(pics)), "owner", q.owner());
            albums(q).put(id, album);
            return album;
        });
        t.put("photo/del", q -> {
            JSONObject a = albums(q).get(q.str("id"));
            if (a == null || !q.owner().equals(a.optString("owner"))) throw new Fail(101, "相册不存在");
            albums(q).remove(q.str("id"));
            return null;
        });
        t.put("photo/shareCount", q -> ConfigApi.record(q, "albumShare", "id", "tplId"));
    }

    /** The requested resource (by id) of a story type, or a 101 reply. */
    private static JSONObject resource(Req q, int storyType) {
        JSONObject r = q.cat.get(q.str("id"));
        if (!Catalogue.isResource(r) || r.optInt("storyType") != storyType) throw new Fail(101, "资源不存在");
        return r;
    }

    /** Other resources of a type, excluding the request's id and its ids list. */
    private static JSONArray others(Req q, int storyType) {
        List<String> skip = new ArrayList<>(java.util.Arrays.asList(q.str("ids").split(",")));
        skip.add(q.str("id"));
        JSONArray out = new JSONArray();
        for (JSONObject r : q.cat.resources(r -> r.optInt("storyType") == storyType)) {
            if (!skip.contains(r.optString("id"))) out.put(q.cat.item(q, r.optString("id")));
        }
        return out;
    }

    private static JSONObject template(Req q, JSONObject t) {
        return obj("id", t.optString("id"), "name", t.optString("name"), "pic", t.optString("pic"),
                "url", q.cat.wap + "/album/tpl" + t.optString("id") + ".html");
    }

    private static JSONObject diyBook(Req q, String id) {
        JSONObject d = diy(q).get(id);
        if (d == null) throw new Fail(101, "作品已下架");
        return d;
    }

    private static Map<String, JSONObject> diy(Req q) {
        return q.srv.state("diyBooks", () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Map<String, JSONObject> albums(Req q) {
        return q.srv.state("albums", () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Map<String, byte[]> uploads(Req q) {
        return q.srv.state("uploads", ConcurrentHashMap::new);
    }

    private static Map<String, byte[]> chunks(Req q) {
        return q.srv.state("chunks", ConcurrentHashMap::new);
    }
}
