/*
 * Links one outgoing share to the book being read, and loads the share record for that book when
 * the share succeeds. startShare records the transaction id and attaches the book id as an extra.
 * onShareResult receives the result event on the "tag.third.party.share.result" tag. It passes the
 * result on to ShareBookProvider only for a successful result that carries this helper's
 * transaction and the book id.
 */
package com.zallemex.story.book.helper;

import android.os.Bundle;
import android.support.annotation.Keep;

import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.book.data.ShareBookProvider;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareResponse;

public class ReadingShareStatisticHelper  {
    /**
     * Null until startShare runs; a later startShare replaces it, so only the latest share started
     * by this instance is matched.
     */
    private String shareKey;

    public ReadingShareStatisticHelper() {
    }

    @Subscribe(tags = {
            @Tag("tag.third.party.share.result")
    })
    @Keep
    public void onShareResult(Bundle data) {
        ShareResponse response = ShareResponse.fromBundle(data);
        if (response == null) return;

        // 不是分享成功的结果
        if (response.getResultCode() != 1) return;

        // 不是自己发起的分享
        if (!response.matchesTransaction(shareKey)) return;

        // 没有额外信息
        if (response.getExtras() == null) return;

        // The key must match the one written in startShare, or the result is ignored.
        String bookId = response.getExtras().getString("myt_reading_id", null);
        if (bookId == null) return;

        ShareBookProvider provider = new ShareBookProvider();
        provider.setBookId(bookId);
        provider.loadData(null);
    }

    public void startShare(String bookId, BaseTransaction args) {
        // Must run before the share is sent, so the returned result carries both this transaction
        // id and the book id extra.
        this.shareKey = args.getTransactionId();

        Bundle bundle = new Bundle();
        bundle.putString("myt_reading_id", bookId);
        args.setExtraBundle(bundle);
    }
}
