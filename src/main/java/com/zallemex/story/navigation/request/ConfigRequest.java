/*
 * Fetches the app's startup configuration and spreads it across the app. parseResponseData walks
 * the response one key at a time. It keeps search groups, splash ads, default audios, a tubi model
 * and a VIP ad in fields for the getters. It pushes URLs, redirect settings and flags into the
 * ConfigManager singleton, Config preferences, ObjectPersistenceUtils and CornerMarkCache. The
 * getters hold data only after a load has been parsed. The list fields are only appended to, so
 * reusing one instance for a second load accumulates entries.
 */
package com.zallemex.story.navigation.request;

import android.text.TextUtils;
import android.util.SparseArray;

import com.m4399.framework.config.Config;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.LocalFileInfo;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.entity.SplashAdModel;
import com.zallemex.story.entity.TubiModel;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.model.TypeItem;
import com.zallemex.story.manager.CornerMarkCache;
import com.zallemex.story.navigation.model.HotSearchGroup;
import com.zallemex.story.navigation.model.WeChatMiniConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRequest extends SignedDataProvider {
    /**
     * Every keyword from every hotSearchWord group, in response order, duplicates kept. It
     * includes groups whose type is neither 1 nor 2. Book groups do not add to it.
     */
    private ArrayList<String> searchWords = new ArrayList<>();
    /**
     * Holds the type 1 group, and the next field holds the type 2 group. Each stays null if no
     * group of that type arrives, and a later group with the same type replaces an earlier one.
     */
    private HotSearchGroup hotSearchFirst;
    private HotSearchGroup hotSearchSecond;
    private HotSearchGroup bookSearchFirst;
    private HotSearchGroup bookSearchSecond;
    /**
     * Each ad records its position in splashAdList.
     */
    private ArrayList<SplashAdModel> splashAds = new ArrayList<>();
    private ArrayList<StoryListItemModel> defaultAudios = new ArrayList<>();
    private String audioWapUrl;
    private String bookWapUrl;
    private String videoWapUrl;
    private String recommendWapUrl;
    private String appIconUrl;
    private String forumDetailWapUrl;
    private String specialDetailWapUrl;
    private String tubiIntroWapUrl;
    private TubiModel tubiModel;
    /**
     * The three router values are also copied into ConfigManager during parsing.
     */
    private int routerType;
    private String routerValue;
    private String routerTitle;
    private TypeItem vipAd;

    public ArrayList<String> getSearchWords() {
        return searchWords;
    }

    public ArrayList<SplashAdModel> getSplashAds() {
        return splashAds;
    }

    public ArrayList<StoryListItemModel> getDefaultAudios() {
        return defaultAudios;
    }

    public HotSearchGroup getHotSearchFirst() {
        return hotSearchFirst;
    }

    public HotSearchGroup getHotSearchSecond() {
        return hotSearchSecond;
    }

    public HotSearchGroup getBookSearchFirst() {
        return bookSearchFirst;
    }

    public HotSearchGroup getBookSearchSecond() {
        return bookSearchSecond;
    }

    public TubiModel getTubiModel() {
        return tubiModel;
    }

    public TypeItem getVipAd() {
        return vipAd;
    }

    /**
     * No parameters of its own are added; the map goes to the base class unchanged.
     */
    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("app/android/v2.0/config/index.html", 1, loadPageEventListener);
    }

    @Override
    protected void clearAllData() {

    }

    /**
     * Shares api type 3 with UpdateRequest, while CountRequest uses 4.
     */
    @Override
    protected int getApiType() {
        return 3;
    }

    @Override
    protected void parseResponseData(JSONObject data) {

        // A group is kept in a slot only for type 1 or 2, but its keywords are collected whatever
        // its type. For example, groups of types 1 and 3 set hotSearchFirst, leave hotSearchSecond
        // null and add keywords from both.
        JSONArray dataList = JSONUtils.getJSONArray("hotSearchWord", data);
        for (int i = 0; i < dataList.length(); i++) {
            HotSearchGroup item = new HotSearchGroup();
            item.parse(JSONUtils.getJSONObject(i, dataList));
            if (item.getType() == 1) {
                hotSearchFirst = item;
            } else if (item.getType() == 2) {
                hotSearchSecond = item;
            }
            if (!item.getList().isEmpty()) {
                for (int j = 0; j < item.getList().size(); j++) {
                    String word = item.getList().get(j).getKeyword();
                    searchWords.add(word);

                }
            }
        }


        // Book groups are sorted into slots by the same type rule but contribute no search words.
        JSONArray bookDataList = JSONUtils.getJSONArray("bookHotSearchWord", data);
        for (int i = 0; i < bookDataList.length(); i++) {
            HotSearchGroup item = new HotSearchGroup();
            item.parse(JSONUtils.getJSONObject(i, bookDataList));
            if (item.getType() == 1) {
                bookSearchFirst = item;
            } else if (item.getType() == 2) {
                bookSearchSecond = item;
            }

        }

        // Each URL is kept in a field and then handed to ConfigManager, so other code reads them
        // from ConfigManager. shopUrl goes straight to ConfigManager without a field.
        audioWapUrl = JSONUtils.getString("audioWapUrl", data);
        bookWapUrl = JSONUtils.getString("bookWapUrl", data);
        recommendWapUrl = JSONUtils.getString("recommendWapUrl", data);
        appIconUrl = JSONUtils.getString("appIconUrl", data);
        videoWapUrl = JSONUtils.getString("videoWapUrl", data);
        forumDetailWapUrl = JSONUtils.getString("forumDetailWapUrl", data);
        specialDetailWapUrl = JSONUtils.getString("specialDetailWapUrl", data);
        tubiIntroWapUrl = JSONUtils.getString("tubiIntroWapUrl", data);
        ConfigManager.getInstance().setAudioWapUrl(audioWapUrl);
        ConfigManager.getInstance().setBookWapUrl(bookWapUrl);
        ConfigManager.getInstance().setRecommendWapUrl(recommendWapUrl);
        ConfigManager.getInstance().setAppIconUrl(appIconUrl);
        ConfigManager.getInstance().setVideoWapUrl(videoWapUrl);
        ConfigManager.getInstance().setForumsDetailWapUrl(forumDetailWapUrl);
        ConfigManager.getInstance().setSpecialDetailWapUrl(specialDetailWapUrl);
        ConfigManager.getInstance().setTubiIntroWapUrl(tubiIntroWapUrl);
        String shopWapUrl = JSONUtils.getString("shopUrl", data);
        ConfigManager.getInstance().setShopWapUrl(shopWapUrl);

        // The redirect settings come from the nested routerRedirect object.
        JSONObject redirect = JSONUtils.getJSONObject("routerRedirect", data);
        routerType = JSONUtils.getInt("type", redirect);
        routerValue = JSONUtils.getString("value", redirect);
        routerTitle = JSONUtils.getString("title", redirect);
        ConfigManager.getInstance().setRedirectType(routerType);
        ConfigManager.getInstance().setRedirectValue(routerValue);
        ConfigManager.getInstance().setRedirectTitle(routerTitle);


        // The index is set before parse, so each ad carries its array position; the third ad gets
        // index 2.
        JSONArray adList = JSONUtils.getJSONArray("splashAdList", data);
        for (int i = 0; i < adList.length(); i++) {
            JSONObject item = JSONUtils.getJSONObject(i, adList);
            SplashAdModel ad = new SplashAdModel();
            ad.setIndex(i);
            ad.parse(item);
            splashAds.add(ad);
        }

        // The activity array is stored as raw JSON text and only when the key exists. Otherwise
        // ConfigManager keeps whatever value it held before.
        if (data.has("userHomeActivity")) {
            JSONArray mycenterActivity = JSONUtils.getJSONArray("userHomeActivity", data);
            ConfigManager.getInstance().setMycenterActivity(mycenterActivity.toString());
        }
        // The baby album flag is true only when the object exists and has a non-empty name.
        // {"name":""} and a missing object both give false.
        JSONObject babyAlbum = JSONUtils.getJSONObject("userHomeBabyAlbum", data);
        if (babyAlbum != null) {
            String babyAlbumName = JSONUtils.getString("name", babyAlbum);
            ConfigManager.getInstance().setMycenterBabyAlbum(!TextUtils.isEmpty(babyAlbumName));
        } else {
            ConfigManager.getInstance().setMycenterBabyAlbum(false);
        }

        // A new config object is parsed every time and written under the same persistence key,
        // replacing the stored one.
        JSONObject wxConfigObj = JSONUtils.getJSONObject("wxConfig", data);
        WeChatMiniConfig miniConfig = new WeChatMiniConfig();
        miniConfig.parse(wxConfigObj);
        ObjectPersistenceUtils.putObject("config.wechat.mini.config", miniConfig);

        boolean speechSearchOpen = JSONUtils.getBoolean("speechSearch", data);
        Config.setValue(PreferenceKey.IS_SPEECH_SEARCH_OPEN, speechSearchOpen);

        String myBooksWapUrl = JSONUtils.getString("shareBookUrl", data);
        ConfigManager.getInstance().setMyBookShareUrl(myBooksWapUrl);

        boolean mycenterShare = JSONUtils.getBoolean("shareActivity", data);
        ConfigManager.getInstance().setMycenterShare(mycenterShare);

        boolean mycenterTubi = JSONUtils.getBoolean("taskActivity", data);
        ConfigManager.getInstance().setMycenterTubi(mycenterTubi);

        // An agree value of 0 turns audit mode on; any other value, such as 1, turns it off.
        int agree = JSONUtils.getInt("agree", data);
        Config.setValue(PreferenceKey.IS_AUDIT_MODE, agree == 0);

        // Songs from defaultAudio.list are appended in response order.
        JSONArray audios = JSONUtils.getJSONArray("list", JSONUtils.getJSONObject("defaultAudio", data));
        for (int j = 0; j < audios.length(); j++) {
            JSONObject item = JSONUtils.getJSONObject(j, audios);
            StoryListItemModel audio = new StoryListItemModel();
            audio.parse(item);
            defaultAudios.add(audio);
        }

        // The tubi model and the VIP ad are created only when their keys exist; otherwise the
        // fields keep their earlier values, which are null on a new instance.
        if (data.has("tubi")) {
            tubiModel = new TubiModel();
            tubiModel.parse(JSONUtils.getJSONObject("tubi", data));
        }

        if (data.has("vipAd")) {
            vipAd = new TypeItem();
            vipAd.parse(JSONUtils.getJSONObject("vipAd", data));
        }

        // The pay-type array is saved as raw JSON text, and only when present, so an older saved
        // value survives a response without it.
        if (data.has("showPayType")) {
            JSONArray payTypes = JSONUtils.getJSONArray("showPayType", data);
            Config.setValue(PreferenceKey.PAY_TYPE_CONFIG, payTypes.toString());
        }

        // vipPic maps numeric keys to objects that hold an hPic and an mPic. Large screens use
        // hPic. Non-numeric keys and entries with an empty picture are skipped. For example,
        // {"3":{"hPic":"a","mPic":"b"}} on a small screen yields index 3 with path "b".
        if (data.has("vipPic")) {
            boolean isLargeScreen = ImageLoadHelper.isLargeScreen();
            JSONObject vipPic = JSONUtils.getJSONObject("vipPic", data);
            Iterator<String> iterator = vipPic.keys();

            SparseArray<LocalFileInfo> array = new SparseArray<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!CommonUtils.isNumeric(key)) {
                    continue;
                }
                String value = JSONUtils.getString(isLargeScreen ? "hPic" : "mPic", JSONUtils.getJSONObject(key, vipPic));
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                LocalFileInfo fileInfo = new LocalFileInfo();
                fileInfo.setIndex(Integer.valueOf(key));
                fileInfo.setPath(value);
                array.append(Integer.valueOf(key), fileInfo);
            }
            // The else branch sends an empty array, so the cache is updated on every parse even
            // without vipPic.
            CornerMarkCache.getInstance().updateMarks(array);
        } else {
            CornerMarkCache.getInstance().updateMarks(new SparseArray<LocalFileInfo>());
        }

    }

    /**
     * This returns false even when nothing was parsed.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }


}
