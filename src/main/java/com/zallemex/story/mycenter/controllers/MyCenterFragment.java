/*
 * Renders the personal center page: a header with avatar, nickname, VIP badge, child details and
 * coin count, plus sections that are shown or hidden by ConfigManager settings (share-the-app
 * entry, baby album, activity grid, VIP ad). onCreate registers the fragment on RxBus and on the
 * network status stream, and starts a RefreshTokenRequest. initView binds the views, fills them
 * once from ConfigManager and wires the click handlers. Later RxBus events with the tags below
 * each re-render one part of the page. Most clicks go through one onClick switch that logs an
 * analytics event and opens a StoryNavigator screen, sending logged-out users to login for entries
 * that need an account.
 */
package com.zallemex.story.mycenter.controllers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.home.model.TypeItem;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.notification.MessageRedDotHelper;
import com.zallemex.story.mycenter.account.RefreshTokenRequest;
import com.zallemex.story.mycenter.account.UserInfoRequest;
import com.zallemex.story.mycenter.adapter.HomeGridAdapter;
import com.zallemex.story.mycenter.widget.BabyAgeRecomDialog;
import com.zallemex.story.navigation.model.NavigationItem;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的中心Fragment
 */
public class MyCenterFragment extends BaseFragment implements View.OnClickListener, GridViewLayout.OnItemClickListener {

    private TextView tbiNum;
    private GridViewLayout activityGrid;
    /**
     * Created on first use by getShareDialog and reused for every later share click.
     */
    private ShareDialog shareDialog;
    /**
     * Created lazily by loadUserActivityData and kept for the fragment's life, so its loaded and
     * loading flags can stop duplicate requests.
     */
    private RefreshTokenRequest userActivityData;
    /**
     * Created lazily by loadMyCenterData and kept, so a request that reports loaded is not sent
     * again on later resumes.
     */
    private UserInfoRequest myCenterData;
    private View babyAlbums;
    private ImageView userIcon;
    private TextView nickName;
    private ImageView vipIcon;
    private ImageView babyIcon;
    private TextView babyInfo;
    private TextView babyBirthday;
    private ImageView vipAd;
    private View recommView;

    private ImageView vipTips;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_mycenter;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected String getUmengPageTitle() {
        return "mine_statistics";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initView has bound any views, so events can arrive early;
        // setUserInfo and updateVipAd return when their views are still null.
        RxBus.get().register(this);
        // Each network change that reports a usable network calls loadUserActivityData again,
        // which does nothing while the request is loaded or still loading.
        this.registerSubscriber(NetworkStatusManager.asObservable()
                .subscribe(networkStats -> onNetworkStatusChanged(networkStats)));
        // First attempt at the request, made as soon as the fragment is created rather than
        // waiting for the view.
        loadUserActivityData();
    }

