/*
 * Part of the API stand-in server (see StubServer): the catalogue data file, the JSON shapes the
 * app reads (story items, cards), paging, and the media the catalogue names (PNG files from
 * data/media, WAV tones, book zips and the versions' APK files built here, their md5 computed at load).
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Raw;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.zallemex.story.stub.StubServer.obj;

public final class Catalogue {
    static final int PAGE_MS = 2000;

    public final JSONObject root;
    final Path dir;
    final String res;
    final String wap;
    /** Items a page holds (the catalogue's pageSize); a test may set a smaller page to see a list paged. */
    public volatile int pageSize;
    /** Resources, specials, categories (with children) and aggregates by id. */
    final Map<String, JSONObject> byId = new LinkedHashMap<>();
    final List<JSONObject> resources = new ArrayList<>();
    final List<JSONObject> specials = new ArrayList<>();
    final List<JSONObject> categories = new ArrayList<>();
    /** Built media by path, e.g. /audio/2001.wav, /book/1001.zip. */
    private final Map<String, byte[]> built = new ConcurrentHashMap<>();

    Catalogue(Path dir) throws Exception {
        this.dir = dir;
        root = new JSONObject(new String(Files.readAllBytes(dir.resolve("catalogue.json")), StandardCharsets.UTF_8));
        res = root.getString("res");
        wap = root.getString("wap");
        pageSize = root.optInt("pageSize", 10);
        for (JSONObject c : list(root.getJSONArray("categories"))) {
            categories.add(c);
            for (JSONObject sub : list(c.optJSONArray("children"))) {
                sub.put("parent", c.getString("id")).put("type", c.getInt("type"));
                categories.add(sub);
            }
        }
        resources.addAll(list(root.getJSONArray("resources")));
        specials.addAll(list(root.getJSONArray("specials")));
        for (List<JSONObject> l : List.of(categories, resources, specials, list(root.optJSONArray("aggregates")))) {
            for (JSONObject o : l) byId.put(o.getString("id"), o);
        }
        for (JSONObject r : resources) {
            String id = r.getString("id");
            int type = r.getInt("storyType");
            if (type == 0) r.put("time", (long) r.getJSONArray("pages").length() * PAGE_MS);
            byte[] wav = wav(r.getLong("time"));
            built.put("/audio/" + id + ".wav", wav);
            if (type == 2) built.put("/video/" + id + ".wav", wav);
            byte[] file = type == 0 ? bookZip(r, wav) : wav;
            if (type == 0) built.put("/book/" + id + ".zip", file);
            r.put("md5", md5(file)).put("size", file.length);
        }
        for (String key : new String[]{"latestVersion", "newerVersion"}) {
            JSONObject v = root.getJSONObject(key);
            byte[] apk = apk(v);
            built.put("/apk/" + v.getString("apk"), apk);
            v.put("md5", md5(apk)).put("size", apk.length);
        }
    }

    // ---- lookups -------------------------------------------------------------------------------

    public JSONObject get(String id) {
        return byId.get(id);
    }

    static boolean isResource(JSONObject o) {
        return o != null && o.has("storyType");
    }

    static boolean isSpecial(JSONObject o) {
        return o != null && o.has("items");
    }

    static boolean isCategory(JSONObject o) {
        return o != null && !o.has("storyType") && !o.has("items") && !o.has("list");
    }

    /** A list of objects from the catalogue by key ("forums", "templates" ...). */
    public List<JSONObject> table(String key) {
        return list(root.optJSONArray(key));
    }

    /** Resources that pass a filter, in catalogue order. */
    List<JSONObject> resources(Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : resources) if (p.test(r)) out.add(r);
        return out;
    }

    /** A category's resources: its own, or its children's for a top category. */
    List<JSONObject> inCategory(String catId) {
        return resources(r -> catId.equals(r.optString("cat"))
                || catId.equals(get(r.optString("cat")) == null ? null : get(r.optString("cat")).optString("parent")));
    }

    /** The charged special (share-to-unlock, paid or VIP only) that holds a resource, or null. */
    JSONObject paidSpecialOf(String resId) {
        for (JSONObject s : specials) {
            if (s.optInt("charge") != 0 && ids(s.optJSONArray("items")).contains(resId)) return s;
        }
        return null;
    }

    /** The first special that holds a resource, or null. */
    JSONObject specialOf(String resId) {
        for (JSONObject s : specials) if (ids(s.optJSONArray("items")).contains(resId)) return s;
        return null;
    }

    /** Whether the request's owner has bought a special (only a paid order does that). */
    static boolean purchased(Req q, String specialId) {
        return q != null && q.srv.<Set<String>>state("purchased", ConcurrentHashMap::newKeySet)
                .contains(q.owner() + ":" + specialId);
    }

    /**
     * Whether all of a charged special is open to the request's owner: a share-to-unlock special
     * (charge 1) once shared, a VIP-only one (charge 4) while the user is VIP, a paid one once bought.
     */
    static boolean unlocked(Req q, JSONObject s) {
        if (q == null) return false;
        String id = s.optString("id");
        if (s.optInt("charge") == 1) {
            return q.srv.<Set<String>>state("shared", ConcurrentHashMap::newKeySet).contains(q.owner() + ":" + id);
        }
        if (s.optInt("charge") == 4) {
            JSONObject u = q.user();
            return u != null && u.optInt("is_vip") == 1 && u.optLong("vip_expire_time") > System.currentTimeMillis() / 1000;
        }
        return purchased(q, id);
    }

    // ---- shapes --------------------------------------------------------------------------------

    /** A story item (StoryListItemModel and its relatives) for a resource id. */
    public JSONObject item(Req q, String id) {
        try {
            return itemOf(q, id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject itemOf(Req q, String id) throws JSONException {
        JSONObject r = get(id);
        if (!isResource(r)) return null;
        int type = r.optInt("storyType");
        String url = type == 0 ? res + "/book/" + id + ".zip"
                : res + (type == 1 ? "/audio/" : "/video/") + id + ".wav";
        JSONObject cat = get(r.optString("cat"));
        JSONObject o = obj("id", id, "name", r.optString("name"), "pic", r.optString("pic"),
                "storyType", type, "type", type, "playNum", r.optLong("playNum"), "play_num", r.optLong("playNum"),
                "formatPlayNum", formatNum(r.optLong("playNum")), "sort", cat == null ? "" : cat.optString("name"),
                "time", r.optLong("time"), "url", url, "md5", r.optString("md5"), "uploader", r.optString("uploader"),
                "gif", "", "instruction", r.optString("instruction"), "dateline", r.optLong("dateline"),
                "charge", 0, "chargeStatus", true);
        if (type != 1) {
            o.put("resourceUrls", new JSONArray().put(obj("url", url, "type", type, "size", r.optLong("size"))));
        }
        JSONObject paid = paidSpecialOf(id);
        if (paid != null) {
            int index = ids(paid.optJSONArray("items")).indexOf(id);
            o.put("charge", paid.optInt("charge")).put("chargeStatus",
                    index < paid.getJSONObject("charge_ext").optInt("free_num") || unlocked(q, paid));
        }
        return o;
    }

    /** A card for any id (resource, special, category, aggregate) with the keys the app's models read. */
    public JSONObject entry(Req q, String id) {
        try {
            return entryOf(q, id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject entryOf(Req q, String id) throws JSONException {
        JSONObject x = get(id);
        if (x == null) return null;
        String name = x.optString("name");
        JSONObject o = obj("id", id, "value", id, "name", name, "title", name, "pic", x.optString("pic"),
                "rect_pic", x.optString("pic"), "square_pic", x.optString("pic"), "info_pic", x.optString("pic"),
                "gif", "", "subtitle", x.optString("instruction"), "summary", x.optString("instruction"),
                "instruction", x.optString("instruction"), "screen", false, "charge", 0);
        if (isResource(x)) {
            JSONObject item = item(q, id);
            for (String k : new String[]{"storyType", "url", "time", "md5", "playNum", "play_num", "formatPlayNum",
                    "uploader", "sort", "charge", "dateline"}) o.put(k, item.opt(k));
            // the type by which the app's entry holders open one resource (RecommendGridHolder)
            o.put("type", 1).put("source_num", "1").put("sourceName", name)
                    .put("voicePic", x.optString("pic")).put("item", item);
            return o;
        }
        List<JSONObject> members = new ArrayList<>();
        if (isSpecial(x)) {
            for (String m : ids(x.optJSONArray("items"))) members.add(get(m));
            o.put("type", 3).put("content", x.optString("content")).put("dateline", x.optLong("dateline"))
                    .put("charge", x.optInt("charge"))
                    .put("shareUrl", wap + "/special/" + id + ".html").put("resource_type", x.optInt("type"));
            if (x.has("charge_ext")) {
                JSONObject ext = new JSONObject(x.getJSONObject("charge_ext").toString());
                ext.put("status", unlocked(q, x) ? 1 : 0);
                o.put("charge_ext", ext).put("free_num", String.valueOf(ext.optInt("free_num")));
            }
        } else if (isCategory(x)) {
            members.addAll(inCategory(id));
            o.put("type", 2).put("recommend", obj("pic", x.optString("pic")));
        } else {
            for (String m : ids(x.optJSONArray("list"))) members.add(get(m));
            o.put("type", 20);
        }
        long plays = 0;
        JSONArray list = new JSONArray();
        for (JSONObject m : members) {
            plays += m.optLong("playNum");
            if (isResource(m) && list.length() < 3) list.put(item(q, m.getString("id")));
        }
        return o.put("source_num", String.valueOf(members.size())).put("resourceNum", members.size())
                .put("formatResourceNum", members.size() + "个").put("play_num", plays).put("playNum", plays)
                .put("formatPlayNum", formatNum(plays)).put("weight", String.valueOf(plays)).put("list", list);
    }

    /** A template from the catalogue with "@id" replaced by entries, "$id" by banners and "#id" by story items. */
    public Object expand(Req q, Object t) throws JSONException {
        if (t instanceof JSONObject) {
            JSONObject in = (JSONObject) t, out = new JSONObject();
            for (String k : keys(in)) out.put(k, expand(q, in.get(k)));
            return out;
        }
        if (t instanceof JSONArray) {
            JSONArray in = (JSONArray) t, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) {
                Object v = expand(q, in.get(i));
                if (v != null) out.put(v);
            }
            return out;
        }
        if (t instanceof String && ((String) t).length() > 1) {
            String s = (String) t;
            if (s.charAt(0) == '@') return entry(q, s.substring(1));
            // a banner (StoryMediaModel) opens a resource by its story type
            if (s.charAt(0) == '$') return entry(q, s.substring(1)).put("type", get(s.substring(1)).getInt("storyType"));
            if (s.charAt(0) == '#') return item(q, s.substring(1));
        }
        return t;
    }

    /**
     * One page of a list, by the request's startKey (the next offset, as a string): puts data,
     * startKey and more (1 = more pages) into result.
     */
    public <T> JSONObject page(Req q, JSONObject result, List<T> all, Function<T, Object> shape) throws JSONException {
        int from = Math.max(0, q.num("startKey", 0));
        int to = Math.min(all.size(), from + pageSize);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            Object v = shape.apply(all.get(i));
            if (v != null) data.put(v);
        }
        return result.put("data", data).put("startKey", to < all.size() ? String.valueOf(to) : "")
                .put("more", to < all.size() ? 1 : 0);
    }

    public <T> JSONObject page(Req q, List<T> all, Function<T, Object> shape) throws JSONException {
        return page(q, new JSONObject(), all, shape);
    }

    /** The picture book's play data (book/broadcast and the zip's info.json). */
    public JSONObject broadcast(Req q, String id) throws JSONException {
        JSONObject r = get(id);
        JSONArray pages = r.getJSONArray("pages"), list = new JSONArray();
        List<String> colours = ids(root.getJSONArray("pageColours"));
        int offset = Math.max(0, colours.indexOf(r.optString("pic").replaceAll(".*/|\\.png$", "")));
        for (int i = 0; i < pages.length(); i++) {
            list.put(obj("pic", res + "/img/" + colours.get((offset + i) % colours.size()) + ".png",
                    "start", (long) i * PAGE_MS, "end", (long) (i + 1) * PAGE_MS, "index", i + 1,
                    "title", pages.getString(i)));
        }
        JSONArray rec = new JSONArray();
        for (JSONObject b : resources(b -> b.optInt("storyType") == 0 && !id.equals(b.optString("id")))) {
            if (rec.length() < 3) rec.put(item(q, b.getString("id")));
        }
        return obj("id", id, "url", res + "/audio/" + id + ".wav", "name", r.optString("name"), "playMode", 1,
                "count", pages.length(), "downUrl", res + "/book/" + id + ".zip", "uploader", r.optString("uploader"),
                "title_flag", true, "list", list, "rec", rec);
    }

    // ---- media ---------------------------------------------------------------------------------

    /** A media file named by a catalogue URL's path, or null. */
    Raw media(StubServer srv, String path) throws IOException {
        byte[] b = built.get(path);
        if (b == null) b = srv.<Map<String, byte[]>>state("uploads", ConcurrentHashMap::new).get(path);
        if (b != null) return new Raw(200, type(path), b);
        if (path.startsWith("/img/") && path.indexOf('/', 5) < 0) {
            Path f = dir.resolve("media").resolve(path.substring(5));
            return Files.isRegularFile(f) ? new Raw(200, "image/png", Files.readAllBytes(f)) : null;
        }
        if (path.endsWith(".html")) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script>var babyAlbum={start:function(u)"
                    + "{document.body.innerHTML=u.map(function(x){return '<img width=\"100%\" src=\"'+x+'\">';}).join('');},"
                    + "stop:function(){}};</script></head><body>" + path + "</body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private static String type(String path) {
        return path.endsWith(".wav") ? "audio/wav" : path.endsWith(".zip") ? "application/zip"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    /** A date as the app shows it (yyyy-MM-dd) from epoch seconds. */
    static String day(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(seconds * 1000));
    }

    /** A mono 8 kHz 8-bit WAV tone of the given length. */
    static byte[] wav(long ms) {
        int n = (int) (ms * 8);
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b[44 + i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        return b;
    }

    /** The book's download: info.json, each page picture by its file name, the audio as md5(url).wav. */
    private byte[] bookZip(JSONObject r, byte[] wav) throws Exception {
        JSONObject info = broadcast(null, r.getString("id")).put("rec", new JSONArray());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "info.json", info.toString().getBytes(StandardCharsets.UTF_8));
            JSONArray pages = info.getJSONArray("list");
            List<String> done = new ArrayList<>();
            for (int i = 0; i < pages.length(); i++) {
                String name = pages.getJSONObject(i).getString("pic").replaceAll(".*/", "");
                if (!done.contains(name)) {
                    done.add(name);
                    put(zip, name, Files.readAllBytes(dir.resolve("media").resolve(name)));
                }
            }
            put(zip, md5(info.getString("url").getBytes(StandardCharsets.UTF_8)) + ".wav", wav);
        }
        return out.toByteArray();
    }

    /** A version's APK file: a small zip that names the version. */
    private static byte[] apk(JSONObject v) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The APK built here is a zip that holds only version.properties, so its md5 and size
            // match the bytes served, but it is not an installable package: Android's package
            // installer needs at least an AndroidManifest.xml in the archive and would reject this
            // file.
            put(zip, "version.properties", ("versionCode=" + v.getInt("code") + "\nversionName=" + v.getString("name") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    // ---- helpers -------------------------------------------------------------------------------

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String formatNum(long n) {
        return n >= 10000 ? String.format("%.1f万", n / 10000.0) : String.valueOf(n);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    static List<String> ids(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return Collections.unmodifiableList(out);
    }
}
