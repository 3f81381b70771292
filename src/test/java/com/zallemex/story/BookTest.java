/*
 * Exercises the picture book features under Robolectric against the StandIn server: the reader and
 * its audio, read-along and recording, my works, downloads and chunked uploads. Setup grants the
 * permissions the screens ask for, reports Wi-Fi and gives every media source a 6 s length, so
 * playback positions can be checked in milliseconds. Robolectric binds no service for the app, so
 * tests that need playback build PlaybackServiceMediaPlayer themselves into the player field.
 * tearDown destroys it after letting pending answers land. Helpers fetch list items the way the
 * app's lists do, stand in for the microphone by writing into the recorder's output file, and
 * reach into the router to cancel a leftover play-count request.
 */
package com.zallemex.story;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.audio.AudioRecorder;
import com.zallemex.story.book.controllers.ReadActivity;
import com.zallemex.story.book.data.RecommendBookProvider;
import com.zallemex.story.book.helper.BookFileUtils;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.FileUtils;
import com.zallemex.story.manager.download.AbstractDownloadObserver;
import com.zallemex.story.manager.download.DeleteStoryProvider;
import com.zallemex.story.book.upload.ChunkUploader;
import com.zallemex.story.book.upload.UploadCallback;
import com.zallemex.story.manager.download.DownloadManager;
import com.zallemex.story.manager.download.StoryByTypeProvider;
import com.zallemex.story.book.controllers.RedirectActivity;
import com.zallemex.story.book.service.PlaybackService;
import com.zallemex.story.book.service.PlaybackServiceMediaPlayer;
import com.zallemex.story.book.views.flipview.FlipView;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.LoginActivity;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picture books: the reader, read-along, recording and publishing, my works, book downloads. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Set by each test that needs the playback service and destroyed in tearDown. It stays null in
     * tests that never build it.
     */
    private ServiceController<PlaybackServiceMediaPlayer> player;

    @Before
    public void setUp() {
        StandIn.server();
        // Granted up front, so no screen stops to ask for phone state, storage or microphone
        // access.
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
        // the app's one play-count request ignores new counts while loading: let its answer land
        // before Robolectric drops the main looper's pending messages
        StandIn.settle(500);
        // Only tests that built the service have one to destroy.
        if (player != null) {
            player.destroy();
        }
    }

    /** A book's list item as the app's lists get it from the server (md5, lock state ...). */
    private static StoryListItemModel book(String id) {
        RecommendBookProvider list = new RecommendBookProvider();
        // The wanted book is looked up in the recommendations served for another book: 1001's list
        // for 1003, and 1003's list for every other id.
        list.setBookId("1003".equals(id) ? "1001" : "1003");
        assertEquals(100, StandIn.load(list::loadData));
        // Returns the server's own item, with its md5 and lock state. An id missing from the list
        // fails the test.
        for (StoryListItemModel m : list.getBooks()) if (m.getResourceId().equals(id)) return m;
        throw new AssertionError("no book " + id);
    }

    /** Opens a book through the app's route and waits for its pages (plus the end page). */
    private ReadActivity openReader(String id, int pages) throws Exception {
        StoryNavigator.getInstance().openBook(StandIn.app(), book(id));
        ReadActivity read = (ReadActivity) StandIn.awaitStartedActivity(3000);
        // Android creates the bound player service; under Robolectric the test does
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        FlipView flip = read.findViewById(R.id.v_flip_book);
        // The flip view holds the book's pages plus the end page, hence pages + 1.
        assertTrue(StandIn.settleUntil(10000, () -> flip.getPageCount() == pages + 1));
        return read;
    }

    @Test
    public void readerShowsPageTwoWithItsSubtitleAndPlaysOnlyItsSliceOfTheAudio() throws Exception {
        // A leftover play-count request is cancelled and the current count read first, so only
        // this test's play can raise it.
        cancelLoadingPlayCount();
        int plays = plays("1001");
        ReadActivity read = openReader("1001", 3);
        // Opening the extra controls and turning subtitles on makes the shown page's subtitle
        // visible.
        read.findViewById(R.id.iv_ext_control).performClick();
        read.findViewById(R.id.cb_subtitle_control).performClick();
        StandIn.settle(1000); // the strip ignores a click within 1 s of the last one
        RecyclerView thumbs = read.findViewById(R.id.recycler_view);
        // Tapping thumbnail 1 must flip the book to page index 1, the second page.
        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        FlipView flip = read.findViewById(R.id.v_flip_book);
        StandIn.settleUntil(2000, () -> flip.getCurrentPage() == 1);
        assertEquals(1, flip.getCurrentPage());
        TextView subtitle = read.findViewById(R.id.tv_book_subtitle);
        assertTrue(subtitle.isShown());
        assertEquals("小兔子们关好了门。", subtitle.getText().toString());
        View page = null;
        // The flip view keeps several pages as children. The one tagged with index 1 is page two,
        // and its image must have loaded.
        for (int i = 0; i < flip.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(flip.getChildAt(i).getTag(R.id.playback_page_index))) page = flip.getChildAt(i);
        }
        assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());
        // page 2 is [2000, 4000) of the book's one track
        PlaybackServiceMediaPlayer service = player.get();
        // With a 6 s source, playback for page two must reach at least 2000 ms while below 4000.
        // It must then stop by itself between 4000 and 4100.
        assertTrue(StandIn.settleUntil(5000, () -> service.isPlaying() && service.getCurrentPosition() >= 2000));
        assertTrue(service.getCurrentPosition() >= 2000 && service.getCurrentPosition() < 4000);
        assertTrue(StandIn.settleUntil(5000, () -> !service.isPlaying()));
        assertTrue(service.getCurrentPosition() >= 4000 && service.getCurrentPosition() < 4100);
        // the player counted the play through the play/num route callback
        assertTrue(StandIn.settleUntil(5000, () -> plays("1001") > plays));
    }

    @Test
    public void aBookAudioThatCannotBeOpenedIsReportedEachTimeItIsAskedFor() {
        // Built directly, with no reader involved. The URL is registered in ShadowMediaPlayer to
        // throw IOException when it is set as a source.
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        String url = "http://localhost/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        // States are recorded as given and errors as -1. Exactly three errors and no state changes
        // are expected: one for each prepare and one for reprepare.
        List<Integer> heard = new ArrayList<>();
        PlaybackService.PlaybackListener listener = new PlaybackService.PlaybackListener() {
            public void onStateChanged(PlaybackService service, int state) {
                heard.add(state);
            }

            public void onPlayerError(PlaybackService service) {
                heard.add(-1);
            }
        };
        player.get().prepare(url, "1001", listener);
        player.get().prepare(url, "1001", listener);
        player.get().reprepare();
        assertEquals(Arrays.asList(-1, -1, -1), heard);
    }

    /**
     * The app's one play-count request ignores new counts while loading; an earlier test whose
     * answer Robolectric dropped between tests would keep it loading: it is cancelled first, as
     * its provider can be.
     */
    private static void cancelLoadingPlayCount() throws Exception {
        // Walks from StoryNavigator's main router to its callback map and the play/num entry. With
        // no router or no entry there is nothing to cancel.
        java.lang.reflect.Field router = StoryNavigator.class.getDeclaredField("mainRouter");
        router.setAccessible(true);
        java.lang.reflect.Field callbacks = com.m4399.framework.router.BaseRouter.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        Object routes = router.get(StoryNavigator.getInstance());
        Object callback = routes == null ? null : ((java.util.Map<?, ?>) callbacks.get(routes)).get("play/num");
        if (callback == null) {
            return;
        }
        // The provider to cancel is read from the callback's resourceModel field.
        java.lang.reflect.Field request = callback.getClass().getDeclaredField("resourceModel");
        request.setAccessible(true);
        ((com.m4399.framework.providers.NetworkDataProvider) request.get(callback)).cancelReuqest();
    }

    private static int plays(String id) {
        // Counts log records with this id and type 1. The log is copied first, so the loop walks a
        // fixed snapshot.
        int n = 0;
        for (JSONObject rec : new java.util.ArrayList<>(StandIn.server().log("count"))) {
            if (id.equals(rec.optString("id")) && "1".equals(rec.optString("type"))) n++;
        }
        return n;
    }

    @Test
    public void endPageRecommendsBooksAndNextBookOpensThroughTheRedirect() throws Exception {
        ReadActivity read = openReader("1001", 3);
        FlipView flip = read.findViewById(R.id.v_flip_book);
        // With three pages, index 3 is the end page, which must list a recommended title. Its
        // read-next button goes through RedirectActivity, which then starts the reader for 1002.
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
        // Book 1004 comes from the server locked. The reader shows the refusal text and holds no
        // pages, not even the end page.
        StoryNavigator.getInstance().openBook(StandIn.app(), book("1004"));
        ReadActivity read = (ReadActivity) StandIn.awaitStartedActivity(3000);
        StandIn.settle(1500);
        assertTrue(StandIn.texts(read.getWindow().getDecorView()).contains("购买专辑后才能阅读"));
        assertEquals(0, ((FlipView) read.findViewById(R.id.v_flip_book)).getPageCount());
    }

    @Test
    public void downloadFromTheReaderUnzipsTheBookAndListsIt() throws Exception {
        ReadActivity read = openReader("1002", 3);
        read.findViewById(R.id.v_book_download).performClick();
        // The download ids can be null before any download, so that is checked before contains.
        assertTrue(StandIn.settleUntil(10000, () -> ConfigManager.getInstance().getDownloadStoryIds() != null
                && ConfigManager.getInstance().getDownloadStoryIds().contains("1002")));
        // unzipped into the book's folder: its info and the page pictures the reader looks up
        assertTrue(BookFileUtils.getBookInfoJsonFile("1002").exists());
        assertTrue(BookFileUtils.getBookResourceUrl("1002", "http://res.story-server.example/img/blue.png").startsWith("file:"));
        // Download list 0 is expected to hold the downloaded book first.
        StoryByTypeProvider downloads = new StoryByTypeProvider(0);
        assertEquals(100, StandIn.load(downloads::loadData));
        assertEquals("1002", downloads.getStories().get(0).getResourceId());
        // deleting it, as the downloads editor does, drops the row and the book's folder
        new DeleteStoryProvider().deleteStories(downloads.getStories());
        java.io.File folder = BookFileUtils.getBookInfoJsonFile("1002").getParentFile();
        // Deleting removes the folder and the stored id. A fresh list then loads empty.
        assertTrue(StandIn.settleUntil(5000, () -> !folder.exists()));
        assertFalse(ConfigManager.getInstance().getDownloadStoryIds().contains("1002"));
        StoryByTypeProvider after = new StoryByTypeProvider(0);
        StandIn.load(after::loadData);
        assertTrue(after.isEmpty());
    }

    @Test
    public void bookTabHeaderShowsItsCategoriesAndItsBannerOpensTheBook() throws Exception {
        StoryNavigator.getInstance().openStoryBookList(StandIn.app(), null);
        Activity list = StandIn.awaitStartedActivity(3000);
        // The list screen must show its header categories. Tapping the banner queues an intent for
        // ReadActivity with book 1003, checked without following it.
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(list.getWindow().getDecorView()).contains("认知绘本")));
        list.findViewById(R.id.iv_book_activity).performClick();
        assertTrue(StandIn.settleUntil(2000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null));
        android.content.Intent open = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", ((StoryListItemModel) open.getSerializableExtra("intent.extra.book")).getResourceId());
    }

    @Test
    public void zipOverOneChunkGoesInPiecesAndAStoredFileIsNotSentAgain() throws Exception {
        // 2,500,000 random bytes from seed 7 split into three chunks of at most 1 MiB: 1,048,576 +
        // 1,048,576 + 402,848.
        byte[] zip = new byte[2_500_000];
        new java.util.Random(7).nextBytes(zip);
        java.io.File file = FileUtils.getFile("", "/.nomedia/.read/chunks/7007.zip");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), zip);
        Map<String, byte[]> uploads = StandIn.server().state("uploads", HashMap::new);
        // The number of stored uploads before the test, so the end can check that exactly one file
        // was added.
        int stored = uploads.size();
        String[] uris = new String[2];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            // Each round installs a callback that writes the URI or the failure into its own slot
            // and removes the file from the uploader either way.
            ChunkUploader.getInstance().setCallback(new UploadCallback() {
                @Override
                public void onSuccess(String uri) {
                    ChunkUploader.getInstance().removeFile(file.getPath());
                    uris[n] = uri;
                }

                @Override
                public void onFailure(String message) {
                    ChunkUploader.getInstance().removeFile(file.getPath());
                    uris[n] = "failed: " + message;
                }
            });
            // The upload starts after the callback is set. The wait ends as soon as this round's
            // slot fills.
            ChunkUploader.getInstance().upload(file.getPath(), file.getName());
            assertTrue(StandIn.settleUntil(10000, () -> uris[n] != null));
        }
        // three chunks of at most 1 MiB, merged in order once each got its 101
        assertArrayEquals(zip, uploads.get(uris[0]));
        // the second time file/exist finds it: same uri, nothing stored again
        assertEquals(uris[0], uris[1]);
        assertEquals(stored + 1, uploads.size());
    }

    @Test
    public void aReadingLeftUnpublishedIsListedInMyWorks() throws Exception {
        // Signed out first, so a user from an earlier test does not carry over to this one.
        ConfigManager.getInstance().logout();
        StandIn.signIn("13800120001");
        Bundle extras = new Bundle();
        extras.putString("intent.extra.book.id", "1003");
        StoryNavigator.getInstance().openBookReading(StandIn.app(), extras);
        Activity reading = StandIn.awaitStartedActivity(3000);
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        ViewPager pager = reading.findViewById(R.id.content_view_pager);
        assertTrue(StandIn.settleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1));
        // One click starts the recording, speak writes the take, and a second click stops it.
        // Finishing without publishing must show the toast about the work being saved to my works.
        reading.findViewById(R.id.v_record_layout).performClick();
        StandIn.settle(300);
        speak("page 1");
        reading.findViewById(R.id.v_record_layout).performClick();
        StandIn.settle(300);
        reading.finish();
        StandIn.settle(300);
        assertEquals("作品未发布，已保存在\"我的作品\"", ShadowToast.getTextOfLatestToast());
        Activity mine = openMyWorks();
        // My works must list the book's title.
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(mine.getWindow().getDecorView()).contains("好饿的小毛虫")));
    }

    /** No screen of the app opens My works: it is reached through the JSON route. */
    private static Activity openMyWorks() throws Exception {
        assertTrue(StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject().put("router", "bookpages/myreading")));
        return StandIn.awaitStartedActivity(3000);
    }

    @Test
    public void readAlongShowsTheBooksPagesAndPraiseNeedsLogin() throws Exception {
        // Signed out, so praising must route to the login screen. The pager must hold 4 items for
        // book 1001 and show page one's subtitle text.
        ConfigManager.getInstance().logout();
        Bundle extras = new Bundle();
        extras.putString("intent.extra.book.id", "1001");
        StoryNavigator.getInstance().openBookListening(StandIn.app(), extras);
        Activity listening = StandIn.awaitStartedActivity(3000);
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        ViewPager pager = listening.findViewById(R.id.content_view_pager);
        assertTrue(StandIn.settleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        assertTrue(StandIn.texts(listening.getWindow().getDecorView()).contains("兔妈妈出门去采蘑菇。"));
        listening.findViewById(R.id.ll_praise).performClick();
        assertTrue(StandIn.awaitStartedActivity(2000) instanceof LoginActivity);
    }

    @Test
    public void readAlongKeepsItsPagesWhenTheScreenIsRecreated() throws Exception {
        ConfigManager.getInstance().logout();
        Bundle extras = new Bundle();
        extras.putString("intent.extra.book.id", "1001");
        StoryNavigator.getInstance().openBookListening(StandIn.app(), extras);
        // The listening screen is built from the queued intent with an ActivityController, so the
        // test holds a controller it can recreate.
        StandIn.settleUntil(3000, () -> shadowOf(StandIn.app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(StandIn.app()).getNextStartedActivity();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        ViewPager pager = controller.get().findViewById(R.id.content_view_pager);
        assertTrue(StandIn.settleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        // The pager moves to the last item before recreating. After recreation, going back to item
        // 0 must still show the first page's text.
        pager.setCurrentItem(3);
        StandIn.settle(500);
        controller.recreate();
        ViewPager restored = controller.get().findViewById(R.id.content_view_pager);
        assertTrue(StandIn.settleUntil(10000, () -> restored.getAdapter() != null && restored.getAdapter().getCount() == 4));
        restored.setCurrentItem(0);
        StandIn.settle(500);
        assertTrue(StandIn.texts(controller.get().getWindow().getDecorView()).contains("兔妈妈出门去采蘑菇。"));
    }

    /**
     * RxBus subscriber that collects the book ids posted on the download failure tag. It is
     * registered before the download and unregistered after.
     */
    public static class Failures {
        final java.util.List<String> ids = new java.util.ArrayList<>();

        @Subscribe(tags = {@Tag("tag.download.failure")})
        public void onFailure(String id) {
            ids.add(id);
        }
    }

    @Test
    public void zipWhoseMd5DiffersFromTheItemsIsRejected() throws Exception {
        // Item 1005's md5 is replaced, so it no longer matches the served zip.
        StoryListItemModel item = book("1005");
        item.setMd5("00000000000000000000000000000000");
        Failures failures = new Failures();
        RxBus.get().register(failures);
        DownloadManager.getInstance().startDownloadTo(item, "http://res.story-server.example/book/1005.zip",
                new AbstractDownloadObserver() {
                    @Override
                    public void onComplete() {
                    }
                });
        // Once the failure event for 1005 arrives, neither the zip, nor the download id, nor an
        // unzipped info file may remain.
        assertTrue(StandIn.settleUntil(10000, () -> failures.ids.contains("1005")));
        RxBus.get().unregister(failures);
        assertFalse(FileUtils.getFile("", "/.nomedia/.book/1005.zip").exists());
        assertFalse(ConfigManager.getInstance().getDownloadStoryIds().contains("1005"));
        assertFalse(BookFileUtils.getBookInfoJsonFile("1005").exists());
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        // Copies the stream in 4 KiB pieces until read returns -1. Here it reads one zip entry at
        // a time, since ZipInputStream ends each entry's data at its boundary.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void aRecordingThatReachesItsLimitStopsAndItsTimerThreadEnds() {
        AudioRecorder recorder = AudioRecorder.getInstance();
        // The singleton may still hold another test's listener, so it is cleared first.
        recorder.setListener(null);
        recorder.prepare(new java.io.File(StandIn.app().getCacheDir(), "long.m4a").getPath(), 1, 44100, 64000, 1000, 0);
        recorder.start();
        // The recording must stop without a stop call within 5 s. Every thread running
        // AudioRecorder code must then end, and the app's over-length toast must show.
        assertTrue(recorder.isRecording());
        assertTrue(StandIn.settleUntil(5000, () -> !recorder.isRecording()));
        assertTrue(StandIn.settleUntil(5000, () -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(AudioRecorder.class.getName())))));
        assertEquals("录音时间过长，内容已保存", ShadowToast.getTextOfLatestToast());
    }

    /** Stands in for the microphone, which Robolectric's MediaRecorder lacks: the take's bytes go to the recorder's output file. */
    private static void speak(String words) throws Exception {
        // Reads the singleton's private MediaRecorder and writes the words as UTF-8 to the output
        // path its shadow reports. It has to run between the start and stop of a take.
        java.lang.reflect.Field f = AudioRecorder.class.getDeclaredField("recorder");
        f.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) f.get(AudioRecorder.getInstance());
        java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder).getOutputPath()), words.getBytes("UTF-8"));
    }

    @Test
    public void recordEveryPageAndPublishUploadsTheReadingToTheServer() throws Exception {
        ConfigManager.getInstance().logout();
        StandIn.signIn("13800020001");
        Bundle extras = new Bundle();
        extras.putString("intent.extra.book.id", "1001");
        StoryNavigator.getInstance().openBookReading(StandIn.app(), extras);
        Activity reading = StandIn.awaitStartedActivity(3000);
        player = Robolectric.buildService(PlaybackServiceMediaPlayer.class).create();
        ViewPager pager = reading.findViewById(R.id.content_view_pager);
        assertTrue(StandIn.settleUntil(10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        // For each page: start recording, speak, stop, then flip to the next page. After three
        // pages the pager is on item 3.
        for (int page = 0; page < 3; page++) {
            reading.findViewById(R.id.v_record_layout).performClick();
            StandIn.settle(300);
            assertTrue(AudioRecorder.getInstance().isRecording());
            speak("page " + (page + 1));
            reading.findViewById(R.id.v_record_layout).performClick();
            StandIn.settle(300);
            reading.findViewById(R.id.v_flip_next).performClick();
            StandIn.settle(300);
        }
        assertEquals(3, pager.getCurrentItem());
        // Pending work gets a second to run before publish is tapped.
        StandIn.settle(1000);
        reading.findViewById(R.id.iv_publish).performClick();
        Map<String, JSONObject> works = StandIn.server().state("diyBooks", HashMap::new);
        assertTrue(StandIn.settleUntil(10000, () -> !works.isEmpty()));
        JSONObject work = works.values().iterator().next();
        assertEquals("1001", work.getString("bookId"));
        // the server holds the zip of the takes, one <page>_<time>.aac entry per page
        Map<String, byte[]> uploads = StandIn.server().state("uploads", HashMap::new);
        Map<String, String> takes = new TreeMap<>();
        // Entry names like 1_<time>.aac are cut to the page number. The TreeMap sorts them, so one
        // string compares all three takes in page order.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploads.get(work.getString("file"))))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                takes.put(e.getName().replaceAll("_\\d+\\.aac$", ""), new String(readAll(zip), "UTF-8"));
            }
        }
        assertEquals("{1=page 1, 2=page 2, 3=page 3}", takes.toString());
        // my works lists it, and a page's praise through the callback route likes it
        reading.finish();
        Activity mine = openMyWorks();
        // pub_time is in seconds. It is turned into milliseconds and formatted in the default time
        // zone, and that date is what the list must show.
        String published = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(work.getLong("pub_time") * 1000));
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(mine.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("小兔子乖乖", published))));
        // Praise goes through the JSON callback route with the work's id and status 1. The work's
        // like object must then hold one entry.
        assertTrue(StoryNavigator.getInstance().openFromJson(StandIn.app(), new JSONObject().put("router", "callback/book/praise")
                .put("params", new JSONObject().put("intent.extra.book.id", work.getString("id")).put("intent.extra.book.status", 1))));
        assertTrue(StandIn.settleUntil(5000, () -> work.optJSONObject("like").length() == 1));
    }
}
