/*
 * Sends the queued analytics message to the server and requests a fresh reporting policy, turning
 * each reply into a result code. onLogTrigger is the entry point. It first requests a policy when
 * the session began on an earlier day, then sends the message if setMessage has supplied one.
 * Replies go through parseResponse, which also hands any policy body to the shared PolicyManager
 * to apply and persist. A successful reply clears the session's pending data and marks it sent. A
 * failed send is stored in LogCache unless retryOnFailure is set.
 */
package com.m4399.b.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.m4399.analytics.upload.ConfigPrefs;
import com.m4399.analytics.upload.JsonBuilder;
import com.m4399.analytics.upload.LocalCache;
import com.m4399.analytics.upload.Logger;
import com.m4399.analytics.common.LogCache;
import com.m4399.analytics.upload.NetworkSender;
import com.m4399.report.data.EventBundle;
import com.m4399.analytics.model.Message;
import com.m4399.analytics.model.PolicyResponse;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class DailyLogSender implements NetworkSender.ActionListener {
    private final int logType = 1;
    private boolean enabled = false;
    private boolean initSent = false;
    private Context context;
    private Message message;
    private NetworkSender sender;
    private PolicyManager policyManager;
    private SessionInfo sessionState;
    private boolean retryOnFailure;

    /**
     * The sender reports actions back to this object, so its onAction runs a policy request, and
     * it also reports to the session state as a second listener; the policy manager is the
     * process-wide instance.
     */
    public DailyLogSender(Context context, SessionInfo sessionState) {
        this.context = context;
        this.sessionState = sessionState;
        this.sender = new NetworkSender(context);
        this.sender.setActionListener(this);
        this.sender.setListener(this.sessionState);
        this.policyManager = PolicyManager.getInstance(context);
    }

    /**
     * Maps a reply to 2 for success or 1 for failure: a body starting with "ok" gives 2 and one
     * starting with "no" gives 1. Any other body is parsed as a policy response. A parsed policy
     * is applied and saved before 2 is returned, a null parse result still returns 2, and a parse
     * exception returns 1.
     */
    private int parseResponse(byte[] data) {
        String str = new String(data, Charset.forName("UTF-8"));
        if (str.startsWith("ok")) {
            return 2; // success
        } else if (str.startsWith("no")) {
            return 1; // error
        } else {
            try {
                final PolicyResponse response = PolicyResponse.parse(str);
                if (response != null) {
                    // update policy
                    policyManager.updatePolicy(response);
                    policyManager.savePolicy();
                }
                return 2;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 1;
        }
    }

    /**
     * Expects a non-null message, which onLogTrigger checks before calling; an empty message is
     * skipped without any request.
     */
    private void sendLog(int connectionType) {
        final Message msg = message;
        if (msg.size() == 0) {
            Logger.debug("message is null");
            return;
        }

        EventBundle store = new EventBundle(msg, connectionType);
        String json = JsonBuilder.toJson(store, context);
        if (connectionType == 1) {
            Logger.debug("sendDailyLog: " + json);
        }
        byte[] data = null;
        try {
            data = json.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the platform default charset if UTF-8 is rejected.
            data = json.getBytes();
        }
        // A null reply counts as failure below, since result then stays 1.
        data = sender.sendData(data);
        // While initSent is false, a send with connectionType 0 clears the local cache whatever
        // the reply turns out to be.
        if (!initSent && connectionType == 0) {
            LocalCache.getInstance(context).clearCachedData();
        }

        int result = 1;
        if (data != null)
            result = parseResponse(data);
        switch (result) {
            case 1:
                if (connectionType == 1) {
                    Logger.debug("send Daily Log failed");
                }
                // The unsent message is kept in LogCache under its connection type only when
                // retryOnFailure is false.
                if (!retryOnFailure) {
                    LogCache c = new LogCache(context);
                    c.save(msg, connectionType);
                }
                Logger.error("connection error");
                break;
            case 2:
                // clear the pending data.
                if (sessionState.hasPendingData()) {
                    sessionState.clearPendingData();
                }
                // mark state as sent
                sessionState.markSent();
                // save last log ts.
                SharedPreferences.Editor sp = ConfigPrefs.getGeneralConfig(context).edit();
                // Only sends with connectionType 1 record their send time in the general config.
                if (connectionType == 1) {
                    Logger.info("send Daily Log success");
                    long ts = System.currentTimeMillis();
                    sp.putLong("last_daily_log_send_ts", ts).apply();
                }
                break;
            case 3:
                // mark state as sent
                sessionState.markSent();
                break;
        }
    }

    /**
     * Compares whole days since the epoch in UTC, not local time. A start at 86399999 ms is day 0
     * and a current time of 86400000 ms is day 1, so the result is true only one millisecond
     * later.
     */
    private boolean isNewDay() {
        long td = System.currentTimeMillis() / 86400000L;
        long ed = sessionState.startTime / 86400000L;
        return td != ed;
    }

    @Override
    public void onAction() {
        // request Policy
        sendPolicyRequest();
    }

    public void onLogTrigger(int connectionType) {
        // request Policy if necessary.
        if (isNewDay()) {
            sendPolicyRequest();
        }
        if (message != null) {
            sendLog(connectionType);
        }
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setPolicyListener(final PolicyListener listener) {
        this.policyManager.setListener(listener);
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    public void sendPolicyRequest() {
        byte[] data = sender.fetchConfig();
        int result = 1;
        if (data != null)
            result = parseResponse(data);
        switch (result) {
            case 1:
                Logger.error("connection error");
                break;
            case 2:
                // clear the pending data.
                if (sessionState.hasPendingData()) {
                    sessionState.clearPendingData();
                }
            // Case 2 has no break, so a successful reply also falls into this branch and marks the
            // state sent.
            case 3:
                // mark state as sent
                sessionState.markSent();
                break;
        }
    }
}
