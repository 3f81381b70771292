/*
 * Converts a share item into a WeChat SDK request for a chat or for Moments. share() maps platform
 * code 3 to the chat scene and 4 to the timeline scene, checks that WeChat is installed, then
 * chooses a builder by the item's runtime type. Web, music and emoji items can become mini-program
 * cards, but only for the chat scene and when ConfigManager enables it. Otherwise they fall back
 * to plain webpage or music messages. Every request goes through sendMessage, which wraps the
 * message with a transaction tag and scene and calls the API from WechatAction.
 */
package com.zallemex.story.thirdparty.share;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.WechatAction;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareEmojiMessage;
import com.zallemex.story.thirdparty.share2.ShareMediaMessage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.thirdparty.share2.ShareMusicMessage;
import com.zallemex.story.thirdparty.share2.ShareWebMessage;

public class WechatShareHandler extends WechatAction implements ShareHandler {

    public WechatShareHandler(Context context) {
        super(context);
    }

    @Override
    public void share(BaseTransaction message, int type) {
        // -1 marks an unsupported code: anything but 3 or 4 releases the handler and returns
        // before the install check.
        int scene = -1;
        switch (type) {
            case 3:
                scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 4:
                scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        if (scene == -1) {
            release();
            return;
        }

        // When WeChat is missing only the tip is shown; unlike the unsupported-code and
        // unknown-type paths, release() is not called here.
        if (!getApi().isWXAppInstalled()) {
            showWechatMissingTip();
            return;
        }

        // The first matching branch wins, so ShareWebMessage, ShareMusicMessage and
        // ShareEmojiMessage are tested before the general ShareMediaMessage and ShareMessage
        // checks.
        if (message instanceof ShareWebMessage) {
            shareMiniProgram((ShareWebMessage) message, scene);
        } else if (message instanceof ShareMusicMessage) {
            shareMiniProgramMusic((ShareMusicMessage) message, scene);
        } else if (message instanceof ShareEmojiMessage){
            shareMiniProgramVideo((ShareEmojiMessage) message, scene);
        } else if (message instanceof ShareMediaMessage) {
            shareMusic((ShareMediaMessage) message, scene);
        } else if (message instanceof ShareMessage) {
            shareWebpage((ShareMessage) message, scene);
        } else {
            // 不识别不分享
            release();
        }
    }

    public void shareMusic(ShareMediaMessage message, int scene) {
        WXMediaMessage wxMessage = buildMusicMessage(message);
        sendMessage(wxMessage, "music", scene);
    }

    public void shareWebpage(ShareMessage message, int scene) {
        WXMediaMessage wxMessage = buildWebpageMessage(message);
        sendMessage(wxMessage, "webpage", scene);
    }

    public void shareMiniProgramMusic(ShareMusicMessage message, int scene) {
        // Mini-program cards go only to a chat, never to Moments; Moments or a disabled config
        // gets a standard music message built from the same item.
        if (scene == SendMessageToWX.Req.WXSceneSession && ConfigManager.getInstance().isWechatMiniEnabled()) {
            WXMediaMessage wxMessage = buildMiniProgramMusicMessage(message);
            sendMessage(wxMessage, "webpage", scene);
        } else {
            WXMediaMessage wxMessage = buildMusicMessage((ShareMediaMessage) message);
            sendMessage(wxMessage, "music", scene);
        }
    }

    public void shareMiniProgramVideo(ShareEmojiMessage message, int scene) {
        if (scene == SendMessageToWX.Req.WXSceneSession && ConfigManager.getInstance().isWechatMiniEnabled()) {
            WXMediaMessage wxMessage = buildMiniProgramVideoMessage(message);
            sendMessage(wxMessage, "webpage", scene);
        } else {
            // The fallback for an emoji item is an ordinary webpage link, not a music or video
            // object.
            WXMediaMessage wxMessage = buildWebpageMessage((ShareMessage) message);
            sendMessage(wxMessage, "webpage", scene);
        }
    }

    public void shareMiniProgram(ShareWebMessage message, int scene) {
        if (scene == SendMessageToWX.Req.WXSceneSession && ConfigManager.getInstance().isWechatMiniEnabled()) {
            WXMediaMessage wxMessage = buildMiniProgramMessage(message);
            sendMessage(wxMessage, "webpage", scene);
        } else {
            WXMediaMessage wxMessage = buildWebpageMessage((ShareMessage) message);
            sendMessage(wxMessage, "webpage", scene);
        }
    }

    /**
     * Returns whether sendReq accepted the request and shows the share-failed toast when it did
     * not; type only labels the transaction, and mini-program cards are also tagged as webpage.
     */
    private boolean sendMessage(WXMediaMessage message, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(type);
        req.message = message;
        req.scene = scene;
        // Auth type 1 is set on ActionManager before the request, as the QQ and Weibo senders also
        // do.
        ActionManager.getInstance().setAuthType(1);
        boolean state = getApi().sendReq(req);
        if (!state) {
            Toaster.showToast(getContext(), R.string.share_failed);
        }
        return state;
    }

    private WXMediaMessage buildWebpageMessage(ShareMessage message) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = message.getTitle();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = message.getDescription();
        msg.description = message.getLink();
        // The thumbnail uses the default 32768 limit; ShareManager runs ThumbnailLoader before
        // calling share, and that is what fills this bitmap.
        msg.thumbData = ThumbnailLoader.fitBitmapData(message.getImageBitmap());
        return msg;
    }

