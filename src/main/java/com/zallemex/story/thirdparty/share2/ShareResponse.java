/*
 * Rebuilds a share result from a Bundle keyed "result", "platform", "transaction" and "extra". The
 * class has no setters; callers compare it with the id of the BaseTransaction they sent by using
 * matchesTransaction.
 */
package com.zallemex.story.thirdparty.share2;

import android.os.Bundle;
import android.text.TextUtils;

public class ShareResponse {

    /**
     * result
     */
    private int resultCode;
    
    /**
     * platform
     */
    private int platform;

    /**
     * transactionId
     */
    private String transactionId;

    /**
     * extra bundle
     */
    private Bundle extras;


    public static ShareResponse fromBundle(Bundle bundle) {
        // Integer.MIN_VALUE marks a missing key, so a real result or platform equal to MIN_VALUE
        // is also rejected. "extra" is optional and may be null.
        int result = bundle.getInt("result", Integer.MIN_VALUE);
        int platform = bundle.getInt("platform", Integer.MIN_VALUE);
        String transaction = bundle.getString("transaction", null);
        Bundle extra = bundle.getBundle("extra");
        // Returns null rather than throwing when any required key is missing. The bundle argument
        // itself must be non-null.
        if (result != Integer.MIN_VALUE && platform != Integer.MIN_VALUE && transaction != null) {
            return new ShareResponse(result, platform, transaction, extra);
        }
        return null;
    }

    private ShareResponse(int resultCode, int platform, String transactionId, Bundle extras) {
        this.resultCode = resultCode;
        this.platform = platform;
        this.transactionId = transactionId;
        this.extras = extras;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * TextUtils.equals treats two nulls as equal, but a parsed response always has a non-null id,
     * so a null argument never matches.
     */
    public boolean matchesTransaction(String transactionId) {
        return TextUtils.equals(this.transactionId, transactionId);
    }
}
