/*
 * Runs the start-up permission flow for phone state and external storage read and write.
 * checkOrRequest calls back at once when all are granted. Otherwise it shows a guide dialog whose
 * button stores the callback and requests the permissions with request code 100. The activity must
 * pass its result to onRequestPermissionsResult, which either saves the device unique id and calls
 * back or shows a denial dialog. That dialog offers to ask again or to open a guide page;
 * firstRequest and requestTime decide which, and reset clears them.
 */
package com.zallemex.story.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.views.PermissionGuideDialog;
import com.zallemex.story.common.widget.action.ActionCallback;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * 请求并处理权限授权对话框
 */
@SuppressWarnings("deprecation")
public class PermissionHelper {

    /**
     * All three must be granted for hasPermissions to return true.
     */
    private static final String[] requiredPermissions = new String[]{Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static PermissionHelper instance;
    /**
     * True until the first denial is handled. After that the denial dialog never offers asking
     * again until reset.
     */
    private boolean firstRequest = true;
    /**
     * Time of the last requestPermissions call, used to measure how long the system took to return
     * the result.
     */
    private long requestTime;
    /**
     * Set only when the user presses the guide dialog button; null until then and after reset, in
     * which case a grant is not reported to anyone.
     */
    private PermissionCallback callback;

    /**
     * 重置请求状态
     */
    public void reset() {
        this.callback = null;
        this.firstRequest = true;
        this.requestTime = 0;
    }

    /**
     * 检查是否已经获得了指定的所有权限
     *
     * @param context 上下文
     * @return 当前拥有所有的这些权限时，返回 true；否则，返回 false
     */
    public boolean hasPermissions(Context context) {
        // An empty denied list means all are granted. Below Marshmallow getDeniedPermissions
        // returns "", so this is always true there.
        return TextUtils.isEmpty(getDeniedPermissions(context, requiredPermissions));
    }

    /**
     * 检查是否已经获得了指定的所有权限
     *
     * @param activity 目标Activity
     * @param callback 是否已经获得了所有权限的回调。
     */
    public void checkOrRequest(final Activity activity, final PermissionCallback callback) {
        if (getInstance().hasPermissions(activity)) {
            callback.onSuccess();
        } else {
            PermissionGuideDialog dialog = new PermissionGuideDialog(activity, new ActionCallback() {
                @Override
                public void onActionClick(AlertAction action) {
                    // The callback is stored only at this click, so a result arriving without it
                    // finds the previous or a null callback.
                    PermissionHelper.this.callback = callback;
                    doRequestPermissions(activity, requiredPermissions);

                    // 统计授权页面点击次数
                    UMengEventUtils.onEvent("authorization_page_click");
                }
            });
            dialog.show();
        }
    }

    /**
     * 处理activity带回过来，权限申请的结果
     *
     * @param activity    activity
     * @param requestCode 请求的代码
     */
    public void onRequestPermissionsResult(final FragmentActivity activity, int requestCode) {
        // Below Marshmallow there are no runtime permission results to handle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        // 100 is the code doRequestPermissions uses; results with other codes are ignored.
        if (requestCode == 100) {
            long requestInterval = System.currentTimeMillis() - requestTime;
            String deniedPermissions = getDeniedPermissions(activity, requiredPermissions);
            if (TextUtils.isEmpty(deniedPermissions)) {
                // The unique id is saved into config only once every required permission is
                // granted.
                Config.setValue(SysConfigKey.UNIQUEID, DeviceUtils.getUniqueID());
                if (callback != null) {
                    callback.onSuccess();
                }
            } else {
                // Example: a first denial arriving 2000 ms after the request gives true, and the
                // dialog offers to ask again. A result after 300 ms, or any later denial, gives
                // false, and the dialog offers the guide page.
                boolean shouldReRequest = firstRequest && requestInterval >= 500;
                // The trailing comma in "p1,p2," is dropped by split, giving ["p1","p2"].
                showDeniedDialog(activity, deniedPermissions.split(","), shouldReRequest);
                firstRequest = false;
            }
        }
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
        // Builds a comma-terminated list: two denied permissions give "p1,p2,"; all granted gives
        // "".
        String deniedPermissions = "";
        for (String permission: permissions) {
            if (isPermissionDenied(context, permission)) {
                deniedPermissions += permission + ",";
            }
        }
        return deniedPermissions;
    }

    /**
     * 显示权限提示的对话框
     *
     * @param activity        activity
     * @param permissions     被拒绝的权限列表
     * @param hasReRequestNum 是否应该重新请求
     */
    private void showDeniedDialog(final FragmentActivity activity, final String[] permissions, final boolean hasReRequestNum) {
        MessageDialog messageDialog = new MessageDialog(activity);
        messageDialog.setTitle(R.string.permission_grant_fail);
        messageDialog.setMessageResource(R.string.permissions_dialog_content);
        // Not cancelable, so the user must press one of the two buttons.
        messageDialog.setCancelable(false);
        AlertAction dismissAction = AlertAction.cancelBuilder(activity)
                .setMessage(activity.getString(R.string.permissions_quit))
                .setCallback(action -> quitActivity(activity, action))
                .build();
        // The button label follows hasReRequestNum: ask again, or show how to grant.
        AlertAction reRequestAction = AlertAction.defaultBuilder()
                .setTheme(ActionButtonType.GRREN)
                .setMessage(activity.getString(hasReRequestNum
                        ? R.string.permission_grant_again
                        : R.string.permission_show_method))
                .setCallback(action -> onRetryClick(hasReRequestNum, activity, permissions, action))
                .build();
        messageDialog.addAction(dismissAction)
                .addAction(reRequestAction)
                .show();
    }

    /**
     * 点击关闭app的按钮
     *
     * @param activity activity
     * @param action   alertAction
     */
    private static void quitActivity(FragmentActivity activity, AlertAction action) {
        // Finishes only this activity.
        activity.finish();
    }

    /**
     * 点击再次授权按钮
     *
     * @param hasReRequestNum 是否有权限重新请求，false 时，直接跳转到H5指引页面
     * @param activity        activity
     * @param permissions     被拒绝的权限列表
     * @param action          alertAction
     */
    private void onRetryClick(boolean hasReRequestNum, FragmentActivity activity, String[] permissions, AlertAction action) {
        if (hasReRequestNum) {
            // Asks again only for the permissions that were denied. The result comes back through
            // onRequestPermissionsResult with firstRequest now false.
            doRequestPermissions(activity, permissions);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.webview.title", "查看授权方法");
            bundle.putString("intent.extra.webview.url", "http://www.auth-guide.example/auth/index.html");
            bundle.putBoolean("intent.extra.webview.client.refresh", false);
            // Opens the authorization guide page in a web view with refresh turned off, then
            // finishes the current activity.
            StoryNavigator.getInstance().openWebView(activity, bundle, new int[0]);
            activity.finish();
        }
    }

    /**
     * 请求指定权限
     *
     * @param activity    activity
     * @param permissions 权限列表
     */
    private void doRequestPermissions(final Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // Recorded just before the request, so the interval measured in the result covers only the
        // system's response.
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

    public static PermissionHelper getInstance() {
        if (instance == null) {
            // Created lazily on first call without locking.
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 权限授权监听
     */
    public interface PermissionCallback {
        void onSuccess();
    }

}
