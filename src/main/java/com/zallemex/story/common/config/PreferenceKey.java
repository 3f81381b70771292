/*
 * Lists the app's stored preferences. Each constant pairs a string storage key with a value type
 * and a default, which the config framework reads through ISysConfigKey. Callers use the enum
 * constant, and the three getters return the constructor arguments unchanged.
 */
package com.zallemex.story.common.config;

import com.m4399.framework.config.ConfigValueType;
import com.m4399.framework.config.ISysConfigKey;

public enum PreferenceKey implements ISysConfigKey {

    LAST_LISTEN_TAB_INDEX("pref.last.listen.tab.index", ConfigValueType.Integer, 1),
    BOOK_READ_FLIP_MODE("pref.book.read.flip.mode", ConfigValueType.Integer, 1),//翻页模式
    LAST_LISTEN_QUEUE_POS("pref.last.listen.queue.pos", ConfigValueType.Integer, 0),//上一次Queue内的位置
    LAST_LISTEN_PLAY_MODE("pref.last.listen.play.mode", ConfigValueType.Integer, 1),//播放模式
    SETTING_PLAY_WITH_CELLULAR("pref.setting.play.with.cellular", ConfigValueType.Boolean, false),//使用流量播放
    SETTING_DOWNLOAD_WITH_CELLULAR("pref.setting.download.with.cellular", ConfigValueType.Boolean, false),//使用流量下载

    LIMITED_USE_TIME_TEST_SWITCH("pref.limited.use.time.test.switch", ConfigValueType.Boolean, false),//使用时长测试设置
    LAST_READ_EYES_PROTECT("pref.last.read.eyes.protect", ConfigValueType.Boolean, false),//保护眼睛

    /**
     * The storage key string lacks the word tag that the constant name has; getKey returns the
     * string, not the enum name.
     */
    IS_HOME_PAGE_TAG_AGE_ANIMATION("pref.home.page.age.animation", ConfigValueType.Boolean, true),//首页年龄阶段推荐动画
    IS_BABY_AGE_RECOM_GUIDE_SHOW("pref.baby.age.recom.guide.show", ConfigValueType.Boolean, true),//宝贝年龄推荐引导提示
    IS_DAILY_STORY_ICON_NEED_CHANGE("pref.daily.story.icon.need.change", ConfigValueType.Boolean, true),//每日听故事图标是否需要更换

    /**
     * The (long) cast makes the default a boxed Long to match ConfigValueType.Long, because a bare
     * 0 would box to Integer.
     */
    ENTER_DAILY_STORY_TIME("pref.enter.daily.story.time", ConfigValueType.Long, (long) 0),//进入每日听故事时间戳
    TIME_OF_ACTIVITIES_TASK_OPEN("pref.activities.task.open.time", ConfigValueType.Long, (long) 0),//活动任务页面打开时间戳
    IS_READ_BOOK_AUTO("pref.read.book.auto", ConfigValueType.Boolean, false),//绘本自动播放
    IS_READ_AUTO_GUIDE_SHOW("pref.read.auto.guide", ConfigValueType.Boolean, true),//绘本自动播放开关引导
    IS_SPEECH_SEARCH_OPEN("pref.speech.search.open", ConfigValueType.Boolean, true),//语音搜索是否打开

    IS_OPENED_REDIRECT_ACTIVITY("pref.opened.redirect.activity", ConfigValueType.Boolean, false),//是否打开导流页
    IS_VIDEO_VOICE_GUIDE_SHOW("pref.video.voice.guide", ConfigValueType.Boolean, false),//视频声音引导提示
    IS_NEED_ID_VERIFICATION("pref.id.verification", ConfigValueType.Boolean, false),//当前用户是否需要实名验证
    IS_AUDIT_MODE("pref.audit.mode", ConfigValueType.Boolean, false),//是否是审核模式
    IS_HISTORY_SYNC("pref.history.sync", ConfigValueType.Boolean, false),//是否完成过历史数据同步
    IS_OPEN_TOAST_UMENG_EVENT("pref.toast.umeng.event", ConfigValueType.Boolean, false),//是否打开友盟事件toast
    IS_PRIVACY_POLICY_AGREED("pref.privacy.policy.agreed", ConfigValueType.Boolean, false),

    LAST_SPECIAL_REC_STR("pref.last.special.rec.str", ConfigValueType.String, ""),//上一次拉取的数据

    /**
     * The default option 77 is also the first entry in the PAY_TYPE_CONFIG default.
     */
    PAY_OPTION_TYPE("pref.pay.option", ConfigValueType.Integer, 77),//支付选项类型
    TIME_HOME_AD_CLOSE("pref.time.ad.close", ConfigValueType.Long, (long) 0),//广告关闭时间戳
    /**
     * The default is held as one String in bracketed form, not as a list.
     */
    PAY_TYPE_CONFIG("pref.type.config", ConfigValueType.String, "[77,89,111]");//支付类型配置

    private String key;
    private ConfigValueType valueType;
    /**
     * Typed Object so one field can hold Integer, Long, Boolean or String defaults, and each
     * default has to match its valueType.
     */
    private Object defaultValue;

    PreferenceKey(String key, ConfigValueType type, Object value) {
        this.key = key;
        this.valueType = type;
        defaultValue = value;
    }

    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
}
