package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.book.controllers.ReadActivity;
import com.zallemex.story.book.controllers.RedirectActivity;
import com.zallemex.story.book.service.PlaybackServiceMediaPlayer;
import com.zallemex.story.book.views.flipview.FlipView;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.router.StoryNavigator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture books: the reader, read-along, recording and publishing, my works, book downloads. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    private ServiceController<PlaybackServiceMediaPlayer> player;

    @Before
    public void setUp() {
        StandIn.server();
        shadowOf(StandIn.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // every media source lasts 6 s on this host
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // on Wi-Fi, so the reader streams without asking
        ConnectivityManager cm = (ConnectivityManager) StandIn.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        if (player != null) {
            player.destroy();
        }
    }

    private static StoryListItemModel book(String id, boolean unlocked) throws Exception {
        StoryListItemModel m = new StoryListItemModel();
        m.parse(new JSONObject().put("id", id).put("storyType", 0).put("chargeStatus", unlocked));
        return m;
    }

    /** Opens a book through the app's route and waits for its pages (plus the end page). */
    private ReadActivity openReader(String id, int pages) throws Exception {
        StoryNavigator.getInstance().openBook(StandIn.app(), book(id, true));
        ReadActivity read = (ReadActivity) StandIn.awaitStartedActivity(3000);
        // Android creates the bound player service; under Robolectric the test does
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        FlipView flip = read.findViewById(R.id.v_flip_book);
        assertTrue(StandIn.settleUntil(10000, () -> flip.getPageCount() == pages + 1));
        return read;
    }

    @Test
    public void readerShowsPageTwoWithItsSubtitleAndPlaysOnlyItsSliceOfTheAudio() throws Exception {
        ReadActivity read = openReader("1001", 3);
        read.findViewById(R.id.iv_ext_control).performClick();
        read.findViewById(R.id.cb_subtitle_control).performClick();
        StandIn.settle(300);
        RecyclerView thumbs = read.findViewById(R.id.recycler_view);
        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        FlipView flip = read.findViewById(R.id.v_flip_book);
        assertEquals(1, flip.getCurrentPage());
        TextView subtitle = read.findViewById(R.id.tv_book_subtitle);
        assertTrue(subtitle.isShown());
        assertEquals("小兔子们关好了门。", subtitle.getText().toString());
        View page = null;
        for (int i = 0; i < flip.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(flip.getChildAt(i).getTag(R.id.playback_page_index))) page = flip.getChildAt(i);
        }
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
        // page 2 is [2000, 4000) of the book's one track
        PlaybackServiceMediaPlayer service = player.get();
        assertTrue(StandIn.settleUntil(5000, service::isPlaying));
        assertTrue(service.getCurrentPosition() >= 2000 && service.getCurrentPosition() < 4000);
        assertTrue(StandIn.settleUntil(5000, () -> !service.isPlaying()));
        assertTrue(service.getCurrentPosition() >= 4000 && service.getCurrentPosition() < 4100);
    }

    @Test
    public void endPageRecommendsBooksAndNextBookOpensThroughTheRedirect() throws Exception {
        ReadActivity read = openReader("1001", 3);
        FlipView flip = read.findViewById(R.id.v_flip_book);
        flip.flipTo(3);
        StandIn.settle(500);
        View end = read.findViewById(R.id.goto_home_container);
        assertTrue(StandIn.texts(end).contains("月亮晚安"));
        end.findViewById(R.id.ll_read_next).performClick();
        Activity redirect = StandIn.awaitStartedActivity(2000);
        assertTrue(redirect instanceof RedirectActivity);
        Activity next = StandIn.awaitStartedActivity(2000);
        assertTrue(next instanceof ReadActivity);
        assertEquals("1002", ((StoryListItemModel) next.getIntent().getSerializableExtra("intent.extra.book")).getResourceId());
    }

    @Test
    public void lockedBookShowsTheServersRefusalAndNoPages() throws Exception {
        StoryNavigator.getInstance().openBook(StandIn.app(), book("1004", false));
        ReadActivity read = (ReadActivity) StandIn.awaitStartedActivity(3000);
        StandIn.settle(1500);
        assertTrue(StandIn.texts(read.getWindow().getDecorView()).contains("购买专辑后才能阅读"));
        assertEquals(0, ((FlipView) read.findViewById(R.id.v_flip_book)).getPageCount());
    }
}
