/*
 * Tags a share transaction with a special id and, when the matching successful result arrives on
 * the bus, opens a page for that id. share must run before the result is posted, because it stores
 * the token the result is checked against. Nothing here registers the instance on the bus, so the
 * owner has to.
 */
package com.zallemex.story.helper;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.manager.PageNavigator;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareResponse;

/**
 * 专题分享结果统计帮助类
 */

public class SpecialShareStatisticHelper {
    private String shareToken;

    @Subscribe(tags = {@Tag("tag.third.party.share.result")})
    @Keep
    public void onShareResult(Bundle bundle) {
        ShareResponse response = ShareResponse.fromBundle(bundle);
        if (response == null || response.getResultCode() != 1
                || !response.matchesTransaction(shareToken)) {
            return;
        }
        Bundle extras = response.getExtras();
        if (extras == null) {
            return;
        }
        String id = extras.getString("special_id", null);
        // Both a missing and an empty id end the handler before any page is opened.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        PageNavigator.getInstance().open(id, 14);
    }

    /**
     * Storing the token lets a later call take over, so only the most recent transaction's result
     * is acted on.
     */
    public void share(String specialId, BaseTransaction transaction) {
        shareToken = transaction.getTransactionId();
        Bundle bundle = new Bundle();
        bundle.putString("special_id", specialId);
        transaction.setExtraBundle(bundle);
    }
}
