/*
 * Opens the home feed and each home screen through StoryNavigator routes under Robolectric, waits
 * until expected texts appear and taps views as a user would. The tests below the rules marker
 * check the underlying rules through providers directly: paging, lock state, new-day tags and red
 * dots. setUp starts every test signed out, gives players a fixed media length and builds a bare
 * host activity from which routes launch. tearDown resets the paid flag and drops the screens' bus
 * subscriptions. open pairs a route call with the launch wait and the text wait, and tap climbs
 * from a text to its clickable view.
 */
package com.zallemex.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.book.controllers.ReadActivity;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.controllers.PictureDetailActivity;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.CarouseView;
import com.zallemex.story.home.controllers.CategoryDetailActivity;
import com.zallemex.story.home.controllers.NewResourcesActivity;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.home.controllers.VideoDetailWebActivity;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.decoration.UpdateTimeTracker;
import com.zallemex.story.home.model.EntryGroup;
import com.zallemex.story.home.provider.NewBookListProvider;
import com.zallemex.story.home.provider.SpecialDetailProvider;
import com.zallemex.story.home.provider.SpecialPayProvider;
import com.zallemex.story.home.provider.SpecialUnlockProvider;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.manager.download.task.DownloadManager;
import com.zallemex.story.manager.download.task.DownloadTask;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.myresource.controller.HistorySyncManager;
import com.zallemex.story.navigation.AppUpgradeDialog;
import com.zallemex.story.navigation.controllers.AppUpgradeManager;
import com.zallemex.story.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens, each opened by its route from the home tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * One navigator instance serves all tests.
     */
    private final StoryNavigator nav = StoryNavigator.getInstance();
    /**
     * A bare Activity built fresh in setUp, used as the context from which routes start their
     * screens.
     */
    private Activity host;

    @Before
    public void setUp() {
        StandIn.server();
        ConfigManager.getInstance().logout();
        // the banner's story plays: the host's player knows its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // ShadowMediaPlayer.MediaInfo takes a duration and a preparation delay, so every source
        // reports 4000 ms and prepares at once.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // StubServer.paid is static, so a test that set it to true would otherwise leave later
        // tests seeing a bought special.
        StubServer.paid = false;
        // a player started here counts its play through the app's one count request: its answer
        // lands before the next test, as do the screens' bus subscriptions
        StandIn.dropScreenSubscriptions();
    }

    /** Runs an opener and starts the activity it asked for; waits until it shows the texts. */
    private static Activity open(Consumer<Activity> opener, Activity from, String... texts) {
        // With a no-op opener, open simply picks up the activity that an earlier tap already
        // launched, which is how screens reached by a tap are awaited. It waits up to 3 s for a
        // launch and up to 8 s for all texts, and the failure message lists what the screen did
        // show.
        opener.accept(from);
        Activity screen = StandIn.awaitStartedActivity(3000);
        assertNotNull("nothing opened", screen);
        assertTrue(screen.getClass().getSimpleName() + " shows " + StandIn.texts(screen.getWindow().getDecorView()),
                StandIn.settleUntil(8000, () -> shows(screen.getWindow().getDecorView(), texts)));
        return screen;
    }

    /**
     * Each text must equal a whole entry of StandIn.texts, not just part of one. An empty texts
     * array always returns true.
     */
    private static boolean shows(View root, String... texts) {
        List<String> shown = StandIn.texts(root);
        for (String t : texts) {
            if (!shown.contains(t)) return false;
        }
        return true;
    }

    /** Taps the shown text as a user does: the nearest clickable view around it. */
    private static void tap(View root, String text) {
        // The match is on trimmed text among visible views. The loop then climbs to the nearest
        // ancestor with a click listener, because a row's label is often not the view that handles
        // the tap.
        View v = find(root, text);
        assertNotNull(text + " not shown", v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        StandIn.settle(200);
    }

    private static View find(View v, String text) {
        // A view that is not VISIBLE hides its whole subtree, so a GONE or INVISIBLE section's
        // texts are never matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Scrolls the list that shows a text to its last row (no scroll that asks for a next page); whether it then shows the other text. */
    private static boolean scrolledToEndShows(View root, String text, String last) {
        // Climbs from the matched text to the RecyclerView that holds it, then scrolls to the
        // adapter's last position.
        View list = find(root, text);
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
        StandIn.settle(300);
        return shows(root, last);
    }

    private void openByType(Activity from, String id, int type, String name) {
        // Only the id, the type number and the name vary; the other arguments are fixed empty
        // strings and false. The type number picks the screen, as the tests' expected texts show,
        // for example 9 for the newest-resources tabs.
        nav.openByType(from, id, type, name, "", false, "", "", false);
    }

    @Test
    public void homeFeedShowsItsSectionsAndItsClicksOpenTheirTargets() {
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // The home feed has 10 s to load, because its sections come from several requests.
        assertTrue(StandIn.settleUntil(10000, () -> shows(root, "睡前绘本", "动画故事", "新上架")));
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recycler_view);
        Set<String> sections = new HashSet<>();
        // Collects the class names of the adapter's items. containsAll allows extra kinds, but
        // each listed section model must be present.
        for (Object o : ((RecyclerQuickAdapter) list.getAdapter()).getData()) sections.add(o.getClass().getSimpleName());
        assertTrue(sections.toString(), sections.containsAll(java.util.Arrays.asList("EntryGroup", "SpecialBlock",
                "TagGroup", "StoryListGroup", "SectionModel", "ItemGroupModel", "StoryCard")));
        assertTrue(home.findViewById(R.id.v_ad).isShown());
        while (shadowOf(StandIn.app()).getNextStartedActivity() != null) ;
        tap(root, "童话故事");
        assertTrue(StandIn.followStartedActivity() instanceof CategoryDetailActivity);
        tap(root, "新上架");
        assertTrue(StandIn.followStartedActivity() instanceof NewResourcesActivity);
        // a book card of 热门推荐 opens the reader on it
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.recycler_view);
        int hot = 0;
        while (!(((RecyclerQuickAdapter) feed.getAdapter()).getData().get(hot) instanceof EntryGroup)) hot++;
        ((android.support.v7.widget.LinearLayoutManager) feed.getLayoutManager()).scrollToPositionWithOffset(hot + 1, 0);
        StandIn.settle(300);
        tap(root, "好饿的小毛虫");
        android.content.Intent reader = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), reader.getComponent().getClassName());
        // The reader receives the tapped book as a serializable StoryListItemModel extra, whose
        // resource id must be 1003.
        assertEquals("1003", ((StoryListItemModel) reader.getSerializableExtra("intent.extra.book")).getResourceId());
        // Scrolling back to the top brings the banner header into view again.
        feed.scrollToPosition(0);
        StandIn.settle(300);
        // the second of the three banners is a story: its page opens the player on it
        CarouseView carouse = (CarouseView) home.findViewById(R.id.cv_header_home_ad);
        ViewPager banner = carouse.getViewPager();
        // a drag that the feed takes over ends in CANCEL, not UP: auto-play goes on after it
        int shown = banner.getCurrentItem();
        // A move followed by a cancel, with no up event. The 5.5 s idle of the main looper must
        // then see the banner advance, which shows auto-play resumed.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(5500));
        assertNotEquals(shown, banner.getCurrentItem());
        // Auto-play is stopped so the page chosen next stays in view while it is clicked.
        carouse.setAutoPlay(false);
        // Pages repeat in groups of three banners, so rounding down to a multiple of 3 and adding
        // 1 lands on the second banner. For example, item 8 becomes 8 / 3 * 3 + 1 = 7.
        banner.setCurrentItem(banner.getCurrentItem() / 3 * 3 + 1, false);
        StandIn.settle(200);
        // ViewPager children are not kept in item order, so the page on screen is found as the
        // child whose left edge equals the pager's scroll position.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) banner.getChildAt(i).performClick();
        }
        Activity player = StandIn.followStartedActivity();
        assertTrue(StandIn.settleUntil(5000, () -> shows(player.getWindow().getDecorView(), "三只小猪")));
    }

    @Test
    public void recentlyPlayedRowShowsOnceMoreThanFourStoriesWerePlayed() throws Exception {
        StandIn.signIn("13800140001");
        // an earlier test's add may still count as loading: Robolectric dropped its answer between tests
        HistorySyncManager.getInstance().release();
        // Reuses MyResourceTest's listener, which counts history change events on the bus.
        MyResourceTest.HistoryChanges changes = new MyResourceTest.HistoryChanges();
        RxBus.get().register(changes);
        try {
            // Each add waits for its own change event before the next one starts. This keeps the
            // five adds from overlapping and ensures every one is counted.
            for (String id : new String[]{"2001", "2002", "2003", "2004", "2005"}) {
                StoryListItemModel story = new StoryListItemModel();
                // Each record is a minimal story holding only an id and storyType 1.
                story.parse(new JSONObject().put("id", id).put("storyType", 1));
                int before = changes.count;
                HistorySyncManager.getInstance().addRecord(story);
                assertTrue(StandIn.settleUntil(5000, () -> changes.count == before + 1));
            }
        } finally {
            // Unregistering in finally keeps the counter from receiving events in later tests.
            RxBus.get().unregister(changes);
        }
        // the start's token refresh reloads the feed after the row came: the row must stay
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue(StandIn.settleUntil(10000, () -> shows(root, "睡前绘本")));
        // The extra second lets the reload after the token refresh land before the row is looked
        // for.
        StandIn.settle(1000);
        // a reload scrolls the list back to the top, so the scroll is made again while waiting
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The scroll is repeated on every poll because each reload puts the list back at the top.
        assertTrue(StandIn.settleUntil(3000, () -> {
            list.scrollToPosition(2);
            return shows(root, "最近播放", "龟兔赛跑");
        }));
    }

    @Test
    public void listenStoriesHomeShowsNavAndSeries() {
        Activity listen = open(a -> openByType(a, "", 7, "听故事"), host, "童话故事", "晚安故事");
        tap(listen.getWindow().getDecorView(), "童话故事");
        // The no-op opener waits for the series screen that the tap just launched.
        open(a -> { }, listen, "晚安故事");
    }

    @Test
    public void pictureBookHomeAndBookDetail() {
        open(a -> openByType(a, "", 6, "绘本"), host, "睡前绘本", "认知绘本");
        // The JSON route carries the book id and name as params; id 1001 must show its title and
        // its reading count.
        open(a -> nav.openFromJson(a, json("{\"router\":\"storyBook/detail\",\"params\":"
                + "{\"STORY_BOOK_ID_KEY\":\"1001\",\"STORY_BOOK_NAME_KEY\":\"B\"}}")), host, "小兔子乖乖", "阅读量:12800");
    }

    @Test
    public void categoriesListDetailWithSpecialsAndVideoCategories() {
        Activity list = open(a -> openByType(a, "", 5, "分类"), host, "绘本", "听故事", "童话故事");
        tap(list.getWindow().getDecorView(), "童话故事");
        // The category detail lists the category's specials next to its stories.
        open(a -> { }, list, "晚安故事", "经典童话精选", "专题");
        open(a -> openByType(a, "30", 2, "看动画"), host, "全部", "动画故事", "儿歌视频");
        // a video sub-category (id above 100) opens the ordinary category page with its specials
        open(a -> openByType(a, "302", 2, "儿歌视频"), host, "儿歌视频", "儿歌动画", "视频");
    }

    @Test
    public void ranksShowHotAudioAndBooks() {
        // Type 26 takes no name and opens the ranks screen on its hot list.
        Activity ranks = open(a -> openByType(a, "", 26, null), host, "热播榜", "小星星", "猜猜我有多爱你");
        // 新上榜 lists the new specials with the day each came out
        ranks.findViewById(R.id.v_rank_new).performClick();
        // The fixed timestamp is formatted in the JVM's default zone, so the expected day follows
        // the zone the test runs in.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1717600000000L));
        assertTrue(StandIn.settleUntil(5000, () -> shows(ranks.getWindow().getDecorView(), "经典童话精选", day)));
    }

    @Test
    public void newResourcesShowsEachTypeNewestFirst() {
        // Each of the three tabs must show its first numbered row.
        Activity news = open(a -> openByType(a, "", 9, "新上架"), host, "音频", "视频", "绘本", "1.小星星", "1.刷牙歌", "1.彩虹色的花");
        // the audio tab's first page holds all its stories, down to the oldest
        assertTrue(scrolledToEndShows(news.getWindow().getDecorView(), "1.小星星", "10.狐狸和乌鸦"));
    }

    @Test
    public void momRecommendsAndWikiCopyTheirLinks() {
        // The recommendation screen must show a book and its quoted comment.
        Activity mom = open(a -> openByType(a, "", 25, "妈妈推荐"), host, "好饿的小毛虫", "豆豆妈妈：孩子百看不厌。");
        copyLink(mom, "http://m.story.example/recommend.html");
        // newest first, as the day labels over the items are grouped
        Activity wiki = open(a -> openByType(a, "", 27, null), host, "育儿百科", "1.彩虹色的花");
        assertTrue(scrolledToEndShows(wiki.getWindow().getDecorView(), "1.彩虹色的花", "两只老虎"));
        copyLink(wiki, "http://m.story.example/teach.html");
    }

    private static void copyLink(Activity screen, String link) {
        // The share menu opens a dialog whose copy-link entry puts the screen's link on the
        // clipboard. The first clip item must equal the expected link exactly.
        screen.findViewById(R.id.menu_share).performClick();
        StandIn.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.v_share_content_url).performClick();
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void specialTopicListToDetailWhosePaidItemsStayLockedAfterThePayDialog() {
        StandIn.signIn("13800010801");
        Activity list = open(a -> openByType(a, "", 8, "专题"), host, "晚安故事", "经典童话精选");
        tap(list.getWindow().getDecorView(), "经典童话精选");
        // The special's detail page must show its title and both of its tabs.
        Activity detail = open(a -> { }, list, "经典童话精选", "列表", "简介");
        assertTrue(detail instanceof SpecialDetailActivity);
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.recycler_view);
        RecyclerQuickAdapter<?, ?> adapter = (RecyclerQuickAdapter<?, ?>) items.getAdapter();
        // The adapter holds three items once the special has loaded.
        assertTrue(StandIn.settleUntil(5000, () -> adapter.getData().size() == 3));
        // isFree() reports true for an item that is still locked, as the assertions here and in
        // paidSpecialLocksItemsFromFreeNumUntilBought rely on.
        StoryListItemModel locked = (StoryListItemModel) adapter.getData().get(1);
        assertTrue(locked.isFree());
        items.scrollToPosition(2);
        StandIn.settle(200);
        // Adapter position 2 is data item 1, because the list's header row comes first.
        RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(2);
        row.itemView.performClick();
        // The pay dialog is expected to show a text reading exactly 12.
        assertTrue(StandIn.settleUntil(5000, () -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "12")));
        // The server answers the pay request with 101 while StubServer.paid is false, so the item
        // stays locked.
        assertEquals(101, StandIn.load(l -> { SpecialPayProvider p = new SpecialPayProvider(); p.setId("502"); p.loadData(l); }));
        assertTrue(locked.isFree());
    }

    /** Taps a special page's row as a user does (the list's header row comes first); returns its item. */
    private static StoryListItemModel tapItem(Activity detail, int index) {
        RecyclerView items = (RecyclerView) detail.findViewById(R.id.recycler_view);
        assertTrue(StandIn.settleUntil(5000, () -> ((RecyclerQuickAdapter<?, ?>) items.getAdapter()).getData().size() > index));
        items.scrollToPosition(index + 1);
        StandIn.settle(200);
        items.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        StandIn.settle(300);
        return (StoryListItemModel) ((RecyclerQuickAdapter) items.getAdapter()).getData().get(index);
    }

    @Test
    public void shareToUnlockSpecialOpensItsItemsAfterAShareWentOut() {
        StandIn.signIn("13800010803");
        Activity detail = open(a -> nav.openSpecialTopic(a, "505", "分享听寓言"), host, "分享听寓言", "列表");
        StoryListItemModel locked = tapItem(detail, 1);
        assertTrue(locked.isFree());
        // The locked tap offers the share dialog, which must hold this share target view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.v_share_content_weibo));
        // no sharing app is here: the result comes as a sharing SDK's callback posts it
        Bundle topic = new Bundle();
        // The extra bundle carries the topic id 505, which tells the page which special the share
        // was for.
        topic.putString("intent.extra.topic.id", "505");
        Bundle result = new Bundle();
        result.putInt("result", 1);
        result.putInt("platform", 4);
        result.putString("transaction", "share-1");
        result.putBundle("extra", topic);
        RxBus.get().post("tag.third.party.share.result", result);
        // the page reloads after the unlock; then a tap on the item opens the player
        assertTrue(StandIn.settleUntil(5000, () -> !tapItem(detail, 1).isFree()));
        assertEquals(ListenActivity.class.getName(), shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        SpecialDetailProvider reload = new SpecialDetailProvider();
        reload.setId("505");
        assertEquals(100, StandIn.load(reload::loadData));
        // A fresh fetch must show charge status 1 and no locked items.
        assertEquals(1, reload.getDetail().getChargeExt().getStatus());
        for (StoryListItemModel i : reload.getItems()) assertFalse(i.isFree());
        // only a share-to-unlock special opens this way
        assertEquals(101, StandIn.load(l -> { SpecialUnlockProvider p = new SpecialUnlockProvider(); p.setId("506"); p.loadData(l); }));
    }

    @Test
    public void vipOnlySpecialShowsTheOpenVipPopupAndStaysLocked() {
        StandIn.signIn("13800010804");
        Activity detail = open(a -> nav.openSpecialTopic(a, "506", "会员儿歌"), host, "会员儿歌", "列表");
        assertTrue(tapItem(detail, 1).isFree());
        // The popup is dismissed afterwards so it is not still reported as showing in a later
        // test.
        assertTrue(PopupManager.isResourcePopupShowing());
        PopupManager.dismissResourcePopup();
    }

    @Test
    public void albumAggregationAndAgeListsShowTheirSeries() {
        // The three routes take different ids and types, and each must list its series numbered
        // from 1.
        open(a -> nav.openAlbumListByIdName(a, "201", "听故事"), host, "1.晚安故事", "2.经典童话精选");
        open(a -> openByType(a, "702", 20, "睡前必听"), host, "1.晚安故事", "2.经典童话精选");
        open(a -> openByType(a, "701", 24, "0-3岁精选"), host, "1.绘本启蒙", "2.童话故事");
    }

    @Test
    public void agePopupOffersThreeLabelledAgesAndAPickChangesTheHomeAgeLabel() {
        // The recommended age is saved first so the finally block can restore and persist it,
        // keeping the pick from reaching later tests.
        int age = ConfigManager.getInstance().getRecommendAge();
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        assertTrue(StandIn.settleUntil(10000, () -> shows(home.getWindow().getDecorView(), "睡前绘本")));
        home.findViewById(R.id.parent_age_info).performClick();
        StandIn.settle(200);
        View popup = shadowOf(StandIn.app()).getLatestPopupWindow().getContentView();
        try {
            for (String label : new String[]{"0-3岁", "3-6岁", "6岁以上"}) {
                // Each age label must be clickable and laid out with a non-zero height, so it can
                // really be tapped.
                assertTrue(label, find(popup, label).isClickable() && find(popup, label).getHeight() > 0);
            }
            tap(popup, "6岁以上");
            assertEquals("6岁以上", ((TextView) home.findViewById(R.id.tv_age_info)).getText().toString());
        } finally {
            ConfigManager.getInstance().setRecommendAge(age);
            ConfigManager.getInstance().persistRecommendAge();
        }
    }

    @Test
    public void specialListAndCategoryWithoutSpecialsShowTheirFirstRowOnTheFirstScreen() {
        Activity special = open(a -> openByType(a, "503", 3, "绘本启蒙"), host, "列表", "1.小兔子乖乖");
        // getGlobalVisibleRect returns true only when part of the row is on screen, so the first
        // row must appear without scrolling.
        assertTrue(find(special.getWindow().getDecorView(), "1.小兔子乖乖").getGlobalVisibleRect(new android.graphics.Rect()));
        Activity books = open(a -> openByType(a, "112", 2, "认知绘本"), host, "1.好饿的小毛虫");
        assertTrue(find(books.getWindow().getDecorView(), "1.好饿的小毛虫").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void hotPictureBooksByPlays() {
        // The hot list is ordered by plays, and must show 5 rows down to the last.
        Activity hot = open(a -> nav.openFromJson(a, json("{\"router\":\"storyBook/hot/list\"}")), host, "1.猜猜我有多爱你", "2.好饿的小毛虫");
        assertTrue(scrolledToEndShows(hot.getWindow().getDecorView(), "1.猜猜我有多爱你", "5.彩虹色的花"));
        // the first is locked: it opens the paid special that holds it, with its rows
        ((RecyclerView) hot.findViewById(R.id.recycler_view)).scrollToPosition(0);
        StandIn.settle(300);
        tap(hot.getWindow().getDecorView(), "1.猜猜我有多爱你");
        // The locked first book opens its paid special. That special must list three rows, with
        // the paid book 1004 third.
        Activity special = open(a -> { }, hot, "经典童话精选", "共3个音频");
        List<?> rows = ((RecyclerQuickAdapter) ((RecyclerView) special.findViewById(R.id.recycler_view)).getAdapter()).getData();
        assertTrue(StandIn.settleUntil(5000, () -> rows.size() == 3));
        assertEquals("1004", ((StoryListItemModel) rows.get(2)).getResourceId());
    }

    @Test
    public void pictureViewerPagesItsUrlsAndWebVideoPageLoadsItsUrl() {
        Bundle b = new Bundle();
        ArrayList<String> urls = new ArrayList<>();
        urls.add("http://res.story-server.example/img/red.png");
        urls.add("http://res.story-server.example/img/blue.png");
        b.putStringArrayList("intent.extra.picture.url.list", urls);
        // Position 1 is expected to open the viewer on the second of the two pictures.
        b.putInt("intent.extra.picture.detail.position", 1);
        Activity pictures = Robolectric.buildActivity(PictureDetailActivity.class,
                new android.content.Intent(StandIn.app(), PictureDetailActivity.class).putExtras(b)).setup().get();
        ViewPager pager = (ViewPager) pictures.findViewById(R.id.picture_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The web video screen must load exactly the URL it was routed with.
        nav.openVideoDetailWebUrl(host, "http://m.story.example/video/3001.html");
        Activity web = StandIn.awaitStartedActivity(3000);
        assertTrue(web instanceof VideoDetailWebActivity);
        assertEquals("http://m.story.example/video/3001.html",
                shadowOf(firstOf(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void pictureScreenRoutedWithoutPicturesClosesQuietly() throws Exception {
        // The picture route without any list of pictures still starts the screen, which must
        // finish itself within the settle.
        assertTrue(StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject().put("router", "url/picture/detail")));
        Activity pictures = StandIn.awaitStartedActivity(3000);
        assertTrue(pictures instanceof PictureDetailActivity);
        StandIn.settle(300);
        assertTrue(pictures.isFinishing());
    }

    @Test
    public void manualUpgradeCheckSaysTheVersionIsLatest() throws Exception {
        AppUpgradeManager.getInstance().checkUpgradeManually(host);
        // With no newer version announced, the manual check only shows a toast saying the app is
        // up to date.
        assertTrue(StandIn.settleUntil(5000, () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));
        // the stand-in announces a newer version: the dialog offers it, and its button downloads the APK
        System.setProperty("stub.newerVersion", "true");
        // Collects the tasks that the downloader announces as finished on the bus.
        Downloads downloads = new Downloads();
        RxBus.get().register(downloads);
        try {
            AppUpgradeManager.getInstance().checkUpgradeManually(host);
            assertTrue(StandIn.settleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog));
            // its close button closes it, and the next check offers it again
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            AppUpgradeManager.getInstance().checkUpgradeManually(host);
            assertTrue(StandIn.settleUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog
                    && ShadowDialog.getLatestDialog().isShowing()));
            Dialog upgrade = ShadowDialog.getLatestDialog();
            assertTrue(shows(upgrade.getWindow().getDecorView(), "更新版本号：1.1.0"));
            // the downloader keeps the update folder of the test that first used it, which a later start
            // with no newer version deletes: a process of the app holds one folder throughout
            java.lang.reflect.Field folder = DownloadManager.class.getDeclaredField("updateDir");
            folder.setAccessible(true);
            ((java.io.File) folder.get(null)).mkdirs();
            upgrade.findViewById(R.id.btn_update_now).performClick();
            // the whole APK came, and its md5 matched the one the check named
            assertTrue(StandIn.settleUntil(10000, () -> !downloads.done.isEmpty()));
            assertTrue(downloads.done.get(0).getSavePath().endsWith("/story-1.1.0.apk"));
        } finally {
            RxBus.get().unregister(downloads);
            System.clearProperty("stub.newerVersion");
        }
    }

    /**
     * Subscriber that records each DownloadTask posted on the download-success tag.
     */
    public static class Downloads {
        final List<DownloadTask> done = new ArrayList<>();

        @Subscribe(tags = {@Tag("tag.download.normal.file.success")})
        public void onDone(DownloadTask task) {
            done.add(task);
        }
    }

    // ---- the rules the jobs rest on

    @Test
    public void newResourcesTagOnlyDaysNewerThanSeen() {
        // The 1 passed here selects the audio list. Its 10 items fit on one page, and they span 3
        // days newer than the last seen time.
        NewBookListProvider audio = new NewBookListProvider(1);
        assertEquals(100, StandIn.load(audio::loadData));
        assertEquals(10, audio.getItems().size());
        assertFalse(audio.haveMore());
        assertEquals(3, audio.getNewDays().size());
        // Once the list's last dateline is recorded as seen for type 1, a reload must tag no day
        // as new.
        UpdateTimeTracker.setLastUpdateByType(1, audio.getLastDateline());
        assertEquals(100, StandIn.load(audio::reloadData));
        assertTrue(audio.getNewDays().isEmpty());
    }

    @Test
    public void paidSpecialLocksItemsFromFreeNumUntilBought() {
        StandIn.signIn("13800010802");
        SpecialDetailProvider detail = new SpecialDetailProvider();
        detail.setId("502");
        assertEquals(100, StandIn.load(detail::loadData));
        List<StoryListItemModel> items = detail.getItems();
        // With freeNum 1, item 0 stays open, while items 1 and 2 report isFree() true, meaning
        // they are locked.
        assertEquals(1, detail.getDetail().getChargeExt().getFreeNum());
        assertFalse(items.get(0).isFree());
        assertTrue(items.get(1).isFree() && items.get(2).isFree());
        SpecialDetailProvider free = new SpecialDetailProvider();
        free.setId("501");
        assertEquals(100, StandIn.load(free::loadData));
        for (StoryListItemModel i : free.getItems()) assertFalse(i.isFree());
        // Only after the paid flag is set does the pay request succeed, and the reload must then
        // show every item open. tearDown resets the flag afterwards.
        StubServer.paid = true;
        assertEquals(100, StandIn.load(l -> { SpecialPayProvider p = new SpecialPayProvider(); p.setId("502"); p.loadData(l); }));
        assertEquals(100, StandIn.load(detail::reloadData));
        for (StoryListItemModel i : detail.getItems()) assertFalse(i.isFree());
    }

    @Test
    public void redDotsFollowTheServerTimesAndClearForTheTypeSeen() {
        // Setting type 0's last update to 0 makes every server time newer. resetSync then fetches
        // the times again, and both audio and book red dots must light.
        UpdateTimeTracker.setLastUpdateByType(0, 0);
        UpdateTimeTracker.resetSync();
        assertTrue(StandIn.settleUntil(5000, () -> UpdateTimeTracker.hasNewAudio() && UpdateTimeTracker.hasNewBook()));
        Activity news = open(a -> openByType(a, "", 9, "新上架"), host, "1.小星星");
        // the audio page is left for the video page: audio counts as seen
        ((ViewPager) news.findViewById(R.id.vp_content)).setCurrentItem(1);
        StandIn.settle(300);
        assertFalse(UpdateTimeTracker.hasNewAudio());
        assertTrue(UpdateTimeTracker.hasNewBook());
        assertTrue(UpdateTimeTracker.hasAnyUpdate());
    }

    /**
     * Turns the checked JSONException into an AssertionError, so the helper can be called inside
     * the opener lambdas.
     */
    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
