/*
 * Holds the server's answer to an app update check. parse copies eleven values out of one JSON
 * object into fields, and the getters read some of them back. UpdateRequest owns one instance and
 * calls parse with each response. isEmpty treats a version code of 0 as "no update data", and
 * clear sets that code back to 0.
 */
package com.zallemex.story.navigation.model;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

public class AppUpdateModel extends ServerModel {
    private String lastVersion;
    /**
     * 0 is the sentinel that isEmpty checks, so a real version code must be positive to count.
     */
    private int    lastVersionCode;
    private int    redDot;
    private String downurl;
    private String md5File;
    private String forceSdkVersionMin;
    private String forceVersionCodeMax;
    private String informImg;
    private String intro;
    private String appLog;
    private long sizeByte;

    public AppUpdateModel() {

    }


    /**
     * Each call overwrites all eleven fields. The JSON keys are fixed strings, so renaming a field
     * does not change the key it reads.
     */
    @Override
    public void parse(JSONObject data) {
        lastVersion = JSONUtils.getString("lastVersion", data);
        lastVersionCode = JSONUtils.getInt("lastVersionCode", data);
        redDot = JSONUtils.getInt("redDot", data);
        downurl = JSONUtils.getString("downurl", data);
        md5File = JSONUtils.getString("md5File", data);
        forceSdkVersionMin = JSONUtils.getString("forceSdkVersionMin", data);
        forceVersionCodeMax = JSONUtils.getString("forceVersionCodeMax", data);
        informImg = JSONUtils.getString("informImg", data);
        intro = JSONUtils.getString("intro", data);
        appLog = JSONUtils.getString("appLog", data);
        sizeByte = JSONUtils.getLong("sizeByte", data);
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public String getDownurl() {
        return downurl;
    }

    public String getMd5File() {
        return md5File;
    }

    public String getInformImg() {
        return informImg;
    }

    public String getAppLog() {
        return appLog;
    }

    public long getSizeByte() {
        return sizeByte;
    }

    /**
     * Emptiness depends only on the version code. A response with lastVersionCode 57 is not empty
     * even if downurl is blank, while a code of 0, whether after clear or sent by the server, is
     * empty.
     */
    @Override
    public boolean isEmpty() {
        return lastVersionCode == 0;
    }

    /**
     * The strings are reset to "" rather than null, so getters called after clear return empty
     * strings.
     */
    @Override
    public void clear() {
        lastVersion = "";
        lastVersionCode = 0;
        downurl = "";
        md5File = "";
        informImg = "";
        appLog = "";
        sizeByte = 0;
    }
}
