/*
 * Base for share requests, holding an app key, a transaction id and an extras Bundle. The Bundle
 * mirrors the id under "transaction" and holds an optional payload under "extra". The constructor
 * sets a random UUID, so the id is already in extras before any caller code runs. Subclasses
 * supply getType.
 */
package com.zallemex.story.thirdparty.share2;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public abstract class BaseTransaction {
    private String appKey;

    /**
     * transaction
     */
    private String transactionId;

    /**
     * extra bundle
     */
    private Bundle extras;

    public BaseTransaction(String type) {
        appKey = type;
        extras = new Bundle();
        // Goes through the setter rather than the field, so the new id is also written into
        // extras.
        setTransactionId(UUID.randomUUID().toString());
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Set Extras as Bundle
     */
    public void setExtraBundle(Bundle bundle) {
        // The Bundle and String setters share the key "extra", so whichever is called last
        // replaces the other. A null argument is ignored; it does not clear the entry.
        if (bundle != null) {
            extras.putBundle("extra", bundle);
        }
    }

    public void setExtraString(String str) {
        if (str != null) {
            extras.putString("extra", str);
        }
    }

    /**
     * Get Extras.
     */
    public Bundle getExtras() {
        return extras;
    }

    /**
     * Returns the type of transaction.
     */
    public abstract String getType();

    /**
     * Sets a transaction id.
     */
    public void setTransactionId(String transactionId) {
        // Null or empty ids throw, so once the constructor has run, neither the field nor the
        // "transaction" entry can be cleared.
        if (!TextUtils.isEmpty(transactionId)) {
            this.transactionId = transactionId;
            putTransactionId();
        } else {
            throw new IllegalArgumentException("Transaction can't be empty");
        }
    }

    /**
     * Returns the transaction id.
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Adds the transaction id to extras.
     */
    private void putTransactionId() {
        extras.putString("transaction", getTransactionId());
    }
}
