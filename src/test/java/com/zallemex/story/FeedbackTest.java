package com.zallemex.story;

import android.app.Activity;
import android.widget.EditText;

import com.m4399.report.ErrorReporter;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.FeedbackActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The maker's feedback screen and error reports, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Before
    public void setUp() {
        StandIn.server();
    }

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
        StoryNavigator.getInstance().openFeedback(StandIn.app(), null);
        Activity feedback = StandIn.awaitStartedActivity(2000);
        assertTrue(feedback instanceof FeedbackActivity);
        StandIn.settle(1000);
        ((EditText) feedback.findViewById(R.id.edit_content)).setText("绘本声音太小了");
        feedback.findViewById(R.id.btn_send).performClick();
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("feedback", "绘本声音太小了")));
        assertTrue(StandIn.texts(feedback.getWindow().getDecorView()).contains("绘本声音太小了"));
    }

    @Test
    public void anErrorReportReachesTheReportUpload() {
        ErrorReporter.report(StandIn.app(), new IllegalStateException("page state lost"), true);
        assertTrue(StandIn.settleUntil(20000, () -> serverHolds("report", "page state lost")));
    }
}
