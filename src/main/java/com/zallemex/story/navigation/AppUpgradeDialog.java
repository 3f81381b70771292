/*
 * Shows an app-update prompt and drives the download and install of the new package.
 * `setUpgradeInfo` fills the UI and must be called before any button is tapped, since the click
 * paths read `upgradeInfo`. Upgrade type 2 shows an install-now button that installs a package
 * path saved in preferences; other types download first. Progress arrives through a
 * `DownloadObserver`, while success and failure also arrive as RxBus-tagged events. The
 * subscription is registered in `onCreate` and dropped in `dismiss`. The `updating`, `downloaded`
 * and `downloadFinished` flags coordinate cancel confirmation, one-time install and the failure
 * toast.
 */
package com.zallemex.story.navigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.common.widget.dialog.RatioDialog;
import com.zallemex.story.manager.download.task.DownloadManager;
import com.zallemex.story.manager.download.task.DownloadObserver;
import com.zallemex.story.manager.download.task.DownloadTask;
import com.zallemex.story.navigation.model.AppUpdateModel;

import java.text.DecimalFormat;

/**
 * 升级窗口
 */
public class AppUpgradeDialog extends RatioDialog implements View.OnClickListener {

    private ImageView coverImage;
    private ImageButton closeButton;
    private TextView versionText;
    private TextView sizeText;
    private TextView messageText;
    private Button updateNowButton;
    private Button updateLaterButton;
    private AppUpdateModel upgradeInfo;
    private ProgressBar progressBar;
    private TextView progressText;

    private Button installNowButton;

    /**
     * True from `startDownload` until `downloadFailure`; when true, closing asks for confirmation
     * instead of dismissing.
     */
    boolean updating = false;
    /**
     * Guards `downloadSuccess` so that a repeated success event installs and dismisses only once.
     */
    boolean downloaded = false;
    /**
     * Set when the user confirms cancelling, so a failure reported afterward shows no "update
     * failed" toast.
     */
    boolean downloadFinished = false;
    /**
     * A value of 2 shows the install-now button and logs cancels under the `silent_installation`
     * event; other values use the update-now path.
     */
    int upgradeType;


    public AppUpgradeDialog(Context context, int upgradeType) {
        super(context);
        this.upgradeType = upgradeType;
        initLayout();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in `dismiss`, which checks
        // `isRegistered` first because `dismiss` can run without this registration being in place.
        RxBus.get().register(this);
    }

