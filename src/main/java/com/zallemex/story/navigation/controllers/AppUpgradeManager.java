/*
 * Decides whether and how to offer an app upgrade after a server update check, for both automatic
 * and user-started checks. The automatic path goes through handleUpgradeInfo. If the server
 * version is not newer, it clears the update folder. If a verified APK is already stored, it shows
 * a dialog. On Wi-Fi it downloads silently, and otherwise it prompts. The download record (version
 * code, file path, MD5) is written by downloadSuccess and read by isApkDownloaded through
 * SharedPreferences, along with one counter per dialog type that caps automatic prompts at three.
 * The instance is registered on RxBus only while a silent download is running, and it unregisters
 * on a success or failure event.
 */
package com.zallemex.story.navigation.controllers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import common.log.Logger;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ErrorMessageHelper;
import com.zallemex.story.manager.download.BookZipManager;
import com.zallemex.story.manager.download.task.DownloadManager;
import com.zallemex.story.manager.download.task.DownloadObserver;
import com.zallemex.story.manager.download.task.DownloadTask;
import com.zallemex.story.navigation.AppUpgradeDialog;
import com.zallemex.story.navigation.model.AppUpdateModel;
import com.zallemex.story.navigation.request.UpdateRequest;

import java.io.File;

import org.json.JSONObject;

public class AppUpgradeManager {
    /**
     * Single shared instance. The isRegistered(this) guard in downloadUpdateSilently only stops
     * repeat downloads when every caller goes through getInstance.
     */
    private static AppUpgradeManager instance;
    /**
     * Folder for downloaded upgrade APKs, which deleteInstallApkFolder removes once the installed
     * version is current.
     */
    private static File UPDATE_DIR = FileUtils.getDir("","/.nomedia/file/update/");

    /**
     * The class lock makes concurrent first calls create just one instance.
     */
    public static AppUpgradeManager getInstance() {
        synchronized (AppUpgradeManager.class) {
            if (instance == null) {
                instance = new AppUpgradeManager();
            }
        }
        return instance;
    }

    /**
     * 检测更新
     */
    public void checkUpgrade() {
        // Automatic check: a failure is only logged, so the user sees nothing unless the request
        // succeeds.
        final UpdateRequest request = new UpdateRequest();
        request.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                handleUpgradeInfo(request.getUpdateModel());
            }

