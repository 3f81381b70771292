/*
 * Sends a share item to Weibo as a webpage card with accompanying text through the Weibo SDK's
 * WbShareHandler. The SDK handler is created and registered in the constructor, so each instance
 * can share at once. share() accepts only platform code 5 and items that are ShareMessage or
 * ShareMediaMessage. Every other case calls release(), which drops the SDK handler.
 */
package com.zallemex.story.thirdparty.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.SocialAction;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareMediaMessage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

public class WeiboShareHandler extends SocialAction implements ShareHandler {

    /**
     * Set to null by release(); sendMessage checks it, so after release any further send is
     * silently skipped.
     */
    private WbShareHandler shareHandler;

    public WeiboShareHandler(Activity ctx) {
        super(ctx);
        shareHandler = new WbShareHandler(ctx);
        shareHandler.registerApp();
    }

    @Override
    public void share(BaseTransaction message, int type) {
        if (type != 5) {
            release();
            return;
        }
        if (message instanceof ShareMessage) {
            shareWebpage((ShareMessage) message);
        } else if (message instanceof ShareMediaMessage) {
            shareMusic((ShareMediaMessage) message);
        } else {
            release();
        }
    }

    public void shareWebpage(ShareMessage message) {
        WeiboMultiMessage msg = buildWebpageMessage(message);
        sendMessage(msg, false);
    }

    public void shareMusic(ShareMediaMessage msg) {
        WeiboMultiMessage weiboMessage = buildMusicMessage(msg);
        sendMessage(weiboMessage, false);
    }

    private WeiboMultiMessage buildWebpageMessage(ShareMessage message) {
        WebpageObject mediaObject = new WebpageObject();
        // Each card gets a fresh GUID from the SDK's Utility, so two shares of the same item carry
        // different identifiers.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = message.getDescription();
        mediaObject.description = message.getLink();
        mediaObject.setThumbImage(ThumbnailLoader.fitBitmap(message.getImageBitmap()));
        mediaObject.actionUrl = message.getTitle();

        TextObject textObject = new TextObject();
        // The same text from getAppKey() fills both the text object and the card's defaultText.
        String text = message.getAppKey();
        textObject.text = text;
        mediaObject.defaultText = text;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = mediaObject;
        return weiboMessage;
    }

    private WeiboMultiMessage buildMusicMessage(ShareMediaMessage message) {
        // Music items are also sent as a WebpageObject rather than a music object, with their
        // thumbnail taken from the media bitmap.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = message.getThumbUrl();
        mediaObject.description = message.getLink();
        mediaObject.setThumbImage(ThumbnailLoader.fitBitmap(message.getMediaBitmap()));
        mediaObject.actionUrl = message.getTitle();

        TextObject textObject = new TextObject();
        String text = message.getAppKey();
        textObject.text = text;
        mediaObject.defaultText = text;

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;
        weiboMessage.mediaObject = mediaObject;
        return weiboMessage;
    }

    /**
     * auth is passed straight to shareMessage; both callers in this class pass false.
     */
    private void sendMessage(WeiboMultiMessage msg, boolean auth) {
        if (shareHandler == null) {
            return;
        }
        ActionManager.getInstance().setAuthType(1);
        shareHandler.shareMessage(msg, auth);
    }

    @Override
    protected void release() {
        // The parent's release runs first, then the SDK handler reference is cleared.
        super.release();
        shareHandler = null;
    }
}
