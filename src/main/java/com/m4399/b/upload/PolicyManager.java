/*
 * Holds the process-wide reporting policy. It restores the policy from the private ".policy" file
 * when the single instance is first created, and savePolicy writes it back. updatePolicy accepts a
 * server response only when its version is at least the current one. It then copies the level,
 * version and send interval into the held Policy, stores the gzip flag in the send config and
 * notifies the listener. Persisting is a separate call to savePolicy.
 */
package com.m4399.b.upload;

import android.content.Context;

import com.m4399.analytics.upload.ConfigPrefs;
import com.m4399.analytics.upload.CrashUtils;
import com.m4399.analytics.model.Policy;
import com.m4399.analytics.model.PolicyResponse;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;

public class PolicyManager {
    private static PolicyManager instance;
    private PolicyListener listener;
    private Context context;
    private Policy policy = new Policy();

    PolicyManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * the first call is kept for the life of the process.
     */
    public synchronized static PolicyManager getInstance(Context context) {
        if (instance == null) {
            instance = new PolicyManager(context);
            instance.loadPolicy();
        }
        return instance;

    }

    public Policy getPolicy() {
        return policy;
    }

    public void updatePolicy(PolicyResponse response) {
        // Equal versions are accepted, so a resent policy with version 5 over a held version 5
        // still overwrites the fields and fires the listener.
        if (response != null && response.version >= this.policy.version) {
            this.policy.level = response.level;
            this.policy.version = response.version;
            this.policy.sendInterval = response.sendInterval;
            ConfigPrefs.getSendConfig(context).edit().putInt("gzip", response.gzip).apply();
            // notify policy change
            if (listener != null) {
                listener.onPolicyChanged(policy);
            }
        }
    }

    public void setListener(PolicyListener listener) {
        this.listener = listener;
    }

    /**
     * If the file is absent, unreadable or fails to parse, the default Policy from the field
     * initializer is kept.
     */
    public void loadPolicy() {
        File file = new File(context.getFilesDir(), ".policy");
        if (file.exists()) {
            FileInputStream fis = null;
            byte[] data = null;
            try {
                fis = context.openFileInput(".policy");
                data = CrashUtils.readBytes(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CrashUtils.closeQuietly(fis);
            }

            if (data != null) {
                try {
                    policy = Policy.parse(new String(data, Charset.forName("UTF-8")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void savePolicy() {
        if (policy != null) {
            try {
                byte[] data = policy.toJsonString().getBytes(Charset.forName("UTF-8"));
                CrashUtils.writeBytes(new File(context.getFilesDir(), ".policy"), data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
