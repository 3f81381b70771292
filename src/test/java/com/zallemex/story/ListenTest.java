package com.zallemex.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.controllers.CategoryDetailActivity;
import com.zallemex.story.home.provider.SpecialDetailProvider;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.listen.controllers.ListenLockActivity;
import com.zallemex.story.listen.controllers.ListenManuscriptActivity;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.helper.PlayTimeLimiter;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.navigation.request.ConfigRequest;
import com.zallemex.story.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Story listening: the player, its engine and service, the sleep timer, the manuscript, the play
 * trace. Robolectric's MediaPlayer plays nothing: each source "lasts" a minute of looper time, and
 * a story is brought to its end by seeking, as a user drags the seek bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {
    private StubServer server;
    private ServiceController<ListenService> service;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        server = StandIn.server();
        // the host's network is mobile data: the user's setting allows playing over it
        ConfigManager.getInstance().setPlayWithCellular(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 50));
        // the tab host binds the service when the app starts; Android then creates it
        service = Robolectric.buildService(ListenService.class).create();
    }

    @After
    public void tearDown() {
        PlayTimeLimiter.getInstance().reset();
        for (ActivityController<?> activity : opened) {
            activity.pause().stop().destroy();
        }
        // the tab host unbinds when it closes: the service stops and releases the engine
        service.destroy();
    }

    private static List<StoryListItemModel> special(String id) {
        SpecialDetailProvider provider = new SpecialDetailProvider();
        provider.setId(id);
        assertEquals(100, StandIn.load(provider::loadData));
        return new ArrayList<>(provider.getItems());
    }

    private static boolean playing(int index) {
        return ListenManager.getInstance().isPlaying() && ListenManager.getInstance().getQueueIndex() == index;
    }

    private static void finishStory() {
        ListenManager.getInstance().seekTo(59950);
    }

    /** Taps a button the player guards against double taps: the user's taps are a second apart. */
    private static void tap(android.view.View button) {
        StandIn.settle(1000);
        button.performClick();
    }

    private static boolean shows(Activity activity, String text) {
        return StandIn.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Starts the activity the app asked for, as Android would, and closes it after the test. */
    private Activity follow() {
        assertTrue(StandIn.settleUntil(3000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(StandIn.app()).getNextStartedActivity();
        try {
            ActivityController<?> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            opened.add(0, controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private Activity openPlayer(List<StoryListItemModel> list, int position) {
        StoryNavigator.getInstance().openStoryListAt(StandIn.app(), list, position);
        Activity player = follow();
        assertTrue(player instanceof ListenActivity);
        return player;
    }

    @Test
    public void playsAListOfTwoNextMovesOnAndTheServiceShowsIt() {
        Activity player = openPlayer(special("501").subList(0, 2), 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        assertTrue(shows(player, "三只小猪"));
        assertTrue(shows(player, "上传者：故事姐姐"));
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        tap(player.findViewById(R.id.iv_playing_next));
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        assertTrue(shows(player, "小红帽"));
        // the notification's next button sends the implicit action the manifest declares
        service.get().onStartCommand(new Intent("com.zallemex.story.ACTION.PLAY_NEXT"), 0, 1);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
    }

    @Test
    public void aLockedStoryOfAPaidSpecialDoesNotPlay() {
        List<StoryListItemModel> list = special("502");
        assertEquals("2005", list.get(1).getResourceId());
        assertTrue(list.get(1).isFree());
        // the free first story plays; the next one is locked: the player stops and stays on the first
        Activity player = openPlayer(list, 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        tap(player.findViewById(R.id.iv_playing_next));
        StandIn.settle(500);
        assertFalse(ListenManager.getInstance().isPlaying());
        assertEquals("2004", ListenManager.getInstance().getCurrentItem().getResourceId());
        assertTrue(shows(player, "丑小鸭"));
    }

    @Test
    public void sleepTimerStopsAfterItsCountOfStories() {
        Activity player = openPlayer(special("501").subList(0, 2), 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        tap(player.findViewById(R.id.iv_playing_setplaytime));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.recycler_view);
        StandIn.settle(100);
        options.getChildAt(4).performClick(); // "3 stories"
        assertEquals(-3, ConfigManager.getInstance().getJumpIndex());
        StandIn.settle(100);
        assertTrue(player.findViewById(R.id.iv_playing_setplaytime).isSelected());

        // the first, the second, then the first again finish, and playback stops there
        finishStory();
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        finishStory();
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        finishStory();
        assertTrue(StandIn.settleUntil(3000, () -> !ListenManager.getInstance().isPlaying()));
        StandIn.settle(500);
        assertFalse(ListenManager.getInstance().isPlaying());
        assertEquals(0, ConfigManager.getInstance().getJumpIndex());
    }

    @Test
    public void manuscriptOpensFromThePlayer() {
        Activity player = openPlayer(special("501").subList(0, 1), 0);
        assertTrue(StandIn.settleUntil(3000, () -> player.findViewById(R.id.iv_listen_text).isEnabled()));
        player.findViewById(R.id.iv_listen_text).performClick();
        Activity manuscript = follow();
        assertTrue(manuscript instanceof ListenManuscriptActivity);
        assertTrue(StandIn.settleUntil(3000, () -> shows(manuscript, "从前有三只小猪，它们各自盖了一座房子……")));
    }

    @Test
    public void finishedStoryIsTracedAndScreenOffShowsTheLockScreen() throws Exception {
        server.log("trace").clear();
        openPlayer(special("501").subList(0, 2), 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        StandIn.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        StandIn.settle(100);
        Activity lock = follow();
        assertTrue(lock instanceof ListenLockActivity);
        assertTrue(shows(lock, "三只小猪"));

        // the story plays through to its end (a seek would leave most of it unplayed)
        ShadowLooper.shadowMainLooper().idleFor(java.time.Duration.ofSeconds(60));
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        assertTrue(StandIn.settleUntil(3000, () -> !server.log("trace").isEmpty()));
        JSONObject played = server.log("trace").get(0).getJSONObject("body").getJSONObject("Msgs");
        played = played.getJSONObject(played.keys().next()).getJSONArray("tuer_play_resource").getJSONObject(0)
                .getJSONObject("kv").getJSONObject("resource_info");
        assertEquals("2001", played.getString("resource_id"));
        assertEquals(1, played.getInt("play_percent"));
    }

    @Test
    public void queueWrapsBothWaysAndSingleModeRepeatsTheStory() {
        ListenManager manager = ListenManager.getInstance();
        ListenPlayUtils.startPlayback(special("501"), 2, null);
        assertTrue(StandIn.settleUntil(3000, () -> playing(2)));
        manager.playNext();
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        manager.playPrevious();
        assertTrue(StandIn.settleUntil(3000, () -> playing(2)));
        manager.setPlayMode(ListenManager.PlayMode.SINGLE);
        manager.playPrevious();
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        // the story ends and starts over from its beginning
        finishStory();
        assertTrue(StandIn.settleUntil(3000, () -> manager.getCurrentPosition() < 10000));
        assertTrue(playing(1));
        manager.setPlayMode(ListenManager.PlayMode.LOOP);
    }

    @Test
    public void aNewEngineRestoresTheQueueAtItsPlaceAndWaitsForPlay() {
        ListenPlayUtils.startPlayback(special("501"), 2, null);
        assertTrue(StandIn.settleUntil(3000, () -> playing(2)));
        StandIn.settle(300);
        // the app closes; on its next start the service restores the queue from history_queue
        service.destroy();
        service = Robolectric.buildService(ListenService.class).create();
        ListenManager manager = ListenManager.getInstance();
        assertTrue(StandIn.settleUntil(3000, () -> manager.getQueue().size() == 3));
        assertEquals(Arrays.asList("2001", "2002", "2003"), ids(manager.getQueue()));
        assertEquals(2, manager.getQueueIndex());
        StandIn.settle(300);
        assertFalse(manager.isPlaying());
        service.get().onStartCommand(new Intent("com.zallemex.story.ACTION.PLAY_TOGGLE"), 0, 1);
        assertTrue(StandIn.settleUntil(3000, () -> playing(2)));
    }

    @Test
    public void playerDownloadsAndSharesThePlayingStory() {
        // the start's config request gives the share pages' address
        assertEquals(100, StandIn.load(new ConfigRequest()::loadData));
        Activity player = openPlayer(special("501").subList(0, 2), 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
        // on mobile data the download asks first
        tap(player.findViewById(R.id.iv_audio_download));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续下载");
        assertTrue(StandIn.settleUntil(8000, () -> ConfigManager.getInstance().getDownloadStoryIds().contains("2001")));
        tap(player.findViewById(R.id.iv_audio_download));
        StandIn.settle(100);
        assertEquals(StandIn.app().getString(R.string.downloaded), ShadowToast.getTextOfLatestToast());

        tap(player.findViewById(R.id.iv_audio_share));
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接"));
        ClipboardManager clipboard = (ClipboardManager) StandIn.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.story.example/audio/2001.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void filtersKeepFreeAvailableAndBasicStories() {
        List<StoryListItemModel> paid = special("502");
        List<StoryListItemModel> all = new ArrayList<>(special("501"));
        all.addAll(paid);
        assertEquals(3, ListenPlayUtils.filterFreeStories(all).size());
        assertEquals(Arrays.asList("2001", "2002", "2003", "2004"), ids(ListenPlayUtils.filterAvailableStories(all)));
        assertEquals(3, ListenPlayUtils.filterBasicStories(all).size());
    }

    @Test
    public void playListShowsTheQueueAndRecommendedSpecialsAndATapPlaysAnItem() {
        // the playing row's Lottie animation repeats without end, and each of its frames moves the
        // clock on by one vsync: frames then run only as far as each settle moves the clock
        ShadowChoreographer.setPaused(true);
        Activity player = openPlayer(special("501"), 0);
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)
                && !ListenManager.getInstance().getRelatedStories().isEmpty()));
        tap(player.findViewById(R.id.iv_playing_list));
        assertTrue(StandIn.settleUntil(1000, () -> ShadowDialog.getLatestDialog() != null));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the queue, numbered, and the special the server recommends for the first story
        List<String> shown = Arrays.asList("01", "三只小猪", "02", "小红帽", "03", "两只老虎", "相关推荐", "经典童话精选");
        assertTrue(StandIn.texts(sheet).toString(), StandIn.settleUntil(3000, () -> StandIn.texts(sheet).containsAll(shown)));
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        list.getChildAt(2).performClick();
        assertTrue(StandIn.settleUntil(3000, () -> playing(2)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStoryRefusedTheAudioFocusStopsLoadingAndPlaysOnTheNextTry() {
        // a phone call holds the audio focus
        AudioManager audio = (AudioManager) StandIn.app().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        ListenPlayUtils.startPlayback(special("501"), 0, null);
        StandIn.settle(500);
        assertFalse(ListenManager.getInstance().isLoading());
        // after the call the user taps play again
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        ListenManager.getInstance().resume();
        assertTrue(StandIn.settleUntil(3000, () -> playing(0)));
    }

    /**
     * The window manager tells a shown activity's window that the app is visible; Robolectric adds
     * windows without it, so their views never hear that their window is visible.
     */
    private static void showWindow(Activity activity) throws Exception {
        Object root = activity.getWindow().getDecorView().getParent();
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
    }

    @Test
    public void miniPlayerOfAnAudioCategoryShowsTheStoryTogglesAndOpensThePlayer() throws Exception {
        ListenPlayUtils.startPlayback(special("501"), 1, null);
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        StoryNavigator.getInstance().openCategory(StandIn.app(), 211, "童话故事");
        Activity category = follow();
        assertTrue(category instanceof CategoryDetailActivity);
        showWindow(category);
        View bar = category.findViewById(R.id.blp_bottom_player);
        // the bar shows in an audio category, with the story that plays
        assertTrue(StandIn.settleUntil(5000, () -> StandIn.texts(bar).contains("小红帽")));
        tap(bar.findViewById(R.id.iv_bottom_player_play));
        assertFalse(ListenManager.getInstance().isPlaying());
        tap(bar.findViewById(R.id.iv_bottom_player_play));
        assertTrue(StandIn.settleUntil(3000, () -> playing(1)));
        tap(bar.findViewById(R.id.cl_bottom_player_parent));
        assertTrue(follow() instanceof ListenActivity);
        assertTrue(playing(1));
    }

    /** Clicks the shown view under root that reads text, as a user taps a labelled button. */
    private static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> ids(List<StoryListItemModel> list) {
        List<String> out = new ArrayList<>();
        for (StoryListItemModel item : list) {
            out.add(item.getResourceId());
        }
        return out;
    }
}
