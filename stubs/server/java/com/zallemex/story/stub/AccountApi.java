/*
 * Part of the API stand-in server (see StubServer): sign-in, profile, tasks, orders, collections
 * and play history. Sign-in is a plain stand-in: the SMS-code login accepts only the code this
 * server issued for that phone (StubServer.smsCode); third-party login is refused. A code asked for
 * again while the phone's last one is unused and under a minute old gets the robot check (93, with a
 * check page's address); the check page is not rebuilt: a retry carrying the check id it named and a
 * token passes. A phone that signs in another account is bound by merging that account (102). Unlocking the
 * task list (shop/unlock) is a free feature switch. Payment never completes: orders stay unpaid
 * (checkOrder answers pending, then failed), is_vip stays 0 and the T-coin balance 0, unless a test
 * has set StubServer.paid.
 */
package com.zallemex.story.stub;

import com.zallemex.story.stub.StubServer.Api;
import com.zallemex.story.stub.StubServer.Fail;
import com.zallemex.story.stub.StubServer.Part;
import com.zallemex.story.stub.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static com.zallemex.story.stub.Catalogue.list;
import static com.zallemex.story.stub.StubServer.obj;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, String> PAY_TYPES = Map.of(77, "支付宝支付", 89, "微信支付", 111, "微信二维码支付");

    private AccountApi() {
    }

    static void register(Map<String, Api> t) {
        t.put("login/sendCode", q -> {
            String phone = q.str("phone");
            if (!phone.matches("1\\d{10}")) {
                JSONObject u = q.user();
                if (u == null || u.optString("bind_mobile").isEmpty()) throw new Fail(101, "请输入正确的手机号");
                phone = u.optString("bind_mobile");
            }
            // A second request while the phone's last code is unused and under a minute old asks for
            // the robot check, unless it carries the check id that the server gave for that phone.
            Map<String, Long> sent = q.srv.state("sms.sent", ConcurrentHashMap::new);
            Map<String, String> checks = q.srv.state("sms.check", ConcurrentHashMap::new);
            Long last = sent.get(phone);
            if (q.srv.smsCode(phone) != null && last != null && System.currentTimeMillis() - last < 60000
                    && (q.str("token").isEmpty() || !q.str("capt_id").equals(checks.remove(phone)))) {
                String id = UUID.randomUUID().toString().replace("-", "");
                checks.put(phone, id);
                throw new Fail(93, "操作过于频繁，请完成安全验证", obj("validate_url", q.cat.wap + "/captcha/" + id + ".html"));
            }
            q.srv.<Map<String, String>>state("sms", HashMap::new).put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
            sent.put(phone, System.currentTimeMillis());
            return null;
        });
        t.put("login/app", q -> {
            if (q.num("type", 0) != 4) throw new Fail(101, "暂不支持该登录方式");
            checkCode(q, q.str("phone"), q.str("code"));
            JSONObject u = users(q).computeIfAbsent(q.str("phone"), p -> newUser(q, p));
            return session(q, u);
        });
        t.put("login/refresh", q -> {
            JSONObject u = tokens(q).get(q.str("refreshToken"));
            if (u == null) throw new Fail(799, "登录已失效");
            return session(q, u);
        });
        t.put("login/loginOut", q -> {
            tokens(q).remove(q.header("mauth"));
            return null;
        });
        t.put("login/submitIdCardNum", q -> {
            JSONObject u = q.needUser();
            if (q.str("name").isEmpty() || !q.str("idCardNum").matches("\\d{17}[\\dXx]")) {
                throw new Fail(101, "请输入正确的姓名和身份证号");
            }
            u.put("id_status", 1);
            return null;
        });
        t.put("user/index", q -> q.needUser());
        t.put("user/updateNick", q -> set(q, "nickname", q.str("nickname")));
        t.put("user/updateHeadImg", q -> set(q, "headimgurl", q.str("headImg")));
        t.put("user/updateChildInfo", q -> {
            LocalDate born;
            try {
                born = LocalDate.parse(q.str("birthday"));
            } catch (DateTimeParseException e) {
                throw new Fail(101, "请选择宝宝生日");
            }
            if (q.str("nickname").isEmpty() || born.isAfter(LocalDate.now())) throw new Fail(101, "请填写正确的宝宝信息");
            Period age = Period.between(born, LocalDate.now());
            JSONObject child = obj("nickname", q.str("nickname"), "birthday", born.format(DateTimeFormatter.BASIC_ISO_DATE),
                    "sex", q.num("sex", 1), "age", age.getYears() > 0 ? age.getYears() + "岁" : age.getMonths() + "个月");
            q.needUser().put("child", child);
            return obj("child", child);
        });
        t.put("user/checkBind", q -> {
            // a binding is changed only where the server holds one (2 WeChat, 3 phone)
            JSONObject u = q.needUser();
            if (q.num("type", 0) == 3 ? u.optString("bind_mobile").isEmpty() : !u.optBoolean("is_bind_wx")) {
                throw new Fail(101, "当前账号未绑定，无需换绑");
            }
            return null;
        });
        t.put("user/checkPhone", q -> {
            checkCode(q, q.needUser().optString("bind_mobile"), q.str("code"));
            return null;
        });
        t.put("user/bindAccount", q -> {
            JSONObject u = q.needUser();
            if (q.num("type", 0) == 2) throw new Fail(101, "暂不支持绑定微信");
            String phone = q.str("value");
            if (phone.equals(u.optString("bind_mobile"))) throw new Fail(101, "当前账号已绑定该手机号");
            if (!q.str("code").equals(q.srv.smsCode(phone))) throw new Fail(101, "验证码错误");
            // 102: the phone signs in another account; binding it ("bindAccount") merges that account into this one
            JSONObject other = users(q).get(phone) == u ? null : users(q).get(phone);
            Set<String> theirs = other == null ? null : q.srv.state("favorites.u" + other.optString("uid"),
                    () -> Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
            if (other != null && !"bindAccount".equals(q.str("action"))) {
                throw new Fail(102, "该手机号已绑定其他账号", obj("show_tip", obj("message", "手机号" + phone + "已是账号“"
                        + other.optString("nickname") + "”的登录手机号，绑定后该账号的以下内容将合并到当前账号：", "list",
                        new JSONArray().put("兔币：" + other.optInt("bean")).put("收藏：" + theirs.size() + "个"))));
            }
            checkCode(q, phone, q.str("code"));
            if (other != null) {
                u.put("bean", u.optDouble("bean", 0) + other.optDouble("bean", 0));
                favorites(q).addAll(theirs);
                tokens(q).values().removeIf(v -> v == other);
            }
            users(q).remove(u.optString("bind_mobile"), u);
            users(q).put(phone, u);
            u.put("bind_mobile", phone);
            return obj("is_bind_wx", false, "bind_mobile", phone);
        });
        t.put("file/fileUpload", AccountApi::upload);
        t.put("task/taskList", q -> {
            JSONObject u = q.needUser();
            JSONArray signTubi = q.cat.root.getJSONArray("signTubi");
            JSONObject values = new JSONObject();
            for (int i = 0; i < signTubi.length(); i++) values.put(String.valueOf(i + 1), signTubi.getInt(i));
            boolean today = today().equals(u.optString("signedOn"));
            // the days signed so far, today's sign-in aside: today's award and tomorrow's follow them
            int day = u.optInt("signedDay") - (today ? 1 : 0);
            JSONArray tasks = new JSONArray();
            for (JSONObject k : q.cat.table("tasks")) {
                boolean done = done(q).contains(q.owner() + ":" + today() + ":" + k.optString("action"));
                tasks.put(obj("id", k.getLong("id"), "title", k.optString("title"), "logo", k.optString("logo"),
                        "tubi", k.getLong("tubi"), "status", done ? 1 : 0, "url", k.optString("url"),
                        "condition", obj("action", k.optString("action"))));
            }
            return obj("unlock", u.optBoolean("unlock"), "task", tasks, "dailySign", obj("todaySigned", today, "signedDay", u.optInt("signedDay"),
                    "todayTubi", signTubi.optInt(Math.min(day, signTubi.length() - 1)),
                    "tomorrowTubi", signTubi.optInt(Math.min(day + 1, signTubi.length() - 1)),
                    "desc", "连续签到可领取更多兔币", "tubiValueList", values));
        });
        t.put("task/checkIn", q -> {
            JSONObject u = q.needUser();
            if (today().equals(u.optString("signedOn"))) throw new Fail(101, "今天已经签到过了");
            int day = u.optInt("signedDay") % 7 + 1;
            u.put("signedDay", day).put("signedOn", today());
            return obj("day", day, "award", obj("num", q.cat.root.getJSONArray("signTubi").optInt(day - 1)));
        });
        t.put("task/submitTask", q -> {
            if (!q.needUser().optBoolean("unlock")) throw new Fail(101, "任务未解锁");
            JSONObject task = null;
            for (JSONObject k : q.cat.table("tasks")) if (k.optString("action").equals(q.str("action"))) task = k;
            if (task == null) throw new Fail(102, "没有这个任务");
            if (!done(q).add(q.owner() + ":" + today() + ":" + q.str("action"))) throw new Fail(102, "今日任务已完成");
            return obj("data", obj("title", task.optString("title"), "num", task.optInt("tubi")));
        });
        t.put("shop/unlock", q -> {
            q.needUser().put("unlock", true);
            return null;
        });
        t.put("order/tbList", q -> obj("list", q.cat.root.getJSONArray("tbList"), "vipAd",
                q.cat.root.getJSONObject("config").getJSONObject("vipAd")));
        t.put("order/vipPackageList", q -> {
            JSONArray paid = new JSONArray();
            for (JSONObject s : q.cat.specials) if (s.optInt("charge") >= 2) paid.put(q.cat.entry(q, s.getString("id")));
            return obj("list", q.cat.root.getJSONArray("vipPackages"), "newSpecial", paid,
                    "vipCard", obj("data", new JSONArray().put(obj("title", "会员专享", "list", paid))),
                    "vipSuperiority", new JSONArray().put(obj("pic", q.cat.res + "/img/yellow.png", "text", "付费专辑会员价")));
        });
        t.put("order/createOrder", q -> {
            q.needUser();
            int goodsType = q.num("goodsType", 1), payType = q.num("payType", 0);
            String payName = PAY_TYPES.get(payType);
            if (payName == null) throw new Fail(101, "不支持的支付方式");
            // the goods: a VIP package named by id and code, or a T-coin option named by id and price
            JSONObject goods = null;
            for (JSONObject g : q.cat.table(goodsType == 2 ? "vipPackages" : "tbList")) {
                if (g.optString("id").equals(q.str("goodsId"))
                        && g.optString(goodsType == 2 ? "code" : "price").equals(q.str("price"))) goods = g;
            }
            if (goods == null) throw new Fail(101, "商品不存在");
            String id = "SO" + System.currentTimeMillis() + RANDOM.nextInt(1000);
            JSONObject order = obj("order_id", id, "order_type", goodsType, "goodsId", goods.optString("id"),
                    "title", goodsType == 2 ? goods.optString("name") : "充值兔币", "status", 30, "checks", 0,
                    "create_time", time(System.currentTimeMillis() / 1000), "pay_time", "", "pay_type", payName,
                    "order_bean", goodsType == 2 ? "0" : goods.optString("rmb"), "price", goods.optString("price"),
                    "days", goods.optInt("days"), "start_time", "", "expire_time", "", "owner", q.owner());
            orders(q).put(id, order);
            switch (payType) {
                case 77:
                    return obj("orderId", id, "params", "order_id=" + id);
                case 89:
                    return obj("orderId", id, "appid", "", "partnerid", "", "prepayid", id, "package", "Sign=WXPay",
                            "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp",
                            String.valueOf(System.currentTimeMillis() / 1000), "sign", "");
                default:
                    return obj("orderId", id, "code_url", q.cat.wap + "/pay/" + id + ".html", "price", goods.optString("price"));
            }
        });
        t.put("order/checkOrder", q -> {
            JSONObject u = q.needUser();
            JSONObject order = orders(q).get(q.str("orderId"));
            if (order == null || !q.owner().equals(order.optString("owner"))) throw new Fail(101, "订单不存在");
            // The billing stand-in settles an order at its first check: unpaid (the order fails
            // after that check) unless a test has set StubServer.paid.
            if (order.getInt("status") == 30 && order.getInt("checks") > 0) order.put("status", 40);
            order.put("checks", order.getInt("checks") + 1);
            if (StubServer.paid && order.getInt("status") == 30) {
                long now = System.currentTimeMillis() / 1000;
                order.put("status", 50).put("pay_time", time(now));
                if (order.getInt("order_type") == 2) {
                    long start = Math.max(now, u.optLong("vip_expire_time"));
                    long expire = start + order.getInt("days") * 86400L;
                    u.put("is_vip", 1).put("vip_expire_time", expire);
                    order.put("start_time", time(start)).put("expire_time", time(expire));
                } else {
                    u.put("bean", u.optDouble("bean", 0) + order.getDouble("order_bean"));
                }
            }
            return obj("status", order.getInt("status"), "bean", u.optDouble("bean", 0), "charge_bean",
                    order.getInt("status") == 50 ? order.optString("order_bean") : "0", "is_vip", u.optInt("is_vip") == 1,
                    "vip_expire_time", u.optLong("vip_expire_time"));
        });
        t.put("order/orderList", q -> myOrders(q, 1));
        t.put("order/vipOrderList", q -> myOrders(q, 2));
        t.put("favorite/list", q -> {
            if (q.user() == null) return obj("isLogin", false, "data", new JSONArray(), "more", 0);
            int tab = q.num("tab", 0);
            List<String> mine = new ArrayList<>();
            for (String id : favorites(q)) {
                JSONObject x = q.cat.get(id);
                if (tab == 4 ? Catalogue.isSpecial(x) : Catalogue.isResource(x) && x.optInt("storyType") == tab) mine.add(id);
            }
            Collections.reverse(mine);
            return q.cat.page(q, obj("isLogin", true), mine, id -> tab == 4
                    ? HomeApi.with(q.cat.entry(q, id), "favId", id) : q.cat.item(q, id));
        });
        t.put("favorite/add", q -> {
            q.needUser();
            favorites(q).add(q.str("id").isEmpty() ? q.str("articleId") : q.str("id"));
            return null;
        });
        t.put("favorite/check", q -> obj("isCollected", q.user() != null
                && favorites(q).contains(q.str("id").isEmpty() ? q.str("articleId") : q.str("id"))));
        t.put("favorite/del", q -> {
            q.needUser();
            for (String k : new String[]{"ids", "articleIds", "favIds"}) {
                for (String id : q.str(k).split(",")) favorites(q).remove(id.trim());
            }
            return null;
        });
        t.put("history/list", q -> {
            List<String> mine = new ArrayList<>();
            for (String id : history(q).keySet()) {
                JSONObject r = q.cat.get(id);
                if (Catalogue.isResource(r) && r.optInt("storyType") == q.num("type", 0)) mine.add(id);
            }
            Collections.reverse(mine);
            return q.cat.page(q, mine, id -> q.cat.item(q, id));
        });
        t.put("history/add", q -> {
            played(q, q.str("id"));
            return null;
        });
        t.put("history/sync", q -> {
            JSONArray data = new JSONArray(q.str("data").isEmpty() ? "[]" : q.str("data"));
            for (int i = 0; i < data.length(); i++) played(q, data.getJSONObject(i).optString("id"));
            return null;
        });
        t.put("history/clearHistory", q -> {
            history(q).keySet().removeIf(id -> q.cat.get(id).optInt("storyType") == q.num("type", 0));
            return null;
        });
    }

    /** The user signed in with the request's mauth token, or null. */
    static JSONObject userOf(Req q) {
        String token = q.header("mauth");
        return token.isEmpty() ? null : tokens(q).get(token);
    }

    private static Map<String, JSONObject> users(Req q) {
        return q.srv.state("users", ConcurrentHashMap::new);
    }

    private static Map<String, JSONObject> tokens(Req q) {
        return q.srv.state("tokens", ConcurrentHashMap::new);
    }

    private static Map<String, JSONObject> orders(Req q) {
        return q.srv.state("orders", () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Set<String> done(Req q) {
        return q.srv.state("tasks.done", ConcurrentHashMap::newKeySet);
    }

    static Set<String> favorites(Req q) {
        return q.srv.state("favorites." + q.owner(), () -> Collections.synchronizedSet(new java.util.LinkedHashSet<>()));
    }

    private static Map<String, Long> history(Req q) {
        return q.srv.state("history." + q.owner(), () -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static void played(Req q, String id) {
        if (!Catalogue.isResource(q.cat.get(id))) throw new Fail(101, "资源不存在");
        history(q).remove(id);
        history(q).put(id, System.currentTimeMillis());
    }

    private static void checkCode(Req q, String phone, String code) {
        String issued = q.srv.smsCode(phone);
        if (issued == null || !issued.equals(code)) throw new Fail(101, "验证码错误");
        q.srv.<Map<String, String>>state("sms", HashMap::new).remove(phone);
    }

    private static JSONObject newUser(Req q, String phone) {
        return obj("uid", 10000 + users(q).size() + 1, "nickname", "用户" + phone.substring(phone.length() - 4),
                "headimgurl", q.cat.res + "/img/orange.png", "vip_expire_time", 0, "is_vip", 0, "bean", 0,
                "bind_mobile", phone, "is_bind_wx", false, "id_status", 0);
    }

    /** New tokens for a user; the reply is the user. */
    private static JSONObject session(Req q, JSONObject u) throws JSONException {
        tokens(q).values().removeIf(v -> v == u);
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        u.put("accessToken", access).put("refreshToken", refresh).put("authCode", Catalogue.md5(access.getBytes()))
                .put("pauth", "p" + u.optString("uid") + ":" + access.substring(0, 8));
        tokens(q).put(access, u);
        tokens(q).put(refresh, u);
        return u;
    }

    private static Object set(Req q, String key, String value) throws JSONException {
        if (value.isEmpty()) throw new Fail(101, "内容不能为空");
        q.needUser().put(key, value);
        return null;
    }

    private static Object myOrders(Req q, int type) throws JSONException {
        String owner = q.needUser() == null ? "" : q.owner();
        List<JSONObject> mine = new ArrayList<>();
        synchronized (orders(q)) {
            for (JSONObject o : orders(q).values()) if (owner.equals(o.optString("owner")) && o.optInt("order_type") == type) mine.add(o);
        }
        Collections.reverse(mine);
        return q.cat.page(q, mine, o -> o);
    }

    /** A multipart upload: each file is kept in memory and served at res/upload/<n>/<name>. */
    static Object upload(Req q) throws JSONException {
        Map<String, byte[]> uploads = q.srv.state("uploads", ConcurrentHashMap::new);
        JSONObject list = new JSONObject();
        String path = null;
        for (List<Part> parts : q.files.values()) {
            for (Part p : parts) {
                String name = p.fileName.replaceAll(".*[/\\\\]", "");
                path = "/upload/" + (uploads.size() + 1) + "/" + name;
                uploads.put(path, p.data);
                list.put(name, q.cat.res + path);
            }
        }
        if (path == null) throw new Fail(101, "没有文件");
        return obj("url", q.cat.res + path, "uri", path, "list", list);
    }

    private static String time(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