    /**
     * 初始化界面
     */
    private void initLayout() {
        View contentView = getLayoutInflater().inflate(R.layout.mtd_view_dialog_app_upgrade, null);
        setContentView(contentView);
        coverImage = (ImageView) contentView.findViewById(R.id.iv_image);
        closeButton = (ImageButton) contentView.findViewById(R.id.btn_close);
        versionText = (TextView) contentView.findViewById(R.id.tv_version);
        sizeText = (TextView) contentView.findViewById(R.id.tv_size);
        messageText = (TextView) contentView.findViewById(R.id.tv_dialog_msg);
        updateNowButton = (Button) contentView.findViewById(R.id.btn_update_now);
        updateLaterButton = (Button) contentView.findViewById(R.id.btn_update_later);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar_progress);
        progressText = (TextView) contentView.findViewById(R.id.tv_progress);
        closeButton.setOnClickListener(this);
        updateNowButton.setOnClickListener(this);
        updateLaterButton.setOnClickListener(this);
        installNowButton = (Button) contentView.findViewById(R.id.btn_install_now);
        installNowButton.setOnClickListener(this);
    }

    /**
     * 设置新版本信息
     */
    public void setUpgradeInfo(AppUpdateModel upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        ImageProvide.with(getContext()).load(upgradeInfo.getInformImg()).asBitmap()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(coverImage);
        versionText.setText("更新版本号：" + upgradeInfo.getLastVersion());
        // The size is shown in MB with two decimals; for example, 15728640 bytes / 1024 / 1024 =
        // 15.00, shown as "大小：15.00M".
        double byteSize = upgradeInfo.getSizeByte();
        DecimalFormat format = new DecimalFormat("0.00");
        sizeText.setText("大小：" + format.format(byteSize / 1024d / 1024d) + "M");
        messageText.setText(upgradeInfo.getAppLog());
        // `INVISIBLE` rather than `GONE` keeps both buttons' layout space, so swapping them does
        // not shift the dialog.
        if (upgradeType == 2) {
            installNowButton.setVisibility(View.VISIBLE);
            updateNowButton.setVisibility(View.INVISIBLE);
        } else {
            installNowButton.setVisibility(View.INVISIBLE);
            updateNowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close and later buttons share one path, and only the analytics event differs by
            // upgrade type.
            case R.id.btn_close:
            case R.id.btn_update_later:
                confirmCancel();
                if (upgradeType == 2) {
                    UMengEventUtils.onEvent("silent_installation", "取消");

                } else {
                    UMengEventUtils.onEvent("update_the_window_click", "取消");
                }

                break;
            case R.id.btn_update_now:
                startDownload();
                UMengEventUtils.onEvent("update_the_window_click", "确定");
                break;
            case R.id.btn_install_now:
                UMengEventUtils.onEvent("silent_installation", "零流量安装");
                installApk();
                break;
            default:
                break;
        }
    }

    /**
     * 确认取消下载
     */
    private void confirmCancel() {
        final String downloadUrl = upgradeInfo.getDownurl();
        // A running download needs confirmation before leaving; otherwise the dialog just closes.
        if (updating) {
            MessageDialog messageDialog = new MessageDialog(getContext());
            messageDialog.setMessage("确定退出更新吗？");
            messageDialog.addAction(AlertAction.confirmBuilder(getContext())
                            .setCallback(action -> onCancelDownload(downloadUrl, action)).build())
                    .addAction(AlertAction.cancelBuilder(getContext()).build());
            messageDialog.show();
        } else {
            dismiss();
        }
    }

    /**
     * 取消下载
     */
    private void onCancelDownload(final String downloadUrl, AlertAction action) {
        // This stops the download and marks it finished to mute the failure toast. It does not
        // dismiss the dialog or reset `updating`.
        DownloadManager.getInstance().cancelDownload(downloadUrl);
        downloadFinished = true;
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        final String downloadUrl = upgradeInfo.getDownurl();

        // A non-WiFi network only triggers a warning toast; the download still starts.
        if (!NetworkStatusManager.checkIsWifi()) {
            // 提示当前为非WiFi网络
            Toaster.showToast(getContext(), R.string.download_hint_3g_remind_1);
        }
        // Resetting the flags lets a retry after a failure start from a clean state, including
        // re-enabling the failure toast.
        updating = true;
        downloaded = false;
        downloadFinished = false;
        updateNowButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        updateLaterButton.setText("取消更新");
        progressText.setText("0%");
        progressBar.setProgress(0);
        // 加入下载队列
        DownloadManager.getInstance().startDownload(downloadUrl
                , upgradeInfo.getMd5File()
                , upgradeInfo.getLastVersionCode()
                , 2
                , new DownloadObserver() {
                    @Override
                    public void onItem(DownloadTask item) {
                        super.onItem(item);
                        timber.log.Timber.w(item.getDownloadedSize() + ":" + item.getExpectedSize());
                        // Progress is downloaded over expected bytes times 100, truncated for
                        // display; for example, 5,000,000 of 20,000,000 gives 25.0, shown as
                        // "25%". With an expected size of 0, the float division yields NaN (cast
                        // to 0) or Infinity (cast to `Integer.MAX_VALUE`).
                        float f = (float) item.getDownloadedSize() / item.getExpectedSize() * 100f;
                        progressText.setText((int) f + "%");
                        progressBar.setProgress((int) f);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Observer errors take the same path as the RxBus failure event, so the UI
                        // is restored in one place.
                        downloadFailure(downloadUrl);
                    }

                    @Override
                    public void onComplete() {
                        // Nothing happens on completion here; installing is driven by the
                        // `downloadSuccess` bus event.
                        super.onComplete();
                    }
                });

    }

    /**
     * 安装应用
     */
    private void installApk() {
        // The path of a previously downloaded package is read from preferences, defaulting to an
        // empty string when none was saved.
        String apkPath = SharedPreferencesUtils.getString("pref.last.version.apk.downloaded.file.path", "");
        SystemUtils.installApk(getContext(), apkPath);
        timber.log.Timber.i("零流量安装");
    }

    /**
     * 应用下载成功
     */
    @Subscribe(tags = {@Tag("tag.download.normal.file.success")})
    @Keep
    public void downloadSuccess(DownloadTask task) {

        // A task of type 1 only switches the UI to the install-now button. Any other type installs
        // from the task's save path once, then closes the dialog.
        if (task.getType() == 1) {
            installNowButton.setVisibility(View.VISIBLE);
            updateNowButton.setVisibility(View.INVISIBLE);
        } else {
            if (!downloaded) {
                SystemUtils.installApk(getContext(), task.getSavePath());
                downloaded = true;
                dismiss();
            }
        }
    }

    /**
     * 应用下载失败
     */
    @Subscribe(tags = {@Tag("tag.download.normal.file.failure")})
    @Keep
    public void downloadFailure(String url) {
        // The toast is skipped when the user cancelled, but the UI reset below always runs so the
        // update-now button returns.
        if (!downloadFinished) {
            Toaster.showToast(getContext(), "更新失败，请重试");
        }
        updateNowButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        updateLaterButton.setText("暂不更新");
        updating = false;
        downloaded = false;
        // Drops the entry for this URL from the manager's download call collection after the
        // failure has been handled.
        DownloadManager.getInstance().getDownloadCalls().remove(url);
    }

    @Override
    public void dismiss() {
        // Unregistering from RxBus after dismissing stops the success and failure subscribers from
        // touching views of a closed dialog.
        super.dismiss();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

}