    private void onNetworkStatusChanged(NetworkStats networkStats) {
        if (networkStats.networkAvalible()) {
            loadUserActivityData();
        }
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // Adds a status bar spacer because this page uses no toolbar.
        ToolbarHelper.addStatusBarPlaceholder(this, (ViewGroup) mainView);

        userIcon = (ImageView) mainView.findViewById(R.id.img_user_icon);
        userIcon.setOnClickListener(this);
        nickName = (TextView) mainView.findViewById(R.id.btn_user_nick);
        nickName.setOnClickListener(this);
        vipIcon = (ImageView) mainView.findViewById(R.id.iv_user_vip);
        vipIcon.setOnClickListener(this);
        babyAlbums = mainView.findViewById(R.id.v_baby_albums);
        babyIcon = (ImageView) mainView.findViewById(R.id.iv_baby_icon);
        babyInfo = (TextView) mainView.findViewById(R.id.tv_baby_info);
        babyBirthday = (TextView) mainView.findViewById(R.id.tv_baby_birthday);
        recommView = mainView.findViewById(R.id.view_mycenter_recomm);
        activityGrid = (GridViewLayout) mainView.findViewById(R.id.gv_activity);
        vipTips = (ImageView) mainView.findViewById(R.id.iv_vip_center_tips);
        tbiNum = (TextView) mainView.findViewById(R.id.tv_my_Tbi);
        vipAd = (ImageView) mainView.findViewById(R.id.iv_vip_ad);
        vipAd.setOnClickListener(this);

        // The Bundle argument is not read by setUserInfo, so null is passed to fill the header
        // from the current login state.
        setUserInfo(null);
        updateBabyAlbums();
        updateRecommView();
        // Builds the activity grid from the JSON string cached in ConfigManager.
        loadActivityGrid();

        recommView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengEventUtils.onEvent("mine_list_click", "推荐");
                // The default thumbnail bitmap is decoded again on every click of the share entry.
                Bitmap image = BitmapFactory.decodeResource(
                        getResources(),
                        R.mipmap.mtd_png_share_default_thumb);
                MediaImage mediaImage = new MediaImage(image, ConfigManager.getInstance().getAppIconUrl());
                final ShareMessage shareMessage =  new ShareMessage(
                        ConfigManager.getInstance().getRecommendWapUrl(),
                        getString(R.string.recommend_friend_shared_title),
                        getString(R.string.recommend_friend_shared_summary),
                        mediaImage);
                // Shares the recommend link with the localized title and summary; the dialog
                // instance is reused across clicks.
                getShareDialog().showShare(shareMessage);
            }
        });
        babyAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMengEventUtils.onEvent("mine_list_click", "宝贝相册");
                StoryNavigator.getInstance().openBabyAlbumTemplate(getContext(),null,0);
            }
        });

        mainView.findViewById(R.id.view_mycenter_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After opening the message center, both the message box and the personal center
                // red dots are marked as read.
                StoryNavigator.getInstance().openMessageCenter(getContext(),null);
                MessageRedDotHelper.markMessageBoxRead();
                MessageRedDotHelper.markMyCenterRead();
                UMengEventUtils.onEvent("mine_list_click", "消息通知");
            }
        });
        mainView.findViewById(R.id.view_mycenter_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengEventUtils.onEvent("mine_list_click", "系统设置");
                StoryNavigator.getInstance().openSettings(getContext(),null);
            }
        });
        mainView.findViewById(R.id.view_mycenter_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMengEventUtils.onEvent("mine_list_click", "意见反馈");
                StoryNavigator.getInstance().openFeedbackType(getContext(),0);
            }
        });
        // These entries have no handler of their own; their clicks go to the onClick switch, which
        // tells them apart by view id.
        mainView.findViewById(R.id.view_my_collection).setOnClickListener(this);
        mainView.findViewById(R.id.view_my_download).setOnClickListener(this);
        mainView.findViewById(R.id.view_my_history_play).setOnClickListener(this);
        mainView.findViewById(R.id.view_my_purchase).setOnClickListener(this);
        mainView.findViewById(R.id.ll_baby_info).setOnClickListener(this);
        mainView.findViewById(R.id.view_vip_center).setOnClickListener(this);
        mainView.findViewById(R.id.view_my_Tbi).setOnClickListener(this);
        mainView.findViewById(R.id.v_user_info).setOnClickListener(this);

    }

    @Override
    protected void onUserVisible(boolean visibility) {
        super.onUserVisible(visibility);
        // Refreshes only the nickname each time the page becomes visible, so a name edited
        // elsewhere shows up without reloading the full header.
        if(visibility){
            if(ConfigManager.getInstance().isLoggedIn()){
                nickName.setText(ConfigManager.getInstance().getCurrentUser().getNickName());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for fresh user info on each resume while logged in; loadMyCenterData skips the
        // request once it reports loaded.
        if (ConfigManager.getInstance().isLoggedIn()) {
            loadMyCenterData();
        }
    }

    /**
     * Runs on the current-user-changed bus event and from initView; the Bundle argument is not
     * read.
     */
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void setUserInfo(Bundle bundle) {
        // The views are null until initView runs, which fills the header itself.
        if (userIcon == null) {
            return;
        }
        if (ConfigManager.getInstance().isLoggedIn()) {
            // The default avatar stays in place until the head image URL loads.
            ImageProvide.with(getContext()).load(ConfigManager.getInstance().getCurrentUser().getHeadImageUrl()).asBitmap()
                    .placeholder(R.mipmap.mtd_png_mycenter_user_default).into(userIcon);
            nickName.setText(ConfigManager.getInstance().getCurrentUser().getNickName());

            ChildModel childInfo = ConfigManager.getInstance().getCurrentUser().getChild();
            if(childInfo!=null){
                babyIcon.setVisibility(View.VISIBLE);
                babyBirthday.setVisibility(View.VISIBLE);
                // A sex value of 1 shows the boy icon; any other value shows the girl icon.
                babyIcon.setImageResource(((childInfo.getSex() == 1) ? R.mipmap.mtd_png_mycenter_baby_boy : R.mipmap.mtd_png_mycenter_baby_girl));
                babyInfo.setText(childInfo.getNickname());
                // The birthday label is the age with a ": " prefix, for example age 3 gives ": 3".
                babyBirthday.setText(": " + childInfo.getAge());
            }else {
                babyIcon.setVisibility(View.GONE);
                babyBirthday.setVisibility(View.GONE);
                babyInfo.setText(R.string.not_add_baby_info_tip);
            }

            // The user's bean count is formatted into the my_Tbi_num string resource.
            tbiNum.setText(getString(R.string.my_Tbi_num, ConfigManager.getInstance().getCurrentUser().getBean()));

            // Logged-in users always get a badge; VIP users get the VIP icon with the tips image
            // hidden, and others get the non-VIP icon with the tips shown.
            vipIcon.setVisibility(View.VISIBLE);
            if (ConfigManager.getInstance().getCurrentUser().isVip()) {
                vipIcon.setImageResource(R.mipmap.mtd_png_mycenter_user_ic_vip);
                vipTips.setVisibility(View.GONE);
            } else {
                vipIcon.setImageResource(R.mipmap.mtd_png_mycenter_user_ic_non_vip);
                vipTips.setVisibility(View.VISIBLE);
            }
        } else {
            // The image request bound to the avatar view is cleared before the login icon is set
            // on it.
            ImageProvide.clear(userIcon);
            userIcon.setImageResource(R.mipmap.mtd_png_mycenter_user_login);
            nickName.setText(getString(R.string.login_immediately));
            babyIcon.setVisibility(View.GONE);
            babyBirthday.setVisibility(View.GONE);
            babyInfo.setText(R.string.baby_info_login_tip);
            tbiNum.setText(R.string.my_Tbi_offline);
            vipIcon.setVisibility(View.GONE);
            vipTips.setVisibility(View.VISIBLE);
        }
        // Asks for a new layout pass after babyInfo's text has changed.
        babyInfo.requestLayout();
        // The VIP ad depends on the user's VIP state, so it is refreshed together with the header.
        updateVipAd();
    }

    @Override
    protected void initToolBar() {
        super.setupNavigationToolBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered.
        if(RxBus.get().isRegistered(this)){
            RxBus.get().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The whole user block, the avatar and the nickname share one case: logged-out users go to
        // login, and logged-in users go to profile editing, with a separate event for the avatar
        // and a name event for the other two views.
        switch (view.getId()) {
            case R.id.v_user_info:
            case R.id.img_user_icon:
            case R.id.btn_user_nick:
                UMengEventUtils.onEvent("mine_head_portrait_click");
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                } else {
                    StoryNavigator.getInstance().openEditInfo(getContext(), null);
                    if(view.getId() == R.id.img_user_icon){
                        UMengEventUtils.onEvent("personal_datahead_click");
                    } else {
                        UMengEventUtils.onEvent("personal_name_click");
                    }
                }
                break;
            // Baby info opens the same profile editing screen as the header once logged in.
            case R.id.ll_baby_info://进入编辑宝贝信息  登录之后
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                } else {
                    StoryNavigator.getInstance().openEditInfo(getContext(), null);
                    UMengEventUtils.onEvent("mine_perfect_babyinfo_click");
                }
                break;
            // The badge and the ad both open the VIP center; only the ad logs an event here.
            case R.id.iv_user_vip:      //进入Vip中心
            case R.id.iv_vip_ad:
                StoryNavigator.getInstance().openVipCenter(getContext(), null);
                if(view.getId() == R.id.iv_vip_ad){
                    UMengEventUtils.onEvent("vip_advertising_bit_click", "我页广告位");
                }
                break;
            case R.id.view_vip_center:  //进入Vip中心
                UMengEventUtils.onEvent("mine_list_click", "vip中心");
                StoryNavigator.getInstance().openVipCenter(getContext(), null);
                break;
            case R.id.view_my_collection: //进入收藏
                UMengEventUtils.onEvent("mine_system_top_click", "我的收藏");
                StoryNavigator.getInstance().openMyCollection(getContext(), null);
                break;
            case R.id.view_my_download: //进入下载
                UMengEventUtils.onEvent("mine_system_top_click", "我的下载");
                StoryNavigator.getInstance().openMyDownload(getContext(),null);
                break;
            case R.id.view_my_history_play: //进入历史播放
                UMengEventUtils.onEvent("mine_system_top_click", "历史记录");
                StoryNavigator.getInstance().openMyHistory(getContext(),null);
                break;
            // The purchase list needs an account, so logged-out users are sent to login instead.
            case R.id.view_my_purchase:       //进入购买历史 要登录
                UMengEventUtils.onEvent("mine_system_top_click", "已购");
                if (ConfigManager.getInstance().isLoggedIn())
                    StoryNavigator.getInstance().openMyPurchase(getContext(),null);
                else
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                break;
            // The coin page opens with no login check.
            case R.id.view_my_Tbi:
                UMengEventUtils.onEvent("mine_list_click", "我的t币");
                StoryNavigator.getInstance().openMyTbi(getContext(),null);
                break;
        }
    }

    @Subscribe(tags = {@Tag("tag.unread.num.changed")})
    @Keep
    public void unreadNumChanged(Bundle bundle) {
        // The red dot is looked up on every event; INVISIBLE rather than GONE keeps its space in
        // the layout.
        ImageView redDot = (ImageView) mainView.findViewById(R.id.red_dot_list_message);
        if (MessageRedDotHelper.hasMessageBoxUpdate())
            redDot.setVisibility(View.VISIBLE);
        else
            redDot.setVisibility(View.INVISIBLE);
    }

    @Subscribe(tags = {@Tag("tag.my.center.activity")})
    @Keep
    public void activityData(Bundle bundle) {
        // Rebuilds the grid from whatever activity JSON ConfigManager now holds.
        loadActivityGrid();
    }

    @Subscribe(tags = {@Tag("tag.my.center.baby.album")})
    @Keep
    public void bybyAlbumData(Bundle bundle) {
        // Re-applies the baby album visibility flag from ConfigManager.
        updateBabyAlbums();
    }

    @Subscribe(tags = {@Tag("tag.my.center.vip.ad")})
    @Keep
    public void vipAdData(Bundle bundle) {
        // Re-applies the VIP ad rules after the cached ad data changes.
        updateVipAd();
    }

    @Subscribe(tags = {@Tag("tag.mycenter.share.app")})
    @Keep
    public void showShareApp(String showShareApp) {
        // The String payload is not read; visibility comes from ConfigManager.
        updateRecommView();
    }

    private void updateRecommView() {
        // Shows the share-the-app entry only while ConfigManager's share flag is set.
        if (ConfigManager.getInstance().isMycenterShare()) {
            recommView.setVisibility(View.VISIBLE);
        } else {
            recommView.setVisibility(View.GONE);
        }
    }

    private void loadActivityGrid() {
        String activity = ConfigManager.getInstance().getMycenterActivity();
        // A null or empty activity string hides the grid and leaves its adapter untouched.
        if (TextUtils.isEmpty(activity)) {
            activityGrid.setVisibility(View.GONE);
        } else {
            activityGrid.setVisibility(View.VISIBLE);
            // Each call attaches a new adapter, so the previous items are replaced, not appended.
            HomeGridAdapter adapter = new HomeGridAdapter(getContext());
            activityGrid.setOnItemClickListener(this);
            activityGrid.setAdapter(adapter);
            JSONArray jsonArray = JSONUtils.parseJSONArrayFromString(activity);
            List<NavigationItem> list = new ArrayList<>();
            // Every array element becomes one NavigationItem in order; for example, a string
            // holding two objects yields two grid cells at positions 0 and 1.
            for (int i = 0; i < jsonArray.length(); i++) {
                NavigationItem item = new NavigationItem();
                item.parse(JSONUtils.getJSONObject(i, jsonArray));
                list.add(item);
            }
            adapter.setItems(list);
        }
    }

    private void updateBabyAlbums() {
        // Shows the baby album entry only while ConfigManager's album flag is set.
        if (ConfigManager.getInstance().isMycenterBabyAlbum()){
           babyAlbums.setVisibility(View.VISIBLE);
        }else {
            babyAlbums.setVisibility(View.GONE);
        }
    }

    private void updateVipAd(){
        // Bus events can call this before initView has bound vipAd.
        if(vipAd == null){
            return;
        }
        // Users for whom isVip2 is true never see the ad; for others it shows only when an ad item
        // exists with a non-empty picture URL.
        if(ConfigManager.getInstance().isVip2()){
            vipAd.setVisibility(View.GONE);
        } else {
            TypeItem vipAdItem = ConfigManager.getInstance().getMyCenterVipAd();
            if(vipAdItem!=null && !TextUtils.isEmpty(vipAdItem.getPic())){
                ImageLoadHelper.loadImage(vipAdItem.getPic(), getContext(), vipAd);
                vipAd.setVisibility(View.VISIBLE);
            } else {
                vipAd.setVisibility(View.GONE);
            }
        }
    }

    private ShareDialog getShareDialog() {
        // Created on first use so no dialog is built unless the user shares.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(getContext());
        }
        return shareDialog;
    }

    /**
     * Shows the age recommendation guide at most once: both the extra flag and the stored
     * preference must be true, and the preference is set to false right after showing.
     */
    @Subscribe(tags = {@Tag("tag.update.babyinfo.success")})
    @Keep
    public void showAgeRecomGuide(String key) {
        //首次填写完宝贝信息成功返回个人中心页面时，弹宝贝推荐的guide
        if(ConfigManager.getInstance().isExtraFlag() && ((boolean)Config.getValue(PreferenceKey.IS_BABY_AGE_RECOM_GUIDE_SHOW))){
            // When the page is hidden the method returns before clearing the preference, so a
            // later success event while the page is visible can still show the guide.
            if(!getUserVisible()){
                return;
            }
            BabyAgeRecomDialog ageRecomDialog = new BabyAgeRecomDialog(getContext());
            ageRecomDialog.show();
            Config.setValue(PreferenceKey.IS_BABY_AGE_RECOM_GUIDE_SHOW, false);
        }
    }



    /**
     * 刷新个人中心数据
     */
    private void loadMyCenterData() {
        // Created on first use and kept for later resumes.
        if(myCenterData == null) {
            myCenterData = new UserInfoRequest();
        }
        // A request that already reports loaded is not sent again.
        if(!myCenterData.isDataLoaded()){
            myCenterData.loadData(null);
        }
    }

    /**
     * Called from onCreate and on each network-available change; the guard below keeps them from
     * starting overlapping requests.
     */
    public void loadUserActivityData() {
        if (userActivityData == null) {
            userActivityData = new RefreshTokenRequest();
        }
        if (!userActivityData.isDataLoaded() && !userActivityData.isDataLoading()) {
            userActivityData.loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
                    // On failure the request's init is called; onBefore and onSuccess take no
                    // action here.
                    userActivityData.init();
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    @Override
    public void onItemClick(ViewGroup viewGroup, View view, int i) {
        // Position i indexes the adapter list that loadActivityGrid built from the activity JSON.
        NavigationItem item = (NavigationItem) activityGrid.getAdapter().getData().get(i);

        // The web view gets the item's title, URL, image, summary and fullscreen flag, and sharing
        // is always enabled.
        Bundle args = new Bundle();
        args.putString("intent.extra.webview.title",
                item.getTitle());
        args.putString("intent.extra.webview.url", item.getUrl());
        args.putBoolean("intent.extra.webview.can.share", true);
        args.putString("intent.extra.webview.image.url",
                item.getImageUrl());
        args.putString("intent.extra.webview.summary",
                item.getSummary());
        args.putBoolean("intent.extra.is.fullscreen", item.isFullscreen());
        // Passes an empty int array as the last argument.
        StoryNavigator.getInstance().openWebView(getContext(), args, new int[0]);
    }
}
