/*
 * Lists the framework's own settings as ISysConfigKey constants, each naming its SharedPreferences
 * key, value type and default for Config to use. Most of them are String entries whose default is
 * an empty string. The others are Boolean, Integer or Long with a fixed default.
 */
package com.m4399.framework.config;

/**
 * 框架的配置项
 */
public enum SysConfigKey implements ISysConfigKey {

    /**
     * Until set, Config.getValue returns the empty string for these String keys, not null.
     */
    APP_UDID("sys.app.udid", ConfigValueType.String, ""),
    UNIQUEID("sys.unique.id", ConfigValueType.String, ""),
    ANDROID_ID("sys.android.id", ConfigValueType.String, ""),
    DEVICE_NAME("sys.device.name", ConfigValueType.String, ""),
    AUDIT_RULES("sys.audit.rules", ConfigValueType.String, ""),
    AUTH_LOGIN_TOKEN("sys.auth.login.token", ConfigValueType.String, ""),
    AUTH_LOGIN_CODE("sys.auth.login.code", ConfigValueType.String, ""),
    AUTH_PAUTH("sys.auth.pauth", ConfigValueType.String, ""),
    GETUI_PUSH_ID("sys.getui.push.id", ConfigValueType.String, ""),
    JIGUANG_PUSH_ID("sys.jiguang.push.id", ConfigValueType.String, ""),
    //网络环境：dev、t2、test、ot、online
    HTTP_ENVIRONMENT("sys.http.environment", ConfigValueType.String, "online"),
    /**
     * The default is a boxed Boolean, so a caller that casts getValue's result to Boolean works
     * whether or not the value was ever saved.
     */
    SETTING_HTTPS_TOGGLE("sys.setting.https.toggle", ConfigValueType.Boolean, false),
    HTTP_ERROR_HEADER("sys.http.error.header", ConfigValueType.String, ""),
    //HttpDns：0关闭，1、2、3开启
    OPEN_API_HTTPDNS("sys.open.api.httpdns", ConfigValueType.Integer, 0),
    /**
     * Read back as an Integer, so an unset timeout comes back as 3000.
     */
    HTTPDNS_TIMEOUT("sys.httpdns.timeout", ConfigValueType.Integer, 3000),//毫秒
    HTTPDNS_TTL("sys.httpdns.ttl", ConfigValueType.Integer, 300),//秒
    IS_PREVIEW_MODE("sys.is.preview.mode", ConfigValueType.Boolean, false),
    IS_WIFI_LOAD_IMAGE("sys.is.wifi.load.image", ConfigValueType.Boolean, false),//仅WiFi下加载图片
    IS_CAN_AUTO_INSTALL("sys.is.can.auto.install", ConfigValueType.Boolean, false),
    STORAGE_PRIORITY("sys.storage.priority", ConfigValueType.Integer, 0),//0：外部存储主目录
    /**
     * The default is written 0L, not 0, so it boxes to Long like the values sp.getLong returns. An
     * int 0 would box to Integer and fail a cast to Long.
     */
    TRAFFIC_LOAD_RECOMMEND("sys.traffic.load.recommend", ConfigValueType.Long, 0L),
    USER_LAUNCHER_AREA("sys.user.launcher.area", ConfigValueType.String, ""),
    /**
     * Config keeps this JSON as plain text and does not parse it.
     */
    USER_CUSTOM_REQUEST_HEADERS("sys.user.custom.request.headers", ConfigValueType.String, "");//JSON对象：请求头名称到值

    private final String key;
    private final ConfigValueType valueType;
    private final Object defaultValue;

    SysConfigKey(String key, ConfigValueType type, Object value) {
        this.key = key;
        this.valueType = type;
        this.defaultValue = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
}
