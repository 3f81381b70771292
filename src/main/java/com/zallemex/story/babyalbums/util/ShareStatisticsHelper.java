/*
 * Counts successful shares of an album. startShare remembers the share transaction's id and stores
 * the album and template ids in its extra bundle. onShareResult, subscribed to the third-party
 * share result tag, accepts only a successful result for that same transaction. It then sends a
 * ShareCountRequest with the ids read back from the extras.
 */
package com.zallemex.story.babyalbums.util;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.babyalbums.model.BabyAlbum;
import com.zallemex.story.babyalbums.request.ShareCountRequest;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareResponse;

/**
 * 分享统计帮助类
 */

public class ShareStatisticsHelper {

    private ShareCountRequest shareCountRequest;
    private String pendingShareKey;

    @Subscribe(tags = {@Tag("tag.third.party.share.result")})
    @Keep
    public void onShareResult(Bundle bundle) {
        ShareResponse response = ShareResponse.fromBundle(bundle);
        // Result code 1 is treated as success. Once startShare records a newer transaction, any
        // result from an earlier one is ignored.
        if (response != null && response.getResultCode() == 1
                && response.matchesTransaction(pendingShareKey)
                && response.getExtras() != null) {
            Bundle extras = response.getExtras();
            String albumId = extras.getString("album.id", null);
            String tplId = extras.getString("album.template.id", null);
            if (albumId != null && tplId != null) {
                ShareCountRequest controller = getShareCountRequest();
                controller.setAlbumId(albumId);
                controller.setTplId(tplId);
                // 统计分享
                controller.loadData(null);
            }
        }
    }

    public ShareCountRequest getShareCountRequest() {
        // Created once and reused, with its ids overwritten before each request.
        if (shareCountRequest == null) {
            shareCountRequest = new ShareCountRequest();
        }
        return shareCountRequest;
    }

    public void startShare(BabyAlbum album, BaseTransaction transaction) {
        pendingShareKey = transaction.getTransactionId();
        Bundle bundle = new Bundle();
        bundle.putString("album.id", album.getId());
        bundle.putString("album.template.id", album.getTemplate().getId());
        transaction.setExtraBundle(bundle);
    }
}
