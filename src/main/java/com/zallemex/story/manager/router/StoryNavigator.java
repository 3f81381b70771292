/*
 * Maps route path strings to Activity classes or callback objects in two routers, and wraps each
 * screen in an open method that builds its Bundle. Callers get the one shared instance from
 * getInstance; its constructor fills both routers, so every path is registered before any open
 * method runs. Most open methods go through the main router, while the baby album, payment,
 * account and some reading paths go only through the secondary router. Resource, message and JSON
 * entry points choose a screen from model fields (type, charge, delete status, login state) and
 * then hand off to the plain open methods. Several of those calls check the network first and show
 * a toast instead of opening when it is down.
 */
package com.zallemex.story.manager.router;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.router.BaseRouter;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.babyalbums.controller.BabyAlbumListActivity;
import com.zallemex.story.babyalbums.controller.BabyAlbumMadeSuccessfulActivity;
import com.zallemex.story.babyalbums.controller.EditImageActivity;
import com.zallemex.story.babyalbums.controller.PreviewActivity;
import com.zallemex.story.babyalbums.controller.TemplateChooseActivity;
import com.zallemex.story.book.controllers.BookPagesListeningActivity;
import com.zallemex.story.book.controllers.BookPagesReadingActivity;
import com.zallemex.story.book.controllers.BookRouteCallback;
import com.zallemex.story.book.controllers.MyReadingActivity;
import com.zallemex.story.book.controllers.ReadActivity;
import com.zallemex.story.book.controllers.RedirectActivity;
import com.zallemex.story.book.controllers.ResourceRouteCallback;
import com.zallemex.story.book.helper.ChapterNeighborHelper;
import com.zallemex.story.common.controllers.PictureDetailActivity;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.NumberUtils;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.forums.controllers.ForumsActivity;
import com.zallemex.story.forums.controllers.ForumsCommentDetailActivity;
import com.zallemex.story.forums.controllers.ForumsDetailActivity;
import com.zallemex.story.forums.model.ForumTopic;
import com.zallemex.story.forums.request.ForumCommentRouter;
import com.zallemex.story.helper.IntRangeHelper;
import com.zallemex.story.home.model.Category;
import com.zallemex.story.home.model.StoryInfo;
import com.zallemex.story.home.controllers.AgeRecomListActivity;
import com.zallemex.story.home.controllers.AgeSelectActivity;
import com.zallemex.story.home.controllers.AggregationListActivity;
import com.zallemex.story.home.controllers.AlbumListActivity;
import com.zallemex.story.home.controllers.CategoryDetailActivity;
import com.zallemex.story.home.controllers.CategoryListActivity;
import com.zallemex.story.home.controllers.CategoryVideoDetailActivity;
import com.zallemex.story.home.controllers.HotStoryBookListActivity;
import com.zallemex.story.home.controllers.ListenStoryCategoryActivity;
import com.zallemex.story.home.controllers.MomRecommendActivity;
import com.zallemex.story.home.controllers.NewResourcesActivity;
import com.zallemex.story.home.controllers.RankActivity;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.home.controllers.SpecialTopicListActivity;
import com.zallemex.story.home.controllers.StoryBookDetailActivity;
import com.zallemex.story.home.controllers.StoryBookListActivity;
import com.zallemex.story.home.controllers.VideoDetailWebActivity;
import com.zallemex.story.home.controllers.WikiListActivity;
import com.zallemex.story.home.controllers.SpecialUnlockCallback;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.listen.controllers.ListenManuscriptActivity;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.message.controllers.MessageCenterActivity;
import com.zallemex.story.message.controllers.NoticeDetailListActivity;
import com.zallemex.story.message.MessageItem;
import com.zallemex.story.mycenter.controllers.AboutActivity;
import com.zallemex.story.mycenter.controllers.AccountSecurityActivity;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;
import com.zallemex.story.mycenter.controllers.IdVerificationActivity;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.mycenter.controllers.MyTbiActivity;
import com.zallemex.story.mycenter.controllers.PhoneBindActivity;
import com.zallemex.story.mycenter.controllers.SettingActivity;
import com.zallemex.story.mycenter.controllers.ShopActivity;
import com.zallemex.story.mycenter.controllers.TbiDetailActivity;
import com.zallemex.story.mycenter.controllers.VipCenterActivity;
import com.zallemex.story.mycenter.controllers.VipOrderDetailActivity;
import com.zallemex.story.mycenter.controllers.editInfo.BabyInfoSaveCallback;
import com.zallemex.story.mycenter.controllers.editInfo.EditInfoActivity;
import com.zallemex.story.mycenter.controllers.mytask.MyTaskActivity;
import com.zallemex.story.myresource.controller.HistoryActivity;
import com.zallemex.story.myresource.controller.MyCollectionActivity;
import com.zallemex.story.myresource.controller.MyDownloadActivity;
import com.zallemex.story.myresource.controller.MyPurchaseActivity;
import com.zallemex.story.pay.controllers.OrderStatusActivity;
import com.zallemex.story.pay.controllers.PayQRCodeActivity;
import com.zallemex.story.pay.controllers.PayQRCodeStatusActivity;
import com.zallemex.story.search.controllers.SearchActivity;
import com.zallemex.story.vendor.filepicker.ui.AudioPickerActivity;
import com.zallemex.story.vendor.pictureviewer.ui.PictureViewerActivity;
import com.zallemex.story.video.controllers.VideoCommentDetailActivity;
import com.zallemex.story.video.controllers.VideoDetailActivity;
import com.zallemex.story.webview.InterceptWebActivity;
import com.zallemex.story.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import logging.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面跳转路由，在两个路由器中注册页面并提供各页面的打开方法
 */
public class StoryNavigator {

    /**
     * Created lazily by getMainRouter as a TransitionRouter; always read through that getter,
     * never directly, so the null check there can run.
     */
    private BaseRouter mainRouter;

    /**
     * Created lazily by getSecondaryRouter as a LoginRouter; holds only the paths from
     * registerSecondaryRoutes.
     */
    private BaseRouter secondaryRouter;

    /**
     * The single shared navigator; set once inside the class-level lock in getInstance and never
     * reset.
     */
    private static StoryNavigator instance;

    /**
     * 获取StoryNavigator路由的单例
     */
    public static StoryNavigator getInstance() {
        // The lock is taken on every call, not just the first, so two threads can never both see
        // null and build two instances, and therefore never register the routes twice.
        synchronized (StoryNavigator.class) {
            if (null == instance) {
                instance = new StoryNavigator();
            }
        }
        return instance;
    }

    /**
     * Registration runs here, once per instance. The two register methods are protected and
     * overridable, so a subclass override runs before the subclass's own fields are initialised.
     */
    private StoryNavigator() {
        registerMainRoutes();
        registerSecondaryRoutes();
    }

    /**
     * Lazy creation lets the register methods, which run from the constructor, call this getter
     * before any field assignment has happened.
     */
    protected BaseRouter getMainRouter() {
        if (null == mainRouter) {
            mainRouter = new TransitionRouter();
        }
        return mainRouter;
    }

    /**
     * Same lazy pattern as getMainRouter, for the second router.
     */
    protected BaseRouter getSecondaryRouter() {
        if (null == secondaryRouter) {
            secondaryRouter = new LoginRouter();
        }
        return secondaryRouter;
    }

