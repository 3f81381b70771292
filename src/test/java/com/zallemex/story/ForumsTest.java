/*
 * Drives the forum topics, the learning tab and the message box end to end under Robolectric, then
 * reads the server's state back through the app's own providers to confirm what each tap stored.
 * setUp runs before every test, so each test starts signed out with no started activities queued,
 * and tests that need an account call StandIn.signIn first. detailOf801 walks from the forum list
 * to the first topic's detail screen and is shared by several tests. post re-fetches a topic so
 * its likes and comments can be checked apart from what the screen shows.
 */
package com.zallemex.story;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallemex.story.application.ApplicationActivity;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.forums.controllers.ForumsCommentDetailActivity;
import com.zallemex.story.forums.controllers.ForumsDetailActivity;
import com.zallemex.story.forums.request.CommentDetailProvider;
import com.zallemex.story.forums.request.ForumDetailRequest;
import com.zallemex.story.forums.routing.UrlRouter;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.MessageItem;
import com.zallemex.story.message.controllers.MessageCenterActivity;
import com.zallemex.story.message.controllers.NoticeDetailListActivity;
import com.zallemex.story.message.notification.MessageListLoader;
import com.zallemex.story.message.notification.MessageRedDotHelper;
import com.zallemex.story.message.notification.UnreadCountDataProvider;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.webview.AndroidJavaScriptInterface;
import com.zallemex.story.webview.CommentJsInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The learning tab, forum topics with likes, comments and replies, and the message box. */
@RunWith(RobolectricTestRunner.class)
public class ForumsTest {

    /**
     * StandIn.server() comes first so that the logout and every later request in the test have the
     * server to reach. Clearing the queue of started activities matters because
     * awaitStartedActivity and getNextStartedActivity would otherwise return launches left over
     * from an earlier test.
     */
    @Before
    public void setUp() {
        StandIn.server();
        ConfigManager.getInstance().logout();
        shadowOf(StandIn.app()).clearNextStartedActivities();
    }

    /** Lays a list out tall enough for its rows to exist, as a screen would. */
    private static RecyclerView laidOut(RecyclerView list) {
        // A RecyclerView creates and binds its child rows only during layout, so without this
        // measure and layout pass getChildAt(0) would return null. The 1080 by 4000 exact size is
        // tall enough for several rows to be bound at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Depth-first search in child order that returns the root itself when it already has the type.
     * It returns the first match only, so a screen with two WebViews yields the outer or earlier
     * one, and it returns null when nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Opens the forum list through the navigator, waits up to 2 s for that screen to start and up
     * to 5 s for its expected titles, then clicks the first row. The tests that use it treat the
     * topic it opens as id 801 when they fetch it again with post.
     */
    private static Activity detailOf801() {
        
        StoryNavigator.getInstance().openForumsList(StandIn.app(), null);
        Activity list = StandIn.awaitStartedActivity(2000);
        
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // settleUntil returns false on timeout, so wrapping it in assertTrue fails the test here
        // instead of letting it click an empty list.
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.texts(list.getWindow().getDecorView()).contains("怎样讲好睡前故事")));
        assertTrue(StandIn.texts(list.getWindow().getDecorView()).contains("亲子阅读"));
        // Without laidOut the list has no child views yet, and getChildAt(0) would return null.
        laidOut(rows).getChildAt(0).performClick();
        Activity detail = StandIn.awaitStartedActivity(2000);
        assertTrue(detail instanceof ForumsDetailActivity);
        
        // The result is not asserted; the call only waits until the WebView has loaded its page so
        // the JavaScript interfaces are in place. Callers assert the URL themselves.
        StandIn.settleUntil(5000, () -> shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl() != null);
        
