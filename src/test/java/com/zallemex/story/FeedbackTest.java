/*
 * Robolectric tests drive the feedback screen, the contact and picture-preview screens, error
 * reporting, analytics start-up and dialog queuing, and check the results in three places: the
 * per-name JSON logs of StandIn.server(), the text of the views on screen, and logcat. Each test
 * acts through the app's own entry points and then polls with StandIn.settleUntil until a
 * condition holds or the limit passes. The helpers serverHolds and reportedId scan those logs
 * under the list's lock, so a scan never races an entry being added. Most tests start from
 * openFeedback, which leaves a loaded FeedbackActivity on screen.
 */
package com.zallemex.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.m4399.dialog.BaseDialog;
import com.m4399.dialog.ResourceIds;
import com.m4399.dialog.Priority;
import com.m4399.feedback.config.FeedbackConfigKey;
import com.m4399.feedback.controllers.ContactSetActivity;
import com.m4399.feedback.controllers.PicturePreviewActivity;
import com.m4399.framework.config.Config;
import com.m4399.report.ErrorReporter;
import com.zallemex.story.navigation.controllers.SplashActivity;
import com.zallemex.story.playstat.PlayTraceReporter;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;
import com.zallemex.story.mycenter.widget.PaymentTypeDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The maker's feedback screen and error reports, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        // Called before every test so the server is up. The resend test calls StandIn.server()
        // again after stopServer, so this call also brings a stopped server back.
        StandIn.server();
    }

    /**
     * Matches against each entry's whole JSON text, so the text can be a plain value or a key and
     * value fragment such as "type":2. An empty log gives false.
     */
    private static boolean serverHolds(String name, String text) {
        List<JSONObject> log = StandIn.server().log(name);
        synchronized (log) {
            for (JSONObject entry : log) {
                if (entry.toString().contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void feedbackSendsATextThatTheServerHoldsAndTheListShows() {
        // The null second argument is passed as the app passes it. The screen is found as the next
        // activity started, not by building it directly.
        StoryNavigator.getInstance().openFeedback(StandIn.app(), null);
        Activity feedback = StandIn.awaitStartedActivity(2000);
        assertTrue(feedback instanceof FeedbackActivity);
        // Lets the screen finish loading before text is typed and sent.
        StandIn.settle(1000);
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("绘本声音太小了");
        feedback.findViewById(R.id.btn_send).performClick();
        // Waits for the server to receive the message before checking that the list shows it.
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("feedback", "绘本声音太小了")));
        StandIn.settle(500);
        assertTrue(StandIn.texts(feedback.getWindow().getDecorView()).contains("绘本声音太小了"));
        // the feedback screen has the web-view toolbar, whose close button leaves it
        feedback.findViewById(R.id.btn_custom_nav_close).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void anErrorReportReachesTheReportUpload() {
        ErrorReporter.report(StandIn.app(), new IllegalStateException("page state lost"), true);
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("report", "page state lost")));
    }

    /**
     * Same opening steps as the first test, without the type check, for the tests that follow.
     */
    private static Activity openFeedback() {
        StoryNavigator.getInstance().openFeedback(StandIn.app(), null);
        Activity feedback = StandIn.awaitStartedActivity(2000);
        StandIn.settle(1000);
        return feedback;
    }

    private static void send(Activity feedback, String text) {
        ((EditText) feedback.findViewById(R.id.edit_content)).setText(text);
        feedback.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Counts every view whose text is in the list, so one reply shown twice counts 2. This lets
     * the auto-reply test require exactly one.
     */
    private static int shown(Activity activity, List<String> texts) {
        int n = 0;
        for (String text : StandIn.texts(activity.getWindow().getDecorView())) {
            if (texts.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Depth-first search that returns the first matching view in child order. Only the view's own
     * visibility is checked, so a hidden view with the id is skipped while its children are still
     * searched.
     */
    private static View firstShown(View root, int id) {
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void feedbackSendsAnImageThatTheServerStoresAndTheListShows() throws Exception {
        FeedbackActivity feedback = (FeedbackActivity) openFeedback();
        // A real 40 by 30 PNG in the cache dir, so the upload has a readable file to send.
        File picture = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Passes the path as if it came back from the image picker, with a null first argument.
        feedback.onImagesSelected(null, Arrays.asList(picture.getAbsolutePath()));
        // The server entry whose JSON carries "type":2 is taken as the image message.
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("feedback", "\"type\":2")));
        // The check accepts view type 3 in either of the last two rows, so one row added after the
        // image still passes.
        android.support.v7.widget.RecyclerView list = feedback.findViewById(R.id.recycler_view);
        // the list's newest client message is an image row
        assertTrue(StandIn.settleUntil(3000, () -> list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 3
                || list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 2) == 3));
    }

    /**
     * The dialog's showDialog waits in a nested Looper.loop(); the legacy looper returns from it at
     * once, as the paused one can't leave it, so the dialog stays up for its button to be pressed.
     */
    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    public void aFailedMessageIsResentFromTheTwoButtonDialog() {
        Activity feedback = openFeedback();
        // With the server stopped the send fails, and the row gets its fail button.
        StandIn.stopServer();
        send(feedback, "离线时写的反馈");
        assertTrue(StandIn.settleUntil(20000, () -> firstShown(feedback.getWindow().getDecorView(), R.id.imgbtn_fail) != null));
        // The server is restarted before the resend, so the retry can succeed.
        StandIn.server();
        firstShown(feedback.getWindow().getDecorView(), R.id.imgbtn_fail).performClick();
        // The right button of the two-button dialog confirms the resend.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.ViewIds.btn_dialog_horizontal_right).performClick();
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("feedback", "离线时写的反馈")));
        // The fail button going away shows that the row's state was updated after the resend.
        assertTrue(StandIn.settleUntil(3000, () -> firstShown(feedback.getWindow().getDecorView(), R.id.imgbtn_fail) == null));
    }

    @Test
    public void anAutoReplyFollowsASendAtMostOnceAMinuteAndTheServersReplyShowsOnReopening() {
        // Replies are read from the app's resources, so the check follows whatever texts the array
        // holds.
        List<String> replies = Arrays.asList(StandIn.app().getResources().getStringArray(R.array.auto_replies));
        Activity feedback = openFeedback();
        // the phone has been up for more than the minute between auto-replies
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        send(feedback, "故事播放卡顿");
        // The first send is answered by exactly one auto reply.
        assertTrue(StandIn.settleUntil(20000, () -> shown(feedback, replies) == 1));
        send(feedback, "再补充一句");
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("feedback", "再补充一句")));
        // Extra time after the server receipt gives a second auto reply room to appear; the count
        // must still be 1.
        StandIn.settle(3000);
        assertEquals(1, shown(feedback, replies));
        // Reopening reloads the list, which should now hold the server's reply quoting the second
        // message.
        Activity again = openFeedback();
        assertTrue(StandIn.settleUntil(10000, () -> StandIn.texts(again.getWindow().getDecorView()).contains("收到你的反馈“再补充一句”，我们会尽快处理。")));
    }

    @Test
    public void theContactScreenSavesAPhoneEmailOrQqAndRefusesOtherText() {
        Activity feedback = openFeedback();
        // Tapping the header opens the contact screen as a new activity.
        feedback.findViewById(R.id.header_content_set).performClick();
        Activity contact = StandIn.awaitStartedActivity(2000);
        assertTrue(contact instanceof ContactSetActivity);
        EditText input = contact.findViewById(R.id.et_contact);
        Toolbar toolbar = contact.findViewById(R.id.toolbar);
        // Rejected inputs: plain words, digits mixed with letters, and an address with no dot
        // after the at sign.
        for (String bad : new String[]{"我的电话", "1380011abcd", "mama@example"}) {
            input.setText(bad);
            // Confirm is fired through the toolbar menu, as a tap on its item would.
            toolbar.getMenu().performIdentifierAction(R.id.confirm, 0);
            StandIn.settle(300);
            assertEquals(contact.getString(R.string.contact_invalid_alert), ShadowToast.getTextOfLatestToast());
            assertFalse(contact.isFinishing());
        }
        // Accepted inputs: an 11-digit phone number, a full email address, and an 8-digit number
        // as a QQ.
        for (String good : new String[]{"13800110001", "mama@example.com", "10086123"}) {
            input.setText(good);
            toolbar.getMenu().performIdentifierAction(R.id.confirm, 0);
            assertTrue(StandIn.settleUntil(10000, () -> good.equals(Config.getValue(FeedbackConfigKey.CONTACT))));
            // Each accepted value must also reach the server's feedbackContact log, not just the
            // local config.
            assertTrue(serverHolds("feedbackContact", good));
        }
        // Checked only after the loop, so every accepted value is confirmed on the same screen.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void thePicturePreviewHandsTheConfirmedPictureBack() {
        // The file is never written, so the preview must work from the URI alone.
        Uri picture = Uri.fromFile(new File(StandIn.app().getCacheDir(), "preview.png"));
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                new Intent(Intent.ACTION_VIEW, picture)).setup().get();
        assertTrue(preview.findViewById(R.id.imageView) instanceof ImageView);
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_ok, 0);
        assertTrue(preview.isFinishing());
        // Confirming returns RESULT_OK with the same URI as its data.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(picture, shadowOf(preview).getResultIntent().getData());
    }

    /** A page whose stop fails, as a broken fragment makes BaseActivity's onStop throw. */
    public static class BrokenPage extends Fragment {
        @Override
        public void onStop() {
            // super.onStop() runs first, as Fragment requires, so the failure comes from the throw
            // rather than a missed super call.
            super.onStop();
            throw new IllegalStateException("player released twice");
        }
    }

    @Test
    public void anActivityErrorIsQueuedUntilAnUrgentReportCarriesIt() {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(new BrokenPage(), "broken").commitNow();
        // Stopping the activity stops the fragment, which throws inside the activity's onStop.
        controller.pause().stop();
        StandIn.settle(2000);
        // After two seconds the stop error has still not been uploaded on its own.
        assertFalse(serverHolds("report", "player released twice"));
        ErrorReporter.report(StandIn.app(), new IllegalArgumentException("cover missing"), true);
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("report", "cover missing")));
        // The queued stop error reaches the server along with the later urgent report.
        assertTrue(serverHolds("report", "player released twice"));
    }

    /**
     * Every page number throws from this one line, so only the message differs between calls.
     */
    private static Throwable fromTheSamePlace(int page) {
        return new IllegalStateException("page " + page + " not loaded");
    }

    /**
     * Returns the err_id of the first object, found depth-first, whose content holds the text, or
     * null when none does.
     */
    private static String reportedId(String text) {
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> log = StandIn.server().log("report");
        synchronized (log) {
            for (JSONObject entry : log) {
                collect(entry, text, found);
            }
        }
        return found.isEmpty() ? null : found.get(0).optString("err_id");
    }

    /**
     * Searches objects and arrays at any depth, and also searches inside an object that already
     * matched.
     */
    private static void collect(Object node, String text, List<JSONObject> found) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (object.has("err_id") && object.optString("content").contains(text)) {
                found.add(object);
            }
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                collect(object.opt(keys.next()), text, found);
            }
        } else if (node instanceof org.json.JSONArray) {
            for (int i = 0; i < ((org.json.JSONArray) node).length(); i++) {
                collect(((org.json.JSONArray) node).opt(i), text, found);
            }
        }
    }

    @Test
    public void theErrorIdDigestsTheStackSoOnePlaceGivesOneId() {
        ErrorReporter.report(StandIn.app(), fromTheSamePlace(3), true);
        ErrorReporter.report(StandIn.app(), fromTheSamePlace(7), true);
        ErrorReporter.report(StandIn.app(), new UnsupportedOperationException("cover not loaded"), true);
        // The trailing newline in "page 3 not loaded\n" requires the content to continue past the
        // message.
        assertTrue(StandIn.settleUntil(20000, () -> reportedId("UnsupportedOperationException") != null
                && reportedId("page 7") != null && reportedId("page 3 not loaded\n") != null));
        String first = reportedId("IllegalStateException: page 3");
        // The id is 32 characters long.
        assertEquals(32, first.length());
        // Two messages from the same throw site give the same id, while a different exception
        // gives another.
        assertEquals(first, reportedId("IllegalStateException: page 7"));
        assertNotEquals(first, reportedId("UnsupportedOperationException"));
    }

    @Test
    public void analyticsStartsFromTheSplashAndAPlayEventIsBatchedAndFlushed() {
        Activity splash = StandIn.launch();
        assertTrue(splash instanceof SplashActivity);
        ((SplashActivity) splash).initAnalytics();
        assertTrue(cn.m4399.analy.core.Analytics.isEnabled());
        // A play report with just an id and a name is enough to produce the finish_play event.
        PlayTraceReporter play = new PlayTraceReporter();
        play.setResourceId("9001");
        play.setResourceName("小熊过河");
        play.report();
        // the splash's batch size is one event, so the batch is flushed at once
        assertTrue(StandIn.settleUntil(3000, () -> logged("Logger", "\"finish_play\"") && logged("Logger", "小熊过河")));
    }

    /**
     * Items whose message is null are skipped rather than matched.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A dialog of the queued priority. */
    static class QueuedDialog extends BaseDialog {
        QueuedDialog(Activity host) {
            super(host);
        }

        /**
         * High is the priority that goes through the queue, not the immediate path.
         */
        @Override
        public Priority getPriority() {
            return Priority.High;
        }
    }

    @Test
    public void theNormalPaymentDialogShowsAtOnceWhileQueuedDialogsWaitNewestFirst() {
        Activity host = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        PaymentTypeDialog pay = new PaymentTypeDialog(host);
        // The payment dialog uses normal priority and is showing as soon as show returns.
        pay.showWithPayType(2);
        assertTrue(pay.isShowing());
        pay.dismiss();
        BaseDialog first = new QueuedDialog(host), second = new QueuedDialog(host), third = new QueuedDialog(host);
        first.show();
        // A queued dialog is not shown by show() itself, only later, once the queue runs.
        assertFalse(first.isShowing());
        assertTrue(StandIn.settleUntil(5000, first::isShowing));
        second.show();
        third.show();
        StandIn.settle(500);
        // While one queued dialog is showing, later ones keep waiting.
        assertFalse(second.isShowing() || third.isShowing());
        first.dismiss();
        // After the dismissal the newest waiting dialog, third, comes next, ahead of second.
        assertTrue(StandIn.settleUntil(5000, third::isShowing));
        assertFalse(second.isShowing());
        // closed at once, before the queue's next look: the queue still goes on to the last one
        third.dismiss();
        assertTrue(StandIn.settleUntil(5000, second::isShowing));
        second.dismiss();
    }
}