            @Override
            public void onFailure(Throwable throwable, int status, String msg, int code, JSONObject content) {
                Logger.d("onFailure: 检查更新请求failure!");
            }
        });
    }

    /**
     * User-started check. A loading dialog covers the request from onBefore until success or
     * failure. This path skips the three-per-type cap and shows a toast when there is no newer
     * version or the request fails.
     */
    public void checkUpgradeManually(Context context) {
        final UpdateRequest request = new UpdateRequest();
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        request.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                AppUpdateModel updateModel = request.getUpdateModel();
                // Example: server 120 and installed 110 gives type 2 if isApkDownloaded confirms a
                // stored APK, else type 1. Server 110 or less gives the toast. Unlike
                // shouldUpgrade, this branch leaves the update folder in place.
                if(updateModel.getLastVersionCode() > AppConfig.getInstance().getVersionCode()){
                    if (isApkDownloaded(updateModel)) {
                        showUpgradeDialog(updateModel, 2);

                    }else {
                        showUpgradeDialog(updateModel, 1);
                    }
                }else {
                    Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.no_new_version_tip);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int status, String msg, int code, JSONObject content) {
                loadingDialog.dismiss();
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(),ErrorMessageHelper.getErrorMessage(BunnyEarsStoryApplication.getInstance(), throwable,status,msg));
            }
        });
    }

    private void handleUpgradeInfo(AppUpdateModel updateModel) {
        // shouldUpgrade may delete the update folder before returning false, so stale APKs are
        // cleared on every automatic check that finds no newer version.
        if (!shouldUpgrade(updateModel)) {
            return;
        }
        if (isApkDownloaded(updateModel)) {
            //检测到版本更新,且本机已经下载过升级的 apk 的情况
            promptDownloadedUpgrade(updateModel);
        } else {
            // On Wi-Fi no dialog is shown now. A later check finds the stored download through
            // isApkDownloaded and offers the type 2 dialog.
            if (NetworkStatusManager.checkIsWifi()) {
                downloadUpdateSilently(updateModel);
            } else {
                promptInstallUpgrade(updateModel);
            }
        }
    }

    /**
     * Returns without showing a dialog or counting when no activity is current. Type 1 is used
     * when no verified APK is stored and type 2 when one is, and each type has its own counter.
     */
    private void showUpgradeDialog(AppUpdateModel updateModel, int type){
        Activity activity = BaseApplication.getApplication().getCurActivity();
        if (activity == null) return;
        AppUpgradeDialog dialog=new AppUpgradeDialog(activity, type);
        dialog.setUpgradeInfo(updateModel);
        dialog.show();
        if(type==1){
            // The counter rises after each shown dialog, including manual ones. NavigationActivity
            // sets both counters back to 0 when the installed version rises.
            int count= SharedPreferencesUtils.getInt("pref.today.show.upgrade.count",0);
            SharedPreferencesUtils.putInt("pref.today.show.upgrade.count",count+1);
        }else {
            int count= SharedPreferencesUtils.getInt("pref.today.show.upgrade.downloaded.count",0);
            SharedPreferencesUtils.putInt("pref.today.show.upgrade.downloaded.count",count+1);
        }
    }

    /**
     * Has a side effect: when the server version is equal or lower, the update folder is deleted
     * before false is returned.
     */
    private boolean shouldUpgrade(AppUpdateModel updateModel) {
        if(updateModel.getLastVersionCode()<=AppConfig.getInstance().getVersionCode()){
            deleteInstallApkFolder();
            return false;
        }
        return true;
    }

    private void promptInstallUpgrade(AppUpdateModel updateModel) {
        int count= SharedPreferencesUtils.getInt("pref.today.show.upgrade.count",0);
        // Counts 0, 1 and 2 pass, so at most three automatic type 1 dialogs appear until the
        // counter is reset.
        if (count<3) {
            showUpgradeDialog(updateModel, 1);
        }
    }

    private void promptDownloadedUpgrade(AppUpdateModel updateModel) {
        int count= SharedPreferencesUtils.getInt("pref.today.show.upgrade.downloaded.count",0);
        // Same cap of three for the dialog about an already downloaded APK, using its own counter.
        if (count<3) {
            showUpgradeDialog(updateModel, 2);
        }
    }

    /**
     * All conditions must hold: the stored version code exceeds the installed one and is at least
     * the server's, and the stored file's MD5 matches the stored MD5. With nothing stored the code
     * reads 0, so the check fails for any positive installed version.
     */
    boolean isApkDownloaded(AppUpdateModel updateModel){
        int downloadedVersionCode = SharedPreferencesUtils.getInt("pref.last.version.apk.downloaded.version.code", 0);
        if ( downloadedVersionCode> AppConfig.getInstance().getVersionCode()
                && downloadedVersionCode >= updateModel.getLastVersionCode()
                && verifyDownloadedApk(SharedPreferencesUtils.getString("pref.last.version.apk.downloaded.file.md5", ""),
                SharedPreferencesUtils.getString("pref.last.version.apk.downloaded.file.path", ""))) {
            return true;
        }
        return false;
    }

    private void downloadUpdateSilently(AppUpdateModel updateModel){
        // Registration lasts until downloadSuccess or downloadFailure runs. While it holds, an
        // earlier silent download has not reported back, so a second one is not started.
        if (RxBus.get().isRegistered(this)) return;
        RxBus.get().register(this);
        // Passes the URL, the expected MD5 and the target version code. Completion is reported
        // through the bus tags handled by downloadSuccess and downloadFailure.
        DownloadManager.getInstance().startDownload(updateModel.getDownurl(),updateModel.getMd5File(),updateModel.getLastVersionCode(),1,new DownloadObserver(){
            @Override
            public void onNext(DownloadTask o) {
                onItem(o);
            }

            @Override
            public void onItem(DownloadTask downloadTask) {
                super.onItem(downloadTask);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The error path calls downloadFailure directly, so the URL entry is dropped and
                // the bus registration released even when no failure event arrives.
                downloadFailure(updateModel.getDownurl());
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    private void deleteInstallApkFolder() {
        // The deletion result is only logged, and a failed delete does not stop the caller from
        // returning false.
        if(BookZipManager.delete(UPDATE_DIR.getPath())){
            Logger.d("delete install apk folder 成功");
        }else {
            Logger.d("delete install apk folder 失败");
        }
    }


    /**
     * 使用本地MD5验证下载完成的应用安装包的完整性
     */
    private boolean verifyDownloadedApk(String md5, String filePath) {
        // A null digest or any mismatch with the stored MD5 counts as not downloaded. An empty
        // stored path or MD5 therefore fails unless the digest matches it.
        String fileMd5 = AppNativeHelper.getFileMd5(filePath);
        if (fileMd5 != null && fileMd5.equals(md5)) {
            return true;
        }else {
            Logger.e("compareDownloadedFileMD5 fail: downloadedFileMd5:" + fileMd5 + "fileMd5"
                    + md5 + "filePath:" +filePath);
            return false;
        }
    }


    @Subscribe(tags = @Tag("tag.download.normal.file.success"))
    @Keep
    public void downloadSuccess(DownloadTask task) {
        // task.getStoryId() is stored as the downloaded version code. Together with the path and
        // MD5, this lets isApkDownloaded later validate the file.
        SharedPreferencesUtils.putInt("pref.last.version.apk.downloaded.version.code",task.getStoryId());
        SharedPreferencesUtils.putString("pref.last.version.apk.downloaded.file.path",task.getSavePath());
        SharedPreferencesUtils.putString("pref.last.version.apk.downloaded.file.md5",task.getMd5());
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Subscribe(tags = @Tag("tag.download.normal.file.failure"))
    @Keep
    public void downloadFailure(String url) {
        // Removes the URL from the download manager's call collection before releasing the bus
        // registration, so downloadUpdateSilently can start again.
        DownloadManager.getInstance().getDownloadCalls().remove(url);
        Logger.e("apk 静默下载失败"+url);
        Logger.d("apk静默下载失败"+url);
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }
}