        return detail;
    }

    /**
     * A new request per call, so nothing cached from an earlier fetch can hide what the server now
     * holds. The load must report code 100 or the test fails before the JSON is read.
     */
    private static JSONObject post(long id) throws Exception {
        ForumDetailRequest request = new ForumDetailRequest(id);
        assertEquals(100, StandIn.load(request::loadData));
        return request.getResponseContent();
    }

    /**
     * The learning tab is expected at index 1 of the fragment manager's fragments once its tab
     * view is clicked.
     */
    @Test
    public void learningTabShowsTheCatalogueSectionsAndItsAdsOpenTheirTargets() {
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        home.findViewById(R.id.tv_tab_learning).performClick();
        View tab = ((FragmentActivity) home).getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.recycler_view);
        // Waits for more than two adapter items, which means the catalogue data has arrived and is
        // not just the first rows.
        assertTrue(StandIn.settleUntil(10000, () -> list.getAdapter().getItemCount() > 2));
        List<String> shown = StandIn.texts(laidOut(list));
        // navigation grid, the teach (wiki) section and its items, then the mixed cards
        for (String text : new String[]{"认知绘本", "儿歌", "育儿百科", "两只老虎", "刷牙歌", "绘本启蒙", "儿歌动画", "森林音乐会"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // The first ViewPager under the tab is taken as the ad banner.
        ViewPager pager = find(tab, ViewPager.class);
        Set<String> opened = new HashSet<>();
        // Each banner child is clicked once, and the class of the activity it launched goes into a
        // set. Comparing sets checks that the ads together reach exactly the two targets, whatever
        // their order or count. A click that launches nothing would leave getNextStartedActivity
        // null and fail the test with an exception.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            opened.add(shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        }
        Set<String> targets = new HashSet<>();
        targets.add(ForumsDetailActivity.class.getName());
        targets.add(SpecialDetailActivity.class.getName());
        assertEquals(targets, opened);
    }

    @Test
    public void forumTopicOpensFromTheListAndTheServerHoldsItsLikeAndComment() throws Exception {
        StandIn.signIn("13800080001");
        Activity detail = detailOf801();
        WebView web = find(detail.getWindow().getDecorView(), WebView.class);
        // The detail screen renders through a local HTML template rather than a remote page.
        assertEquals("file:///android_asset/mtd_template_forums_detail.html", shadowOf(web).getLastLoadedUrl());
        // The page reads its data through the interface registered as tuerStoryAPI. getData
        // returns an envelope with a code and a result, and the result is itself a JSON string, so
        // it is parsed a second time.
        JSONObject handed = new JSONObject(((AndroidJavaScriptInterface) shadowOf(web).getJavascriptInterface("tuerStoryAPI")).getData());
        assertEquals(100, handed.getInt("code"));
        JSONObject page = new JSONObject(handed.getString("result"));
        assertEquals("亲子共读的好处", page.getString("title"));
        assertTrue(page.getString("content").contains("亲子共读"));

        detail.findViewById(R.id.praise_layout).performClick();
        ((EditText) detail.findViewById(R.id.edit_text)).setText("每晚读一本");
        detail.findViewById(R.id.send_btn).performClick();
        // String.valueOf turns a null last script into the text null, so startsWith is safe to
        // poll before any script has run. The page being told of the new comment marks the end of
        // the send.
        assertTrue(StandIn.settleUntil(5000, () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("t_comment.newComment")));

        // The like count comes back as the string 1, and the newest comment is expected at index 0
        // of the comments array.
        JSONObject held = post(801);
        assertTrue(held.getBoolean("isLiked"));
        assertEquals("1", held.getString("numLike"));
        assertEquals("每晚读一本", held.getJSONArray("comments").getJSONObject(0).getString("content"));
    }

    @Test
    public void replyOnACommentDetailReachesTheServer() throws Exception {
        StandIn.signIn("13800080002");
        Activity detail = detailOf801();
        WebView web = find(detail.getWindow().getDecorView(), WebView.class);
        // the page's "reply" link on the first comment (id 1, by user 20001)
        ((CommentJsInterface) shadowOf(web).getJavascriptInterface("tuerStoryCommentAPI"))
                .openForumsCommentDetail("1", "20001", "20001", "豆豆妈妈", "1");
        Activity thread = StandIn.awaitStartedActivity(2000);
        assertTrue(thread instanceof ForumsCommentDetailActivity);
        // Gives the comment thread screen time to bind its input views before text is typed.
        StandIn.settle(300);
        ((EditText) thread.findViewById(R.id.edit_text)).setText("谢谢分享");
        thread.findViewById(R.id.send_btn).performClick();
        WebView threadWeb = find(thread.getWindow().getDecorView(), WebView.class);
        assertTrue(StandIn.settleUntil(5000, () -> String.valueOf(shadowOf(threadWeb).getLastEvaluatedJavascript()).startsWith("t_comment.newReply")));

        // The forum id and comment id are set as strings, and both are needed to fetch the replies
        // under comment 1 of topic 801.
        CommentDetailProvider replies = new CommentDetailProvider();
        replies.setForumId("801");
        replies.setCommentId("1");
        assertEquals(100, StandIn.load(replies::loadData));
        String held = replies.getResponseContent().getJSONArray("data").toString();
        assertTrue(held, held.contains("谢谢分享"));
        // The reply that was already there must still be listed next to the new one.
        assertTrue(held.contains("坚持下来真不容易"));
    }

    @Test
    public void messageCenterFromTheMeTabListsMessagesAndATapMarksOneReadAndOpensIt() {
        StandIn.signIn("13800080003");
        Activity home = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
        // The settle lets the me tab's fragment attach before its message entry is looked up.
        home.findViewById(R.id.tv_tab_me).performClick();
        StandIn.settle(300);
        home.findViewById(R.id.view_mycenter_message).performClick();
        Activity center = StandIn.awaitStartedActivity(2000);
        assertTrue(center instanceof MessageCenterActivity);
        // Waits until some TextView shows exactly 1, which the test takes as the unread count
        // having loaded.
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.texts(center.getWindow().getDecorView()).contains("1")));
        ViewGroup classes = (ViewGroup) center.findViewById(R.id.ll_message_classes);
        // Three message class rows are expected; the third opens the notice list.
        assertEquals(3, classes.getChildCount());
        classes.getChildAt(2).performClick();
        Activity notices = StandIn.awaitStartedActivity(2000);
        assertTrue(notices instanceof NoticeDetailListActivity);
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.texts(notices.getWindow().getDecorView()).contains("兔耳朵小助手")));

        // Tapping the first notice marks it read and opens its target screen.
        laidOut((RecyclerView) notices.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        assertEquals(SpecialDetailActivity.class.getName(), shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        UnreadCountDataProvider unread = new UnreadCountDataProvider();
        // Marking read is asynchronous, so each poll reloads the unread counts from the server.
        // Class 3 must reach zero while class 1 stays at 1, which shows that only the tapped class
        // was cleared.
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.load(unread::loadData) == 100 && unread.getUnreadCount(3) == 0));
        assertEquals(1, unread.getUnreadCount(1));
    }

    @Test
    public void eachMessageTypeOpensItsScreen() throws Exception {
        StandIn.signIn("13800080004");
        MessageListLoader all = new MessageListLoader();
        assertEquals(100, StandIn.load(all::loadData));
        String[] expected = {ForumsDetailActivity.class.getName(), // 1101 reply on post 801
                "com.zallemex.story.video.controllers.VideoDetailActivity", // 1102 like on video 3001
                SpecialDetailActivity.class.getName()}; // 1103 notice about special 502
        assertEquals(3, all.getMessages().size());
        // The messages are expected in the server's order, which matches the expected array. Only
        // the first one's long extra is checked, and it must carry topic id 801.
        for (int i = 0; i < expected.length; i++) {
            StoryNavigator.getInstance().openMessageItem(StandIn.app(), all.getMessages().get(i));
            android.content.Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
            assertEquals(expected[i], opened.getComponent().getClassName());
            if (i == 0) assertEquals(801L, opened.getLongExtra("intent.extra_forums_detail_id", 0));
        }
        // a post that was deleted opens nothing
        MessageItem deleted = new MessageItem();
        // A hand-built item parsed from type 5 with delStatus 2 and an ext id. openMessageItem
        // must launch nothing for it, so the queue stays empty.
        deleted.parse(new JSONObject("{\"id\":1,\"type\":5,\"delStatus\":2,\"ext\":{\"id\":801}}"));
        StoryNavigator.getInstance().openMessageItem(StandIn.app(), deleted);
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
    }

    @Test
    public void aVisitorCanShareAPostButLikeAndCommentAskForLogin() throws Exception {
        // The like count is read before the visit so it can be compared after the blocked like.
        String likes = post(801).getString("numLike");
        // Sets the share link prefix. The copied link is expected to be that prefix followed by
        // the topic id and .html, which gives 801.html here.
        ConfigManager.getInstance().setForumsDetailWapUrl("http://m.story.example/forum/");
        ForumsDetailActivity detail = (ForumsDetailActivity) detailOf801();
        // Calling the menu handler with a null item opens the share dialog that ShadowDialog then
        // returns as the latest.
        detail.OnMenuItemClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.v_share_content_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.story.example/forum/801.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Without a signed-in account, both the like and the send must detour to LoginActivity
        // instead of calling the server.
        detail.findViewById(R.id.praise_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        ((EditText) detail.findViewById(R.id.edit_text)).setText("游客评论");
        detail.findViewById(R.id.send_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        // The settle gives any request that might still have been sent a chance to land before the
        // server is checked.
        StandIn.settle(300);
        JSONObject held = post(801);
        assertEquals(likes, held.getString("numLike"));
        assertFalse(held.getJSONArray("comments").toString().contains("游客评论"));
    }

    @Test
    public void aCommentWithAPictureIsPostedWithTheUploadedPictureUrl() throws Exception {
        StandIn.signIn("13800080005");
        // Writes a real 40 by 30 PNG into the cache directory so the upload has a file to read.
        // try-with-resources closes the stream before the path is handed over.
        java.io.File png = new java.io.File(StandIn.app().getCacheDir(), "forum-pic.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ForumsDetailActivity detail = (ForumsDetailActivity) detailOf801();
        // Hands over the picture path and the text the same way a picture picker's result would
        // arrive.
        detail.onResult(new java.util.ArrayList<>(java.util.Collections.singletonList(png.getAbsolutePath())), "看图");
        WebView web = find(detail.getWindow().getDecorView(), WebView.class);
        // This wait is 10 s instead of 5 s because the upload must finish before the comment is
        // posted.
        assertTrue(StandIn.settleUntil(10000, () -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("t_comment.newComment")));
        JSONObject mine = post(801).getJSONArray("comments").getJSONObject(0);
        assertEquals("看图", mine.getString("content"));
        // The stored picture must be a server URL containing /upload/, not the local file path.
        assertTrue(mine.toString(), mine.getJSONArray("pics").getString(0).contains("/upload/"));
    }

    @Test
    public void linksInAPostOpenTheTopicTheyNameOrElseTheWebView() {
        UrlRouter router = new UrlRouter(StandIn.app());
        // A link whose appSchema is forums_detail and whose forumId is numeric opens the detail
        // screen with that id as a long extra; here that is 802.
        router.handleUrl(null, "http://m.story.example/x.html?appSchema=forums_detail&forumId=802&title=t");
        android.content.Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(ForumsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(802L, opened.getLongExtra("intent.extra_forums_detail_id", 0));
        // A forumId that is not a number cannot be routed, so the whole link opens in the web view
        // under its URL extra.
        router.handleUrl(null, "http://m.story.example/x.html?appSchema=forums_detail&forumId=abc");
        opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals("http://m.story.example/x.html?appSchema=forums_detail&forumId=abc", opened.getStringExtra("intent.extra.webview.url"));
    }

    @Test
    public void redDotLightsAgainOnlyWhenTheUnreadCountRises() {
        // The sequence is: count 2 is marked read, so there is no update. Falling to 1 shows none,
        // rising to 3 above the count that was read shows one, and dropping to 0 clears it.
        MessageRedDotHelper.setUnreadCount(2);
        MessageRedDotHelper.markMessageBoxRead();
        assertFalse(MessageRedDotHelper.hasMessageBoxUpdate());
        MessageRedDotHelper.setUnreadCount(1);
        assertFalse(MessageRedDotHelper.hasMessageBoxUpdate());
        MessageRedDotHelper.setUnreadCount(3);
        assertTrue(MessageRedDotHelper.hasMessageBoxUpdate());
        MessageRedDotHelper.setUnreadCount(0);
        assertFalse(MessageRedDotHelper.hasMessageBoxUpdate());
    }
}
