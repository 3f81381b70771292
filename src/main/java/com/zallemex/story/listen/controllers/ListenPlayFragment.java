/*
 * Drives the audio player screen: it shows the cover, title and uploader of the player's current
 * audio, and its icons reflect that audio's download and collect state. Taps on the collect,
 * download and share buttons start work through CollectController, DownloadManager and
 * ShareDialog. Their results come back as RxBus events, which the fragment receives between
 * onCreate and onDestroy. The paused flag is set in onPause and cleared in onResume; while it is
 * set, setCoverSpinning leaves the cover alone, and onResume then restores rotation from the
 * player's playing state. Most event handlers update views only when the event's resource id
 * matches the current audio's id.
 */
package com.zallemex.story.listen.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.dialog.DialogResult;
import com.m4399.dialog.listener.ButtonListener;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.model.AudioResource;
import com.zallemex.story.common.utils.FormatUtils;
import com.zallemex.story.common.widget.CellularWarningDialog;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.ToastUtils;
import com.zallemex.story.listen.wiews.CoverImageView;
import com.zallemex.story.manager.download.DownloadListener;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.navigation.provider.RelatedListLoader;
import com.zallemex.story.thirdparty.share.model.ShareContent;
import com.zallemex.story.thirdparty.share.model.ShareImage;

import org.json.JSONObject;

/**
 * Description : 音频播放界面Fragment
 * PackageName : com.zallemex.story.listen.controllers
 */
