/*
 * Static helpers for inspecting and acting on apps and processes through the Application from
 * BaseApplication. They find the foreground package, load app icons, kill other apps' background
 * processes, check or name the current process, list browser packages and exit the app. Several
 * lookups catch their exceptions and return an empty or null result instead of throwing.
 */
package com.m4399.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import timber.log.Timber;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.m4399.framework.BaseApplication;

import java.util.Iterator;
import java.util.List;

/**
 * 有关Android的应用的工具类
 * 
 */
public class AppUtils {
    protected static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * 取得当前运行的app处于前台的package名称
     *
     * @return package名称
     */
    public static String getRunningPackageName() {
        // Stays "" when the pre-21 task list is empty or a Throwable is caught.
        String packageName = "";
        try {
            // From API 21, getRunningTasks reports only the caller's own tasks, so usage stats are
            // used instead.
            if (Build.VERSION.SDK_INT >= 21) {
                packageName = UsageStatsUtils.getRunningPackageName(BaseApplication.getApplication());
            } else {
                ActivityManager am = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top task is needed, so the list is limited to one entry.
                List<RunningTaskInfo> list = am.getRunningTasks(1);
                if (list != null && list.size() > 0) {
                    packageName = list.get(0).topActivity.getPackageName();
                }
            }
        } catch (Throwable e) {
            Timber.i(e, e.toString());
        }
        return packageName;
    }

    /**
     * 根据package name取得相应应用的icon
     *
     * @param packageName package名称
     * @return package icon的drawable
     */
    public static Drawable getRunningPackageIcon(String packageName) {
        // Returns null for a null PackageManager, an unknown package or any other exception.
        try {
            Context application = BaseApplication.getApplication();
            PackageManager pm = application.getPackageManager();
            if (pm == null) {
                return null;
            }
            return pm.getApplicationIcon(packageName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 释放目前可用的内存，排除本应用的进程以及包含swipePackageName的进程
     *
     * @param swipePackageName 需要过滤器排除的包名
     */
    public static long releaseMemory(String swipePackageName) {
        // Sums an estimate, in bytes, of the memory freed by each process this method kills.
        long total = 0;
        ActivityManager activityManager;
        int pid;
        try {
            activityManager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procList = AndroidProcesses.getRunningAppProcessInfo(BaseApplication.getApplication());
            for (Iterator<RunningAppProcessInfo> iterator = procList.iterator(); iterator
                    .hasNext(); ) {
                RunningAppProcessInfo rapi = iterator.next();
                String curProcess = rapi.processName;
                // This app's processes, including any whose names start with its package name, and
                // any process whose name contains swipePackageName are left alone.
                if (curProcess.startsWith(BaseApplication.getApplication().getPackageName())
                        || curProcess.contains(swipePackageName)) {
                    continue;
                }
                int importance = rapi.importance;
                // Lower importance numbers are more important. Processes above IMPORTANCE_VISIBLE,
                // such as the foreground one, are kept; visible and less important ones are
                // killed.
                if (importance < RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    continue;
                }
                pid = rapi.pid;
                Debug.MemoryInfo[] tempMemInfo = activityManager
                        .getProcessMemoryInfo(new int[]{pid});
                // Processes reporting a total PSS of 0 are neither counted nor killed.
                if (tempMemInfo[0].getTotalPss() == 0) {
                    continue;
                }
                // Private dirty memory is reported in kB and scaled by 1000, so 2,048 kB adds
                // 2,048,000.
                total += tempMemInfo[0].getTotalPrivateDirty() * 1000;
                // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission.
                activityManager.killBackgroundProcesses(curProcess);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception discards the running total and returns 0, even if some processes were
            // already killed.
            return 0;
        }
        return total;
    }

    /**
     * 检查加载的Intent的Action 是否包含了参数中的内容
     *
     * @param activity 当前的Activity
     * @param content  intent action 内容
     * @return 是否包含
     */
    public static boolean checkIntentStartsWith(Activity activity, String content) {
        Intent intent = activity.getIntent();
        // A null or empty action yields false before startsWith is reached.
        return !TextUtils.isEmpty(intent.getAction())
                && intent.getAction().startsWith(content);
    }

    /**
     * 获得包名对应的应用的icon
     *
     * @param packageName 包名
     * @return package icon的drawable
     */
    public static Drawable getIconDrawableByPackageName(String packageName) {
        Drawable iconDrawable = null;
        try {
            PackageManager pm = BaseApplication.getApplication().getPackageManager();
            if (pm != null) {
                iconDrawable = pm.getApplicationIcon(packageName);
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iconDrawable;
    }

    /**
     * 获得包名对应的应用的icon，返回Bitmap类型
     * @param packageName 包名
     * @return package icon的bitmap
     */
    public static Bitmap getIconBitmapByPackageName(String packageName) {
        Drawable iconDrawable = getIconDrawableByPackageName(packageName);
        return BitmapUtils.drawable2Bitmap(iconDrawable);
    }

    /**
     * 跳转到桌面以关闭应用，并结束该进程
     */
    public static void killCurrentProcess(){
        Context context = BaseApplication.getApplication();

        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the Application context.
        // Launching home first means the launcher is shown as the process ends.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

        // Ends the VM at once, so no code after this call runs.
        System.exit(0);
    }

    /**
     * 判断当前进程名是否为指定的processName
     * @param name 需要检测的processName
     * @return 当前进程是否为该processName
     */
    public static boolean checkCurrentProcess(String name) {
        boolean result = false;

        ActivityManager manager = (ActivityManager) BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfos = manager.getRunningAppProcesses();
        // Returns false when the process list is null or no entry has both this pid and the given
        // name.
        if(runningAppProcessInfos != null) {
            int pid = android.os.Process.myPid();
            for(RunningAppProcessInfo info : runningAppProcessInfos) {
                if(info.pid == pid && name.equals(info.processName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 获取浏览器包名
     * @return 所有可作为浏览器的包名(逗号隔开, 最后一个是QQ)
     */
    public static String getBrowserPackages() {
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setData(Uri.parse("http://www.google.com"));
        // Every activity that can open an http URL counts as a browser.
        List<ResolveInfo> resolveInfoList = BaseApplication.getApplication().getPackageManager().queryIntentActivities(testIntent, 0);
        StringBuilder pkgList = new StringBuilder();
        // Each name is followed by a comma, so browsers p1 and p2 give "p1,p2,". If
        // QQ_PACKAGE_NAME is installed, it is appended last with no trailing comma.
        for(ResolveInfo info : resolveInfoList) {
            pkgList.append(info.activityInfo.packageName);
            pkgList.append(",");
        }
        if(AppUtils.isQQInstalled(BaseApplication.getApplication())) {
            pkgList.append(QQ_PACKAGE_NAME);
        }
        return pkgList.toString();
    }

    /**
     * qq是否安装
     * @param context
     * @return
     */
    public static boolean isQQInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        PackageInfo packageInfo = null;
        try {
            // 获取QQ的包信息
            packageInfo = packageManager.getPackageInfo(QQ_PACKAGE_NAME, 0);
        }catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            return  false;
        }

        return (packageInfo != null);
    }

    /*
     * 获取进程名字
     */
    public static String getCurProcessName(Context context) {
        if(context == null){
            return "";
        }
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if(am.getRunningAppProcesses() == null){
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo process : am
                .getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        // If no entry matches this pid, the result is null, unlike the "" returned for a null
        // context or a null process list.
        return null;
    }

    public static boolean isAfterP(){
        // O_MR1 is API 27, so this is true on API 28 and later.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1;
    }

}
