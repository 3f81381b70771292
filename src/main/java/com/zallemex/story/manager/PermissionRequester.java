/*
 * Runs a permission flow driven by a PermissionRequestConfig that holds the permissions, the
 * listener, dialog texts and event ids. request reports granted at once when nothing is missing,
 * which is always the case below Marshmallow. Otherwise it asks the system with request code 100,
 * and the activity must pass the result to onRequestPermissionsResult. A denial then shows either
 * a toast or a dialog whose buttons ask again, report onDenied or only log an event. The single
 * instance keeps one config, so setConfig replaces any earlier flow and resets firstRequest.
 */
package com.zallemex.story.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ToastUtils;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;

/**
 * 请求指定权限并处理权限授权对话框
 */
public class PermissionRequester {

    private static PermissionRequester instance;
    /**
     * True until the first denial is handled. After that, a denial shows the toast when toast text
     * is set, else a dialog that does not offer asking again.
     */
    private boolean firstRequest = true;
    private long requestTime;
    /**
     * Null until setConfig is called; while null, request, result handling and the dialog do
     * nothing.
     */
    private PermissionRequestConfig config;

    /**
     * 配置，此配置可复用
     *
     * @param config requester配置
     */
    public void setConfig(PermissionRequestConfig config) {
        this.config = config;
        this.firstRequest = true;
    }

    /**
     * 获得指定权限中被拒绝的那些权限
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return 当前被拒绝的那些权限
     */
    private String getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return "";
        String deniedPermissions = "";
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                deniedPermissions += permission + ",";
            }
        }
        return deniedPermissions;
    }

    /**
     * 开始请求权限
     *
     * @param activity activity
     */
    public void request(Activity activity) {
        if (config == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (config.getCallback() != null) {
                config.getCallback().onGranted();
            }
            return;
        }
        String[] permissions = config.getPermissions();
        boolean hasPermission = true;
        // One denied entry sends the whole array to requestPermissions, granted ones included.
        for (String permission : permissions) {
            if (isPermissionDenied(activity, permission)) {
                hasPermission = false;
            }
        }
        if (hasPermission) {
            if (config.getCallback() != null) {
                config.getCallback().onGranted();
            }
        } else {
            doRequestPermissions(activity, permissions);
        }
    }

    /**
     * 权限请求回调
     *
     * @param activity     activity
     * @param requestCode  请求代码
     * @param permissions  请求的权限
     * @param grantResults 授权结果
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (config == null) {
            return;
        }
        if (requestCode == 100) {
            long requestInterval = System.currentTimeMillis() - requestTime;
            String deniedPermissions = getDeniedPermissions(activity, config.getPermissions());
            if (TextUtils.isEmpty(deniedPermissions)) {
                if (config.getCallback() != null) {
                    config.getCallback().onGranted();
                }
            } else {
                // Example: the first denial shows the dialog. A second denial with toast text set
                // shows only the toast; with empty toast text it shows the dialog again with
                // shouldReRequest false.
                if (!firstRequest && config != null && !TextUtils.isEmpty(config.getToastText())) {
                    ToastUtils.showToast(activity, config.getToastText());
                } else {
                    // The ask-again button appears only for the first denial, and only if it
                    // returned 500 ms or more after the request.
                    boolean shouldReRequest = firstRequest && requestInterval >= 500;
                    showDeniedDialog(activity, deniedPermissions.split(","), shouldReRequest);
                }
                firstRequest = false;
            }
        }
    }

    /**
     * 显示权限提示的对话框
     *
     * @param activity        activity
     * @param permissions     被拒绝的权限列表
     * @param hasReRequestNum 是否应该重新请求
     */
    public void showDeniedDialog(final Activity activity, final String[] permissions, final boolean hasReRequestNum) {
        if (config == null) {
            return;
        }
        // The button label follows hasReRequestNum.
        String reRequestText = hasReRequestNum
                ? "再次授权"
                : "查看授权方法";
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setTitleText("授权失败");
        messageDialog.setMessage(config.getContent());
        messageDialog.clearActions();
        messageDialog
                .addAction(AlertAction.cancelBuilder(activity)
                        .setMessage(config.getQuitButtonText())
                        .setCallback(action -> onDismissClick(hasReRequestNum, action)).build())
                .addAction(AlertAction.defaultBuilder()
                        .setMessage(reRequestText)
                        .setCallback(action -> onRetryClick(hasReRequestNum, activity, permissions, action)).build())
                .show();
        messageDialog.show();
    }

    /**
     * The quit button only logs an event: under the retry event id when asking again was offered,
     * else under the cancel event id. No listener method is called.
     */
    private void onDismissClick(boolean hasReRequestNum, AlertAction action) {
        if (hasReRequestNum) {
            UMengEventUtils.onEvent(config.getRetryEventId(), "退出");
        } else {
            UMengEventUtils.onEvent(config.getCancelEventId(), "退出");
        }
    }

    /**
     * Asking again logs under the retry event id. Otherwise the listener's onDenied runs and the
     * event is logged under the retry event id as well.
     */
    private void onRetryClick(boolean hasReRequestNum, Activity activity, String[] permissions, AlertAction action) {
        if (hasReRequestNum) {
            doRequestPermissions(activity, permissions);
            UMengEventUtils.onEvent(config.getRetryEventId(), "再次授权");
        } else {
            if (config.getCallback() != null) {
                config.getCallback().onDenied();
            }
            UMengEventUtils.onEvent(config.getRetryEventId(), "查看授权方法");
        }
    }

    private void doRequestPermissions(final Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Recorded just before the request, so the 500 ms comparison in the result measures only
        // the system's response.
        this.requestTime = System.currentTimeMillis();
        activity.requestPermissions(permissions, 100);
    }

    /**
     * 检查此权限是否被拒绝
     *
     * @param context    上下文
     * @param permission 权限
     * @return 当前权限是否被拒绝
     */
    private boolean isPermissionDenied(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionRequester getInstance() {
        if (instance == null) {
            // Created lazily on first call without locking.
            instance = new PermissionRequester();
        }
        return instance;
    }

    /**
     * 请求权限的授权结果
     */
    public interface PermissionRequestListener {
        /**
         * Called when every configured permission is granted, and always below Marshmallow.
         */
        void onGranted();

        /**
         * Called only from the denial dialog's guide button, when asking again is not offered.
         */
        void onDenied();
    }

    /**
     * 请求权限的相关配置
     */
    public interface PermissionRequestConfig {

        String[] getPermissions();

        PermissionRequestListener getCallback();

        /**
         * Message body of the denial dialog.
         */
        String getContent();

        /**
         * Shown for denials after the first; null or empty means the dialog is shown instead.
         */
        String getToastText();

        /**
         * Event id used by the ask-again and guide buttons, and by the quit button when asking
         * again is offered.
         */
        String getRetryEventId();

        String getQuitButtonText();

        /**
         * Event id used by the quit button when asking again is not offered.
         */
        String getCancelEventId();
    }

}