    private WXMediaMessage buildMusicMessage(ShareMediaMessage message) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = message.getTitle();
        music.musicDataUrl = message.getDescription();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = message.getThumbUrl();
        msg.description = message.getLink();
        msg.thumbData = ThumbnailLoader.fitBitmapData(message.getMediaBitmap());
        return msg;
    }

    private WXMediaMessage buildMiniProgramMessage(ShareWebMessage message) {
        WXMiniProgramObject webpage = new WXMiniProgramObject();
        webpage.webpageUrl = message.getTitle();
        // The program type and path come from ConfigManager rather than being fixed in code.
        webpage.miniprogramType = ConfigManager.getInstance().getWechatMiniType();
        webpage.userName = "gh_xxxxxxxxxxxx";
        // The mini-program path is the config value followed by "?id=" and the resource id that the
        // message carries as its extra.
        webpage.path = ConfigManager.getInstance().getWechatMiniBookPath() +
                "?id=" + message.getExtra();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = message.getDescription();
        msg.description = message.getLink();
        // Mini-program cards use the larger limit of 131072, four times the default used for plain
        // webpage and music messages.
        msg.thumbData = ThumbnailLoader.fitBitmapData(message.getImageBitmap(), 131072L);
        return msg;
    }

    private WXMediaMessage buildMiniProgramMusicMessage(ShareMusicMessage message) {
        WXMiniProgramObject webpage = new WXMiniProgramObject();
        webpage.webpageUrl = message.getTitle();
        webpage.miniprogramType = ConfigManager.getInstance().getWechatMiniType();
        webpage.userName = "gh_xxxxxxxxxxxx";
        // For example, with an audio path of pages/audio and extras 12 and 3, the path becomes
        // pages/audio?id=12&lid=3.
        webpage.path = ConfigManager.getInstance().getWechatMiniAudioPath() +
                "?id=" + message.getExtraOne() + "&lid=" + message.getExtraTwo();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = message.getThumbUrl();
        msg.description = message.getLink();
        msg.thumbData = ThumbnailLoader.fitBitmapData(message.getMediaBitmap(), 131072L);
        return msg;
    }

    private WXMediaMessage buildMiniProgramVideoMessage(ShareEmojiMessage message) {
        WXMiniProgramObject webpage = new WXMiniProgramObject();
        webpage.webpageUrl = message.getTitle();
        webpage.miniprogramType = ConfigManager.getInstance().getWechatMiniType();
        webpage.userName = "gh_xxxxxxxxxxxx";
        // Video cards take the video path from ConfigManager with a single id parameter, the same
        // layout as the book path above.
        webpage.path = ConfigManager.getInstance().getWechatMiniVideoPath() +
                "?id=" + message.getExtra();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = message.getDescription();
        msg.description = message.getLink();
        msg.thumbData = ThumbnailLoader.fitBitmapData(message.getImageBitmap(), 131072L);
        return msg;
    }
}
