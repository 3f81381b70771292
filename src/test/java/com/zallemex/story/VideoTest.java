/*
 * Robolectric tests that drive the app's video screens from end to end: each test opens a screen
 * through StoryNavigator, works its views, then checks Robolectric shadows (media players, web
 * views, toasts, started activities) or the server's own answers, read again through the request
 * classes. setUp signs out, gives every media source a duration, records each MediaPlayer the app
 * creates, and grants the recording and storage permissions; after each test, screen subscriptions
 * are dropped. The private helpers open a video from its category list, wait for a given file to
 * play, find web views by walking the view tree, read a video's comments and type and send comment
 * text. The tests cover playback, likes, paid specials, comments and the web routes.
 */
package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;

import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.comment.media.EmojiManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.controllers.VideoDetailWebActivity;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.home.provider.CategoryDetailProvider;
import com.zallemex.story.home.provider.SpecialDetailProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.mycenter.controllers.ShopActivity;
import com.zallemex.story.video.controllers.VideoCommentDetailActivity;
import com.zallemex.story.video.request.CommentCount;
import com.zallemex.story.video.request.CommentSubmit;
import com.zallemex.story.video.request.LikeCheck;
import com.zallemex.story.videoplayer.NiceVideoPlayer;
import com.zallemex.story.webview.AndroidJavaScriptInterface;
import com.zallemex.story.webview.CommentJsInterface;
import com.zallemex.story.webview.InterceptWebActivity;
import com.zallemex.story.webview.WebViewActivity;
import com.zallemex.story.webview.WebViewLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Video detail and playback, comments (list, post, voice, emoji, reply detail), and the app's web pages. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Base of the file URLs the tests expect: plays builds video paths from it, and the voice test
     * expects uploads under RES plus /upload/.
     */
    private static final String RES = "http://res.story-server.example";
    /**
     * Every MediaPlayer made since setUp, in creation order, filled by the create listener; the
     * last entry is the app's current player, and comparing its size before and after an event
     * shows whether a new player was made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        StandIn.server();
        // Every test starts signed out; tests that need an account call StandIn.signIn themselves,
        // and the login-prompt tests rely on this.
        ConfigManager.getInstance().logout();
        // Any data source gets a 5000 ms duration and no preparation delay, so the shadow accepts
        // whatever URL the app sets instead of needing each file registered.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Catches players the app creates deep inside its own code, which the tests could not
        // reach otherwise.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Granted up front so the voice and emoji flows find the permissions already given and
        // don't stop at a request.
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void dropScreenSubscriptions() {
        // Runs after every test, passed or failed, so what one test's screens subscribed to cannot
        // reach the next test.
        StandIn.dropScreenSubscriptions();
    }

    /** Opens a video of a category from that category's list, as its list page does. */
    private Activity openVideo(int category, int index) {
        // Loads the category's list the way its page does; load must return 100 before getItems is
        // read.
        CategoryDetailProvider list = new CategoryDetailProvider();
        list.setId(category);
        assertEquals(100, StandIn.load(list::loadData));
        StoryListItemModel item = list.getItems().get(index);
        // The whole list becomes the playlist and the category id goes as a string; index must
        // fall within the loaded list or get throws.
        StoryNavigator.getInstance().openVideoWithList(StandIn.app(), item, list.getItems(), String.valueOf(category), 2);
        // Brings up the activity the navigator started; the 300 ms settle lets the player set up
        // before the caller checks it.
        Activity detail = StandIn.followStartedActivity();
        StandIn.settle(300);
        return detail;
    }

    /** Whether the last player the app made plays this catalogue video. */
    private boolean plays(String id) {
        // Example: plays("3002") expects the data source RES + "/video/3002.wav".
        DataSource file = DataSource.toDataSource(RES + "/video/" + id + ".wav");
        // Polled for up to 5000 ms because preparing and starting are asynchronous; only the
        // newest player is checked, so an older player still on the file does not count.
        return StandIn.settleUntil(5000, () -> {
            // players stays empty until the app makes its first player, so null here just means
            // keep waiting.
            MediaPlayer last = players.isEmpty() ? null : players.get(players.size() - 1);
            return last != null && file.equals(shadowOf(last).getDataSource())
                    && shadowOf(last).getState() == ShadowMediaPlayer.State.STARTED;
        });
    }

    /**
     * Takes the first WebViewLayout under root; if there is none, find returns null and the call
     * throws, failing the test.
     */
    private static ShadowWebView page(View root) {
        return shadowOf((WebView) find(root, WebViewLayout.class).getWebView());
    }

    /**
     * The video detail's comment list is a web page inside fl_comments_container.
     */
    private static ShadowWebView commentPage(Activity detail) {
        return page(detail.findViewById(R.id.fl_comments_container));
    }

    /**
     * Depth-first, pre-order search: root itself, then each child subtree in order; returns the
     * first match or null.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        // The instanceof check runs before the cast on each pass, so a plain View ends the loop at
        // once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads a video's comments from the server through CommentCount, so tests compare what the app
     * shows or posted with what is stored; the tests treat data[0] as the newest comment and count
     * as the total.
     */
    private static JSONObject comments(String videoId) throws Exception {
        CommentCount count = new CommentCount();
        count.setCommentId(videoId);
        assertEquals(100, StandIn.load(count::loadData));
        return count.getResponseContent();
    }

    /**
     * Uses the shared comment editor, which must already be shown: callers tap comment_hint or
     * make comment_editor visible first.
     */
    private static void send(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_text)).setText(text);
        screen.findViewById(R.id.send_btn).performClick();
    }

    private static String startedActivity() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is seen once; null when nothing was started.
        android.content.Intent next = shadowOf(StandIn.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    // ---- job 1: video detail and playback ----------------------------------------------------------

    @Test
    public void openingAVideoFromItsCategoryPlaysTheCataloguesFile() {
        // Category 302's first entry must play catalogue file 3002.
        Activity detail = openVideo(302, 0);
        assertTrue(plays("3002"));
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        // The playlist header and two of the category's titles must be on screen; the list of
        // texts is the failure message.
        assertTrue(texts.toString(), texts.contains("播放列表") && texts.contains("数字歌") && texts.contains("刷牙歌"));
    }

    @Test
    public void playlistGoesOnAfterTheEndAndAfterAnErrorCountdownAndKeepsTheChosenSpeed() {
        Activity detail = openVideo(302, 0);
        assertTrue(plays("3002"));
        // Opens the speed menu and picks 1.5x.
        detail.findViewById(R.id.vc_speed).performClick();
        detail.findViewById(R.id.vc_speed_150).performClick();
        NiceVideoPlayer player = detail.findViewById(R.id.video_player);
        assertEquals(1.5f, player.getSpeed(), 0.01f);
        // Ends the current video on the newest player; the app should move to the next entry,
        // 3003.
        shadowOf(players.get(players.size() - 1)).invokeCompletionListener();
        assertTrue(plays("3003"));
        assertTrue(StandIn.texts(detail.findViewById(R.id.video_title)).contains("刷牙歌"));
        // an error counts down 3, 2, 1, then the list wraps round to the first video
        shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        StandIn.settle(200);
        // Only 200 ms have passed, so the countdown is still showing and some text holds a 3.
        assertTrue(StandIn.texts(detail.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("3")));
        assertTrue(plays("3002"));
        // The chosen speed survives both the move on completion and the restart after the error,
        // on the player and on the speed button's label.
        assertEquals(1.5f, player.getSpeed(), 0.01f);
        assertTrue(StandIn.texts(detail.findViewById(R.id.vc_speed)).contains("1.5X"));
    }

    @Test
    public void likeAsksForLoginThenCountsOnceOnTheServer() {
        Activity detail = openVideo(301, 0);
        // Signed out by setUp, so the tap starts LoginActivity instead of liking.
        detail.findViewById(R.id.praise_layout).performClick();
        assertEquals(LoginActivity.class.getName(), startedActivity());
        // The first screen is closed and a fresh one opened after sign-in, so the detail reads the
        // signed-in state from the start.
        detail.finish();
        StandIn.signIn("13800040002");
        detail = openVideo(301, 0);
        StandIn.settle(500);
        detail.findViewById(R.id.praise_layout).performClick();
        LikeCheck check = new LikeCheck();
        check.setId("3001");
        // LikeCheck asks the server directly; polled because the like is sent asynchronously.
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.load(check::loadData) == 100 && check.isLiked()));
        // A second tap on a liked video must leave it liked on the server.
        detail.findViewById(R.id.praise_layout).performClick();
        StandIn.settle(500);
        assertEquals(100, StandIn.load(check::loadData));
        assertTrue(check.isLiked());
    }

    @Test
    public void paidVideoOfAPaidSpecialShowsItsLockAndThePayPopup() {
        // Opened with the special's whole list as its playlist.
        Activity detail = openFirstVideoOfPaidSpecial(false);
        assertTrue(plays("3004"));
        RecyclerView playlist = detail.findViewById(R.id.recycler_video_list);
        // Taps the second playlist entry, a paid video; its view holder exists only once the
        // RecyclerView has laid it out.
        playlist.findViewHolderForAdapterPosition(1).itemView.performClick();
        StandIn.settle(300);
        assertTrue(detail.findViewById(R.id.vc_charge_mask).isShown());
        assertTrue(StandIn.texts(detail.findViewById(R.id.vc_charge_mask)).contains("购买后可观看全部动画"));
        // The popup state is read through a static call, so the test dismisses the popup itself
        // before ending so it cannot reach later tests.
        assertTrue(PopupManager.isChargePopupShowing());
        PopupManager.dismissChargePopup();
    }

    @Test
    public void videoOfAPaidSpecialOpenedAloneStartsAgainWhenTheSpecialIsUnlocked() {
        openFirstVideoOfPaidSpecial(true);
        assertTrue(plays("3004"));
        // Players made so far; any later one shows the video was started again.
        int started = players.size();
        // The unlock event is posted with the special id 507 as its payload.
        RxBus.get().post("tag.special.unlock.success", "507");
        assertTrue(StandIn.settleUntil(5000, () -> players.size() > started));
        assertTrue(plays("3004"));
    }

    /**
     * Opens the free first video of the paid special 507 with the special: with the special's videos as its
     * playlist, as the special's page does, or alone.
     */
    private static Activity openFirstVideoOfPaidSpecial(boolean alone) {
        // Special 507's first item is the free video the tests expect to play, 3004.
        SpecialDetailProvider special = new SpecialDetailProvider();
        special.setId("507");
        assertEquals(100, StandIn.load(special::loadData));
        // The unit carries the special's detail to the screen alongside the video.
        AudioListUnitModel unit = new AudioListUnitModel();
        unit.setData(special.getDetail());
        StoryListItemModel first = special.getItems().get(0);
        // With alone, the playlist holds only the first video, so the screen sees none of the
        // special's other videos.
        List<StoryListItemModel> playlist = alone ? java.util.Collections.singletonList(first) : special.getItems();
        StoryNavigator.getInstance().openVideoWithRecommend(StandIn.app(), first, playlist, unit, 0, false);
        return StandIn.followStartedActivity();
    }

    // ---- job 2: comments ----------------------------------------------------------------------------

    @Test
    public void postedCommentIsHeldByTheServerAndHandedToThePage() throws Exception {
        StandIn.signIn("13800040003");
        Activity detail = openVideo(301, 0);
        ShadowWebView list = commentPage(detail);
        // The comment list is a bundled asset template, given its data through the tuerStoryAPI
        // JavaScript interface.
        assertEquals("file:///android_asset/mtd_template_video_comments.html", list.getLastLoadedUrl());
        // getData returns JSON whose result field must match the server's comment list string
        // exactly.
        String before = ((AndroidJavaScriptInterface) list.getJavascriptInterface("tuerStoryAPI")).getData();
        assertEquals(comments("3001").toString(), new JSONObject(before).getString("result"));

        detail.findViewById(R.id.comment_hint).performClick();
        send(detail, "小动物唱得真好");
        // The app hands the new comment to the page by evaluating t_comment.newReply(...); polled
        // since posting is asynchronous, and String.valueOf turns a null, before anything is
        // evaluated, into text.
        assertTrue(StandIn.settleUntil(5000, () -> String.valueOf(list.getLastEvaluatedJavascript()).startsWith("t_comment.newReply(")));
        JSONObject newest = comments("3001").getJSONArray("data").getJSONObject(0);
        assertEquals("小动物唱得真好", newest.getString("content"));
        // Strips the call wrapper to keep its JSON argument, whose result must equal the server's
        // newest comment.
        JSONObject handed = new JSONObject(list.getLastEvaluatedJavascript().replaceFirst("^t_comment\\.newReply\\((.*)\\)$", "$1"));
        assertEquals(newest.toString(), handed.getString("result"));
    }

    @Test
    public void commentNeedsLoginAndSomeText() throws Exception {
        // Taken before anything is sent, so the end can prove nothing was stored.
        int before = comments("3002").getInt("count");
        Activity detail = openVideo(302, 0);
        detail.findViewById(R.id.comment_hint).performClick();
        send(detail, "你好");
        // Still signed out, so sending opens login instead of posting.
        assertEquals(LoginActivity.class.getName(), startedActivity());
        StandIn.signIn("13800040004");
        // Whitespace-only text counts as empty: the app shows comment_null_tip and posts nothing.
        send(detail, "   ");
        StandIn.settle(500);
        assertEquals(StandIn.app().getString(R.string.comment_null_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments("3002").getInt("count"));
    }

    /** The microphone: Robolectric's MediaRecorder records nothing, this one writes some bytes. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * After the shadow's own start, writes 2048 zero bytes to the output path the app set, so
         * the app finds a non-empty file to upload.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[2048]);
            } catch (java.io.IOException e) {
                // A write failure fails the test at once rather than letting the upload run on a
                // missing file.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The Config below puts Microphone in place of Robolectric's MediaRecorder shadow for this
     * test only.
     */
    @Test
    @Config(shadows = Microphone.class)
    public void heldDownVoiceIsUploadedAndPostedAsAVoiceComment() throws Exception {
        StandIn.signIn("13800040005");
        // Entry 1 of category 302 is 3003, the video whose comments are checked below.
        Activity detail = openVideo(302, 1);
        // the first tap may only close the voice guide
        while (detail.findViewById(R.id.iv_voice_btn) == null || !detail.findViewById(R.id.iv_voice_btn).isShown()) {
            // Each tap is followed by a settle; the loop ends once iv_voice_btn is on screen.
            detail.findViewById(R.id.iv_add_voice).performClick();
            StandIn.settle(200);
        }
        View button = detail.findViewById(R.id.iv_voice_btn);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // Centre of the button in screen coordinates, where the touch events land.
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Down, 2600 ms of clock time, then up with the same down time, so the two events form one
        // held press.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        StandIn.settle(2600);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The newest comment on 3003 must carry a voice URL under RES plus /upload/; a JSON error
        // fails at once instead of polling on.
        assertTrue(StandIn.settleUntil(5000, () -> {
            try {
                JSONObject newest = comments("3003").getJSONArray("data").optJSONObject(0);
                return newest != null && newest.getString("voice").startsWith(RES + "/upload/");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
    }

    @Test
    public void emojiPanelShowsTheServersEmojiAndItsPatternIsPosted() throws Exception {
        StandIn.signIn("13800040006");
        Activity detail = openVideo(301, 0);
        detail.findViewById(R.id.comment_hint).performClick();
        detail.findViewById(R.id.add_emoji).performClick();
        // The emoji grid is filled asynchronously from the server, so the test waits for its first
        // child.
        assertTrue(StandIn.settleUntil(5000, () -> {
            RecyclerView grid = find(detail.findViewById(R.id.emoji_panel), RecyclerView.class);
            return grid != null && grid.getChildCount() > 0;
        }));
        find(detail.findViewById(R.id.emoji_panel), RecyclerView.class).getChildAt(0).performClick();
        // Tapping an emoji puts its text pattern, not an image, into the editor.
        assertEquals("[:微笑]", ((EditText) detail.findViewById(R.id.edit_text)).getText().toString());
        // Waits until the emoji image is saved under EmojiManager.emojiDir before sending.
        assertTrue(StandIn.settleUntil(5000, () -> new File(EmojiManager.emojiDir, "yellow.png").isFile()));
        detail.findViewById(R.id.send_btn).performClick();
        assertTrue(StandIn.settleUntil(5000, () -> {
            try {
                // Unlike the voice test, a JSON error here counts as not yet, and polling goes on.
                return "[:微笑]".equals(comments("3001").getJSONArray("data").getJSONObject(0).optString("content"));
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void replyOnTheThreadPageReachesTheServerAndBothPages() throws Exception {
        StandIn.signIn("13800040007");
        // The root comment is posted straight through CommentSubmit, so its id and uid come from
        // the server's answer.
        CommentSubmit root = new CommentSubmit();
        root.setId("3001");
        root.setComment("第一条评论");
        assertEquals(100, StandIn.load(root::loadData));
        String rootId = root.getResponseContent().getString("id");
        String rootUid = root.getResponseContent().getString("uid");
        Activity detail = openVideo(301, 0);
        ShadowWebView list = commentPage(detail);
        // the list page's tap on a comment
        ((CommentJsInterface) list.getJavascriptInterface("tuerStoryCommentAPI")).openVideoCommentDetail(rootId, rootUid, "", "", "");
        StandIn.settle(200);
        Activity thread = StandIn.followStartedActivity();
        assertTrue(thread instanceof VideoCommentDetailActivity);
        // Gives the thread page time to load its data.
        StandIn.settle(1000);
        ShadowWebView page = page(thread.findViewById(R.id.web_view_layout));
        assertEquals("file:///android_asset/mtd_template_comment_detail.html", page.getLastLoadedUrl());
        JSONObject data = new JSONObject(((AndroidJavaScriptInterface) page.getJavascriptInterface("tuerStoryAPI")).getData());
        // The thread page's data holds the root comment under result.root.
        assertEquals("第一条评论", new JSONObject(data.getString("result")).getJSONObject("root").getString("content"));

        // The editor is shown by hand rather than through the page's own tap.
        thread.findViewById(R.id.comment_editor).setVisibility(View.VISIBLE);
        send(thread, "我也喜欢");
        assertTrue(StandIn.settleUntil(5000, () -> String.valueOf(page.getLastEvaluatedJavascript()).contains("我也喜欢")));
        // The thread page gets newReply, while the list page below gets newSubComment.
        assertTrue(page.getLastEvaluatedJavascript().startsWith("t_comment.newReply("));
        assertTrue(StandIn.settleUntil(2000, () -> String.valueOf(list.getLastEvaluatedJavascript()).startsWith("t_comment.newSubComment(")));
        JSONObject held = comments("3001").getJSONArray("data").getJSONObject(0);
        // The server keeps the reply inside the root comment, which is still 3001's newest.
        assertEquals(rootId, held.getString("id"));
        assertEquals("我也喜欢", held.getJSONArray("replies").getJSONObject(0).getString("content"));
    }

    // ---- job 3: the app's web pages -----------------------------------------------------------------

    @Test
    public void webRoutesLoadTheirPages() throws Exception {
        // Each route is checked by the activity class it starts and the URL its web view last
        // loaded.
        StoryNavigator.getInstance().openPrivacyPolicy(StandIn.app());
        Activity policy = StandIn.followStartedActivity();
        assertTrue(policy instanceof WebViewActivity);
        assertEquals("http://m.story.example/policy.html?app=1", page(policy.getWindow().getDecorView()).getLastLoadedUrl());

        StoryNavigator.getInstance().openVideoDetailWebUrl(StandIn.app(), "http://m.story.example/video/1.html");
        Activity video = StandIn.followStartedActivity();
        assertTrue(video instanceof VideoDetailWebActivity);
        assertEquals("http://m.story.example/video/1.html", page(video.getWindow().getDecorView()).getLastLoadedUrl());

        // Must return true for the mycenter/shop router; its params become the shop's title and
        // page URL, both checked below.
        assertTrue(StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject("{\"router\":\"mycenter/shop\","
                + "\"params\":{\"intent.extra.nav.title\":\"商城\",\"intent.extra.webview.url\":\"http://m.story.example/shop.html\"}}")));
        Activity shop = StandIn.followStartedActivity();
        assertTrue(shop instanceof ShopActivity);
        assertEquals("http://m.story.example/shop.html", page(shop.getWindow().getDecorView()).getLastLoadedUrl());
        assertTrue(StandIn.texts(shop.getWindow().getDecorView()).contains("商城"));
    }

    @Test
    public void interceptPageOpensLinksInANewPageAndAFailedPageOffersRetry() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("intent.extra.webview.url", "http://m.story.example/vip.html");
        StoryNavigator.getInstance().openInterceptWebView(StandIn.app(), bundle);
        InterceptWebActivity vip = (InterceptWebActivity) StandIn.followStartedActivity();
        WebViewLayout layout = vip.findViewById(R.id.web_view_layout);
        ShadowWebView page = shadowOf((WebView) layout.getWebView());
        // The page is marked finished first, as after a real load, before asking how a link is
        // handled.
        page.getWebViewClient().onPageFinished(layout.getWebView(), "http://m.story.example/vip.html");
        // On the intercept page a link is taken over (true) and opened as a new WebViewActivity
        // with the link as its URL extra.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(layout.getWebView(), "http://m.story.example/vip/rule.html"));
        // peek leaves the intent queued, so followStartedActivity can open it next.
        android.content.Intent opened = shadowOf(StandIn.app()).peekNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://m.story.example/vip/rule.html", opened.getStringExtra("intent.extra.webview.url"));
        // a plain web page follows its links in place
        Activity plain = StandIn.followStartedActivity();
        WebViewLayout plainLayout = plain.findViewById(R.id.web_view_layout);
        assertFalse(shadowOf((WebView) plainLayout.getWebView()).getWebViewClient()
                .shouldOverrideUrlLoading(plainLayout.getWebView(), "http://m.story.example/vip/more.html"));

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; the page must then show
        // web_load_failure.
        page.getWebViewClient().onReceivedError(layout.getWebView(), -2, "net::ERR_NAME_NOT_RESOLVED", "http://m.story.example/vip.html");
        List<String> shown = StandIn.texts(vip.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(vip.getString(R.string.web_load_failure)));
        // Retry hides the failure text and loads the same URL again.
        vip.findViewById(R.id.web_error_retry).performClick();
        assertFalse(StandIn.texts(vip.getWindow().getDecorView()).contains(vip.getString(R.string.web_load_failure)));
        assertEquals("http://m.story.example/vip.html", page.getLastLoadedUrl());
    }
}
