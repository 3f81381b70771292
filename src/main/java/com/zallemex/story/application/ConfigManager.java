/*
 * Holds process-wide app state in a lazily created singleton. This covers the logged-in user,
 * cellular play and download permissions, server-sent configuration such as share URLs, search
 * word groups and pay types, and some in-memory flags. Most values use a two-level cache: a field
 * checked first, backed by SharedPreferences, Config or ObjectPersistenceUtils, which is loaded on
 * demand and written by setters. Changes that screens react to are posted on RxBus under string
 * tags, so values must go through the setters for subscribers to hear of them. User changes all
 * pass through setCurrentUser, which syncs auth values into Config, persists the user and resets
 * dependent services.
 */
package com.zallemex.story.application;

import android.os.Bundle;
import android.text.TextUtils;

import log.util.Logger;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.ObjectPersistenceUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.entity.TubiModel;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.home.model.TypeItem;
import com.zallemex.story.manager.download.DownloadedStoryIdProvider;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.message.notification.UnreadCountDataProvider;
import com.zallemex.story.mycenter.account.RefreshTokenRequest;
import com.zallemex.story.navigation.model.HotSearchGroup;
import com.zallemex.story.navigation.model.WeChatMiniConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * volatile so the double-checked getInstance never hands out a partly constructed instance.
     */
    private static volatile ConfigManager instance;

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Records per story id whether it is free. A repeated id overwrites the earlier value, and
     * logout clears this map.
     */
    public void putStoryState(String storyid, boolean isFree) {
        storyStateMap.put(storyid, isFree);
    }

    /**
     * Returned directly by the getter, so callers share and can modify this same map.
     */
    private HashMap<String, Boolean> storyStateMap = new HashMap();


    public HashMap<String, Boolean> getStoryStateMap() {
        return storyStateMap;
    }

    /**
     * Records a per-story flag by id. Unlike the state map, logout does not clear it.
     */
    public void putStoryFlag(String storyid, boolean flag) {
        storyFlagMap.put(storyid, flag);
    }

    private HashMap<String, Boolean> storyFlagMap = new HashMap();

    public HashMap<String, Boolean> getStoryFlagMap() {
        return storyFlagMap;
    }

    private UserModel currentUser;
    /**
     * 限制使用时间
     */
    private Long limitedUseTime;
    /**
     * 选择使用流量播放的临时开关，不影响保存的设置。
     * 当为true时，任何情况下都允许播放
     */
    private Boolean playWithCellularOverride = false;
    /**
     * 选择使用流量下载的临时开关，不影响保存的设置。
     * 当为true时，任何情况下都允许下载
     */
    private Boolean downloadWithCellularOverride = false;
    /**
     * Lazily filled from Config on first read and updated by the setter, so Config is read at most
     * once while this stays non-null.
     */
    private Boolean playWithCellularCache;
    private Boolean downloadWithCellularCache;
    private ArrayList<String> downloadStoryIds; // 下载的故事id
    /**
     * *********************配置内容*************************
     **/
    private ArrayList<String> hotKeywords;

    /**
     * An unchanged non-null value returns early. Null removes the preference without posting an
     * event, so AppConfig then reports Long.MAX_VALUE. A new non-null value is saved and posted on
     * RxBus to subscribers.
     */
    public void setLimitedUseTime(Long limitedUseTime) {
        if (this.limitedUseTime != null && this.limitedUseTime.equals(limitedUseTime)) {
            return;
        }
        this.limitedUseTime = limitedUseTime;
        if (limitedUseTime == null) {
            SharedPreferencesUtils.getEditor().remove("pref.limited.use.time").apply();
        } else {
            SharedPreferencesUtils.putLong("pref.limited.use.time", limitedUseTime);
            RxBus.get().post("tag.limited.use.time.changed", limitedUseTime);
        }
    }

    /**
     * Never returns null: an empty list is created on first access before any refresh succeeds.
     */
    public ArrayList<String> getDownloadStoryIds() {
        if (downloadStoryIds == null) {
            downloadStoryIds = new ArrayList<>();
        }
        return downloadStoryIds;
    }

    public void setDownloadStoryIds(ArrayList<String> downloadStoryIds) {
        this.downloadStoryIds = downloadStoryIds;
    }

    /**
     * Loads the downloaded story ids asynchronously. On success the cached list is replaced with
     * the provider's valid ids; a failure is only logged and keeps the previous list.
     */
    public void refreshDownloadStoryIds() {
        final DownloadedStoryIdProvider provider = new DownloadedStoryIdProvider();
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                getInstance().setDownloadStoryIds(provider.getValidStoryIds());
                Logger.debug(" onSuccess: " + getInstance().getDownloadStoryIds());
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                Logger.debug("updateDownloadStoryIdArray onFailure: " + throwable);
            }
        });
    }

    /**
     * 是否登录
     */
    public boolean isLoggedIn() {
        // A null user and an empty UserModel both count as logged out.
        return getCurrentUser() != null && !getCurrentUser().isEmpty();
    }

    /**
     * 退出登录的时候
     */
    public void logout() {
        // 清除各个缓存记录
        ConfigManager.getInstance().getStoryStateMap().clear();
        // 更新用户
        setCurrentUser((UserModel) null);
    }

    /**
     * 获得当前登录用户，若用户未登录,{@link UserModel#isEmpty()} 为True
     */
    public UserModel getCurrentUser() {
        // Loads the persisted user on first access. If loading throws, an empty user is created
        // and saved through setCurrentUser, which also posts the user-change event. If loading
        // returns null without throwing, null is returned and the next call tries again.
        if (currentUser == null) {
            try {
                currentUser = (UserModel) ObjectPersistenceUtils.getObject("pref.current.user");
            } catch (Exception e) {
                currentUser = new UserModel();
                setCurrentUser(currentUser);
            }
        }
        return currentUser;
    }

    public void setCurrentUser(UserModel user) {
        // Passing null when nobody is logged in does nothing, so repeated logouts post no events
        // and rewrite nothing.
        if (user == null && (currentUser == null || currentUser.isEmpty())) {
            return;
        }


        if (user == null) {
            // Null is stored as an empty UserModel, so a logout still produces a non-null user
            // with empty auth values.
            currentUser = new UserModel();
        } else {
            currentUser = user;
        }
        // Copies the user's auth values into framework Config so later requests use the new login.
        Config.setValue(SysConfigKey.AUTH_LOGIN_TOKEN, currentUser.getAccessToken());
        Config.setValue(SysConfigKey.AUTH_LOGIN_CODE, currentUser.getAuthCode());
        Config.setValue(SysConfigKey.AUTH_PAUTH, currentUser.getPauth());// 设置业务的pauth
        // Persisted under the same key getCurrentUser loads, so the login survives a restart.
        ObjectPersistenceUtils.putObject("pref.current.user", currentUser);
        Bundle bundle = new Bundle();
        RxBus.get().post("tag.current.user.changed", bundle);
        if (cn.m4399.analy.core.Analytics.isEnabled()) {
            // Reports an empty id for a logged-out user and the numeric uid otherwise.
            cn.m4399.analy.core.Analytics.trackEvent(currentUser.isEmpty() ? "" : String.valueOf(currentUser.getUid()));
        }
        // Resets the task submitter after every user change, including in-place updates from
        // updateBean and updateVip.
        TaskSubmitter.getInstance().reset();
        if (null != currentUser) {
            updateCrashUser(currentUser);
        }
    }


    /**
     * Tags crash reports with the user's uid, prefixed with uid:, and nickname.
     */
    private void updateCrashUser(UserModel userModel) {
        com.crashlytics.android.Crashlytics.setUserIdentifier("uid:" + userModel.getUid());
        com.crashlytics.android.Crashlytics.setUserName(userModel.getNickName());
    }


    /**
     * 选择使用流量播放的临时开关，不影响保存的设置。
     * 当为true时，任何情况下都允许播放
     */
    public void setPlayWithCellularOverride(Boolean playWithCellularOverride) {
        this.playWithCellularOverride = playWithCellularOverride;
    }

    /**
     * 选择使用流量下载的临时开关，不影响保存的设置。
     * 当为true时，任何情况下都允许下载
     */
    public void setDownloadWithCellularOverride(Boolean downloadWithCellularOverride) {
        this.downloadWithCellularOverride = downloadWithCellularOverride;
    }

    /**
     * The override wins regardless of the saved setting. For example, saved false with override
     * true gives true, and saved false with no override gives false.
     */
    public Boolean isPlayWithCellularAllowed() {
        return playWithCellularOverride || getPlayWithCellular();
    }

    public Boolean isDownloadWithCellularAllowed() {
        // Boolean.TRUE.equals treats a missing saved value (null) as not allowed.
        return downloadWithCellularOverride || Boolean.TRUE.equals(getDownloadWithCellular());
    }

    /**
     * 获取是否开启使用流量播放
     */
    public boolean getPlayWithCellular() {
        // Reads Config once and unboxes the cached Boolean into the primitive result.
        if (playWithCellularCache == null) {
            playWithCellularCache = (Boolean) Config.getValue(PreferenceKey.SETTING_PLAY_WITH_CELLULAR);
        }
        return playWithCellularCache;
    }

    /**
     * 设置是否开启使用流量播放
     */
    public void setPlayWithCellular(Boolean playWithCellularAllowed) {
        // The comparison unboxes the argument, so an unchanged value returns without writing
        // Config or posting an event.
        if (getPlayWithCellular() == playWithCellularAllowed) {
            return;
        }
        playWithCellularCache = playWithCellularAllowed;
        Config.setValue(PreferenceKey.SETTING_PLAY_WITH_CELLULAR, playWithCellularAllowed);
        RxBus.get().post("tag.setting.play.with.cellular.changed", playWithCellularAllowed);
    }

    /**
     * 获取是否使用流量下载.null 表示没有数据
     */
    public Boolean getDownloadWithCellular() {
        // Unlike the play setting, null is kept and returned when nothing is saved, so callers can
        // tell "never chosen" from false.
        if (downloadWithCellularCache == null) {
            downloadWithCellularCache = (Boolean) Config.getValue(PreferenceKey.SETTING_DOWNLOAD_WITH_CELLULAR);

        }
        return downloadWithCellularCache;
    }

    /**
     * 设置是否使用流量下载
     */
    public void setDownloadWithCellular(Boolean downloadWithCellularAllowed) {
        // When nothing is saved yet, the value is always written and posted, even if it is false.
        if (this.getDownloadWithCellular() != null && this.getDownloadWithCellular().equals(downloadWithCellularAllowed)) {
            return;
        }
        downloadWithCellularCache = downloadWithCellularAllowed;
        Config.setValue(PreferenceKey.SETTING_DOWNLOAD_WITH_CELLULAR, downloadWithCellularAllowed);
        RxBus.get().post("tag.setting.download.with.cellular.changed", downloadWithCellularAllowed);
    }


    /////////////////////Config/////////////////////

    public void setHotKeywords(ArrayList<String> hotKeywords) {
        // Stored in memory and in preferences together, so the list is available after a restart.
        this.hotKeywords = hotKeywords;
        SharedPreferencesUtils.putArray("search.hot.keywords", hotKeywords);
    }

    public ArrayList<String> getHotKeywords() {
        // An empty cached list also triggers a reload from preferences. A null result becomes an
        // empty list, so this getter never returns null.
        if (hotKeywords == null || hotKeywords.isEmpty()) {
            hotKeywords = SharedPreferencesUtils.getArray("search.hot.keywords", new ArrayList<String>());
            if (hotKeywords == null) {
                hotKeywords = new ArrayList<>();
            }
        }
        return hotKeywords;
    }

    private String audioWapUrl;
    /**
     * 听分享地址
     */
    public void setAudioWapUrl(String audioWapUrl) {
        // Only a non-empty URL is persisted, but the field is always assigned. Setting an empty
        // string clears the cached value, and the getter then falls back to the last persisted
        // URL. The other share-URL pairs below follow the same pattern.
        if (!TextUtils.isEmpty(audioWapUrl)) {
            SharedPreferencesUtils.putString("config.audio.wap.url", audioWapUrl);
        }
        this.audioWapUrl = audioWapUrl;
    }

    public String getAudioWapUrl() {
        // Returns the persisted value, or an empty string if none was saved, whenever the
        // in-memory URL is null or empty. The fallback is not copied into the field, so each such
        // call reads preferences again.
        if (TextUtils.isEmpty(audioWapUrl)) {
            return SharedPreferencesUtils.getString("config.audio.wap.url", "");
        }
        return audioWapUrl;
    }

    private String bookWapUrl;
    /**
     * 读分享地址
     */
    public void setBookWapUrl(String bookWapUrl) {
        if (!TextUtils.isEmpty(bookWapUrl)) {
            SharedPreferencesUtils.putString("config.book.wap.url", bookWapUrl);
        }
        this.bookWapUrl = bookWapUrl;
    }

    public String getBookWapUrl() {
        if (TextUtils.isEmpty(bookWapUrl)) {
            return SharedPreferencesUtils.getString("config.book.wap.url", "");
        }
        return bookWapUrl;
    }


    private String appIconUrl;

    /**
     * app_icon
     */
    public void setAppIconUrl(String appIconUrl) {
        if (!TextUtils.isEmpty(appIconUrl)) {
            SharedPreferencesUtils.putString("config.app.icon.url", appIconUrl);
        }
        this.appIconUrl = appIconUrl;
    }

    public String getAppIconUrl() {
        if (TextUtils.isEmpty(appIconUrl)) {
            return SharedPreferencesUtils.getString("config.app.icon.url", "");
        }
        return appIconUrl;
    }


    private String recommendWapUrl;
    /**
     * 分享网址
     */
    public void setRecommendWapUrl(String recommendWapUrl) {
        if (!TextUtils.isEmpty(recommendWapUrl)) {
            SharedPreferencesUtils.putString("config.recommend.wap.url", recommendWapUrl);
        }
        this.recommendWapUrl = recommendWapUrl;
    }

    public String getRecommendWapUrl() {
        if (TextUtils.isEmpty(recommendWapUrl)) {
            return SharedPreferencesUtils.getString("config.recommend.wap.url", "");
        }
        return recommendWapUrl;
    }

    private String videoWapUrl;
    /**
     * 看分享地址
     */
    public String getVideoWapUrl() {
        if (TextUtils.isEmpty(videoWapUrl)) {
            return SharedPreferencesUtils.getString("config.video.wap.url", "");
        }
        return videoWapUrl;
    }

    public void setVideoWapUrl(String videoWapUrl) {
        if (!TextUtils.isEmpty(videoWapUrl)) {
            SharedPreferencesUtils.putString("config.video.wap.url", videoWapUrl);
        }
        this.videoWapUrl = videoWapUrl;
    }

    private String forumsDetailWapUrl;
    /**
     * 论坛分享地址
     */
    public String getForumsDetailWapUrl() {
        if (TextUtils.isEmpty(forumsDetailWapUrl)) {
            return SharedPreferencesUtils.getString("config.forums.detail.wap.url", "");
        }
        return forumsDetailWapUrl;
    }

    public void setForumsDetailWapUrl(String forumsDetailWapUrl) {
        if (!TextUtils.isEmpty(forumsDetailWapUrl)) {
            SharedPreferencesUtils.putString("config.forums.detail.wap.url", forumsDetailWapUrl);
        }
        this.forumsDetailWapUrl = forumsDetailWapUrl;
    }

    private String specialDetailWapUrl;
    /**
     * 专辑详情分享地址
     */
    public void setSpecialDetailWapUrl(String specialDetailWapUrl) {
        // Persisted under its own key; the field keeps the value for this session, including an
        // empty one.
        if (!TextUtils.isEmpty(specialDetailWapUrl)) {
            SharedPreferencesUtils.putString("config.special.detail.wap.url", specialDetailWapUrl);
        }
        this.specialDetailWapUrl = specialDetailWapUrl;
    }

    private String tubiIntroWapUrl;
    /**
     * 兔币介绍地址
     */
    public void setTubiIntroWapUrl(String tubiIntroWapUrl) {
        if (!TextUtils.isEmpty(tubiIntroWapUrl)) {
            SharedPreferencesUtils.putString("config.tubi.intro.wap.url", tubiIntroWapUrl);
        }
        this.tubiIntroWapUrl = tubiIntroWapUrl;
    }

    private String shopWapUrl;
    /**
     * 定制商城
     */
    public void setShopWapUrl(String shopWapUrl) {
        if (!TextUtils.isEmpty(shopWapUrl)) {
            SharedPreferencesUtils.putString("config.shop.wap.url", shopWapUrl);
        }
        this.shopWapUrl = shopWapUrl;
    }

    private TypeItem myCenterVipAd;

    /**
     * VIP广告
     */
    public void setMyCenterVipAd(TypeItem myCenterVipAd) {
        // An ad with no picture, or a null ad, is ignored, so the previous ad and no event remain.
        // The ad is kept only in memory.
        if (myCenterVipAd != null && !TextUtils.isEmpty(myCenterVipAd.getPic())) {
            this.myCenterVipAd = myCenterVipAd;
            Bundle bundle = new Bundle();
            RxBus.get().post("tag.my.center.vip.ad", bundle);
        }
    }

    public TypeItem getMyCenterVipAd() {
        return myCenterVipAd;
    }

    private int redirectType;
    private String redirectValue;
    private String redirectTitle;

    public int getRedirectType() {
        // 0 means unset in memory, so the preference is read, and it also defaults to 0. A 0
        // passed to the setter is kept in memory but never persisted.
        if (redirectType == 0) {
            return SharedPreferencesUtils.getInt("config.router.redirect.type", 0);
        }
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        if (redirectType != 0) {
            SharedPreferencesUtils.putInt("config.router.redirect.type", redirectType);
        }
        this.redirectType = redirectType;
    }

    public String getRedirectValue() {
        if (TextUtils.isEmpty(redirectValue)) {
            return SharedPreferencesUtils.getString("config.router.redirect.value", "");
        }
        return redirectValue;
    }

    public void setRedirectValue(String redirectValue) {
        if (!TextUtils.isEmpty(redirectValue)) {
            SharedPreferencesUtils.putString("config.router.redirect.value", redirectValue);
        }
        this.redirectValue = redirectValue;
    }

    public String getRedirectTitle() {
        if (TextUtils.isEmpty(redirectTitle)) {
            return SharedPreferencesUtils.getString("config.router.redirect.title", "");
        }
        return redirectTitle;
    }

    public void setRedirectTitle(String redirectTitle) {
        if (!TextUtils.isEmpty(redirectTitle)) {
            SharedPreferencesUtils.putString("config.router.redirect.title", redirectTitle);
        }
        this.redirectTitle = redirectTitle;
    }

    public void checkUserSession() {
        // Asks the server for unread counts and uses the reply's login state to check the session.
        // If the server says logged out while the local user looks logged in, the user is logged
        // out locally. Failures are ignored, so the local login stands.
        final UnreadCountDataProvider provider = new UnreadCountDataProvider();
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                if (!provider.isLoggedIn() && isLoggedIn()) {
                    //session失效了，退出登录
                    ConfigManager.getInstance().logout();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

            }
        });
    }


    /**
     * In-memory only and reset to 0 on each process start.
     */
    private int jumpIndex;

    public int getJumpIndex() {
        return jumpIndex;
    }

    public void setJumpIndex(int jumpIndex) {
        this.jumpIndex = jumpIndex;
    }

    // 活动
    private String mycenterActivity;

    /**
     * Non-empty values are persisted, but the change event is posted on every call, including with
     * an empty string.
     */
    public void setMycenterActivity(String mycenterActivity) {
        if (!TextUtils.isEmpty(mycenterActivity)) {
            SharedPreferencesUtils.putString("config.mycenter.activity", mycenterActivity);
        }
        this.mycenterActivity = mycenterActivity;
        Bundle bundle = new Bundle();
        RxBus.get().post("tag.my.center.activity", bundle);
    }

    public String getMycenterActivity() {
        if (TextUtils.isEmpty(mycenterActivity)) {
            return SharedPreferencesUtils.getString("config.mycenter.activity", "");
        }
        return mycenterActivity;
    }

    /**
     * Read straight from preferences with no field cache. Its setter saves and then posts an event
     * for subscribers.
     */
    public boolean isMycenterBabyAlbum() {
        return SharedPreferencesUtils.getBoolean("config.mycenter.baby.album", false);
    }

    public void setMycenterBabyAlbum(boolean mycenterBabyAlbum) {
        SharedPreferencesUtils.putBoolean("config.mycenter.baby.album", mycenterBabyAlbum);
        Bundle bundle = new Bundle();
        RxBus.get().post("tag.my.center.baby.album", bundle);
    }

    public boolean isMycenterShare() {
        return SharedPreferencesUtils.getBoolean("config.mycenter.share", false);
    }

    public void setMycenterShare(boolean mycenterShare) {
        SharedPreferencesUtils.putBoolean("config.mycenter.share", mycenterShare);
        RxBus.get().post("tag.mycenter.share.app", "");

    }

    /**
     * Stored only in preferences; the posted event carries an empty string as its payload.
     */
    public void setMycenterTubi(boolean mycenterTubi) {
        SharedPreferencesUtils.putBoolean("config.mycenter.tubi", mycenterTubi);
        RxBus.get().post("tag.mycenter.tubi", "");

    }

    private HotSearchGroup searchWordHot;

    public void setSearchWordHot(HotSearchGroup searchWordHot) {
        // Only non-null groups are persisted. Passing null clears the field, so the next getter
        // call reloads the last persisted group. The getter returns null if nothing was ever
        // saved.
        if (searchWordHot != null) {
            ObjectPersistenceUtils.putObject("config.search.word.hot", searchWordHot);
        }
        this.searchWordHot = searchWordHot;
    }

    public HotSearchGroup getSearchWordHot() {
        if (searchWordHot == null) {
            searchWordHot = (HotSearchGroup) ObjectPersistenceUtils.getObject("config.search.word.hot");
        }
        return searchWordHot;
    }

    private HotSearchGroup searchWordFind;

    public void setSearchWordFind(HotSearchGroup searchWordFind) {
        if (searchWordFind != null) {
            ObjectPersistenceUtils.putObject("config.search.word.find", searchWordFind);
        }
        this.searchWordFind = searchWordFind;
    }

    public HotSearchGroup getSearchWordFind() {
        if (searchWordFind == null) {
            searchWordFind = (HotSearchGroup) ObjectPersistenceUtils.getObject("config.search.word.find");
        }
        return searchWordFind;
    }

    private boolean extraFlag;

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public boolean isWechatMiniEnabled() {
        // Each call reads the persisted WeChatMiniConfig again with no field cache, so the six
        // getters below always reflect the latest saved config.
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).isShareStatus();
    }

    public String getWechatMiniBookPath() {
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).getBookPath();
    }

    public String getWechatMiniAudioPath() {
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).getAudioPath();
    }

    public String getWechatMiniVideoPath() {
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).getVideoPath();
    }

    public int getWechatMiniType() {
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).getVersion();
    }

    public String getWechatMiniFeedbackPath() {
        return ((WeChatMiniConfig) ObjectPersistenceUtils.getObject("config.wechat.mini.config")).getFeedbackPath();
    }

    public boolean isSpeechSearchOpen() {
        // Unboxes the Config value directly into the primitive result.
        return (Boolean) Config.getValue(PreferenceKey.IS_SPEECH_SEARCH_OPEN);
    }

    private HotSearchGroup searchWordBookHot;

    public void setSearchWordBookHot(HotSearchGroup searchWordBookHot) {
        if (searchWordBookHot != null) {
            ObjectPersistenceUtils.putObject("config.search.word.book.hot", searchWordBookHot);
        }
        this.searchWordBookHot = searchWordBookHot;
    }

    public HotSearchGroup getSearchWordBookHot() {
        if (searchWordBookHot == null) {
            searchWordBookHot = (HotSearchGroup) ObjectPersistenceUtils.getObject("config.search.word.book.hot");
        }
        return searchWordBookHot;
    }

    private HotSearchGroup searchWordBookFind;

    public void setSearchWordBookFind(HotSearchGroup searchWordBookFind) {
        if (searchWordBookFind != null) {
            ObjectPersistenceUtils.putObject("config.search.word.book.find", searchWordBookFind);
        }
        this.searchWordBookFind = searchWordBookFind;
    }

    public HotSearchGroup getSearchWordBookFind() {
        if (searchWordBookFind == null) {
            searchWordBookFind = (HotSearchGroup) ObjectPersistenceUtils.getObject("config.search.word.book.find");
        }
        return searchWordBookFind;
    }

    private String myBookShareUrl;

    public void setMyBookShareUrl(String myBookShareUrl) {
        if (!TextUtils.isEmpty(myBookShareUrl)) {
            SharedPreferencesUtils.putString("config.mybook.share.url", myBookShareUrl);
        }
        this.myBookShareUrl = myBookShareUrl;
    }

    public String getMyBookShareUrl() {
        if (TextUtils.isEmpty(myBookShareUrl)) {
            return SharedPreferencesUtils.getString("config.mybook.share.url", "");
        }
        return myBookShareUrl;
    }

    private UserModel extraUser;

    public void setExtraUser(UserModel user) {
        this.extraUser = user;
    }

    public UserModel getExtraUser() {
        return extraUser;
    }

    /**
     * -1 is the sentinel for unknown. The getter loads from preferences only while the value is
     * still -1 and the key exists. Otherwise it stays -1.
     */
    private int recommendAge = -1;

    public int getRecommendAge() {
        if (recommendAge == -1 && SharedPreferencesUtils.contains("pref.recommend.age")) {
            recommendAge = SharedPreferencesUtils.getInt("pref.recommend.age", 0);
        }
        return recommendAge;
    }

    /**
     * Changes only memory; persistRecommendAge must be called to keep the value across restarts.
     */
    public void setRecommendAge(int recommendAge) {
        this.recommendAge = recommendAge;
    }

    public void persistRecommendAge() {
        // Example: after setRecommendAge(3) and then this call, the preference holds 3. If the age
        // is still -1, nothing is written.
        if (recommendAge != -1) {
            SharedPreferencesUtils.putInt("pref.recommend.age", recommendAge);
        }
    }

    private TubiModel tubiInfo;

    public void setTubiInfo(TubiModel tubiInfo) {
        this.tubiInfo = tubiInfo;
    }

    /**
     * Mutates the current user in place and then passes it back through setCurrentUser. That
     * re-persists the user, re-syncs Config and posts the change event.
     */
    public void updateBean(float bean) {
        getCurrentUser().setBean(bean);
        getInstance().setCurrentUser(getCurrentUser());
    }

    public void updateVip(boolean isVip, long date) {
        getCurrentUser().setVip(isVip);
        getCurrentUser().setVipExpireTime(date);
        getInstance().setCurrentUser(getCurrentUser());
    }

    public boolean isVip2() {
        return getCurrentUser() != null && getCurrentUser().isVip();
    }

    private ArrayList<Integer> payTypeList;

    /**
     * Parses once and then caches for the process lifetime. For example, a config string of [1,3]
     * gives the list [1, 3], and later Config changes are not seen.
     */
    public List<Integer> getPayTypes() {
        if (payTypeList == null) {
            JSONArray jsonArray;
            String payTypes = (String) Config.getValue(PreferenceKey.PAY_TYPE_CONFIG);
            jsonArray = JSONUtils.parseJSONArrayFromString(payTypes);
            payTypeList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                int type = JSONUtils.getInt(i, jsonArray);
                payTypeList.add(type);
            }
        }
        return payTypeList;
    }


    public void refreshMyCenter() {
        // Starts a token refresh request with a null listener, so its result is not reported back
        // here.
        new RefreshTokenRequest().loadData(null);
    }
}
