/*
 * Exercises the shared layer the app builds on. It covers paged providers over the server's
 * response envelope, the byte codec and keyed object store, RxBus delivery by tag and type, the
 * shell command runner, Config defaults and navigator routes. Tests that change shared settings,
 * such as the server's page size or a config value, put them back before they end.
 */
package com.zallemex.story;

import android.content.Intent;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.CommandHelper;
import com.m4399.framework.manager.threadpool.ThreadPoolManager;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.storage.BufferStream;
import com.m4399.framework.storage.ByteReader;
import com.m4399.framework.storage.ByteWriter;
import com.m4399.framework.storage.JSONObjectStorage;
import com.m4399.framework.storage.StorageBulider;
import com.m4399.framework.storage.WriteStorageTask;
import com.zallemex.story.home.controllers.SpecialDetailActivity;
import com.zallemex.story.home.provider.HotListProvider;
import com.zallemex.story.book.data.BroadcastBookProvider;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maker's framework layer as the app uses it: providers over the API envelope, RxBus, Config, routers. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

    @Test
    public void providerPagesByStartKeyAndReloadStartsOver() {
        HotListProvider provider = new HotListProvider();
        assertEquals(100, StandIn.load(provider::loadData));
        // With the default page size all five items fit on one page, so there is nothing more to
        // load.
        assertEquals(5, provider.getItems().size());
        assertFalse(provider.haveMore());
        // the five books in pages of three: the next page starts at the first page's startKey
        StandIn.server().cat.pageSize = 3;
        // The finally block restores the page size of 20 even when an assertion fails, so later
        // tests see the default paging.
        try {
            // reloadData drops what was loaded and fetches the first page: 3 of the 5 items, with
            // more to come.
            assertEquals(100, StandIn.load(provider::reloadData));
            assertEquals(3, provider.getItems().size());
            assertTrue(provider.haveMore());
            // loadData appends the next page, which starts at the first page's startKey: 3 + 2 = 5
            // items, and haveMore turns false.
            assertEquals(100, StandIn.load(provider::loadData));
            assertEquals(5, provider.getItems().size());
            assertFalse(provider.haveMore());
            // A reload after the last page returns to 3 items, which shows that reload starts over
            // instead of continuing.
            assertEquals(100, StandIn.load(provider::reloadData));
            assertEquals(3, provider.getItems().size());
        } finally {
            StandIn.server().cat.pageSize = 20;
        }
    }

    @Test
    public void serverCodeOtherThan100ReachesOnFailure() {
        // a picture book of a paid special topic that has not been bought
        BroadcastBookProvider provider = new BroadcastBookProvider();
        provider.setBookId("1004");
        // The server answers this book with code 101, which must reach the provider's failure path
        // together with a non-empty message.
        assertEquals(101, StandIn.load(provider::loadData));
        assertTrue(provider.getResopnseMessage().length() > 0);
    }

    @Test
    public void objectStoreKeepsOneRecordPerKeyAcrossSavesAndRemoves() throws Exception {
        ByteWriter writer = new ByteWriter();
        // A short and then an int must read back in the same order and widths. 70000 does not fit
        // in 16 bits, so reading it as the second value checks that the full 32 bits were written.
        writer.write((short) 300);
        writer.write(70000);
        ByteReader reader = new ByteReader(new BufferStream(writer.toArray()));
        assertEquals(300, reader.readInt16());
        assertEquals(70000, reader.readInt32());

        String dir = StandIn.app().getFilesDir().getPath();
        // The store is created through an empty anonymous subclass.
        StorageBulider store = new StorageBulider(dir, "test") {};
        // Two puts under a overwrite each other, and the store must keep only the later record.
        store.putObject("a", json("{\"v\":1}"));
        store.putObject("a", json("{\"v\":2}"));
        store.putObject("b", json("{\"v\":3}"));
        awaitStorageTasks("test");
        // Removing the same key twice must not fail or affect b.
        store.remove("a");
        store.remove("a");
        awaitStorageTasks("test");
        // a second store reads the files back
        StorageBulider reopened = new StorageBulider(dir, "test") {};
        assertFalse(reopened.exist("a"));
        JSONObjectStorage b = new JSONObjectStorage();
        reopened.loadObject("b", b);
        assertEquals(3, b.getJson().optInt("v"));
    }

    private static JSONObjectStorage json(String text) throws Exception {
        JSONObjectStorage storage = new JSONObjectStorage();
        storage.setJson(new JSONObject(text));
        return storage;
    }

    /**
     * Queues a WriteStorageTask under the same name whose run only counts down. The wait means the
     * store's earlier writes are done only if the pool runs this task after them. The assertion
     * fails if 5 s pass first.
     */
    private static void awaitStorageTasks(String name) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        ThreadPoolManager.getInstance().addTask(new WriteStorageTask(name) {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Delivery is chosen by both tag and parameter type: onA takes a String on tag a, and onB
     * takes an Integer on tag b.
     */
    public static class Listener {
        final List<Object> got = new ArrayList<>();

        @Subscribe(tags = {@Tag("tag.test.a")})
        public void onA(String value) {
            got.add(value);
        }

        @Subscribe(tags = {@Tag("tag.test.b")})
        public void onB(Integer value) {
            got.add(value);
        }
    }

    @Test
    public void rxBusDeliversByTagAndTypeUntilUnregistered() {
        Listener listener = new Listener();
        RxBus.get().register(listener);
        RxBus.get().post("tag.test.a", "x");
        // A String posted on tag b does not match onB's Integer parameter and must be dropped, as
        // must any post on tag c, which no method subscribes to.
        RxBus.get().post("tag.test.b", "not an integer");
        RxBus.get().post("tag.test.b", 7);
        RxBus.get().post("tag.test.c", "other tag");
        // The settle allows for delivery that happens on another thread or a later loop pass.
        StandIn.settle(100);
        assertEquals(java.util.Arrays.asList("x", 7), listener.got);
        RxBus.get().unregister(listener);
        // After unregister a post on a subscribed tag must not arrive, so the list stays at 2.
        RxBus.get().post("tag.test.a", "late");
        StandIn.settle(100);
        assertEquals(2, listener.got.size());
    }

    @Test
    public void shellCommandsEndEvenWhenTheyWriteMoreThanAPipeHolds() throws Exception {
        // The command runs on its own thread with a 20 s limit on get, so a run that never ends
        // fails the test instead of hanging it.
        ExecutorService runner = Executors.newSingleThreadExecutor();
        // 30000 lines are about 170 KB, more than a pipe's buffer
        CommandHelper.CommandResult shown = runner.submit(() -> CommandHelper.execCommand(
                new String[]{"seq 1 30000 >&2", "echo done"}, false, true)).get(20, TimeUnit.SECONDS);
        assertEquals("done\n", shown.successMsg);
        // The error text must end with the last number, which shows the whole stream was read and
        // not just a buffer's worth.
        assertTrue(shown.errorMsg.endsWith("\n30000\n"));
        // With output not collected, the same volume must still end with exit code 0.
        CommandHelper.CommandResult quiet = runner.submit(() -> CommandHelper.execCommand(
                new String[]{"seq 1 30000"}, false, false)).get(20, TimeUnit.SECONDS);
        assertEquals(0, quiet.result);
        runner.shutdown();
    }

    @Test
    public void configKeepsValuesAndFallsBackToTheKeyDefault() {
        Config.setValue(SysConfigKey.HTTP_ENVIRONMENT, "t2");
        assertEquals("t2", Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
        // Setting null removes the stored value, and reading falls back to the key's default,
        // online.
        Config.setValue(SysConfigKey.HTTP_ENVIRONMENT, null);
        assertEquals("online", Config.getValue(SysConfigKey.HTTP_ENVIRONMENT));
    }

    @Test
    public void routesOpenTheirScreensAndGuardedOnesAskForLogin() {
        StoryNavigator.getInstance().openSpecialTopic(StandIn.app(), "502", "经典童话精选");
        Intent opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertEquals(SpecialDetailActivity.class.getName(), opened.getComponent().getClassName());
        // This class never signs in, so the purchase route is expected to detour to LoginActivity.
        StoryNavigator.getInstance().openMyPurchase(StandIn.app(), null);
        opened = shadowOf(StandIn.app()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
    }
}