    /**
     * Each path string here must match, character for character, the string the matching open
     * method passes to getMainRouter().open. A path registered in one router is not searched in
     * the other, except by openFromJson.
     */
    protected void registerMainRoutes() {
        // The string is the route key and the class is the screen opened for it. Keys are case
        // sensitive: "mycenter/..." here and "myCenter/..." in the secondary router are different
        // keys.
        getMainRouter().map("application/home", ApplicationActivity.class);
        getMainRouter().map("category/list", CategoryListActivity.class);
        getMainRouter().map("category/detail", CategoryDetailActivity.class);
        getMainRouter().map("specialTopic/list", SpecialTopicListActivity.class);
        getMainRouter().map("specialTopic/detail", SpecialDetailActivity.class);
        getMainRouter().map("storyBook/list", StoryBookListActivity.class);
        getMainRouter().map("storyBook/detail", StoryBookDetailActivity.class);
        getMainRouter().map("storyBook/momRecommend", MomRecommendActivity.class);
        getMainRouter().map("audio/start", ListenActivity.class);
        getMainRouter().map("search", SearchActivity.class);
        getMainRouter().map("feedback", FeedbackActivity.class);
        getMainRouter().map("settings", SettingActivity.class);
        getMainRouter().map("login", LoginActivity.class);
        getMainRouter().map("about", AboutActivity.class);
        getMainRouter().map("listen_story_category", ListenStoryCategoryActivity.class);
        getMainRouter().map("album/list", AlbumListActivity.class);
        getMainRouter().map("storyBook/hot/list", HotStoryBookListActivity.class);
        getMainRouter().map("storyBook/read", ReadActivity.class);
        getMainRouter().map("redirect", RedirectActivity.class);
        // Mapped to a callback instance rather than an Activity class; openPlayNum reaches it
        // through the same open call as any screen. The one instance created here serves every
        // later call.
        getMainRouter().map("play/num", new ResourceRouteCallback());
        getMainRouter().map("web/webview/activity", WebViewActivity.class);
        getMainRouter().map("web/webview/activity/intercept", InterceptWebActivity.class);
        getMainRouter().map("mycenter/collection", MyCollectionActivity.class);
        getMainRouter().map("mycenter/download", MyDownloadActivity.class);
        getMainRouter().map("mycenter/history", HistoryActivity.class);
        getMainRouter().map("forums/detail/activity", ForumsDetailActivity.class);
        getMainRouter().map("video/detail", VideoDetailActivity.class);
        getMainRouter().map("url/picture/detail", PictureDetailActivity.class);
        getMainRouter().map("video/detail/web", VideoDetailWebActivity.class);
        getMainRouter().map("new/resources", NewResourcesActivity.class);
        getMainRouter().map("home/rank", RankActivity.class);
        getMainRouter().map("forums/comment/detail", ForumsCommentDetailActivity.class);
        getMainRouter().map("video/comment/detail", VideoCommentDetailActivity.class);
        getMainRouter().map("message/center", MessageCenterActivity.class);
        getMainRouter().map("message/center/notice/detail/list", NoticeDetailListActivity.class);
        getMainRouter().map("url/picture/viewer", PictureViewerActivity.class);
        getMainRouter().map("wiki/list/activity", WikiListActivity.class);
        getMainRouter().map("forums/list/activity", ForumsActivity.class);
        getMainRouter().map("file/picker/audio", AudioPickerActivity.class);
        getMainRouter().map("home/aggregation/list", AggregationListActivity.class);
        getMainRouter().map("home/agecommend/list", AgeRecomListActivity.class);
        getMainRouter().map("category/video/detail", CategoryVideoDetailActivity.class);
        getMainRouter().map("mycenter/shop", ShopActivity.class);
        getMainRouter().map("mycenter/task", MyTaskActivity.class);
        getMainRouter().map("edit/info", EditInfoActivity.class);
        getMainRouter().map("bookpages/listening", BookPagesListeningActivity.class);
        getMainRouter().map("listen/manuscript", ListenManuscriptActivity.class);
        getMainRouter().map("id/verification", IdVerificationActivity.class);
        // Callback target for openBoutiqueUnlock, which passes the topic id under
        // "intent.extra.topic.id".
        getMainRouter().map("callback/unlock/boutique", new SpecialUnlockCallback());
        getMainRouter().map("ageselect", AgeSelectActivity.class);
        getMainRouter().map("vip/center", VipCenterActivity.class);
    }

    /**
     * Paths opened only through getSecondaryRouter. The methods that use these paths (for example
     * openMyPurchase, openMyTbi, openPayQRCode) must keep calling the secondary router, or the key
     * will not be found.
     */
    protected void registerSecondaryRoutes() {
        // The baby album routes include preview, edit-image and template; their open methods pass
        // a request code through to the router.
        getSecondaryRouter().map("baby/album/list", BabyAlbumListActivity.class);
        getSecondaryRouter().map("baby/album/preview", PreviewActivity.class);
        getSecondaryRouter().map("baby/album/edit/image", EditImageActivity.class);
        getSecondaryRouter().map("baby/album/choose/template", TemplateChooseActivity.class);
        getSecondaryRouter().map("baby/album/made/successful", BabyAlbumMadeSuccessfulActivity.class);
        // Two of these keys map to callback objects, not Activities: "forums/comment" and
        // "callback/update/babyinfo". openForumsComment and openBabyInfoUpdate invoke them.
        getSecondaryRouter().map("forums/comment", new ForumCommentRouter());
        getSecondaryRouter().map("callback/update/babyinfo", new BabyInfoSaveCallback());
        getSecondaryRouter().map("bookpages/reading", BookPagesReadingActivity.class);
        getSecondaryRouter().map("bookpages/myreading", MyReadingActivity.class);
        getSecondaryRouter().map("callback/book/praise", new BookRouteCallback());
        getSecondaryRouter().map("my/tbi", MyTbiActivity.class);
        getSecondaryRouter().map("pay/qrcode", PayQRCodeActivity.class);
        getSecondaryRouter().map("order/status", OrderStatusActivity.class);
        getSecondaryRouter().map("payqrcode/status", PayQRCodeStatusActivity.class);
        getSecondaryRouter().map("tbi/detail", TbiDetailActivity.class);
        getSecondaryRouter().map("myCenter/accountSecurity", AccountSecurityActivity.class);
        getSecondaryRouter().map("myCenter/phoneBind", PhoneBindActivity.class);
        getSecondaryRouter().map("mycenter/purchase", MyPurchaseActivity.class);
        getSecondaryRouter().map("vip/detail", VipOrderDetailActivity.class);
    }

