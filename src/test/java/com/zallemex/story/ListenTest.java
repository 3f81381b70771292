package com.zallemex.story;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.provider.SpecialDetailProvider;
import com.zallemex.story.listen.controllers.ListenActivity;
import com.zallemex.story.listen.controllers.ListenLockActivity;
import com.zallemex.story.listen.controllers.ListenManuscriptActivity;
import com.zallemex.story.listen.helper.ListenPlayUtils;
import com.zallemex.story.listen.helper.PlayTimeLimiter;
import com.zallemex.story.listen.service.ListenManager;
import com.zallemex.story.listen.service.ListenService;
import com.zallemex.story.manager.router.StoryNavigator;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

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

        finishStory();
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
    public void filtersKeepFreeAvailableAndBasicStories() {
        List<StoryListItemModel> paid = special("502");
        List<StoryListItemModel> all = new ArrayList<>(special("501"));
        all.addAll(paid);
        assertEquals(3, ListenPlayUtils.filterFreeStories(all).size());
        assertEquals(Arrays.asList("2001", "2002", "2003", "2004"), ids(ListenPlayUtils.filterAvailableStories(all)));
        assertEquals(3, ListenPlayUtils.filterBasicStories(all).size());
    }

    private static List<String> ids(List<StoryListItemModel> list) {
        List<String> out = new ArrayList<>();
        for (StoryListItemModel item : list) {
            out.add(item.getResourceId());
        }
        return out;
    }
}
