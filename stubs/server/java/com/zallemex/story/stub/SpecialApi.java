/*
 * Part of the API stand-in server (see StubServer): special topics, their charge state, purchase
 * and share-to-unlock. Payment never completes: specialPay refuses unless a test has set
 * StubServer.paid, so paid items from free_num on stay locked. specialUnlock, which the app calls
 * after a share went out, opens a share-to-unlock special (charge 1) for the signed-in user and
 * refuses any other.
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Fail;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.zallemex.story.stub.Catalogue.ids;
import static com.zallemex.story.stub.StubServer.obj;

/**
 * In this stub, purchases and share unlocks are only owner:id strings added to in-memory sets
 * under "purchased" and "shared", so nothing is charged and they are gone once the server stops.
 */
final class SpecialApi {
    private SpecialApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("special/list", q -> {
            List<JSONObject> all = new ArrayList<>(q.cat.specials);
            if (!q.str("type").isEmpty()) all.removeIf(s -> s.optInt("type") != q.num("type", -1));
            return q.cat.page(q, all, s -> q.cat.entry(q, s.optString("id")));
        });
        t.put("special/detail", q -> {
            JSONObject s = special(q);
            JSONObject page = q.cat.page(q, ids(s.getJSONArray("items")), id -> q.cat.item(q, id));
            JSONObject out = q.cat.entry(q, s.getString("id"));
            return out.put("list", page.get("data")).put("startKey", page.get("startKey")).put("more", page.get("more"));
        });
        t.put("special/SpecialCharge", q -> {
            JSONObject s = special(q), e = q.cat.entry(q, s.getString("id"));
            JSONObject out = obj("id", e.get("id"), "charge", e.get("charge"), "special_name", e.get("name"),
                    "shareStatus", s.optInt("charge") == 0 || Catalogue.unlocked(q, s) ? 1 : 0);
            return e.has("charge_ext") ? out.put("charge_ext", e.get("charge_ext")) : out;
        });
        t.put("special/specialPay", q -> buy(q, "余额不足，请先充值兔币"));
        t.put("special/specialUnlock", q -> {
            // the app asks only after a share went out: a share-to-unlock special opens for the user
            q.needUser();
            JSONObject s = special(q);
            if (s.optInt("charge") != 1) throw new Fail(101, "解锁失败");
            q.srv.<Set<String>>state("shared", ConcurrentHashMap::newKeySet).add(q.owner() + ":" + s.getString("id"));
            return null;
        });
        t.put("special/specialPayList", q -> {
            q.needUser();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject s : q.cat.specials) if (Catalogue.purchased(q, s.getString("id"))) mine.add(s);
            return q.cat.page(q, mine, s -> q.cat.entry(q, s.optString("id")));
        });
        t.put("resource/resourceSpecial", q -> {
            JSONObject s = q.cat.specialOf(q.str("id"));
            JSONObject e = q.cat.entry(q, s != null ? s.getString("id") : q.str("id"));
            if (e == null) throw new Fail(101, "资源不存在");
            return obj("id", e.get("id"), "name", e.get("name"), "pic", e.get("pic"),
                    "instruction", e.get("instruction"), "shareUrl", q.cat.wap + "/share/" + e.get("id") + ".html");
        });
        t.put("special/recommend", q -> {
            JSONObject own = q.num("res_type", 1) == 2 ? q.cat.get(q.str("id")) : q.cat.specialOf(q.str("id"));
            JSONArray data = new JSONArray();
            for (JSONObject s : q.cat.specials) {
                if (own != null && s != own && s.optInt("type") == own.optInt("type")) data.put(q.cat.entry(q, s.getString("id")));
            }
            return obj("data", data);
        });
        t.put("resource/chargeStatus", q -> {
            JSONArray list = new JSONArray();
            // Ids are split on commas and trimmed, and any id that yields no item is left out of
            // the list instead of failing the request.
            for (String id : q.str("ids").split(",")) {
                JSONObject item = q.cat.item(q, id.trim());
                if (item != null) list.put(item);
            }
            return obj("list", list);
        });
    }

    private static JSONObject special(Req q) {
        JSONObject s = q.cat.get(q.str("id"));
        if (!Catalogue.isSpecial(s)) throw new Fail(101, "专辑不存在");
        return s;
    }

    /** A purchase: refused (unpaid) unless a test has set StubServer.paid. */
    private static Object buy(Req q, String refusal) {
        q.needUser();
        JSONObject s = special(q);
        if (!StubServer.paid) throw new Fail(101, refusal);
        q.srv.<Set<String>>state("purchased", ConcurrentHashMap::newKeySet).add(q.owner() + ":" + s.optString("id"));
        return null;
    }
}
