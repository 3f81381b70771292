/*
 * Part of the API stand-in server (see StubServer): the home screens (home feed, listening and
 * picture-book tabs, categories, ranks, new arrivals, recommendations, aggregates).
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.zallemex.story.stub.Catalogue.ids;
import static com.zallemex.story.stub.Catalogue.list;
import static com.zallemex.story.stub.StubServer.obj;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("index/index", HomeApi::index);
        t.put("voice/list", q -> {
            JSONObject home = q.cat.root.getJSONObject("voiceHome");
            JSONObject out = first(q) ? obj("navBars", q.cat.expand(q, home.get("navBars")),
                    "dayRecommend", q.cat.expand(q, home.get("dayRecommend"))) : new JSONObject();
            return q.cat.page(q, out, list(home.getJSONArray("groups")), g -> obj("id", g.optString("id"),
                    "title", g.optString("title"), "more", true, "list", series(q, ids(g.optJSONArray("list")))));
        });
        t.put("book/list", q -> {
            JSONObject home = q.cat.root.getJSONObject("bookHome");
            JSONObject out = (JSONObject) q.cat.expand(q, home);
            JSONArray groups = new JSONArray();
            for (String id : ids(home.getJSONArray("recommend"))) {
                JSONObject g = q.cat.entry(q, id);
                JSONArray items = new JSONArray();
                for (JSONObject r : members(q, id)) {
                    if (ageFits(q, r)) items.put(q.cat.item(q, r.getString("id")));
                }
                groups.put(g.put("more", 1).put("list", items).put("data", items));
            }
            return out.put("recommend", groups);
        });
        t.put("book/hotList", q -> q.cat.page(q, byPlays(q.cat.resources(r -> r.optInt("storyType") == 0)),
                r -> q.cat.item(q, r.optString("id"))));
        t.put("book/recommend", q -> {
            JSONObject rec = q.cat.root.getJSONObject("recommend");
            JSONObject out = header(rec);
            return q.cat.page(q, out, list(rec.getJSONArray("list")), r -> with(q.cat.item(q, r.optString("id")),
                    "referrer", r.optString("referrer"), "reason", r.optString("reason"),
                    "recommendedTime", r.optLong("recommendedTime")));
        });
        t.put("teach/index", q -> {
            JSONObject teach = q.cat.root.getJSONObject("teach");
            List<String> newest = ids(teach.getJSONArray("list"));
            newest.sort(Comparator.comparingLong((String id) -> -q.cat.get(id).optLong("dateline")));
            return q.cat.page(q, header(teach), newest,
                    id -> with(q.cat.item(q, id), "pub_time", q.cat.get(id).optLong("dateline")));
        });
        t.put("aggregate/index", q -> {
            JSONObject a = q.cat.get(q.str("id"));
            List<String> members = a == null || !a.has("list") ? new ArrayList<>() : ids(a.getJSONArray("list"));
            return q.cat.page(q, members, id -> seriesItem(q, id));
        });
        t.put("voice/albumList", q -> q.cat.page(q, specialsIn(q, q.str("id")), s -> seriesItem(q, s.optString("id"))));
        t.put("ranking/rankList", q -> {
            int type = q.num("type", 0);
            List<JSONObject> all = "hot".equals(q.str("tab")) ? byPlays(q.cat.resources(r -> r.optInt("storyType") == type))
                    : new ArrayList<>(q.cat.specials);
            all.removeIf(s -> s.has("items") && s.optInt("type") != type);
            all.sort("new".equals(q.str("tab")) ? Comparator.comparingLong((JSONObject s) -> -s.optLong("dateline"))
                    : Comparator.comparingLong((JSONObject s) -> -plays(q, s)));
            JSONArray data = new JSONArray();
            for (JSONObject x : all) {
                JSONObject e = q.cat.entry(q, x.getString("id"));
                // the new specials' rank shows their date; the others show their plays
                if ("new".equals(q.str("tab"))) e.put("create_time", Catalogue.day(x.optLong("dateline")));
                data.put(e.put("weight_num", String.valueOf(e.optLong("play_num"))));
            }
            return obj("data", data, "more", 0, "startKey", "");
        });
        t.put("category/newList", q -> {
            List<JSONObject> all = q.cat.resources(r -> r.optInt("storyType") == q.num("type", 0));
            all.sort(Comparator.comparingLong((JSONObject r) -> -r.optLong("dateline")));
            return q.cat.page(q, obj("maxNewTagCount", 3), all, r -> q.cat.item(q, r.optString("id")));
        });
        t.put("category/index", q -> categoryIndex(q, -1));
        t.put("voice/index", q -> categoryIndex(q, 1));
        t.put("category/detail", q -> {
            String id = q.str("id");
            JSONObject out = q.cat.page(q, q.cat.inCategory(id), r -> q.cat.item(q, r.optString("id")));
            List<JSONObject> specials = specialsIn(q, id);
            if (first(q) && !specials.isEmpty()) {
                JSONArray data = new JSONArray();
                for (JSONObject s : specials) data.put(q.cat.entry(q, s.getString("id")));
                out.put("specials", obj("startKey", "", "more", false, "data", data));
            }
            return out;
        });
        t.put("category/special", q -> q.cat.page(q, specialsIn(q, q.str("id")), s -> q.cat.entry(q, s.optString("id"))));
    }

    /** The home feed: its sections on the first page, then the special topics page by page. */
    private static Object index(Req q) throws JSONException {
        JSONObject home = q.cat.root.getJSONObject("home");
        JSONObject out = first(q) ? (JSONObject) q.cat.expand(q, home) : new JSONObject();
        out.remove("specialListTitle");
        JSONArray books = out.has("book") ? out.getJSONObject("book").getJSONArray("list") : new JSONArray();
        for (int i = books.length() - 1; i >= 0; i--) {
            if (!ageFits(q, q.cat.get(books.getJSONObject(i).getString("id")))) books.remove(i);
        }
        JSONObject specials = q.cat.page(q, obj("title", home.optString("specialListTitle")), q.cat.specials,
                s -> q.cat.entry(q, s.optString("id")));
        out.put("startKey", specials.remove("startKey")).put("more", specials.remove("more"));
        return out.put("specialList", specials).put("page", q.num("startKey", 0) / q.cat.pageSize + 1);
    }

    /** category/index: each top category (of one type, or all) with its sub-categories. */
    private static Object categoryIndex(Req q, int type) throws JSONException {
        JSONArray groups = new JSONArray();
        for (JSONObject c : q.cat.table("categories")) {
            if (type >= 0 && c.optInt("type") != type) continue;
            JSONArray subs = new JSONArray();
            for (JSONObject s : list(c.optJSONArray("children"))) {
                subs.put(obj("id", Integer.parseInt(s.getString("id")), "name", s.optString("name"),
                        "pic", s.optString("pic"), "type", c.optInt("type")));
            }
            groups.put(obj("id", Integer.parseInt(c.getString("id")), "type", c.optInt("type"),
                    "name", c.optString("name"), "pic", c.optString("pic"), "list", subs));
        }
        return obj("list", groups);
    }

    static boolean first(Req q) {
        return q.num("startKey", 0) == 0;
    }

    /** The age filter (1 = 0-3, 2 = 3-6, 4 = 6+; other values show all). */
    static boolean ageFits(Req q, JSONObject r) {
        int age = q.num("age", 0);
        return r == null || (age != 1 && age != 2 && age != 4) || r.optInt("age") == age;
    }

    /** The resources a special or category holds. */
    static List<JSONObject> members(Req q, String id) {
        JSONObject x = q.cat.get(id);
        if (Catalogue.isCategory(x)) return q.cat.inCategory(id);
        List<JSONObject> out = new ArrayList<>();
        if (Catalogue.isSpecial(x)) for (String m : ids(x.optJSONArray("items"))) out.add(q.cat.get(m));
        return out;
    }

    /** The specials filed under a category or its children. */
    static List<JSONObject> specialsIn(Req q, String catId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : q.cat.specials) {
            JSONObject c = q.cat.get(s.optString("cat"));
            if (catId.equals(s.optString("cat")) || (c != null && catId.equals(c.optString("parent")))) out.add(s);
        }
        return out;
    }

    /** A series item: an entry whose type is 1 for a category and 2 for a special. */
    static JSONObject seriesItem(Req q, String id) {
        JSONObject e = q.cat.entry(q, id);
        if (e == null) return null;
        try {
            return e.put("type", Catalogue.isSpecial(q.cat.get(id)) ? 2 : 1);
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    static JSONArray series(Req q, List<String> ids) {
        JSONArray out = new JSONArray();
        for (String id : ids) out.put(seriesItem(q, id));
        return out;
    }

    static List<JSONObject> byPlays(List<JSONObject> l) {
        l.sort(Comparator.comparingLong((JSONObject r) -> -r.optLong("playNum")));
        return l;
    }

    private static long plays(Req q, JSONObject x) {
        return q.cat.entry(q, x.optString("id")).optLong("play_num");
    }

    /** The top-level header fields of a recommendation page (everything but its list). */
    private static JSONObject header(JSONObject src) throws JSONException {
        JSONObject out = new JSONObject(src.toString());
        out.remove("list");
        return out;
    }

    static JSONObject with(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
