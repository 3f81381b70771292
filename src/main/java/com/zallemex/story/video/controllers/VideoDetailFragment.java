/*
 * Hosts a video's detail screen: the player, a comment list and input bar, an optional horizontal
 * playlist and a special-topic recommendation list. initData reads the starting video, playlist
 * and charge unit from the bundle; initView wires the views, then starts the detail load, the
 * praise lookup, the collect state and the playlist loads. playVideo is the one path for switching
 * videos, and it resets every per-video view from the shared video, videoId and playIndex fields.
 * RxBus events drive collect state, comment counts, pauses, login and unlock changes, and a finish
 * tag closes any earlier detail screen.
 */
package com.zallemex.story.video.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.comment.media.PraiseHelper;
import com.zallemex.story.comment.media.ResultCallback;
import com.zallemex.story.comment.views.CommentBottomBar;
import com.zallemex.story.comment.views.CommentEditor;
import com.zallemex.story.comment.views.VoicePanel;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.resource.ResourceInfo;
import com.zallemex.story.common.widget.ListDividerDecoration;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.helper.AuthHeaders;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ResourceShareHelper;
import com.zallemex.story.helper.SoftKeyboardWatcher;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.model.StoryCard;
import com.zallemex.story.home.provider.SpecialChargeProvider;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.myresource.controller.HistorySyncManager;
import com.zallemex.story.video.list.RecommendAdapter;
import com.zallemex.story.video.list.VideoListAdapter;
import com.zallemex.story.video.request.CommentSubmit;
import com.zallemex.story.video.request.FileUpload;
import com.zallemex.story.video.request.LikeCheck;
import com.zallemex.story.video.request.RecommendVideoList;
import com.zallemex.story.video.request.SpecialRecommend;
import com.zallemex.story.videoplayer.NetworkStatsHandler;
import com.zallemex.story.videoplayer.NiceVideoPlayer;
import com.zallemex.story.videoplayer.VideoPlayerController;
import com.zallemex.story.videoplayer.VideoPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoDetailFragment extends BaseFragment implements View.OnClickListener, RecyclerQuickAdapter.OnItemClickListener, ResultCallback, VoicePanel.RecordListener {
    private LinearLayoutManager playlistLayoutManager;
    /**
     * Count behind the comment bar hint. It is set from the comment-count event and raised by one
     * after each successful send.
     */
    private long commentCount;
    private NiceVideoPlayer videoPlayer;
    private CommentBottomBar commentBottomBar;
    private CommentEditor commentEditor;
    private ImageView backButton;

    private CommentSubmit commentPostRequest;
    /**
     * Shared by the voice upload and the comment send, so one dialog stays up across both steps of
     * a voice comment.
     */
    private LoadingDialog loadingDialog;

    private TextView titleView;
    private VideoPlayerController playerController;
    /**
     * The video now shown. playVideo replaces it, and loadVideoDetail fills in its resource URLs
     * and list before playback.
     */
    private StoryListItemModel video;
    private String videoId;
    /**
     * Created on the first load with type 2 and reused for every later video.
     */
    private ResourceInfo detailRequest;
    private CollectController collectController;
    private ImageView shareButton;
    private ImageView collectButton;

    /**
     * Charge unit for the list the video came from. When none was passed it is null, and every
     * charge method returns early.
     */
    private AudioListUnitModel audioUnit;
    /**
     * Filed as a category id when resourceType is 2 and as a special id when it is 3, as the
     * statistics in onPlayStart and onPlayError show.
     */
    private String categoryId;
    /**
     * Defaults to -1 when neither the unit nor the bundle supplies a type.
     */
    private int resourceType;
    /**
     * Null unless the bundle carried a video list. A list of fewer than two items leaves the
     * playlist strip uninflated and auto-next off.
     */
    private List<StoryListItemModel> playlist;
    private RecyclerView playlistView;
    /**
     * Index into playlist of the video now playing. It wraps to 0 past the end: with size 5, index
     * 4 advances to 0.
     */
    private int playIndex;
    /**
     * Only when true does loadMorePlaylist fetch extra videos to append.
     */
    private boolean loadRecommend;

    private VideoListAdapter playlistAdapter;
    private int recommendPage;
    /**
     * Set by a manual playlist pick. On its final tick the error countdown sees it, clears it and
     * does not advance.
     */
    private boolean skipAutoNext;
    private VideoCommentListFragment commentListFragment;
    private LikeCheck praiseRequest;
    private ResourceShareHelper shareHelper;

    /**
     * Pauses any audio from ListenManager, then posts the finish tag before registering this
     * fragment. Detail screens already on the bus therefore close, while this new one never
     * receives its own event. It also forwards network changes to NetworkStatsHandler and hooks
     * the share dialog's dismissal.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ListenManager.getInstance() != null){
            ListenManager.getInstance().pause();
        }
        RxBus.get().post("tag.finish.video.detail", new Bundle());
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
        registerSubscriber(NetworkStatusManager.asObservable().subscribe(netWorkStats -> handleNetworkStats(netWorkStats)));
        shareHelper = new ResourceShareHelper(getContext());
        shareHelper.setDismissListener((dialog) -> pausePlayerIfHidden(dialog));
    }

    private static void handleNetworkStats(NetworkStats netWorkStats) {
        NetworkStatsHandler.handle(netWorkStats);
    }

    /**
     * Stops playback, rather than pausing it, when the dialog reports that nothing was shared.
     */
    private static void pausePlayerIfHidden(ShareDialog dialog) {
        if (!dialog.isShared()) {
            VideoPlayerManager.getInstance().stop();
        }
    }

    /**
     * Reads the start state from the bundle. If the video is missing and an activity is attached,
     * that activity finishes and reading stops. An audio unit, when present, wins over the
     * bundle's category id and type. The video list arrives as a JSON array string, and each
     * element is parsed into a new StoryListItemModel in order.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        video = (StoryListItemModel) savedInstanceState.getSerializable("intent.extra.video");
        if (video == null && getActivity() != null) {
            getActivity().finish();
            return;
        }

        videoId = video.getResourceId();

        collectController = new CollectController();

        // Position of the starting video within the list, default 0.
        playIndex = savedInstanceState.getInt("intent.extra.story.position");

        audioUnit = (AudioListUnitModel) savedInstanceState.getSerializable("intent.extra.unit.mode");
        if(audioUnit != null){
            categoryId = audioUnit.getId();
            resourceType = audioUnit.getType();
        }else{
            categoryId = savedInstanceState.getString("intent.extra.category.id");
            resourceType = savedInstanceState.getInt("intent.extra.resource.type", -1);
        }


        // Page sent with the extra-playlist request, default 0.
        recommendPage = savedInstanceState.getInt("intent.extra.recommend.page", 0);
        loadRecommend = savedInstanceState.getBoolean("intent.extra.load.rec", false);

        String videoList = savedInstanceState.getString("intent.extra.video.list");
        if (!TextUtils.isEmpty(videoList)) {
            playlist = new ArrayList<>();

            JSONArray jsonArray = JSONUtils.parseJSONArrayFromString(videoList);
            for (int i = 0; i < jsonArray.length(); ++i) {
                StoryListItemModel item = new StoryListItemModel();
                item.parse(JSONUtils.getJSONObject(i, jsonArray));
                playlist.add(item);
            }
        }
    }

    /**
     * First play of the current video: sets up its sources and starts.
     */
    private void loadCurrentVideo() {
        loadVideoDetail(video.getResourceId(), false);
    }

    /**
     * Used after a switch or an unlock, when the player must restart with new sources instead of
     * being set up fresh.
     */
    private void restartCurrentVideo() {
        loadVideoDetail(video.getResourceId(), true);
    }

    /**
     * Fetches the playable sources for an id and hands them to the player. The first call comes
     * from initView before playerController exists, which is why every callback checks it for
     * null. On success with a non-empty list, the raw JSON and the parsed list are stored on
     * video. restart then picks videoPlayer.restart; otherwise it calls setUp followed by start.
     * An empty list or a failure sends state -1 to the controller, and a failure also toasts the
     * error.
     */
    private void loadVideoDetail(String id, final boolean restart) {
        if (ActivityStateUtils.isDestroy(getContext())) {
            return;
        }

        if (detailRequest == null) {
            detailRequest = new ResourceInfo();
            detailRequest.setType(2);
        }
        // The shared request's earlier load is cancelled before its id changes, so only the latest
        // video's load is meant to reach this listener.
        detailRequest.cancelReuqest();
        detailRequest.setResourceId(id);
        detailRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (playerController != null) {
                    playerController.onPlayStateChanged(1);
                }
            }

            @Override
            public void onSuccess() {
                if (detailRequest.getVideoList() == null || detailRequest.getVideoList().isEmpty()) {
                    if (playerController != null) {
                        playerController.onPlayStateChanged(-1);
                    }
                    return;
                }
                video.setResourceUrls(detailRequest.getRawVideoJson());
                video.setResourceList(detailRequest.getVideoList());
                if (restart) {
                    videoPlayer.restart(video.getResourceList(), AuthHeaders.getHeaders());
                } else {
                    videoPlayer.setUp(video.getResourceList(), AuthHeaders.getHeaders());
                    videoPlayer.start();
                }
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(), e, errorCode, errorMessage));
                if (playerController != null) {
                    playerController.onPlayStateChanged(-1);
                }
            }
        });
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_video_detail;
    }

    /**
     * Finds the views, then attaches the comment list, comment bar, editor and player controller.
     * Order matters here. loadCurrentVideo runs before the controller is created and set.
     * refreshCollectState runs after it, because it touches the controller's collect icon.
     * initPlaylist precedes loadMorePlaylist, which needs the adapter that initPlaylist creates.
     */
    @Override
    protected void initView(ViewGroup rootContainer, Bundle savedInstanceState) {
        backButton = (ImageView) mainView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(view -> onBackClicked(view));
        videoPlayer = (NiceVideoPlayer) mainView.findViewById(R.id.video_player);
        titleView = (TextView) mainView.findViewById(R.id.video_title);
        collectButton = (ImageView) mainView.findViewById(R.id.video_collect);
        shareButton = (ImageView) mainView.findViewById(R.id.video_share);
        titleView.setText(video.getName());

        commentListFragment = VideoCommentListFragment.newInstance(videoId);
        addSubFragment(commentListFragment, R.id.fl_comments_container, null, "");

        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);

        // On KitKat and later the back button's top margin grows by the status bar height, keeping
        // the button below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getContext() != null) {
            ((ViewGroup.MarginLayoutParams) backButton.getLayoutParams()).topMargin += StatusBarHelper.getStatusBarHeight(getContext());
        }

        commentBottomBar = (CommentBottomBar) mainView.findViewById(R.id.comment_bar);

        commentBottomBar.showVoiceGuide();

        loadPraiseInfo();

        commentEditor = (CommentEditor) mainView.findViewById(R.id.comment_editor);
        commentEditor.setReplyInfo(2);
        commentEditor.setOnSendCommentListener(this);//评论完成后回调
        commentEditor.setRecordListener(this);
        commentBottomBar.setOnCommentBarClickListener(new CommentBottomBar.OnCommentBarClickListener() {
            @Override
            public void onHintClick() {

                commentEditor.show();
            }

            @Override
            public void onPraiseClick() {
                // Praise uses the current videoId field, so after playVideo the new video is the
                // one praised.
                PraiseHelper.submitPraise(getActivity(), String.valueOf(videoId), null, 1, "video_likes_add_up_click", video.getName());
            }

            @Override
            public void onLoginRequired() {
                pauseVideoPlayback();
            }

            @Override
            public void onVoiceClick() {
                commentEditor.clickVoice();
            }
        });

        videoPlayer.setAutoPlay(false);
        // Marks this video as the manager's current id before loading; playVideo does the same on
        // every switch.
        VideoPlayerManager.getInstance().setCurrentId(video.getResourceId());
        loadCurrentVideo();

        playerController = new VideoPlayerController(getContext());
        playerController.setTitle(video.getName());
        playerController.setDurant(video.getTime());
        videoPlayer.setController(playerController);
        playerController.setOnNavClickListener(new VideoPlayerController.NavClickListener() {
            @Override
            public void onShareClick() {
                shareVideo();
            }

            @Override
            public void onCollectClick() {
                toggleCollect();
            }
        });

        // onPlayStart fills the controller's time statistics with the current video and files
        // categoryId as a category id or a special id by resourceType; other types record neither.
        // It also adds the video to history sync.
        playerController.setOnPlayStatusListener(new VideoPlayerController.PlayStatusListener() {
            @Override
            public void onPlayStart() {
                PageNavigator.getInstance().open(videoId, 1);
                playerController.getTimeStatisticsManager().setResourceType(2);
                playerController.getTimeStatisticsManager().setResourceId(video.getResourceId());
                playerController.getTimeStatisticsManager().setResourceName(video.getName());
                playerController.getTimeStatisticsManager().setResourceTime(video.getTime());
                if (!TextUtils.isEmpty(categoryId)) {
                    if (resourceType == 2) {
                        playerController.getTimeStatisticsManager().setCategoryId(categoryId);
                    } else if (resourceType == 3) {
                        playerController.getTimeStatisticsManager().setSpecialId(categoryId);
                    }
                }
                HistorySyncManager.getInstance().addRecord(video);
            }

            @Override
            public void onPlayComplete() {
                // The id is parsed with Integer.valueOf, so a non-numeric resource id throws
                // NumberFormatException here.
                TaskSubmitter.getInstance().submitTask("video/watch", Integer.valueOf(video.getResourceId()));
                // Advances to the next item with wrap-around. initPlaylist turns auto-next off
                // when playlist has fewer than two items, and this branch relies on that to find
                // playlist non-null.
                if (playerController.getAutoPlayNext()) {
                    ++playIndex;
                    if (playIndex >= playlist.size()) {
                        playIndex = 0;
                    }

                    playVideo(playlist.get(playIndex), true);
                }
            }

            @Override
            public void onPlayError() {
                playerController.getTimeStatisticsManager().setResourceType(2);
                playerController.getTimeStatisticsManager().setResourceId(video.getResourceId());
                playerController.getTimeStatisticsManager().setResourceName(video.getName());
                if (!TextUtils.isEmpty(categoryId)) {
                    if (resourceType == 2) {
                        playerController.getTimeStatisticsManager().setCategoryId(categoryId);
                    } else if (resourceType == 3) {
                        playerController.getTimeStatisticsManager().setSpecialId(categoryId);
                    }
                }
                // On an error with auto-next on, a four-tick countdown starts. interval(0,
                // 1s).take(4) emits 0, 1, 2 and 3 at 0, 1, 2 and 3 seconds. Ticks 0 to 2 show 3, 2
                // and 1 as the next-video tip. Tick 3 advances playIndex with wrap-around and
                // plays that video, unless a manual pick set skipAutoNext in the meantime.
                if (playerController.getAutoPlayNext()) {
                    // 倒计时结束后播放下一个
                    registerSubscriber(Observable.interval(0, 1, TimeUnit.SECONDS)
                            .take(4)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long tick) {
                                    if (tick == 3) {
                                        if (skipAutoNext) {
                                            skipAutoNext = false;
                                            return;
                                        }
                                        ++playIndex;
                                        if (playIndex >= playlist.size()) {
                                            playIndex = 0;
                                        }

                                        playVideo(playlist.get(playIndex), true);
                                    } else {
                                        playerController.setPlayNextTip(3 - tick.intValue());
                                    }
                                }
                            }));
                } else {
                    playerController.hidePlayNextTip();
                }
            }
        });

        // Confirming the charge tip opens the purchase popup for the unit's charge value. It also
        // logs which button text applies: charges 2 and 3 share one label, 4 has another, and
        // other values log nothing.
        playerController.setOnChargeClickListener(new VideoPlayerController.ChargeClickListener() {
            @Override
            public void onConfirmClick() {
                showChargeEntry();

                if (audioUnit == null) {
                    return;
                }

                switch (audioUnit.getCharge()) {
                    case 2:
                    case 3:
                        UMengEventUtils.onEvent("video_playerlock_try_to_see_the_end_button_click", "立即购买");
                        break;
                    case 4:
                        UMengEventUtils.onEvent("video_playerlock_try_to_see_the_end_button_click", "立即开通");
                        break;
                }
            }
        });

        refreshCollectState();

        // When the keyboard hides, the editor is checked 255 ms later and hidden only if none of
        // its panels is showing by then. Moving from the keyboard to a panel therefore leaves the
        // editor open.
        SoftKeyboardWatcher.attach(getActivity(), new SoftKeyboardWatcher.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShown(int height) {
            }

            @Override
            public void onKeyboardHidden(int height) {
                if (commentEditor != null) {
                    commentEditor.postDelayed(() -> hideEditorIfNeeded(), 255);
                }
            }

            private void hideEditorIfNeeded() {
                if (!commentEditor.isPanelShowing()) {
                    commentEditor.setVisibility(View.GONE);
                }
            }
        });

        // initPlaylist must come first. loadMorePlaylist refills playlistAdapter, which exists
        // only once initPlaylist has inflated the strip, and both share the same two-item minimum.
        initPlaylist();
        loadRecommendations();
        loadMorePlaylist();
    }

    private void onBackClicked(View view) {
        getActivity().finish();
    }

    /**
     * Uses the cached collect state from ConfigManager when it holds videoId, setting both the
     * header icon and the player's icon. Otherwise it asks collectController to load the state;
     * onCollectStatus sets the icons whenever a collect-status event arrives.
     */
    private void refreshCollectState() {
        if (ConfigManager.getInstance().getStoryStateMap() != null && ConfigManager.getInstance().getStoryStateMap().containsKey(videoId)) {
            collectButton.setSelected(ConfigManager.getInstance().getStoryStateMap().get(videoId));
            playerController.getCollectImageView().setSelected(ConfigManager.getInstance().getStoryStateMap().get(videoId));
        } else {
            collectController.loadCollectStatus(videoId);
        }
    }

    /**
     * Unregisters from RxBus, matching the registration in onCreate, and releases the share
     * helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }

        if (shareHelper != null) {
            shareHelper.release();
        }
    }

    /**
     * Pauses the shared player only when the event's flag says the limited use time has run out.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.run.out.of.limited.use.time")})
    public void onLimitedTimeOut(Bundle bundle) {
        boolean isRunOut = bundle.getBoolean("is.run.out.of.limited.use.time");
        if (isRunOut) {
            VideoPlayerManager.getInstance().pause();
        }
    }

    /**
     * Applies a collect-status event to both icons. An event for another id, or with no id, clears
     * both icons rather than leaving them as they were.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.collect.status")})
    public void onCollectStatus(Intent intent) {
        String id = intent.getStringExtra("intent.extra.resource.id");
        boolean isCollect = intent.getBooleanExtra("intent.extra.collect.status", false);

        if (!TextUtils.isEmpty(id) && id.equals(videoId)) {
            collectButton.setSelected(isCollect);
            playerController.getCollectImageView().setSelected(isCollect);
        } else {
            collectButton.setSelected(false);
            playerController.getCollectImageView().setSelected(false);
        }
    }

    /**
     * Acts only on changes for the current video. Value -1 toasts a cancel message; 1 logs the
     * collect event and toasts success; 2 deselects both icons; 3 selects them; any other value
     * changes nothing. For a matching id, a failure tip is toasted whatever the value.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.collection.records.changed")})
    public void onCollectChanged(Intent intent) {
        String id = intent.getStringExtra("intent.extra.resource.id");
        int changeValue = intent.getIntExtra("intent.extra.collect.changed", 0);
        String failureTip = intent.getStringExtra("tag.onfailure.string");
        if (!TextUtils.isEmpty(id) && id.equals(videoId)) {
            if (changeValue == -1) {
                Toaster.showToast(getActivity(), R.string.collect_cancel);
            } else if (changeValue == 1) {
                UMengEventUtils.onEvent("video_collection_click", video.getName());
                Toaster.showToast(getActivity(), R.string.collect_success);
            } else if (changeValue == 2) {
                collectButton.setSelected(false);
                playerController.getCollectImageView().setSelected(false);
            } else if (changeValue == 3) {
                collectButton.setSelected(true);
                playerController.getCollectImageView().setSelected(true);
            }

            if (!TextUtils.isEmpty(failureTip)) {
                Toaster.showToast(getActivity(), failureTip);
            }
        }
    }

    /**
     * Receives the count as a string: "0" gives the take-the-sofa hint and "7" the write-comment
     * hint. parseLong throws on a non-numeric string. Events that arrive while the fragment is
     * detached are dropped. sendComment also calls this directly with the old count plus one.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.video.comment.count")})
    public void commentCount(String count) {
        if (!isAdded()) {
            return;
        }
        commentCount = Long.parseLong(count);
        if (commentCount > 0) {
            commentBottomBar.setHint(getString(R.string.write_comment));
        } else {
            commentBottomBar.setHint(getString(R.string.take_sofa));
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.comment.play.voice")})
    public void pauseVideo(String data) {
        if (!isAdded()) {
            return;
        }
        pauseVideoPlayback();
    }

    /**
     * Handles the header collect and share icons. The player controller's own icons reach the same
     * two methods through its NavClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_collect:
                toggleCollect();
                break;
            case R.id.video_share:
                KeyboardUtils.hideKeyboard(getActivity(), v);
                shareVideo();
                break;
        }
    }

    /**
     * Needs a network connection. The collect state flips from the cached map: a video cached as
     * collected goes to collectOne, and one absent or cached as false goes to collectResource.
     * Both icons change at once, before any result; onCollectChanged can later set them with
     * values 2 or 3.
     */
    private void toggleCollect() {
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getActivity(), R.string.network_error);
            return;
        }

        if (ConfigManager.getInstance().getStoryStateMap().containsKey(videoId) && ConfigManager.getInstance().getStoryStateMap().get(videoId)) {
            collectController.collectOne(videoId, null);
            collectButton.setSelected(false);
            playerController.getCollectImageView().setSelected(false);
        } else {
            collectController.collectResource(videoId, null);
            collectButton.setSelected(true);
            playerController.getCollectImageView().setSelected(true);
        }
    }

    /**
     * Returns whether the editor was hidden, so a caller can tell if anything was dismissed.
     */
    public boolean hideCommentEditor() {
        if (commentEditor.getVisibility() == View.VISIBLE) {
            commentEditor.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void hideCommentPanel() {
        commentEditor.hideCurrentPanel();
    }

    // 发表评论
    @Override
    public void onResult(List<String> imgs, String content) {
        // Handles text comments only: the images list is ignored, and sendComment gets the text
        // with no voice URI.
        UMengEventUtils.onEvent("video_write_comment_sent_click");
        sendComment(content, null);
    }

    // 赞信息
    private void loadPraiseInfo() {
        // One LikeCheck is reused for every video. The praise button is disabled while loading and
        // re-enabled on both success and failure. Success binds videoId, parsed as a long, with
        // the like count and the liked flag.
        if (praiseRequest == null) {
            praiseRequest = new LikeCheck();
        }

        praiseRequest.setId(videoId);
        praiseRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                commentBottomBar.setCanPraise(false);
            }

            @Override
            public void onSuccess() {
                commentBottomBar.bind(Long.parseLong(videoId), praiseRequest.getLikeCount(), praiseRequest.isLiked());
                commentBottomBar.setCanPraise(true);
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
                commentBottomBar.setCanPraise(true);
            }
        });
    }

    /**
     * Any audio about to play pauses the video.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.audio.to.play")})
    public void onAudioToPlay(String id) {
        pauseVideoPlayback();
    }

    /**
     * Reloads praise state after a login; a logout leaves it as it is. refreshPayInfo subscribes
     * to the same tag, so both run on every user change.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    public void onLoginChanged(Bundle bundle) {
        if (ConfigManager.getInstance().isLoggedIn()) {
            loadPraiseInfo();
        }
    }

    /**
     * With fewer than two videos, auto-next and auto-play are turned off and no strip is shown.
     * Otherwise the stub is inflated into a horizontal RecyclerView with 12 dp item spacing,
     * filled from playlist and scrolled to playIndex. A ViewStub inflates only once, and initView
     * is its only caller.
     */
    private void initPlaylist() {
        if (playlist == null || playlist.isEmpty() || playlist.size() == 1) {
            playerController.setAutoPlayNext(false);
            playerController.setCanAutoPlay(false);
            return;
        }

        ViewStub playlistStub = (ViewStub) mainView.findViewById(R.id.stub_video_list);
        View playlistLayout = playlistStub.inflate();
        playlistView = (RecyclerView) playlistLayout.findViewById(R.id.recycler_video_list);
        playlistLayoutManager = new LinearLayoutManager(getContext());
        playlistLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        playlistView.addItemDecoration(new ItemSpacingDecoration(getContext(), 12));
        playlistView.setLayoutManager(playlistLayoutManager);
        playlistAdapter = new VideoListAdapter(playlistView);
        playlistView.setAdapter(playlistAdapter);
        playlistAdapter.setOnItemClickListener(this);
        playlistAdapter.replaceAll(playlist);
        scrollPlaylistToCurrent();
    }

    /**
     * Requests special-topic recommendations. Type 3 sends the category id as the special id with
     * res type 2; every other type sends the video id with res type 1. Only a non-empty result
     * inflates the recommendation stub, and a failure is ignored. A click opens the topic and logs
     * its 1-based position.
     */
    private void loadRecommendations() {
        SpecialRecommend specialRequest = new SpecialRecommend();
        if (resourceType != 3) {
            specialRequest.setResType(1);
            specialRequest.setSpecialId(videoId);
        } else {
            specialRequest.setResType(2);
            specialRequest.setSpecialId(categoryId);
        }
        specialRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                if (specialRequest.getSpecialList() == null || specialRequest.getSpecialList().isEmpty()) {
                    return;
                }

                ViewStub recStub = (ViewStub) mainView.findViewById(R.id.stub_video_rec);
                View recommendLayout = recStub.inflate();
                RecyclerView recommendView = (RecyclerView) recommendLayout.findViewById(R.id.rv_video_rec);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recommendView.setLayoutManager(layoutManager);
                RecommendAdapter recommendAdapter = new RecommendAdapter(recommendView, 2);
                recommendView.setAdapter(recommendAdapter);
                recommendAdapter.replaceAll(specialRequest.getSpecialList());

                recommendAdapter.setOnItemClickListener(((view, item, position) -> onRecommendClick(view, item, position)));
            }

            private void onRecommendClick(View view, Object item, int position) {
                StoryCard storyItem = (StoryCard) item;
                StoryNavigator.getInstance().openSpecialTopic(getContext(), storyItem.getId(), storyItem.getName());
                UMengEventUtils.onEvent("video_player_thematic_recommend_click", "name", storyItem.getName(), "position", (position + 1) + "");
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
            }
        });
    }

    /**
     * Fetches more videos for the playlist. It runs only when loadRecommend is set, a category id
     * exists and the playlist has at least two items, the same minimum that made initPlaylist
     * create the adapter. The current ids go comma-joined, such as "11,12,13", along with the page
     * and type.
     */
    private void loadMorePlaylist() {
        if (!loadRecommend) {
            return;
        }

        if (TextUtils.isEmpty(categoryId) || playlist == null || playlist.isEmpty() || playlist.size() == 1) {
            return;
        }
        RecommendVideoList recList = new RecommendVideoList();
        recList.setId(videoId);
        recList.setCategoryId(categoryId);
        recList.setPage(recommendPage);
        recList.setType(resourceType);
        recList.setIds(StringUtils2.join(getVideoIds(), ","));
        recList.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                // New videos are appended after the existing ones, so playIndex stays valid. For a
                // charged unit (charge 2 or more) not yet shared, PopupManager.disableItemsFrom
                // gets the whole list and the unit's free count before the adapter is refilled.
                playlist.addAll(recList.getVideoList());
                if (audioUnit != null && audioUnit.getCharge() >= 2 && audioUnit.getShareStatus() == 0) {
                    PopupManager.disableItemsFrom(playlist, audioUnit.getFreeNum());
                }
                playlistAdapter.replaceAll(playlist);
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
            }
        });
    }

    /**
     * Collects resource ids in playlist order; a null playlist gives an empty list.
     */
    private List<String> getVideoIds() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; playlist != null && i < playlist.size(); ++i) {
            ids.add(playlist.get(i).getResourceId());
        }

        return ids;
    }

    /**
     * Clicking the item already playing does nothing. Otherwise playIndex moves to the clicked
     * item, skipAutoNext cancels any pending error countdown, and analytics gets the 1-based
     * position, so position 2 is logged as "3".
     */
    @Override
    public void onItemClick(View view, Object obj, int position) {
        if (position == playIndex) {
            return;
        }

        playIndex = position;
        skipAutoNext = true;
        playVideo((StoryListItemModel) obj, false);

        UMengEventUtils.onEvent("video_playback_list_total_click");
        UMengEventUtils.onEvent("video_playlist_location_click", String.valueOf(position + 1));
    }

    /**
     * 滚动到当前视频位置
     */
    private void scrollPlaylistToCurrent() {
        // The 100-pixel offset from the start edge keeps the current item away from the strip's
        // very edge.
        playlistLayoutManager.scrollToPositionWithOffset(playIndex, 100);
    }


    /**
     * Switches all per-video state to the new video: the fields, the collect and praise state, the
     * titles, the comment list, the manager's current id, and the playlist's redraw and scroll.
     * When video.isFree() is true, playback is paused and the charge tip and popup are shown;
     * ListenPlayUtils.showChargeTip runs only for automatic advances. Otherwise the charge tip is
     * hidden and the player restarts with freshly loaded sources.
     */
    private void playVideo(StoryListItemModel video, boolean isAutoPlay) {
        this.video = video;
        videoId = video.getResourceId();
        refreshCollectState();
        loadPraiseInfo();
        titleView.setText(video.getName());
        playerController.setTitle(video.getName());
        playerController.setDurant(video.getTime());
        commentListFragment.changeVideoId(videoId);
        playerController.recordPosition(false);
        VideoPlayerManager.getInstance().setCurrentId(video.getResourceId());
        playlistAdapter.notifyDataSetChanged();
        scrollPlaylistToCurrent();
        if (video.isFree()) {
            pauseVideoPlayback();
            if (isAutoPlay) {
                ListenPlayUtils.showChargeTip();
            }
            isVideoPlaying();
            applyChargeInfo();
            UMengEventUtils.onEvent("video_playerlock_resource_click");
        } else {
            hideChargeMask();
            restartCurrentVideo();
        }
    }

    /**
     * Pauses the video while a voice comment is being recorded.
     */
    @Override
    public void onRecordStart() {
        pauseVideoPlayback();
    }

    private void pauseVideoPlayback() {
        VideoPlayerManager.getInstance().pause();
    }

    /**
     * Uploads the recorded file, then sends a comment with null text and the uploaded URI. The
     * loading dialog shown here stays up through sendComment, whose onBefore shows it only if it
     * is not already showing. sendComment's outcome dismisses it, and so does an upload failure,
     * which also calls clickVoice on the editor as a failed voice send does.
     */
    @Override
    public void onRecordFinish(final File audioFile, String resId) {
        commentEditor.hidePanel();
        final FileUpload upload = new FileUpload(1);
        upload.setFiles(Collections.singletonList(audioFile));
        upload.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                sendComment((String) null, upload.getUri());
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
                loadingDialog.dismiss();
                Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), e, errorCode, errorMessage));
                commentEditor.clickVoice();
            }
        });

    }

    // 发表评论
    private void sendComment(String content, String voice) {
        // One CommentSubmit is reused, and id, text and voice are all set on each call. A text
        // comment therefore clears any earlier voice URI, and a voice comment clears earlier text.
        if (commentPostRequest == null) {
            commentPostRequest = new CommentSubmit();
        }
        commentPostRequest.setId(videoId);
        commentPostRequest.setComment(content);
        commentPostRequest.setVoice(voice);
        commentPostRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(getActivity());
                    loadingDialog.setCancelable(false);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
            }

            // After success the editor is reset and hidden, and the count is raised through
            // commentCount so the hint updates too. The response code, content and message are
            // then posted on the comment-success tag.
            @Override
            public void onSuccess() {
                Toaster.showToast(getActivity(), R.string.comment_success);
                loadingDialog.dismiss();

                commentEditor.reset();
                commentEditor.setVisibility(View.GONE);

                commentCount(String.valueOf(commentCount + 1));
                Map<String, Object> map = new HashMap<>();
                map.put("code", commentPostRequest.getApiResponseCode());
                map.put("result", commentPostRequest.getResponseContent().toString());
                map.put("msg", commentPostRequest.getResopnseMessage());

                RxBus.get().post("tag.video.comment.success", map);
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
                loadingDialog.dismiss();
                Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), e, errorCode, errorMessage));
                if (!TextUtils.isEmpty(voice)) { // 语音输入才重置状态
                    commentEditor.clickVoice();
                }
            }
        });
    }

    /**
     * Tests global screen coordinates against the visible rectangles of the bar and the editor. A
     * null view leaves its Rect empty, and an empty Rect contains no point.
     */
    public boolean isTouchInCommentArea(int x, int y) {
        Rect bottomBarRect = new Rect();
        Rect editorRect = new Rect();
        if (commentBottomBar != null) commentBottomBar.getGlobalVisibleRect(bottomBarRect);
        if (commentEditor != null) commentEditor.getGlobalVisibleRect(editorRect);
        return bottomBarRect.contains(x, y) || editorRect.contains(x, y);
    }

    /**
     * 取出返回的表示视频是否正在播放的标签
     */
    public boolean isVideoPlaying() {
        if (videoPlayer.isPlaybackActive())
            return videoPlayer.isPlaybackPlaying();
        else return false;
    }

    public void showPlayerControls() {
        if (playerController != null) {
            playerController.recordPosition(true);
        }
    }

    /**
     * Returns true only when the speed panel was visible and has now been hidden.
     */
    public boolean dismissPlaySpeed() {
        if (playerController != null && playerController.isPlaySpeedVisible()) {
            playerController.setPlaySpeedVisible(false);
            return true;
        } else {
            return false;
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.finish.video.detail")})
    public void onFinishActivity(Bundle bundle) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    /**
     * Shows the controller's charge tip with the unit's charge value and tip text, then the
     * matching purchase popup. Without a unit it does nothing.
     */
    private void applyChargeInfo() {
        if (audioUnit == null) {
            return;
        }

        playerController.showChargeTip(audioUnit.getCharge(), audioUnit.getChargeTip());
        showChargeEntry();
    }

    private void hideChargeMask() {
        playerController.hideChargeTip();
    }

    /**
     * Charge values 2 and 3 open the charge popup for the unit, 4 opens the resource popup, and
     * other values show nothing.
     */
    private void showChargeEntry() {
        if (audioUnit == null) {
            return;
        }

        switch (audioUnit.getCharge()) {
            case 2:
            case 3:
                PopupManager.showChargePopup(getContext(), audioUnit);
                break;
            case 4:
                PopupManager.showResourcePopup(getContext());
                break;
        }
    }

    /**
     * Applies only to the topic matching the unit's id while an activity is attached. It marks the
     * unit as shared (status 1) and lets refreshShareStatus restore playback.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.special.unlock.success")})
    public void unlockSuccess(String specialId) {
        if (audioUnit == null || !specialId.equals(audioUnit.getId()) || getActivity() == null) {
            return;
        }

        audioUnit.setShareStatus(1);
        refreshShareStatus();
    }

    /**
     * Acts only on a user change for a charged unit (charge above 1). A logout resets the share
     * status to 0. A login reloads the status from SpecialChargeProvider behind a loading dialog,
     * and a failed load keeps the old status.
     */
    @Keep
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    public void refreshPayInfo(Bundle bundle) {
        if (getContext() == null) {
            return;
        }

        if (audioUnit == null || audioUnit.getCharge() <= 1) {
            return;
        }

        if (!ConfigManager.getInstance().isLoggedIn()) {
            audioUnit.setShareStatus(0);
            refreshShareStatus();
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(getContext());
        final SpecialChargeProvider provider = new SpecialChargeProvider();
        provider.setId(audioUnit.getId());
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                dialog.show();
            }

            @Override
            public void onSuccess() {
                dialog.dismiss();
                audioUnit.setShareStatus(provider.getAudioListUnit().getShareStatus());
                refreshShareStatus();
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int requestCode, JSONObject errorBody) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Status 1 hides the charge tip, refreshes the playlist if it is shown, restarts the video and
     * dismisses the popup that showChargeEntry uses for that charge value. Any other status
     * re-shows the charge popup with the updated unit for charges 2 and 3, and only if that popup
     * is already showing. Charge 4 is left alone.
     */
    private void refreshShareStatus() {
        if (audioUnit == null) {
            return;
        }

        if (audioUnit.getShareStatus() == 1) {
            playerController.hideChargeTip();
            if (playlistAdapter != null) {
                playlistAdapter.refresh();
            }
            restartCurrentVideo();
            switch (audioUnit.getCharge()) {
                case 2:
                case 3:
                    PopupManager.dismissChargePopup();
                    break;
                case 4:
                    PopupManager.dismissResourcePopup();
                    break;
            }
        } else {
            switch (audioUnit.getCharge()) {
                case 2:
                case 3:
                    if (PopupManager.isChargePopupShowing()) {
                        PopupManager.showChargePopup(getContext(), audioUnit);
                    }
                    break;
            }
        }
    }

    /**
     * Ignores rapid repeat taps, pauses playback, then shares the current video together with its
     * unit.
     */
    private void shareVideo() {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        pauseVideoPlayback();
        UMengEventUtils.onEvent("video_share_click", video.getName());
        shareHelper.share(video, audioUnit);
    }

    /**
     * Horizontal spacing for the playlist strip. Each item gets the spacing on its left, and the
     * last item also gets it on its right, so gaps are equal at both ends; vertical offsets are
     * zero. The spacing is given in dp and converted to pixels once, in the constructor.
     */
    private static class ItemSpacingDecoration extends ListDividerDecoration {

        private final int spacing;
        public ItemSpacingDecoration(Context context, int spacing) {
            super(0, -1);
            this.spacing = DensityUtils.dip2px(context, spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the adapter position. With 4 items, only position 3 gets right spacing in
            // addition to its left spacing.
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();
            outRect.top = 0;
            outRect.left = spacing;
            outRect.right = 0;
            outRect.bottom = 0;
            if (position == count - 1) {
                outRect.right = spacing;
            }
        }
    }
}
