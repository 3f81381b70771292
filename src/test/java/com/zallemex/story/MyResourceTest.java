/*
 * Runs Robolectric scenarios for the collection, download, play-history and search screens. Each
 * test prepares state through the app's managers, opens a screen through StoryNavigator, acts on
 * its views, then polls with StandIn.settleUntil until the expected text appears or disappears.
 * Every test starts from StandIn.server() and a logged-out user, and screen subscriptions are
 * dropped after each test. The private helpers find visible text in view trees, tap RecyclerView
 * rows, confirm dialogs, build StoryListItemModel instances from JSON and drive the search bar,
 * and most tests are built from them.
 */
package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.AppConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.download.DownloadModel;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;
import com.zallemex.story.mycenter.controllers.LoginActivity;
import com.zallemex.story.myresource.controller.CollectController;
import com.zallemex.story.myresource.controller.HistorySyncManager;
import com.zallemex.story.myresource.provider.FavoriteCheckProvider;
import com.zallemex.story.search.controllers.SearchResultFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My resources (collection, downloads, history) and search, run from their routes against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyResourceTest {

    @Before
    public void setUp() {
        StandIn.server();
        // Logging out after the server call leaves every test unsigned; tests that need an account
        // call StandIn.signIn themselves.
        ConfigManager.getInstance().logout();
    }

    @After
    public void dropScreenSubscriptions() {
        // JUnit runs @After methods after failed tests too, so screens left by a failing test are
        // still released.
        StandIn.dropScreenSubscriptions();
    }

    /**
     * Substring match: true when any text StandIn.texts returns under root contains the text, so
     * "小红帽" also matches the numbered history row "2.小红帽".
     */
    private static boolean shows(View root, String text) {
        for (String t : StandIn.texts(root)) {
            if (t.contains(text)) return true;
        }
        return false;
    }

    private static boolean shows(Activity activity, String text) {
        // Searches only the activity's own window; dialogs have separate windows, which
        // confirmDialog searches instead.
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The shown text view whose text holds this text, under a root. */
    private static TextView find(View view, String text) {
        return find(view, text, false);
    }

    /**
     * Depth-first pre-order search that returns the first TextView whose text equals (whole) or
     * contains the text, or null when nothing matches; a view that is not VISIBLE prunes its whole
     * subtree, so hidden rows and tabs never match.
     */
    private static TextView find(View view, String text, boolean whole) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only TextViews can match, but ViewGroups are still descended below.
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (whole ? shown.equals(text) : shown.contains(text))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, whole);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows this text. */
    private static void tapRow(Activity activity, String text) {
        // Climbs from the matched label to the view whose parent is the RecyclerView, which is the
        // row itself, and clicks that instead of the label; a text with no visible match gives
        // null here and the loop then throws NullPointerException.
        View v = find(activity.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
        // Callers check the delete button's enabled state right after a tap, so the click's
        // follow-up work gets 100 ms first.
        StandIn.settle(100);
    }

    private static void confirmDialog(String action) {
        // Uses only the latest shown dialog and exact matching, so the button label must equal the
        // text in full.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action, true).performClick();
    }

    private static StoryListItemModel story(String id, String name, int type) throws Exception {
        StoryListItemModel model = new StoryListItemModel();
        // Built through parse from a JSON object rather than through setters, with only id, name
        // and storyType set.
        model.parse(new JSONObject().put("id", id).put("name", name).put("storyType", type));
        return model;
    }

    private static void collect(String id) {
        new CollectController().collectResource(id, null);
        // Boolean.TRUE.equals treats a missing map entry as not yet collected, so the wait lasts
        // until the collect answer marks the id TRUE, failing the test after 5000 ms.
        assertTrue(StandIn.settleUntil(5000, () -> Boolean.TRUE.equals(ConfigManager.getInstance().getStoryStateMap().get(id))));
    }

    private static Activity open(java.util.function.Consumer<android.content.Context> opener) {
        // Runs the route with the application context and returns whatever activity StandIn
        // reports as started within 2000 ms.
        opener.accept(StandIn.app());
        return StandIn.awaitStartedActivity(2000);
    }

    private static Activity search(String word) {
        // Opens with an empty keyword and then types the word, so the search goes through the bar
        // rather than the route argument.
        Activity page = open(c -> StoryNavigator.getInstance().openSearchKeyword(c, ""));
        searchAgain(page, word);
        return page;
    }

    private static void searchAgain(Activity page, String word) {
        EditText bar = page.findViewById(R.id.et_search_bar_content);
        bar.requestFocus();
        bar.setText(word);
        // Clicking v_search submits the word; the 200 ms settle gives results time to load before
        // callers look.
        page.findViewById(R.id.v_search).performClick();
        StandIn.settle(200);
    }

    @Test
    public void storyCollectedFromThePlayerListsInMyCollectionAndIsDeletedThere() {
        StandIn.signIn("13800070001");
        collect("2001");
        Activity page = open(c -> StoryNavigator.getInstance().openMyCollection(c, null));
        // The collection list is given up to 10 s, more than other waits in this class.
        assertTrue(StandIn.settleUntil(10000, () -> shows(page, "三只小猪")));
        // Edit menu, select all, delete and confirm must run in this order; delete acts on the
        // current selection.
        page.findViewById(R.id.menu_edit_item).performClick();
        page.findViewById(R.id.v_edit_select_all_wrapper).performClick();
        page.findViewById(R.id.v_edit_delete).performClick();
        confirmDialog("确定");
        assertTrue(StandIn.settleUntil(10000, () -> !shows(page, "三只小猪")));
    }

    @Test
    public void downloadedBookListsUnderDownloads() throws Exception {
        // The story has storyType 0 and is expected on page 1 of the download pager; the 300 ms
        // settle lets the insert finish before the page reads it.
        DownloadManager.getInstance().insertModel(new DownloadModel(story("1002", "月亮晚安", 0)), null);
        StandIn.settle(300);
        Activity page = open(c -> StoryNavigator.getInstance().openMyDownload(c, null));
        ((ViewPager) page.findViewById(R.id.vp_content)).setCurrentItem(1);
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "月亮晚安")));
    }

    @Test
    public void playedStoriesShowInHistoryUntilTheTabIsCleared() throws Exception {
        StandIn.signIn("13800070002");
        // an earlier test's add may still count as loading: Robolectric dropped its answer between tests
        HistorySyncManager.getInstance().release();
        // the manager's one add request ignores a new record while the last one is still loading
        HistoryChanges changes = new HistoryChanges();
        RxBus.get().register(changes);
        try {
            // Each add waits for one more change event before the next, so count goes 0, then 1,
            // then 2.
            HistorySyncManager.getInstance().addRecord(story("2002", "小红帽", 1));
            assertTrue(StandIn.settleUntil(5000, () -> changes.count == 1));
            HistorySyncManager.getInstance().addRecord(story("2003", "两只老虎", 1));
            assertTrue(StandIn.settleUntil(5000, () -> changes.count == 2));
        } finally {
            // Unregistering in finally keeps a failed wait from leaving the subscriber on the
            // shared bus for later tests.
            RxBus.get().unregister(changes);
        }
        Activity page = open(c -> StoryNavigator.getInstance().openMyHistory(c, null));
        // Newest first: "2003", added last, is numbered 1 and "2002" is numbered 2.
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "1.两只老虎") && shows(page, "2.小红帽")));
        page.findViewById(R.id.menu_edit_item).performClick();
        // On this screen the edit menu leads straight to a confirmation dialog, unlike the
        // collection screen, which enters edit mode.
        confirmDialog("清空");
        assertTrue(StandIn.settleUntil(5000, () -> !shows(page, "小红帽") && !shows(page, "两只老虎")));
    }

    /**
     * Counts every Bundle posted on the history-changed tag; the bundle's content is ignored.
     */
    public static class HistoryChanges {
        int count;

        @Subscribe(tags = {@Tag("tag.history.record.changed")})
        public void onChange(Bundle bundle) {
            count++;
        }
    }

    @Test
    public void searchShowsTheCatalogueItemsInEachTab() {
        Activity page = open(c -> StoryNavigator.getInstance().openSearchKeyword(c, ""));
        searchAgain(page, "小");
        ViewPager pager = page.findViewById(R.id.content_view_pager);
        SearchResultFragment result = (SearchResultFragment) ((FragmentActivity) page).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Row i of tabs lists the groups tab i must show: 0 both, 1 audio only, 2 books only, 3
        // none; for example tab 2 must show "小兔子乖乖" and not "三只小猪".
        String[] audio = {"三只小猪", "小红帽"}, book = {"小兔子乖乖", "好饿的小毛虫"};
        String[][][] tabs = {{audio, book}, {audio}, {book}, {}};
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id plus
            // the position, which is how each tab's page is found without a reference to the
            // adapter.
            View v = result.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i).getView();
            // Waits until the tab has loaded either way: a name from either group or the no-result
            // text.
            assertTrue(StandIn.settleUntil(5000, () -> shows(v, "三只小猪") || shows(v, "小兔子乖乖") || shows(v, "没有找到")));
            for (String[] group : new String[][]{audio, book}) {
                // List.contains compares the arrays with equals, which for arrays is identity, so
                // this works only because tabs holds the same audio and book array objects.
                boolean expected = Arrays.asList(tabs[i]).contains(group);
                if (i == 0 && group == book) {
                    // on "all" the book group lies below the audio group
                    v.findViewById(R.id.recycler_view).scrollBy(0, 2000);
                    StandIn.settle(100);
                }
                // The message holds the tab index and the name, so a failure shows which tab and
                // which name went wrong.
                for (String name : group) assertEquals(i + " " + name, expected, shows(v, name));
            }
        }
    }

    @Test
    public void searchButtonOfTheListenStoriesHomeSearchesAudio() {
        // Only the search menu of this listen home is used; the search it opens is expected to
        // start on its audio tab.
        Activity listen = open(c -> StoryNavigator.getInstance().openByType(c, "", 7, "听故事", "", false, "", "", false));
        listen.findViewById(R.id.menu_search).performClick();
        Activity page = StandIn.awaitStartedActivity(2000);
        searchAgain(page, "小");
        ViewPager pager = page.findViewById(R.id.content_view_pager);
        // Reads the title of the page the pager is on after the search, not a fixed index.
        assertEquals("音频", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "三只小猪")));
    }

    @Test
    public void specialCollectedFromItsPageListsUnderSpecialsUntilUncollected() {
        Activity special = open(c -> StoryNavigator.getInstance().openSpecialTopic(c, "501", "晚安故事"));
        View collect = special.findViewById(R.id.menu_collection);
        // The special's page gets 300 ms before the first click.
        StandIn.settle(300);
        // setUp left the user logged out, so collecting starts LoginActivity instead.
        collect.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
        StandIn.signIn("13800070003");
        // The same button view is clicked after signing in; its selected state shows whether the
        // special is collected.
        collect.performClick();
        assertTrue(StandIn.settleUntil(5000, collect::isSelected));
        Activity page = open(c -> StoryNavigator.getInstance().openMyCollection(c, null));
        ((ViewPager) page.findViewById(R.id.vp_content)).setCurrentItem(3);
        assertTrue(StandIn.settleUntil(10000, () -> shows(page, "晚安故事")));
        // The collection page stays open while the special is uncollected, so the last wait shows
        // that list updating without being reopened.
        collect.performClick();
        assertTrue(StandIn.settleUntil(5000, () -> !collect.isSelected()));
        assertTrue(StandIn.settleUntil(10000, () -> !shows(page, "晚安故事")));
    }

    @Test
    public void searchWithNoHitShowsTheEmptyViewThatOpensFeedback() {
        Activity page = search("恐龙");
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "没有找到相关内容")));
        // The feedback link lies inside the empty view and must start FeedbackActivity.
        find(page.getWindow().getDecorView(), "我要反馈").performClick();
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(StandIn.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchHistoryKeepsTheFiveNewestWords() {
        Activity page = search("猪");
        // Six searches in all: "猪" is the oldest and must be dropped, leaving five.
        for (String word : new String[]{"歌", "月亮", "老虎", "花", "小"}) {
            searchAgain(page, word);
        }
        page.onBackPressed();
        View history = page.findViewById(R.id.tfl_search_history);
        // Waits for exactly five entries first, then checks their order, newest first.
        assertTrue(StandIn.settleUntil(3000, () -> StandIn.texts(history).size() == 5));
        assertEquals(Arrays.asList("小", "花", "老虎", "月亮", "歌"), StandIn.texts(history));
    }

    @Test
    public void editModeDeletesOnlyTheSelectedItems() throws Exception {
        StandIn.signIn("13800070003");
        collect("2001");
        collect("2002");
        Activity page = open(c -> StoryNavigator.getInstance().openMyCollection(c, null));
        assertTrue(StandIn.settleUntil(10000, () -> shows(page, "小红帽") && shows(page, "三只小猪")));
        View delete = page.findViewById(R.id.v_edit_delete);
        page.findViewById(R.id.menu_edit_item).performClick();
        // Nothing is selected yet, so delete starts disabled.
        assertFalse(delete.isEnabled());
        tapRow(page, "小红帽");
        assertTrue(delete.isEnabled());
        // Tapping select all twice toggles back to no selection, which disables delete again.
        page.findViewById(R.id.v_edit_select_all_wrapper).performClick();
        page.findViewById(R.id.v_edit_select_all_wrapper).performClick();
        assertFalse(delete.isEnabled());
        // Only "三只小猪" is selected now, so only it may be deleted.
        tapRow(page, "三只小猪");
        delete.performClick();
        confirmDialog("确定");
        assertTrue(StandIn.settleUntil(10000, () -> !shows(page, "三只小猪")));
        assertTrue(shows(page, "小红帽"));
        // Checks through FavoriteCheckProvider, not only on screen, that the unselected "2002" is
        // still collected.
        FavoriteCheckProvider check = new FavoriteCheckProvider();
        check.setId("2002");
        assertEquals(100, StandIn.load(check::loadData));
        assertTrue(check.isCollected());
    }

    @Test
    public void downloadedCopyOfAPaidStoryIsLockedAgainWhenItsChargeIsRefreshed() throws Exception {
        StandIn.signIn("13800070004");
        // bought once: stored as open; the stand-in now answers the album unbought
        StoryListItemModel paid = new StoryListItemModel();
        paid.parse(new JSONObject().put("id", "1004").put("name", "猜猜我有多爱你").put("storyType", 0)
                .put("charge", 2).put("chargeStatus", true));
        DownloadManager.getInstance().insertModel(new DownloadModel(paid), null);
        // mkdirs returns false when the directory already exists, so this assert also fails if the
        // book's directory is left over from before.
        assertTrue(new File(FileUtils.getDir("", "/.nomedia/.book/"), "1004").mkdirs());
        StandIn.settle(300);
        // Rebuilds the download id list from storage; the wait ends once "1004" is in it.
        ConfigManager.getInstance().refreshDownloadStoryIds();
        assertTrue(StandIn.settleUntil(3000, () -> ConfigManager.getInstance().getDownloadStoryIds().contains("1004")));
        Activity page = open(c -> StoryNavigator.getInstance().openMyDownload(c, null));
        ((ViewPager) page.findViewById(R.id.vp_content)).setCurrentItem(1);
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "猜猜我有多爱你")));
        // One more second so the refreshed charge is in place before the tap.
        StandIn.settle(1000);
        tapRow(page, "猜猜我有多爱你");
        assertEquals("会员已过期，请续费后收听", ShadowToast.getTextOfLatestToast());
        // The locked story must start no activity; only the toast is shown.
        assertNull(shadowOf(StandIn.app()).getNextStartedActivity());
    }

    @Test
    public void hotWordImagesFromConfigSearchTheirWord() {
        // Hot words come from the app config, so the config is loaded and awaited before the page
        // opens.
        AppConfigManager.getInstance().loadConfig();
        assertTrue(StandIn.settleUntil(5000, () -> ConfigManager.getInstance().getSearchWordFind() != null));
        Activity page = open(c -> StoryNavigator.getInstance().openSearchKeyword(c, ""));
        ViewGroup flow = page.findViewById(R.id.fl_search_find);
        assertTrue(flow.isShown());
        // Exactly one hot-word image is expected in the flow layout.
        assertEquals(1, flow.getChildCount());
        // Tapping the image fills the bar with its word and runs the search with it.
        flow.getChildAt(0).performClick();
        assertEquals("晚安故事", ((EditText) page.findViewById(R.id.et_search_bar_content)).getText().toString());
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "共找到音频专题1个")));
    }

    @Test
    public void typedPrefixSuggestsCatalogueNamesAndATapSearchesIt() {
        Activity page = open(c -> StoryNavigator.getInstance().openSearchKeyword(c, ""));
        EditText bar = page.findViewById(R.id.et_search_bar_content);
        bar.requestFocus();
        // the space typed after the word is not part of what it suggests for
        bar.setText("小 ");
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "小红帽") && shows(page, "小星星")));
        // Without the trailing space the same suggestions must come back.
        bar.setText("小");
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "小红帽") && shows(page, "小星星")));
        // Tapping a suggestion row writes its name into the bar and searches for it.
        tapRow(page, "小红帽");
        assertEquals("小红帽", bar.getText().toString());
        assertTrue(StandIn.settleUntil(5000, () -> shows(page, "共找到音频1个")));
    }

    @Test
    public void voiceSearchWithoutASpeechEngineShowsItsErrorText() {
        // Speech search is off unless this preference is set; the finally block turns it off
        // again.
        Config.setValue(PreferenceKey.IS_SPEECH_SEARCH_OPEN, true);
        // frames follow the clock: the speech animation's endless loop must not run the clock ahead
        ShadowChoreographer.setPaused(true);
        // Granting RECORD_AUDIO lets the touch go on without a permission prompt.
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        try {
            Activity page = open(c -> StoryNavigator.getInstance().openSearchKeyword(c, ""));
            long t = SystemClock.uptimeMillis();
            // Only ACTION_DOWN is sent, at 10,10 inside the view, with no matching up event.
            page.findViewById(R.id.tv_speech).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            assertTrue(StandIn.settleUntil(3000, () -> shows(page, "语音搜索维护中，请用文字搜索")));
        } finally {
            Config.setValue(PreferenceKey.IS_SPEECH_SEARCH_OPEN, false);
        }
    }
}
