/*
 * Requests the device udid for the app's channel. From the response it stores the decrypted udid,
 * saves the launcher area when present and saves the audit rules in every case, both into Config.
 * It uses api type 4 and method 2.
 */
package com.m4399.framework.providers.udid;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.NetworkDataProvider;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 获取设备UDID
 */

public class UdidDataProvider extends NetworkDataProvider {

    /**
     * Starts as an empty string, and clearAllData sets it to null; isEmpty treats both as having
     * no udid.
     */
    private String udid = "";

    public String getUdid() {
        return udid;
    }

    @Override
    protected void buildRequestParams(String api, ArrayMap requestParams) {
        // 渠道号
        requestParams.put("channel", BaseApplication.getApplication().getStartupConfig().getChannel());
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject responseData) {
        String udidString = JSONUtils.getString("udid", responseData);
        if (!TextUtils.isEmpty(udidString)) {
            try {
                // If the native call throws UnsatisfiedLinkError, the error is caught and the
                // still-encrypted string goes on to the checks below.
                udidString = AppNativeHelper.desCbcDecrypt(udidString);
            } catch (UnsatisfiedLinkError error) {
                error.printStackTrace();
            }

            if (!TextUtils.isEmpty(udidString)) {
                // 不是纯数字与字母时只取前25位
                udid = udidString.matches("[a-zA-Z0-9]*") ? udidString : udidString.substring(0, 25);
            }
        }


        String launcherArea = JSONUtils.getString("area", responseData);
        if (!TextUtils.isEmpty(launcherArea)) {
            // Written only when non-empty, so a stored area survives a response that lacks one.
            Config.setValue(SysConfigKey.USER_LAUNCHER_AREA, launcherArea);
        }

        // 保存当前馆规
        String auditRule = JSONUtils.getString("audit_rules", responseData);
        // Written unconditionally, so a response without audit_rules overwrites the stored rules
        // with what JSONUtils returns for a missing key.
        Config.setValue(SysConfigKey.AUDIT_RULES, auditRule);

    }

    @Override
    protected boolean isCacheFailureRequest() {
        return true;
    }

    @Override
    protected void clearAllData() {
        udid = null;
    }

    @Override
    public void loadData(ILoadPageEventListener loadPageEventListener) {
        super.loadData("android/box/general/v3.1/software-getUdid.html", 2, loadPageEventListener);
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(udid);
    }
}