public class ListenPlayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between accepted download or share taps. Both buttons share
     * lastClickTime, so a download tap 500 ms before a share tap blocks the share.
     */
    private static final long CLICK_INTERVAL = 1000L;

    private ImageView collectView;                        //收藏
    private TextView uploaderView;                        //上传者
    private ShareDialog shareDialog;                      //分享弹窗
    private ImageView downloadView;                       //下载
    private ImageView shareView;                          //分享
    private CoverImageView coverView;                     //听的封面
    private TextView titleView;                           //听的标题
    private CollectController collectController;          //收藏控制器
    private LottieAnimationView downloadingView;          //下载中的动画

    /**
     * True from onPause until onResume. While true, setCoverSpinning does nothing and
     * refreshCurrentAudio does not start the rotation.
     */
    private boolean paused;                               //是否已暂停（提供onResume后的还原逻辑）
    /**
     * Wall-clock time of the last accepted download or share tap. It starts at 0, so the first tap
     * always passes the throttle.
     */
    private long lastClickTime;                           //上次点击时间（防止连续点击）

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_listen_play;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, which bounds the window in which the
        // @Subscribe handlers below receive events.
        RxBus.get().register(this);
        // Created before initView, because refreshCurrentAudio, which initView calls, may ask it
        // for the collect status.
        collectController = new CollectController();
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {

        coverView = mainView.findViewById(R.id.tv_audio_cover);
        titleView = mainView.findViewById(R.id.tv_audio_title);
        collectView = mainView.findViewById(R.id.iv_audio_collect);
        downloadView = mainView.findViewById(R.id.iv_audio_download);
        shareView = mainView.findViewById(R.id.iv_audio_share);
        uploaderView = mainView.findViewById(R.id.tv_audio_uploader);
        downloadingView = mainView.findViewById(R.id.iv_audio_downloading);

        // The Lottie animation loads its images from this assets folder and its frames from the
        // JSON file, drawn at half scale.
        downloadingView.setImageAssetsFolder("animation/audio_download/images");
        downloadingView.setAnimation("animation/audio_download/downloading.json");
        downloadingView.setScale(0.5f);
        downloadingView.b(true);

        collectView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        shareView.setOnClickListener(this);

        ((ListenActivity) getActivity()).onPlayFragmentReady();
        // Runs after every view field is bound, since refreshCurrentAudio returns early while
        // titleView, coverView or uploaderView is still null.
        refreshCurrentAudio();
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    /**
     * 刷新当前正在播放的听
     */
    public void refreshCurrentAudio() {
        // Returns without changes when there is no player or the views are not bound yet, for
        // example if the activity calls this before initView.
        if (BunnyEarsStoryApplication.getPlayer() == null || titleView == null || coverView == null || uploaderView == null) return;

        ImageProvide.with(getContext())
                .load(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getCoverUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap()
                .into(coverView);
        titleView.setText(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getTitle());
        // The rotation is paused first, so the cover only spins when the player is playing and the
        // fragment is not paused; startRotate is called below only in that case.
        coverView.pauseRotate();

        // An empty or null uploader hides the label instead of showing the formatted string with a
        // blank name.
        if (!TextUtils.isEmpty(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getUploader())) {
            uploaderView.setVisibility(View.VISIBLE);
            uploaderView.setText(getString(R.string.uploader_, BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getUploader()));
        } else {
            uploaderView.setVisibility(View.GONE);
        }

        if (BunnyEarsStoryApplication.getPlayer().isPlaying() && !paused) coverView.startRotate();

        updateDownloadState(BunnyEarsStoryApplication.getPlayer().getCurrentAudio());
        updateCollectState(BunnyEarsStoryApplication.getPlayer().getCurrentAudio());
    }

    /**
     * 绑定听
     */
    public void bindAudio(AudioResource audio) {
        // Shows the given audio rather than the player's current one, and it always stops the
        // cover rotation instead of deciding from the play state. The cover stays still until
        // setCoverSpinning or refreshCurrentAudio changes it.
        if (coverView == null || titleView == null || uploaderView == null) return;

        ImageProvide.with(getContext())
                .load(audio.getCoverUrl())
                .placeholder(R.mipmap.mtd_png_player_default_bg)
                .asBitmap()
                .into(coverView);
        titleView.setText(audio.getTitle());

        if (!TextUtils.isEmpty(audio.getUploader())) {
            uploaderView.setVisibility(View.VISIBLE);
            uploaderView.setText(getString(R.string.uploader_, audio.getUploader()));
        } else {
            uploaderView.setVisibility(View.GONE);
        }

        coverView.stopRotate();
        updateDownloadState(audio);
        updateCollectState(audio);
    }

    /**
     * 设置封面是否转动
     */
    public void setCoverSpinning(boolean play) {
        // Ignored while paused. onResume reapplies the rotation from the player's state, so a play
        // or stop change made in the background still takes effect.
        if (coverView == null || paused) return;
        if (play) {
            coverView.resumeRotate();
        } else {
            coverView.pauseRotate();
        }
    }

    /**
     * 更新下载视图的状态
     */
    private void updateDownloadState(AudioResource audio) {
        // Three states are checked in order, and a downloaded id wins over an in-progress entry.
        // An id found in both the downloaded set and the downloading map therefore shows the
        // downloaded icon.
        if (AppConfig.getInstance().getDownloadedIds().contains(audio.getId())) {
            if (downloadingView.b()) downloadingView.d();
            downloadingView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setImageResource(R.mipmap.mtd_png_listen_download_sl);
        } else if (DownloadManager.getInstance().getDownloadingMap().containsKey(audio.getId())) {
            // An entry in the downloading map means a download is under way, so the button is
            // swapped for the animation.
            downloadView.setVisibility(View.GONE);
            downloadingView.setVisibility(View.VISIBLE);
            if (!downloadingView.b()) downloadingView.c();
        } else {
            if (downloadingView.b()) downloadingView.d();
            downloadingView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setImageResource(R.drawable.mtd_drawable_listen_download);
        }
    }

    /**
     * 更新收藏视图的状态
     */
    private void updateCollectState(AudioResource audio) {
        // The cached status map is used when it has the id. Otherwise the icon is left as it is
        // and the status is queried; onCollectStatus sets the icon when a status event for this id
        // arrives.
        if (AppConfig.getInstance().getCollectStatusMap().containsKey(audio.getId())) {
            // The Boolean value in the map picks the filled icon when true and the outline
            // drawable when false.
            collectView.setImageResource(AppConfig.getInstance().getCollectStatusMap().get(audio.getId())
                    ? R.mipmap.mtd_png_listen_collection_sl : R.drawable.mtd_drawable_listen_collection);
        } else {
            collectController.queryCollectStatus(audio.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the handlers below, which use collectView and downloadingView, from
        // being invoked after those fields are cleared.
        if (RxBus.get().isRegistered(this)) RxBus.get().unregister(this);
        // The rotation is stopped before the reference is dropped.
        if (coverView != null) {
            coverView.stopRotate();
            coverView = null;
        }
        collectView = null;
        downloadingView = null;
    }

    @Override
    public void onClick(View v) {
        // Collect taps are not throttled; download and share taps pass through the shared
        // CLICK_INTERVAL check.
        switch (v.getId()) {
            case R.id.iv_audio_collect:
                toggleCollect();
                break;
            case R.id.iv_audio_download:
                long thisClickTime = System.currentTimeMillis();
                // Example: the last accepted tap was at t=10000 and a new tap comes at t=10600.
                // Since 600 < 1000, the tap is ignored and lastClickTime stays 10000. A tap at
                // t=11000 passes.
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) break;
                lastClickTime = thisClickTime;
                // The checks run in order: already downloaded, then no network, then
                // startDownloadCheck, which adds the cellular check.
                if (AppConfig.getInstance().getDownloadedIds().contains(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId())) {
                    ToastUtils.show(getActivity(), R.string.downloaded);
                } else if (!NetworkStatusManager.checkIsAvalible()) {
                    ToastUtils.show(getActivity(), R.string.network_error);
                } else {
                    startDownloadCheck();
                }
                break;
            case R.id.iv_audio_share:
                thisClickTime = System.currentTimeMillis();
                if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) break;
                // The analytics event is recorded only for share taps that pass the throttle.
                UMengEventUtils.onEvent("Audio_player_music_operation_click", "分享");
                lastClickTime = thisClickTime;
                // The dialog is created on the first share and reused for later ones.
                if (shareDialog == null) shareDialog = new ShareDialog(getActivity());
                AudioResource audio = BunnyEarsStoryApplication.getPlayer().getCurrentAudio();
                // Example: an audio id of 42 gives the configured prefix followed by "42.html".
                String url = AppConfig.getInstance().getShareUrlPrefix() + audio.getId() + ".html";
                // The summary embeds the play count as formatted by FormatUtils for the current
                // context.
                String summary = getString(R.string.share_summary,
                        FormatUtils.formatCount(getContext(), audio.getPlayCount()));
                ShareContent shareContent = new ShareContent(url, audio.getAudioUrl(), audio.getTitle(),
                        summary, new ShareImage(audio.getCoverUrl()));
                // The extra summary is a second text built from the audio title and passed along
                // with the main content.
                shareContent.setExtraSummary(getString(R.string.share_extra_story_summary, audio.getTitle()));
                shareDialog.share(shareContent);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set before pausing the rotation, so setCoverSpinning calls made while in the
        // background are ignored.
        paused = true;
        coverView.pauseRotate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation is restored only after a real pause. On the first resume after creation,
        // rotation stays as refreshCurrentAudio set it.
        if (paused) {
            if (BunnyEarsStoryApplication.getPlayer().isPlaying()) {
                coverView.resumeRotate();
            } else {
                coverView.pauseRotate();
            }
        }
        paused = false;
    }

    /*******************************************************  下载检测  ******************************************************/

    /**
     * 开始下载检测，检测用户设置
     */
    private void startDownloadCheck() {
        final AudioResource audio = BunnyEarsStoryApplication.getPlayer().getCurrentAudio();
        // The confirmation dialog appears only off Wi-Fi and only while cellular downloads are not
        // yet allowed in AppConfig.
        if (!NetworkStatusManager.checkIsWifi() && (!AppConfig.getInstance().isCellularDownloadAllowed())) {
            CellularWarningDialog dialog = new CellularWarningDialog(getActivity());
            dialog.setButtonListener(new ButtonListener() {
                @Override
                public DialogResult onNegativeClick() {
                    return DialogResult.Cancel;
                }

                @Override
                public DialogResult onPositiveClick() {
                    // Accepting stores the permission, so later cellular downloads skip the
                    // dialog. The audio captured when the download was tapped is the one
                    // downloaded.
                    AppConfig.getInstance().setCellularDownloadAllowed(true);
                    startDownload(audio);
                    return DialogResult.OK;
                }
            });
            dialog.show(R.string.dialog_title_warm_prompt, R.string.download_with_cellular,
                    R.string.cancel, R.string.download_continue);
        } else {
            startDownload(audio);
            // This analytics event fires only on the direct path, not after confirming in the
            // dialog.
            UMengEventUtils.onEvent("Audio_player_music_operation_click", "下载");
        }
    }

    /**
     * 开始下载
     */
    private void startDownload(final AudioResource audio) {
        DownloadManager.getInstance().download(audio, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // The in-progress entry, keyed by id, and the task, keyed by audio URL, are both
                // removed. updateDownloadState then shows the button again and a new tap can start
                // another download.
                DownloadManager.getInstance().getDownloadingMap().remove(audio.getId());
                DownloadManager.getInstance().removeTask(audio.getAudioUrl());
                // The UI is reset only if the views still exist, the fragment is attached and the
                // failed audio is still the current one.
                if (downloadingView != null && getActivity() != null
                        && BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId().equals(audio.getId())) {
                    ToastUtils.show(getActivity(), R.string.download_failed);
                    downloadView.setVisibility(View.VISIBLE);
                    downloadingView.d();
                    downloadingView.setVisibility(View.GONE);
                }
            }
        });
        // The views switch to the downloading state right after the request, without waiting for
        // onStart.
        downloadView.setVisibility(View.GONE);
        downloadingView.setVisibility(View.VISIBLE);
        downloadingView.c();
    }

    /**
     * 接收下载成功的事件
     */
    @Subscribe(tags = @Tag("tag.download.success"))
    @Keep
    public void onDownloadSuccess(String resourceId) {
        // Events for other ids are ignored. For the current audio, the views end in the same state
        // as the downloaded branch of updateDownloadState.
        if (BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId().equals(resourceId)) {
            if (downloadingView.b()) downloadingView.d();
            downloadingView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setImageResource(R.mipmap.mtd_png_listen_download_sl);
        }
    }

    /**
     * 接收下载失败的事件
     */
    @Subscribe(tags = @Tag("tag.download.failure"))
    @Keep
    public void onDownloadFailure(String resourceId) {
        // For the current audio, this shows a failure toast and returns the views to the
        // not-downloaded branch of updateDownloadState.
        if (BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId().equals(resourceId)) {
            ToastUtils.show(getActivity(), R.string.download_failed);
            if (downloadingView.b()) downloadingView.d();
            downloadingView.setVisibility(View.GONE);
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setImageResource(R.drawable.mtd_drawable_listen_download);
        }
    }

    /*******************************************************  收藏检测  ******************************************************/

    /**
     * 接收收藏状态
     */
    @Subscribe(tags = @Tag("tag.collect.status"))
    @Keep
    public void onCollectStatus(Intent data) {
        if (data == null) {
            return;
        }
        // The resource id and status come from Intent extras; a missing status defaults to false.
        String filed = data.getStringExtra("intent.extra.resource.id");
        boolean status = data.getBooleanExtra("intent.extra.collect.status", false);

        // When the id is empty or belongs to another audio, the icon is set to the not-collected
        // drawable, so an answer for another audio still leaves the outline icon.
        if (!TextUtils.isEmpty(filed) && filed.equals(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId())) {
            if (status) {
                collectView.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
            } else {
                collectView.setImageResource(R.drawable.mtd_drawable_listen_collection);
            }
        } else {
            collectView.setImageResource(R.drawable.mtd_drawable_listen_collection);
        }
    }

    /**
     * 接收收藏状态改变
     */
    @Subscribe(tags = @Tag("tag.collection.records.changed"))
    @Keep
    public void onCollectChanged(Intent data) {
        String resourceId = data.getStringExtra("intent.extra.resource.id");
        // A missing change code defaults to 0, which matches no case below. The icon is then
        // unchanged, but any message is still shown.
        int changedStatus = data.getIntExtra("intent.extra.collect.changed", 0);
        String message = data.getStringExtra("tag.onfailure.string");
        if (!TextUtils.isEmpty(resourceId) && resourceId.equals(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId())) {
            // Codes -1 and 1 set the icon and show a cancel or success toast; codes 2 and 3 only
            // set the icon.
            switch (changedStatus) {
                case -1:
                    collectView.setImageResource(R.drawable.mtd_drawable_listen_collection);
                    ToastUtils.show(getActivity(), R.string.collect_cancel);
                    break;
                case 1:
                    collectView.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
                    ToastUtils.show(getActivity(), R.string.collect_success);
                    break;
                case 2:
                    collectView.setImageResource(R.drawable.mtd_drawable_listen_collection);
                    break;
                case 3:
                    collectView.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
                    break;
            }
            // The optional message extra is shown as an extra toast after any status toast.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.show(getActivity(), message);
            }
        }
    }

    /**
     * 切换收藏状态
     */
    private void toggleCollect() {
        // The network check comes first, so offline taps change neither the icon nor the collect
        // state.
        if (!NetworkStatusManager.checkIsAvalible()) {
            ToastUtils.show(getActivity(), R.string.network_error);
        } else if (AppConfig.getInstance().getCollectStatusMap().containsKey(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId())
                && AppConfig.getInstance().getCollectStatusMap().get(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId())) {
            // The icon changes right away, before any result arrives; onCollectChanged later sets
            // it again from the reported change.
            collectController.cancelCollect(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId(), null);
            collectView.setImageResource(R.drawable.mtd_drawable_listen_collection);
            UMengEventUtils.onEvent("Audio_player_music_operation_click", "取消收藏");
        } else {
            // Related data is requested for this id before the collect call, and its result is
            // discarded.
            loadRelatedData(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId());
            collectController.collect(BunnyEarsStoryApplication.getPlayer().getCurrentAudio().getId(), null);
            collectView.setImageResource(R.mipmap.mtd_png_listen_collection_sl);
            UMengEventUtils.onEvent("Audio_player_music_operation_click", "收藏");
        }
    }

    /**
     * 以类型4请求该资源的数据，结果不做处理
     */
    private void loadRelatedData(String resourceId) {
        // The loader is built with type 4, and its listener callbacks are empty, so success and
        // failure both end silently.
        RelatedListLoader loader = new RelatedListLoader(resourceId, 4);
        loader.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Throwable e, int code, String message, int failureType, JSONObject jsonObject) {

            }
        });
    }
}
