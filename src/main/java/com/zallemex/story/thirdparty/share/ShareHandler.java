package com.zallemex.story.thirdparty.share;

import com.zallemex.story.thirdparty.share2.BaseTransaction;

/**
 * 分享
 */
public interface ShareHandler {

    /**
     * 分享内容
     *
     * @param message 需要分享的内容
     * @param type    所分享的平台
     */
    void share(BaseTransaction message, int type);
}