    /**
     * 打开ApplicationActivity
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openApplicationHome(Context context, Bundle bundle, int... flags) {
        // Uses the longer open overload: true is the same animation switch that openFromJson
        // passes as its anim value, -1 is the same value openFromJson passes in that slot, and
        // flags is forwarded unchanged (an empty array when the caller gives none).
        getMainRouter().open("application/home", bundle,
                context, true, -1, flags);
    }

    /**
     * 根据类型打开对应页面
     *
     * @param context           传递过来的上下文
     * @param tag_id            标签唯一标识
     * @param type              跳转类型
     * @param tag_name          标签名称
     * @param url               h5页面url
     * @param can_share         h5页面是否可以分享
     * @param share_discription h5页面分享描述
     * @param share_image       h5页面分享图片
     * @param showInWindow      h5页面是否全屏
     */
    public void openByType(Context context, String tag_id, int type, String tag_name, String url, boolean can_share, String share_discription, String share_image, boolean showInWindow) {
        // Dispatches on a numeric jump type. Types 0 and 1 do nothing on purpose. Any type without
        // a case, such as 10, 11, 15 or 17, falls to the toast at the end.
        Logger.d("openDetailActivtyByType: " + tag_id + "-" + type);
        switch (type) {
            // Types 0 and 1 break without opening anything and without the unrecognised-type
            // toast.
            case 0:
            case 1:
                break;

            case 2:
                // Type 2 treats tag_id as a category number. If parsing fails (null, empty or
                // non-numeric text), the exception is printed and id stays 0, and 0 then goes
                // through the same range checks.
                int id = 0;
                try {
                    id = Integer.valueOf(tag_id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The id picks between the video category detail and the plain category detail. If
                // neither IntRangeHelper check accepts it, type 2 opens nothing and shows no
                // toast.
                if (IntRangeHelper.isBelowLimit(id)) {
                    openCategoryVideoDetail(context, id, tag_name);
                } else if (IntRangeHelper.isAboveLimit(id)) {
                    openCategory(context, id, tag_name);
                }
                break;

            case 3:
                openSpecialTopic(context, tag_id, tag_name);
                break;

            case 4:
                // Type 4 builds the web view bundle from the H5 arguments. The client refresh flag
                // is always false here, and showInWindow goes into the fullscreen key.
                Bundle webBundle = new Bundle();
                webBundle.putString("intent.extra.webview.title", tag_name);
                webBundle.putString("intent.extra.webview.url", url);
                webBundle.putBoolean("intent.extra.webview.client.refresh", false);
                webBundle.putBoolean("intent.extra.webview.can.share", can_share);
                webBundle.putString("intent.extra.webview.summary", share_discription);
                webBundle.putString("intent.extra.webview.image.url", share_image);
                webBundle.putBoolean("intent.extra.is.fullscreen", showInWindow);
                StoryNavigator.getInstance().openWebView(context, webBundle);
                break;

            case 5:
                Bundle categoryBundle = new Bundle();
                categoryBundle.putString("intent.extra.nav.title", tag_name);
                openCategoryList(context, categoryBundle);
                break;

            case 6:
                Bundle bookBundle = new Bundle();
                bookBundle.putString("intent.extra.nav.title", tag_name);
                openStoryBookList(context, bookBundle);
                break;

            case 7:
                Bundle listenBundle = new Bundle();
                listenBundle.putString("intent.extra.nav.title", tag_name);
                openListenStoryCategory(context, listenBundle);
                break;

            case 8:
                Bundle stBundle = new Bundle();
                stBundle.putString("intent.extra.nav.title", tag_name);
                openSpecialTopicList(context, stBundle);
                break;

            case 9:
                Bundle newRBundle = new Bundle();
                newRBundle.putString("intent.extra.nav.title", tag_name);
                StoryNavigator.getInstance().openNewResources(context, newRBundle);
                break;

            // Types 12, 13 and 14 all open the special topic list screen, with resource type 0, 1
            // and 2 respectively, and use tag_name as the title.
            case 12:
                openResourceList(context, 0, tag_name);
                break;

            case 13:
                openResourceList(context, 1, tag_name);
                break;

            case 14:
                openResourceList(context, 2, tag_name);
                break;

            // Type 16 opens the forums list route, using tag_name as the navigation title.
            case 16:
                Bundle momRecommendbundle = new Bundle();
                momRecommendbundle.putString("intent.extra.nav.title", tag_name);
                StoryNavigator.getInstance().openForumsList(context, momRecommendbundle);
                break;

            case 20:
                openAggregationById(context, tag_id, tag_name);
                break;

            case 24:
                openAgeRecommendById(context, tag_id, tag_name);
                break;

            case 25:
                Bundle momRecommendrankBundle = new Bundle();
                momRecommendrankBundle.putString("intent.extra.nav.title", tag_name);
                openStoryBookMomRecommend(context, momRecommendrankBundle);
                break;

            // Types 26, 27 and 35 open their screens with a null bundle, so tag_id and tag_name
            // are ignored for them.
            case 26:
                openHomeRank(context, null);
                break;

            case 27:
                openWikiList(context, null);
                break;

            case 35:
                openVipCenter(context, null);
                break;

            // Reached for every type value not listed above, including negative ones.
            default:
                Toaster.showToast(context, "无法识别的跳转类型");
                break;
        }
    }

    /**
     * 打开分类列表
     *
     * @param context 传递过来的上下文
     * @param bundle  携带分类导航信息
     */
    public void openCategoryList(Context context, Bundle bundle) {
        // Used by type 5 of openByType with only a navigation title in the bundle.
        getMainRouter().open("category/list", bundle, context);
    }

    /**
     * 打开分类详情页
     *
     * @param context 传递过来的上下文
     * @param bundle  携带分类详情信息和包含二级分类
     */
    public void openCategoryDetail(Context context, Bundle bundle) {
        getMainRouter().open("category/detail", bundle, context);
    }

    /**
     * 打开带有一级分类/二级分类列表的分类详情页
     *
     * @param context        传递过来的上下文
     * @param firstCategory  一级分类唯一标识
     * @param categoryTitle  分类详情标题
     * @param secondCategory 二级分类列表
     */
    public void openCategoryWithStories(Context context, int firstCategory, String categoryTitle, ArrayList<Category> secondCategory) {
        Bundle bundle = new Bundle();
        // The category id is stored as an int, and the detail screen gets the title and
        // second-level list under the category keys.
        bundle.putInt("intent.extra.category.id", firstCategory);
        bundle.putString("intent.extra.category.title", categoryTitle);
        // The list may be null; openCategory always passes null here.
        bundle.putParcelableArrayList("intent.extra.category2nd.list", secondCategory);
        openCategoryDetail(context, bundle);
    }

    /**
     * 打开分类详情页
     *
     * @param context       传递过来的上下文
     * @param firstCategory 一级分类唯一标识
     * @param categoryTitle 分类详情标题
     */
    public void openCategory(Context context, int firstCategory, String categoryTitle) {
        // Same screen and keys as openCategoryWithStories, without a second-level category list.
        openCategoryWithStories(context, firstCategory, categoryTitle, null);
    }

    /**
     * 打开专题列表
     *
     * @param context 传递过来的上下文
     * @param bundle  携带导航标题和资源类型
     */
    public void openSpecialTopicList(Context context, Bundle bundle) {
        getMainRouter().open("specialTopic/list", bundle, context);
    }

    /**
     * 根据资源类型和标题打开资源列表
     *
     * @param context       传递过来的上下文
     * @param resourceType  资源类型
     * @param resourceTitle 资源标题
     */
    public void openResourceList(Context context, int resourceType, String resourceTitle) {
        Bundle bundle = new Bundle();
        // Resource type and title share the special topic list route. openByType maps its types
        // 12, 13 and 14 to resource types 0, 1 and 2 here.
        bundle.putInt("intent.extra.resource.type", resourceType);
        bundle.putString("intent.extra.nav.title", resourceTitle);
        openSpecialTopicList(context, bundle);
    }

    /**
     * 打开专题详情页
     *
     * @param context 传递过来的上下文
     * @param bundle  携带专题详情信息
     */
    public void openSpecialTopicDetail(Context context, Bundle bundle) {
        getMainRouter().open("specialTopic/detail", bundle, context);
    }

    /**
     * 直接打开专题详情
     *
     * @param context 传递过来的上下文
     * @param model   专题详情信息
     */
    public void openSpecialTopicUnit(Context context, StoryInfo model) {
        // model must be non-null, since its id and name are read directly.
        openSpecialTopic(context, model.getId(), model.getName());
    }

    /**
     * 根据专题唯一标识和专题标题打开专题详情
     *
     * @param context 传递过来的上下文
     * @param id      专题唯一标识
     * @param name    专题标题
     */
    public void openSpecialTopic(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        // openSpecialTopic, openPaidSpecialTopic and openSpecialTopicById all use these two keys.
        // Only the paid variant adds the pay flag.
        bundle.putString("SPECIAL_TOPIC_ID_KEY", id);
        bundle.putString("SPECIAL_TOPIC_NAME_KEY", name);
        StoryNavigator.getInstance().openSpecialTopicDetail(context, bundle);
    }

    /**
     * 根据专题唯一标识和专题标题打开付费专题详情
     *
     * @param context 传递过来的上下文
     * @param id      专题唯一标识
     * @param name    专题标题
     */
    public void openPaidSpecialTopic(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("SPECIAL_TOPIC_ID_KEY", id);
        bundle.putString("SPECIAL_TOPIC_NAME_KEY", name);
        // The only difference from openSpecialTopic; the detail screen receives true under the pay
        // key.
        bundle.putBoolean("SPECIAL_TOPIC_IS_PAY_KEY", true);
        StoryNavigator.getInstance().openSpecialTopicDetail(context, bundle);
    }

    /**
     * 打开绘本列表
     *
     * @param context 传递过来的上下文
     * @param bundle  绘本列表信息
     */
    public void openStoryBookList(Context context, Bundle bundle) {
        getMainRouter().open("storyBook/list", bundle, context);
    }

    /**
     * 打开资源
     * <p>
     * 收费类型不为0时打开资源所属专题，否则根据资源类型跳转
     *
     * @param context 传递过来的上下文
     * @param model   资源
     * @param models  资源列表
     */
    public void openResource(Context context, StoryListItemModel model, List<StoryListItemModel> models) {
        // A missing network ends the call with the network toast, before the charge or type is
        // looked at.
        if (!isNetworkAvailable()) {
            return;
        }
        // Any non-zero charge skips the player screens and hands the resource id to
        // ListenPlayUtils.openSpecialTopic. No context is passed there, and models is ignored.
        if (model.getCharge() != 0) {
            ListenPlayUtils.openSpecialTopic(model.getResourceId());
        } else {
            // Stays 0 when the filter returns null. indexOf returns -1 when model was filtered out
            // or the list does not contain it.
            int clickedResourcePosition = 0;
            // The list the player gets is the filtered list, not the caller's. Callers that pass
            // null for models, such as the message handlers, rely on filterFreeStories to handle
            // that null.
            List<StoryListItemModel> resources = ListenPlayUtils.filterFreeStories(models);
            if (resources != null) {
                // Example: model is third in the filtered list, so the position is 2. If model was
                // removed by the filter, the position is -1.
                clickedResourcePosition = resources.indexOf(model);
            }
            switch (model.getType()) {
                case 1:// 跳转到音频播放页面
                    // Math.max clamps -1 to 0, so the audio player starts at the first kept item
                    // rather than at an invalid index. openStoryListAt then goes through
                    // openAudioPlayer, which checks the network a second time.
                    openStoryListAt(context, resources, Math.max(0, clickedResourcePosition));
                    break;
                case 0:// 跳转到绘本阅读页面
                    // The book and video branches ignore clickedResourcePosition; openBookWithList
                    // and openVideoWithList look up model's index in resources again.
                    openBookWithList(context, model, resources, "", 2);
                    break;
                case 2:// 跳转到视频播放页面
                    openVideoWithList(context, model, resources, "", -1);
                    break;
                default:
                    Toaster.showToast(context, "无效资源!");
                    break;
            }
        }
    }

    /**
     * 打开资源
     * <p>
     * 需要登录的资源在未登录时先打开登录页
     *
     * @param context 传递过来的上下文
     * @param model   资源
     * @param models  资源列表
     */
    public void openResourceWithVipCheck(Context context, StoryListItemModel model, List<StoryListItemModel> models) {
        if (!isNetworkAvailable()) {
            return;
        }
        // A charge of 2 or more needs a logged-in user; without one, only the login screen opens
        // and the resource is not opened afterwards by this method.
        if (model.getCharge() >= 2 &&
                !ConfigManager.getInstance().isLoggedIn()) {
            StoryNavigator.getInstance().openLogin(context, null);
        } else {
            // With a logged-in user, or a charge below 2, isFree decides the route: true goes to
            // the special topic by resource id, and false goes on to the type switch below.
            if (model.isFree()) {
                ListenPlayUtils.openSpecialTopic(model.getResourceId());
            } else {
                int clickedResourcePosition = 0;
                // Same position lookup as openResource, but on filterAvailableStories instead of
                // filterFreeStories.
                List<StoryListItemModel> resources = ListenPlayUtils.filterAvailableStories(models);
                if (resources != null) {
                    clickedResourcePosition = resources.indexOf(model);
                }
                switch (model.getType()) {
                    case 1:// 跳转到音频播放页面
                        openStoryListAt(context, resources, Math.max(0, clickedResourcePosition));
                        break;
                    case 0:// 跳转到绘本阅读页面
                        openBookWithList(context, model, resources, "", 2);
                        break;
                    case 2:// 跳转到视频播放页面
                        openVideoWithList(context, model, resources, "", -1);
                        break;
                    default:
                        Toaster.showToast(context, "无效资源!");
                        break;
                }
            }
        }
    }

    /**
     * 打开资源详情
     *
     * @param context 传递过来的上下文
     * @param model   资源
     * @param models  资源列表
     */
    public void openResourceDetail(Context context, StoryListItemModel model, List<StoryListItemModel> models) {
        // Charge 2 and above has two early exits: a guest goes to login, and a logged-in user
        // whose model reports isFree gets the expiry toast. Both return without opening a screen.
        if (model.getCharge() >= 2) {
            if (!ConfigManager.getInstance().isLoggedIn()) {
                StoryNavigator.getInstance().openLogin(context, null);
                return;
            } else if (model.isFree()) {
                Toaster.showToast(context, R.string.vip_expire_tip);
                return;
            }
        }
        int clickedResourcePosition = 0;
        List<StoryListItemModel> resources;
        // The login state picks the filter: logged-in users get filterAvailableStories and guests
        // get filterBasicStories. The index below is taken in whichever list results.
        if (ConfigManager.getInstance().isLoggedIn()) {
            resources = ListenPlayUtils.filterAvailableStories(models);
        } else {
            resources = ListenPlayUtils.filterBasicStories(models);
        }
        if (resources != null) {
            clickedResourcePosition = resources.indexOf(model);
        }
        Bundle bundle = new Bundle();
        switch (model.getType()) {
            case 1:// 跳转到音频播放页面
                // This method passes false to every conditional open, so none of its three routes
                // checks the network, unlike openResource.
                bundle.putInt("intent.extra.story.position", Math.max(0, clickedResourcePosition));
                bundle.putString("intent.extra.stories", CommonUtils.toJsonArray(resources));
                openAudioPlayerConditional(context, bundle, false);
                break;
            case 0:// 跳转到绘本阅读页面
                bundle.putSerializable("intent.extra.book", model);
                // The book route gets the unclamped index, which is -1 when model is absent, and
                // the category id is an empty string with resource type 2.
                bundle.putString("intent.extra.book.list", ChapterNeighborHelper.joinNeighbourItems(clickedResourcePosition,resources));
                bundle.putString("intent.extra.category.id", "");
                bundle.putInt("intent.extra.resource.type", 2);
                openStoryBookReaderConditional(context, bundle, false);
                break;
            case 2:// 跳转到视频详情页面
                bundle.putSerializable("intent.extra.video", model);
                bundle.putString("intent.extra.video.list", CommonUtils.toJsonArray(resources));
                // The video route also stores the raw index, so the detail screen can receive -1.
                // The resource type is -1 here.
                bundle.putInt("intent.extra.story.position", clickedResourcePosition);
                bundle.putString("intent.extra.category.id", "");
                bundle.putInt("intent.extra.resource.type", -1);
                openVideoDetailConditional(context, bundle, false);
                break;
            default:
                Toaster.showToast(context, "无效资源!");
                break;
        }
    }

    /**
     * 打开音频播放页面
     *
     * @param context       传递过来的上下文
     * @param model         音频
     * @param models        音频播放列表
     * @param unitDataModel 音频专辑模型
     */
    public void openStoryAudio(Context context, StoryListItemModel model, List<StoryListItemModel> models, AudioListUnitModel unitDataModel) {
        // Unlike openResource, the caller's list is used unfiltered. The position is clamped to 0
        // below when model is missing or models is null.
        int clickedResourcePosition = 0;
        if (models != null) {
            clickedResourcePosition = models.indexOf(model);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.story.position", Math.max(0, clickedResourcePosition));
        // The list travels as a JSON array string, not as a Parcelable list, so the player decodes
        // it from the stories key.
        bundle.putString("intent.extra.stories", CommonUtils.toJsonArray(models));
        // The album unit model rides along under the unit key; it may be null.
        bundle.putSerializable("intent.extra.unit.mode", unitDataModel);
        openAudioPlayer(context, bundle);
    }

    /**
     * 打开绘本阅读页面
     *
     * @param context       传递过来的上下文
     * @param model         绘本
     * @param models        绘本列表
     * @param unitDataModel 绘本专辑模型
     */
    public void openBookAudio(Context context, StoryListItemModel model, List<StoryListItemModel> models, AudioListUnitModel unitDataModel) {
        int clickedResourcePosition = 0;
        if (models != null) {
            clickedResourcePosition = models.indexOf(model);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent.extra.book", model);
        bundle.putString("intent.extra.book.list", ChapterNeighborHelper.joinNeighbourItems(clickedResourcePosition,models));
        bundle.putSerializable("intent.extra.unit.mode", unitDataModel);
        openStoryBookReader(context, bundle);
    }

    /**
     * 打开视频播放（包含专辑信息）
     *
     * @param context       传递过来的上下文
     * @param model         视频
     * @param models        视频播放列表
     * @param unitDataModel 专辑模型
     * @param recommendPage 推荐页参数
     * @param loadRec       是否加载推荐
     */
    public void openVideoWithRecommend(Context context, StoryListItemModel model, List<StoryListItemModel> models, AudioListUnitModel unitDataModel,
                                       int recommendPage, boolean loadRec) {
        // The index is not clamped here: a missing model gives -1 in the position key, and a null
        // list gives 0.
        int clickedResourcePosition = models == null ? 0 : models.indexOf(model);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent.extra.video", model);
        bundle.putInt("intent.extra.story.position", clickedResourcePosition);
        bundle.putString("intent.extra.video.list", CommonUtils.toJsonArray(models));
        bundle.putSerializable("intent.extra.unit.mode", unitDataModel);
        bundle.putInt("intent.extra.recommend.page", recommendPage);
        bundle.putBoolean("intent.extra.load.rec", loadRec);
        openVideoDetail(context, bundle);
    }

    /**
     * 打开音频播放页面
     *
     * @param context   传递过来的上下文
     * @param bundle    音频列表
     * @param allowFree 是否先检查网络
     */
    public void openAudioPlayerConditional(Context context, Bundle bundle, boolean allowFree) {
        // When allowFree is true, the network is checked and a failure returns with a toast. When
        // false, the player opens without any check. bundle must be non-null, because the
        // animation keys are written into it.
        if (allowFree && !isNetworkAvailable()) {
            return;
        }
        // Writes into the caller's own bundle: two animation resource ids for opening, then two
        // animation names for finishing. Reusing the same bundle for another screen carries these
        // keys along.
        bundle.putInt("bundle_key_open_enter_anim", R.anim.mtd_window_slide_in_bottom);
        bundle.putInt("bundle_key_open_exit_anim", R.anim.mtd_window_slide_);
        // The finish animations are stored as resource names (strings), while the open animations
        // above are stored as resource ids (ints).
        bundle.putString("bundle_key_finish_exit_anim", "mtd_window_slide_out_bottom");
        bundle.putString("bundle_key_finish_enter_anim", "mtd_window_slide_");
        getMainRouter().open("audio/start", bundle, context);
    }

    /**
     * 打开音频播放页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openAudioPlayer(Context context, Bundle bundle) {
        // This is the network-checking entry; openStoryListAt, openStoryJsonAt and openStoryAudio
        // all end here.
        openAudioPlayerConditional(context, bundle, true);
    }

    /**
     * 打开资源列表
     *
     * @param context  传递过来的上下文
     * @param models   StoryListItemModel对象列表
     * @param position 资源索引位置
     */
    public void openStoryListAt(Context context, List<StoryListItemModel> models, int position) {
        Bundle bundle = new Bundle();
        // The position is stored as given; no range check against the list size is made here.
        bundle.putInt("intent.extra.story.position", position);
        bundle.putString("intent.extra.stories", CommonUtils.toJsonArray(models));
        openAudioPlayer(context, bundle);
    }

    /**
     * 打开json格式的音频列表
     *
     * @param context  传递过来的上下文
     * @param json     StoryListItemModel对象json字符串列表
     * @param position 资源索引位置
     */
    public void openStoryJsonAt(Context context, String json, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.story.position", position);
        // The JSON is passed through as is, so it must already be in the array form that
        // CommonUtils.toJsonArray produces for the other audio paths.
        bundle.putString("intent.extra.stories", json);
        openAudioPlayer(context, bundle);
    }

    /**
     * 打开搜索资源界面
     *
     * @param context 传递过来的上下文
     * @param bundle  搜索参数
     */
    public void openSearch(Context context, Bundle bundle) {
        getMainRouter().open("search", bundle, context);
    }

    /**
     * 在指定的页面类型中打开指定关键词搜索结果列表
     *
     * @param context 传递过来的上下文
     * @param type    搜索类型
     * @param keyword 搜索关键词
     */

    public void openSearchByType(Context context, int type, String keyword) {
        Bundle bundle = new Bundle();
        // Search type 0 is what openSearchKeyword uses.
        bundle.putInt("intent.extra.search_type", type);
        bundle.putString("intent.extra.search.default.keyword", keyword);
        openSearch(context, bundle);
    }

    /**
     * 以指定的关键词打开搜索结果列表
     *
     * @param context 传递过来的上下文
     * @param keyword 搜索关键词
     */
    public void openSearchKeyword(Context context, String keyword) {
        // Keyword search always uses search type 0.
        openSearchByType(context, 0, keyword);
    }

    /**
     * 在指定页面类型中打开默认搜索结果列表
     *
     * @param context 传递过来的上下文
     * @param type    搜索类型
     */
    public void openSearchType(Context context, int type) {
        // An empty string, not null, is passed as the default keyword.
        openSearchByType(context, type, "");
    }

    /**
     * 打开绘本阅读页面
     *
     * @param context   传递过来的上下文
     * @param bundle    封装的数据信息
     * @param allowFree 是否先检查网络
     */
    public void openStoryBookReaderConditional(Context context, Bundle bundle, boolean allowFree) {
        // Same allowFree rule as openAudioPlayerConditional: true checks the network first, false
        // opens directly.
        if (allowFree && !isNetworkAvailable()) {
            return;
        }
        getMainRouter().open("storyBook/read", bundle, context);
        // Only an Activity context can override its transition. This runs right after open so that
        // the reader launch it triggers shows no animation; with an application or service
        // context, the router's default animation is kept.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 打开绘本阅读页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openStoryBookReader(Context context, Bundle bundle) {
        // The network-checking entry used by openBook, openBookAudio and openBookWithList.
        openStoryBookReaderConditional(context, bundle, true);
    }

    /**
     * 打开绘本阅读页面
     *
     * @param context 传递过来的上下文
     * @param model   绘本
     */
    public void openBook(Context context, StoryListItemModel model) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent.extra.book", model);
        openStoryBookReader(context, bundle);
    }

    /**
     * 打开带有分类信息和绘本列表的绘本阅读页面
     *
     * @param context    传递过来的上下文
     * @param model      绘本
     * @param models     绘本列表
     * @param categoryId 绘本分类唯一标识
     * @param fromPage   是从那个绘本列表打开的
     */
    public void openBookWithList(Context context, StoryListItemModel model, List<StoryListItemModel> models, String categoryId, int fromPage) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent.extra.book", model);
        // The index is found in models itself; when model is absent it is -1, and
        // ChapterNeighborHelper gets that value unchanged.
        int position = models == null ? 0 : models.indexOf(model);
        bundle.putString("intent.extra.book.list", ChapterNeighborHelper.joinNeighbourItems(position,models));
        bundle.putString("intent.extra.category.id", categoryId);
        bundle.putInt("intent.extra.resource.type", fromPage);
        openStoryBookReader(context, bundle);
    }

    /**
     * 打开意见反馈界面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openFeedback(Context context, Bundle bundle) {
        getMainRouter().open("feedback", bundle, context);
    }

    /**
     * 打开反馈界面
     *
     * @param context      传递过来的上下文
     * @param feedbackType 反馈类型
     */
    public void openFeedbackType(Context context, int feedbackType) {
        Bundle bundle = new Bundle();
        // Only the feedback type goes into the bundle.
        bundle.putInt("intent.extra.feedback.type", feedbackType);
        openFeedback(context, bundle);
    }

    /**
     * 打开设置
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openSettings(Context context, Bundle bundle) {
        getMainRouter().open("settings", bundle, context);
    }

    /**
     * 打开登录
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openLogin(Context context, Bundle bundle) {
        getMainRouter().open("login", bundle, context);
    }

    /**
     * 打开关于
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openAbout(Context context, Bundle bundle) {
        getMainRouter().open("about", bundle, context);
    }

    /**
     * 打开听故事分类页面
     *
     * @param context 传递过来的上下文
     * @param bundle  携带听故事分类页面的导航信息
     */
    public void openListenStoryCategory(Context context, Bundle bundle) {
        getMainRouter().open("listen_story_category", bundle, context);
    }

    /**
     * 打开跳转页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openRedirect(Context context, Bundle bundle) {
        getMainRouter().open("redirect", bundle, context);
    }

    /**
     * 通过路由执行播放次数回调
     *
     * @param context 传递过来的上下文
     * @param resId   资源id
     */
    public void openPlayNum(Context context, String resId) {
        Bundle bundle = new Bundle();
        // The resource id is the only input for the play/num callback mapped in
        // registerMainRoutes.
        bundle.putString("intent.extra.resource.id", resId);
        getMainRouter().open("play/num", bundle, context);
    }

    /**
     * 打开WebView页面
     *
     * @param context 传递过来的上下文
     * @param bundle  携带WebView页面信息
     */
    public void openWebView(Context context, Bundle bundle, int... flags) {
        // flags are forwarded to the router's open; callers that pass none send an empty array.
        getMainRouter().open("web/webview/activity", bundle, context, flags);
    }

    /**
     * 打开WebView拦截页面
     *
     * @param context 传递过来的上下文
     * @param bundle  携带WebView页面信息
     */
    public void openInterceptWebView(Context context, Bundle bundle, int... flags) {
        getMainRouter().open("web/webview/activity/intercept", bundle, context, flags);
    }

    /**
     * 打开我的收藏页面
     *
     * @param context 传递过来的上下文
     * @param bundle  在此封装请携带具体信息
     */
    public void openMyCollection(Context context, Bundle bundle) {
        getMainRouter().open("mycenter/collection", bundle, context);
    }

    /**
     * 打开我的下载页面
     *
     * @param context 传递过来的上下文
     * @param bundle  在此封装携带的具体信息
     */
    public void openMyDownload(Context context, Bundle bundle) {
        getMainRouter().open("mycenter/download", bundle, context);
    }

    /**
     * 打开我的购买页面
     *
     * @param context 传递过来的上下文
     * @param bundle  在此封装携带的具体信息
     */
    public void openMyPurchase(Context context, Bundle bundle) {
        // One of the few "mycenter" screens on the secondary router; collection, download and
        // history use the main router.
        getSecondaryRouter().open("mycenter/purchase", bundle, context);
    }

    /**
     * 打开我的历史页面
     *
     * @param context 传递过来的上下文
     * @param bundle  在此封装携带的具体信息
     */
    public void openMyHistory(Context context, Bundle bundle) {
        getMainRouter().open("mycenter/history", bundle, context);
    }

    /**
     * 打开帖子详情页面
     *
     * @param context      传递过来的上下文
     * @param forumsId     帖子id
     * @param forumsTitle  帖子title
     */
    public void openForumsDetail(Context context, Long forumsId, String forumsTitle) {
        Bundle bundle = new Bundle();
        // forumsId must be non-null, since putLong unboxes the Long.
        bundle.putLong("intent.extra_forums_detail_id", forumsId);
        bundle.putString("intent.extra_forums_detail_title", forumsTitle);
        getMainRouter().open("forums/detail/activity", bundle, context);
    }

    /**
     * 打开帖子详情页面
     *
     * @param context    传递过来的上下文
     * @param forumTopic 帖子列表item
     */
    public void openForumsTopic(Context context, ForumTopic forumTopic) {
        // forumTopic must be non-null; its id and title become the detail bundle.
        openForumsDetail(context, forumTopic.getId(),forumTopic.getTitle());
    }

    /**
     * 打开视频详情页
     *
     * @param context    资源点击的上下文
     * @param model    资源数据
     * @param models    资源的列表
     * @param categoryId    当前列表的唯一标识
     * @param fromType    当点击播放时，判断是从那个列表页过来的
     */
    public void openVideoWithList(Context context, StoryListItemModel model, List<StoryListItemModel> models, String categoryId, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent.extra.video", model);
        // The raw index is stored, so -1 reaches the detail screen when model is missing from
        // models.
        int position = models == null ? 0 : models.indexOf(model);
        bundle.putString("intent.extra.video.list", CommonUtils.toJsonArray(models));
        bundle.putInt("intent.extra.story.position", position);
        bundle.putString("intent.extra.category.id", categoryId);
        bundle.putInt("intent.extra.resource.type", fromType);
        openVideoDetail(context, bundle);
    }

    /**
     * The network-checking entry for the video detail route, used by openVideoWithList and
     * openVideoWithRecommend.
     */
    public void openVideoDetail(Context context, Bundle bundle) {
        openVideoDetailConditional(context, bundle, true);
    }

    /**
     * 打开视频播放页面
     *
     * @param context   传递过来的上下文
     * @param bundle    封装的数据信息
     * @param allowFree 是否先检查网络
     */
    public void openVideoDetailConditional(Context context, Bundle bundle, boolean allowFree) {
        // With allowFree false, as in openResourceDetail, the video opens with no network check.
        if (allowFree && !isNetworkAvailable()) {
            return;
        }
        getMainRouter().open("video/detail", bundle, context);
    }

    /**
     * 图片信息页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openPictureViewer(Context context, Bundle bundle) {
        // Same four animation keys as the audio player, with zoom animations; these are also
        // written into the caller's bundle, which must be non-null.
        bundle.putInt("bundle_key_open_enter_anim", R.anim.mtd_navigator_pop_zoom_show_in);
        bundle.putInt("bundle_key_open_exit_anim", R.anim.mtd_navigator_pop_zoom_show_out);
        bundle.putString("bundle_key_finish_exit_anim", "mtd_navigator_pop_zoom_hide_out");
        bundle.putString("bundle_key_finish_enter_anim", "mtd_navigator_pop_zoom_hide_in");
        getMainRouter().open("url/picture/viewer", bundle, context);
    }

    /**
     * 打开视频详情页的WEB页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openVideoDetailWeb(Context context, Bundle bundle) {
        getMainRouter().open("video/detail/web", bundle, context);
    }

    /**
     * 根据url打开视频详情页面
     *
     * @param context 传递过来的上下文
     * @param url     视频详情页面url
     */
    public void openVideoDetailWebUrl(Context context, String url) {
        Bundle bundle = new Bundle();
        // Only the URL is set; the web video screen gets no title or share keys.
        bundle.putString("intent.extra.webview.url", url);
        openVideoDetailWeb(context, bundle);
    }

    /**
     * 打开新资源页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openNewResources(Context context, Bundle bundle) {
        getMainRouter().open("new/resources", bundle, context);
    }

    /**
     * 打开排行榜页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openHomeRank(Context context, Bundle bundle) {
        getMainRouter().open("home/rank", bundle, context);
    }

    /**
     * 打开宝宝相册页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openBabyAlbumList(Context context, Bundle bundle) {
        // All baby album screens go through the secondary router.
        getSecondaryRouter().open("baby/album/list", bundle, context);
    }

    /**
     * 打开宝宝相册预览页面
     *
     * @param context     传递过来的上下文
     * @param bundle      封装的数据信息
     * @param requestCode 请求码
     */
    public void openBabyAlbumPreview(Context context, Bundle bundle, int requestCode) {
        // The request code goes straight to the router; unlike openBabyAlbumTemplate, it is not
        // copied into the bundle.
        getSecondaryRouter().open("baby/album/preview", bundle, context, requestCode);
    }

    /**
     * 打开宝宝相册编辑页面
     *
     * @param context     传递过来的上下文
     * @param bundle      封装的数据信息
     * @param requestCode 请求码
     */
    public void openBabyAlbumEditImage(Context context, Bundle bundle, int requestCode) {
        getSecondaryRouter().open("baby/album/edit/image", bundle, context, requestCode);
    }

    /**
     * 打开宝宝相册选择模板页面
     *
     * @param context     传递过来的上下文
     * @param bundle      封装的数据信息
     * @param requestCode 请求码
     */
    public void openBabyAlbumTemplate(Context context, Bundle bundle, int requestCode) {
        // A null bundle is replaced, because the request code is written into it below.
        if (null == bundle) {
            bundle = new Bundle();
        }
        // The template screen gets the request code twice: once inside its extras under
        // "requestCode", and once as the router argument.
        bundle.putInt("requestCode", requestCode);
        getSecondaryRouter().open("baby/album/choose/template", bundle, context, requestCode);
    }

    /**
     * 打开宝宝相册制作成功页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openBabyAlbumMadeSuccessful(Context context, Bundle bundle) {
        getSecondaryRouter().open("baby/album/made/successful", bundle, context);
    }

    /**
     * 打开帖子详情评论列表页
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openForumsCommentDetail(Context context, Bundle bundle) {
        getMainRouter().open("forums/comment/detail", bundle, context);
    }

    /**
     * 打开视频详情评论列表页
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openVideoCommentDetail(Context context, Bundle bundle) {
        getMainRouter().open("video/comment/detail", bundle, context);
    }

    /**
     * 打开消息中心页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openMessageCenter(Context context, Bundle bundle) {
        getMainRouter().open("message/center", bundle, context);
    }

    /**
     * 打开通知详情列表页面
     *
     * @param context    传递过来的上下文
     * @param noti_class 通知类型
     */
    public void openNoticeDetailList(Context context, int noti_class) {
        Bundle bundle = new Bundle();
        // The notification class is the only extra.
        bundle.putInt("intent.extra.message.notice.type", noti_class);
        getMainRouter().open("message/center/notice/detail/list", bundle, context);
    }

    /**
     * 根据消息的类型进行导流
     *
     * @param context     传递过来的上下文
     * @param messageItem 消息对应的model
     */
    public void openMessageItem(Context context, MessageItem messageItem) {
        // Routes a message by its type, and within some types by its delete status or resource
        // type. Type values with no case, and any type 8 resource type with no case, do nothing.
        switch (messageItem.getType()) {
            case 0:
            case 4:
                // Types 0 and 4: any delete status except 2 opens the resource with a null list,
                // so openResource filters null. Status 2 shows the deleted-video toast.
                if (messageItem.getDelStatus() != 2) {
                    openResource(context, messageItem.getResourceInfo(), null);
                } else {
                    Toaster.showToast(context, R.string.message_video_del);
                }
                break;
            case 1:
            case 6:
                // Types 1 and 6 open the video comment thread only when the delete status is
                // exactly 0. Status 2 shows the deleted-video toast, and any other value shows the
                // deleted-reply toast.
                if (messageItem.getDelStatus() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent.extra.video", messageItem.getResourceInfo());
                    // The sid and rid are turned into strings with toString, so both must be
                    // non-null for these types.
                    bundle.putString("intent.extra.resource.id", messageItem.getSid().toString());
                    bundle.putString("intent.extra.root.id", messageItem.getRid().toString());
                    // Type 1 opens the thread at its root; type 6 also fills in the reply target's
                    // uid, nick and comment id.
                    if (messageItem.getType() != 1) {
                        bundle.putString("intent.extra.to.uid", String.valueOf(messageItem.getUid()));
                        bundle.putString("intent.extra.to.nick", messageItem.getNick());
                        bundle.putString("intent.extra.comment.to.id", messageItem.getCid());
                    }
                    bundle.putString("intent.extra.root.uid", messageItem.getReplyUid());
                    StoryNavigator.getInstance().openVideoCommentDetail(context, bundle);
                } else if (messageItem.getDelStatus() == 2) {
                    Toaster.showToast(context, R.string.message_video_del);
                } else {
                    Toaster.showToast(context, R.string.message_reply_del);
                }
                break;
            case 2:
            case 5:
                // Types 2 and 5 open the forum topic unless its delete status is 2, using the same
                // rule as types 0 and 4.
                if (messageItem.getDelStatus() != 2) {
                    openForumsTopic(context, messageItem.getForumInfo());
                } else {
                    Toaster.showToast(context, R.string.message_forums_del);
                }
                break;
            case 3:
            case 7:
                // Types 3 and 7 mirror types 1 and 6 for forum comments: status 0 opens the
                // comment detail, and only type 7 adds the reply target.
                if (messageItem.getDelStatus() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("intent.extra_forums_list_model", messageItem.getForumInfo());
                    bundle.putString("intent.extra.resource.id", messageItem.getSid().toString());
                    bundle.putString("intent.extra.root.id", messageItem.getRid().toString());
                    // Type 3 is the root case here, just as type 1 is for videos.
                    if (messageItem.getType() != 3) {
                        bundle.putString("intent.extra.to.uid", String.valueOf(messageItem.getUid()));
                        bundle.putString("intent.extra.to.nick", messageItem.getNick());
                        bundle.putString("intent.extra.comment.to.id", messageItem.getCid());
                    }
                    bundle.putString("intent.extra.root.uid", messageItem.getReplyUid());
                    StoryNavigator.getInstance().openForumsCommentDetail(context, bundle);
                } else if (messageItem.getDelStatus() == 2) {
                    Toaster.showToast(context, R.string.message_forums_del);
                } else {
                    Toaster.showToast(context, R.string.message_reply_del);
                }
                break;
            // Type 8 switches on the resource type. Each branch first records a
            // "system_message_push" analytics event whose label starts with its own prefix, then
            // opens the target.
            case 8:
                switch (messageItem.getResourceType()) {
                    case 0:
                        // Resource type 0 treats toComment as the web URL; the title is empty and
                        // isScreen drives the fullscreen flag.
                        UMengEventUtils.onEvent("system_message_push", "链接：" + messageItem.getToComment());
                        Bundle bundle = new Bundle();
                        bundle.putString("intent.extra.webview.title", "");
                        bundle.putString("intent.extra.webview.url", messageItem.getToComment());
                        bundle.putBoolean("intent.extra.webview.client.refresh", false);
                        bundle.putBoolean("intent.extra.is.fullscreen", messageItem.isScreen());
                        StoryNavigator.getInstance().openWebView(context, bundle);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 13:
                        UMengEventUtils.onEvent("system_message_push", "专题：" + messageItem.getJumpTitle());
                        // The sid becomes the special topic id through String.valueOf, so a null
                        // sid gives the text "null" here rather than an exception.
                        StoryNavigator.getInstance().openSpecialTopic(context, String.valueOf(messageItem.getSid()), messageItem.getJumpTitle());
                        break;
                    case 4:
                    case 5:
                    case 6:
                        UMengEventUtils.onEvent("system_message_push", "分类：" + messageItem.getJumpTitle());
                        // For categories the sid is narrowed with intValue, so it must be
                        // non-null.
                        StoryNavigator.getInstance().openCategory(context, messageItem.getSid().intValue(), messageItem.getJumpTitle());
                        break;
                    case 7:
                        UMengEventUtils.onEvent("system_message_push", "意见反馈：");
                        StoryNavigator.getInstance().openFeedback(context, null);
                        break;
                    case 10:
                        UMengEventUtils.onEvent("system_message_push", "资源：" + messageItem.getResourceInfo().getName());
                        // Resource type 10 passes a one-item list holding the resource, so the
                        // player list contains just that resource. Types 11 and 12 below pass null
                        // instead.
                        List<StoryListItemModel> lists = new ArrayList<>();
                        lists.add(messageItem.getResourceInfo());
                        openResource(context, messageItem.getResourceInfo(), lists);
                        break;
                    case 11:
                    case 12:
                        UMengEventUtils.onEvent("system_message_push", "资源：" + messageItem.getResourceInfo().getName());
                        // getResourceInfo must be non-null here, because its name is read for the
                        // event label before the open.
                        openResource(context, messageItem.getResourceInfo(), null);
                        break;
                }
                break;
            case 9:
                // Type 9 opens the book listening screen for the sid; isUser is always 1 on this
                // path.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.book.id", String.valueOf(messageItem.getSid()));
                // The book id is stored as a string built with String.valueOf.
                bundle.putInt("intent.extra.book.isUser", 1);
                openBookListening(context, bundle);
                break;
        }
    }

    /**
     * 根据消息的类型进行导流，资源或帖子信息为空时不打开
     *
     * @param context     传递过来的上下文
     * @param messageItem 消息对应的model
     */
    public void openMessageItemIfNotEmpty(Context context, MessageItem messageItem) {
        // A reduced routing: comment types go to the resource or topic itself, never to a comment
        // detail screen. When the needed model is null or empty, nothing happens and no toast is
        // shown.
        switch (messageItem.getType()) {
            case 0:
            case 1:
            case 4:
            case 6:
                if (messageItem.getDelStatus() != 2) {
                    // The null and empty checks run only when the delete status is not 2; status 2
                    // still shows the deleted-video toast, even when no resource is attached.
                    if (messageItem.getResourceInfo() != null && !messageItem.getResourceInfo().isEmpty()) {
                        openResource(context, messageItem.getResourceInfo(), null);
                    }
                } else {
                    Toaster.showToast(context, R.string.message_video_del);
                }
                break;
            case 2:
            case 3:
            case 5:
            case 7:
                if (messageItem.getDelStatus() != 2) {
                    // Same guard for forum types, using the forum info and the deleted-forum
                    // toast.
                    if (messageItem.getForumInfo() != null && !messageItem.getForumInfo().isEmpty()) {
                        openForumsTopic(context, messageItem.getForumInfo());
                    }
                } else {
                    Toaster.showToast(context, R.string.message_forums_del);
                }
                break;
        }
    }

    /**
     * 打开帖子评论页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openForumsComment(Context context, Bundle bundle) {
        // The path maps to a ForumCommentRouter object in the secondary router, not to an Activity
        // class.
        getSecondaryRouter().open("forums/comment", bundle, context);
    }

    /**
     * 打开百科列表页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openWikiList(Context context, Bundle bundle) {
        getMainRouter().open("wiki/list/activity", bundle, context);
    }

    /**
     * 打开妈妈推荐绘本页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openStoryBookMomRecommend(Context context, Bundle bundle) {
        getMainRouter().open("storyBook/momRecommend", bundle, context);
    }

    /**
     * 打开专辑列表页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openAlbumList(Context context, Bundle bundle) {
        getMainRouter().open("album/list", bundle, context);
    }

    /**
     * 打开帖子列表页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openForumsList(Context context, Bundle bundle) {
        getMainRouter().open("forums/list/activity", bundle, context);
    }

    /**
     * 打开专辑列表页面
     *
     * @param context 传递过来的上下文
     * @param id      专辑唯一标识
     * @param name    专辑标题
     */
    public void openAlbumListByIdName(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        // The album list reads plain "id" and "name" keys, not the intent.extra naming used
        // elsewhere.
        bundle.putString("id", id);
        bundle.putString("name", name);
        openAlbumList(context, bundle);
    }

    /**
     * 打开音频选择页面
     *
     * @param context     传递过来的上下文
     * @param bundle      封装的数据信息
     * @param requestCode 请求码
     */
    public void openFilePickerAudio(Context context, Bundle bundle, int requestCode) {
        // The request code is passed to the router so the picker can be opened for a result.
        getMainRouter().open("file/picker/audio", bundle, context, requestCode);
    }

    /**
     * 打开聚合页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openAggregationList(Context context, Bundle bundle) {
        getMainRouter().open("home/aggregation/list", bundle, context);
    }

    /**
     * 打开聚合页面列表
     *
     * @param context 传递过来的上下文
     * @param id      聚合页ID
     */
    public void openAggregationById(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        openAggregationList(context, bundle);
    }

    public void openBabyInfoUpdate(Context context, Bundle bundle) {
        // This key maps to a BabyInfoSaveCallback object in the secondary router.
        getSecondaryRouter().open("callback/update/babyinfo", bundle, context);
    }

    /**
     * 打开年龄推荐页面
     *
     * @param context 传递过来的上下文
     * @param bundle  封装的数据信息
     */
    public void openAgeRecommendList(Context context, Bundle bundle) {
        getMainRouter().open("home/agecommend/list", bundle, context);
    }

    /**
     * 打开年龄推荐列表
     *
     * @param context 传递过来的上下文
     * @param id      年龄推荐Id
     */
    public void openAgeRecommendById(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("name", name);
        openAgeRecommendList(context, bundle);
    }

    /**
     * 打开视频分类页面
     *
     * @param context 传递过来的上下文
     * @param id      分类ID
     * @param name    分类标题
     */
    public void openCategoryVideoDetail(Context context, int id, String name) {
        Bundle bundle = new Bundle();
        // Same category keys as the plain category detail, but on the video category route.
        bundle.putInt("intent.extra.category.id", id);
        bundle.putString("intent.extra.category.title", name);
        getMainRouter().open("category/video/detail", bundle, context);
    }

    public void openMyTbi(Context context, Bundle bundle) {
        getSecondaryRouter().open("my/tbi", bundle, context);
    }

    public void openEditInfo(Context context, Bundle bundle) {
        getMainRouter().open("edit/info", bundle, context);
    }

    public void openBookListening(Context context, Bundle bundle) {
        getMainRouter().open("bookpages/listening", bundle, context);
    }

    public void openBookReading(Context context, Bundle bundle) {
        getSecondaryRouter().open("bookpages/reading", bundle, context);
    }

    public void openListenManuscript(Context context, Bundle bundle) {
        getMainRouter().open("listen/manuscript", bundle, context);
    }

    public void openIdVerification(Context context, Bundle bundle) {
        getMainRouter().open("id/verification", bundle, context);
    }

    /**
     * 根据id和名称打开专题页面
     *
     * @param context 传递过来的上下文
     * @param id      专题id
     * @param name    专题名称
     */
    public void openSpecialTopicById(Context context, String id, String name) {
        Bundle bundle = new Bundle();
        // Same keys and result as openSpecialTopic; it calls openSpecialTopicDetail directly
        // instead of going through getInstance.
        bundle.putString("SPECIAL_TOPIC_ID_KEY", id);
        bundle.putString("SPECIAL_TOPIC_NAME_KEY", name);
        openSpecialTopicDetail(context, bundle);
    }

    /**
     * 通过路由执行精品专题解锁
     *
     * @param context 传递过来的上下文
     * @param id      专题id
     */
    public void openBoutiqueUnlock(Context context, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.topic.id", id);
        // The key here is the topic id key the unlock callback route receives, not the special
        // topic id key used by the detail screen.
        getMainRouter().open("callback/unlock/boutique", bundle, context);
    }

    /**
     * 打开隐私政策
     *
     * @param context 传递过来的上下文
     */
    public void openPrivacyPolicy(Context context) {
        Bundle bundle = new Bundle();
        // A fixed policy page address opened in the normal web view, with no title or share keys.
        String url = "http://m.story.example/policy.html?app=1";
        bundle.putString("intent.extra.webview.url", url);
        openWebView(context, bundle);
    }

    /**
     * 打开账户安全页
     */
    public void openAccountSecurity(Context context, Bundle bundle) {
        getSecondaryRouter().open("myCenter/accountSecurity", bundle, context);
    }

    /**
     * 打开手机绑定
     */
    public void openPhoneBind(Context context, Bundle bundle) {
        getSecondaryRouter().open("myCenter/phoneBind", bundle, context);
    }

    /**
     * 打开支付二维码
     */
    public void openPayQRCode(Context context, Bundle bundle) {
        getSecondaryRouter().open("pay/qrcode", bundle, context);
    }

    /**
     * 打开订单状态
     */
    public void openOrderStatus(Context context, String order_no, int goodType) {
        Bundle bundle = new Bundle();
        // Both the order number and the goods type go to the order status screen on the secondary
        // router.
        bundle.putString("intent.extra.order.no", order_no);
        bundle.putInt("intent.extra.goods.type", goodType);
        getSecondaryRouter().open("order/status", bundle, context);
    }

    /**
     * 打开二维码支付状态
     */
    public void openPayQRCodeStatus(Context context, int goodType, int status) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.goods.type", goodType);
        bundle.putInt("intent.extra.payqrcode.status", status);
        getSecondaryRouter().open("payqrcode/status", bundle, context);
    }

    /**
     * 打开VIP中心
     */
    public void openVipCenter(Context context, Bundle bundle) {
        getMainRouter().open("vip/center", bundle, context);
    }

    /**
     * 打开Tbi明细
     */
    public void openTbiDetail(Context context, Bundle bundle) {
        getSecondaryRouter().open("tbi/detail", bundle, context);
    }

    /**
     * 打开VIP订单详情
     */
    public void openVipDetail(Context context, Bundle bundle) {
        getSecondaryRouter().open("vip/detail", bundle, context);
    }

    /**
     * 根据json中的router、params、flags、anim打开对应页面
     *
     * @return 找到对应路由并打开时返回true
     */
    public boolean openFromJson(Context context, JSONObject json) {
        // Returns false without a toast for a null json, a missing or empty "router", or a path
        // neither router knows. In those cases the bundle built here is never used.
        Bundle bundle = new Bundle();
        if (json == null) {
            return false;
        }

        // "router" holds the route path itself, for example "video/detail".
        String routerType = JSONUtils.getString("router", json);
        if (TextUtils.isEmpty(routerType)) {
            return false;
        }

        // Each param is copied into the bundle by its runtime type. Whole numbers go to putInt or
        // putLong according to the boxed type the parser produced, and nested objects become JSON
        // strings. Decimals, arrays and JSON null match no branch and are dropped without notice.
        JSONObject paramsMap = JSONUtils.getJSONObject("params", json);
        if (paramsMap != null) {
            Iterator<String> payIt = paramsMap.keys();
            while (payIt.hasNext()) {
                String key = payIt.next();
                try {
                    // A get failure for one key is printed and skipped; the keys processed before
                    // and after it still go into the bundle.
                    Object o = paramsMap.get(key);
                    if (o instanceof Integer) {
                        bundle.putInt(key, (Integer) o);
                    } else if (o instanceof String) {
                        bundle.putString(key, (String) o);
                    } else if (o instanceof Boolean) {
                        bundle.putBoolean(key, (Boolean) o);
                    } else if (o instanceof JSONObject) {
                        // The nested object is stored as its JSON text, so the target screen must
                        // parse the string itself.
                        bundle.putString(key, o.toString());
                    } else if (o instanceof Long) {
                        bundle.putLong(key, (long) o);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Stays null when "flags" is absent or empty, and the router receives null in that case.
        int[] flags = null;

        // Flags come as one comma-separated string. Example: "1,2" gives a two-element array, and
        // "1,2," also gives two, because String.split drops trailing empty pieces.
        String flagsString = JSONUtils.getString("flags", json);
        String[] flagsArr;
        if (!TextUtils.isEmpty(flagsString)
                && (flagsArr = flagsString.split(",")).length > 0) {
            flags = new int[flagsArr.length];
            for (int i = 0; i < flagsArr.length; i++) {
                // Each piece goes through NumberUtils.parseIntOrZero independently, so one bad
                // piece does not stop the others.
                flags[i] = NumberUtils.parseIntOrZero(flagsArr[i]);
            }
        }

        // Animation defaults to on. It is changed only when "anim" is present.
        boolean anim = true;
        if (json.has("anim")) {
            try {
                Object o = json.get("anim");
                // A real JSON boolean is used as is. Any other type (a string, a number) is read
                // by JSONUtils.getBoolean with true as the default.
                if (o instanceof Boolean) {
                    anim = (boolean) o;
                } else {
                    anim = JSONUtils.getBoolean("anim", json, true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The main router is searched first, so a path registered in both routers always opens
        // through the main one.
        if (getMainRouter().containsUrl(routerType)) {
            getMainRouter().open(routerType, bundle, context, anim, -1, flags);
            return true;
        }
        // Reached only for paths the main router does not contain.
        if (getSecondaryRouter().containsUrl(routerType)) {
            getSecondaryRouter().open(routerType, bundle, context, anim, -1, flags);
            return true;
        }

        // An unknown path returns false without a toast, so the caller decides how to report it.
        return false;
    }

    /**
     * 打开年龄选择页面
     *
     * @param context 传递过来的上下文
     */
    public void openAgeSelect(Context context) {
        // Uses the short open overload with no bundle.
        getMainRouter().open("ageselect", context);
    }

    /**
     * 判断网络状态，不可用时提示
     */
    private boolean isNetworkAvailable() {
        // The result is read again on every call, so each open reflects the current connection
        // state.
        if (NetworkStatusManager.checkIsAvalible()) {
            return true;
        } else {
            // The toast uses the application instance rather than the caller's context, so it can
            // show even when the caller passed a non-Activity context.
            Toaster.showToast(BunnyEarsStoryApplication.getInstance(), R.string.network_error);
            return false;
        }
    }

}
