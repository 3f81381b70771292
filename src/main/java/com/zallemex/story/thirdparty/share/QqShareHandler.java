/*
 * Turns a share item into a parameter Bundle for the QQ SDK and sends it either to a QQ chat or to
 * Qzone. share() checks that QQ is installed and picks the target from the platform code: 1 for
 * QQ, 2 for Qzone. shareItem or shareItemToQzone then picks a builder by the item's runtime type.
 * Each builder fills the bundle and passes it to sendToQq or sendToQzone. Those return quietly
 * when the context is not an Activity, and otherwise call the Tencent instance from QqAction with
 * the listener shared through ActionManager.
 */
package com.zallemex.story.thirdparty.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.QqAction;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.ShareMediaMessage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

import java.util.ArrayList;

public class QqShareHandler extends QqAction implements ShareHandler {

    public QqShareHandler(Context context) {
        super(context);
    }

    @Override
    public void share(BaseTransaction message, int type) {
        Activity activity = (Activity) getContext();
        if (!getTencent().isQQInstalled(activity)) {
            showQqMissingTip();
            return;
        }

        // Any other type code falls through the switch, so nothing is sent and no tip is shown.
        switch (type) {
            case 1:
                shareItem(message);
                break;
            case 2:
                shareItemToQzone(message);
                break;
        }
    }

    public void shareItem(BaseTransaction item) {
        // ShareMessage is tested before ShareMediaMessage; an item matching neither is dropped
        // without any callback or tip.
        if (item instanceof ShareMessage) {
            shareWebpage((ShareMessage) item);
        } else if (item instanceof ShareMediaMessage) {
            shareMusic((ShareMediaMessage) item);
        } else {
            // 不识别不分享
        }
    }

    public void shareItemToQzone(BaseTransaction item) {
        if (item instanceof ShareMessage) {
            shareWebpageToQzone((ShareMessage) item);
        } else if (item instanceof ShareMediaMessage) {
            shareMusicToQzone((ShareMediaMessage) item);
        } else {
            // 不识别不分享
        }
    }

    public void shareMusic(ShareMediaMessage message) {
        Bundle bundle = new Bundle();
        // Request type 2 together with the audio_url entry makes this an audio share; every other
        // builder in this class uses request type 1.
        bundle.putInt("req_type", 2);
        bundle.putString("title", message.getThumbUrl());
        bundle.putString("summary", message.getLink());
        bundle.putString("audio_url", message.getDescription());
        bundle.putString("targetUrl", message.getTitle());
        String key = URLUtil.isNetworkUrl(message.getMediaUrl()) ?
                "imageUrl" :
                "imageLocalUrl";
        bundle.putString(key, message.getMediaUrl());
        sendToQq(bundle);
    }

    public void shareWebpage(ShareMessage message) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", message.getDescription());
        bundle.putString("summary", message.getLink());
        bundle.putString("targetUrl", message.getTitle());
        String isNetwork = URLUtil.isNetworkUrl(message.getImageUrl()) ?
                "imageUrl" :
                "imageLocalUrl";
        bundle.putString(isNetwork, message.getImageUrl());
        sendToQq(bundle);
    }

    public void shareMusicToQzone(ShareMediaMessage message) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", message.getThumbUrl());
        bundle.putString("summary", message.getThumbUrl());
        bundle.putString("targetUrl", message.getTitle());
        // Qzone takes its images as a string list; an empty or null media URL leaves the list
        // empty rather than adding a blank entry.
        ArrayList<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(message.getMediaUrl())) {
            imageList.add(message.getMediaUrl());
        }
        bundle.putStringArrayList("imageUrl", imageList);
        sendToQzone(bundle);
    }

    public void shareWebpageToQzone(ShareMessage message) {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", message.getDescription());
        bundle.putString("summary", message.getDescription());
        bundle.putString("targetUrl", message.getTitle());
        ArrayList<String> imageList = new ArrayList<>();
        if (!TextUtils.isEmpty(message.getImageUrl())) {
            imageList.add(message.getImageUrl());
        }
        // The key is chosen from the same URL as the list, so an empty URL gives an empty list
        // under imageLocalUrl, while an https address gives a one-element list under imageUrl.
        String isNetwork = URLUtil.isNetworkUrl(message.getImageUrl()) ?
                "imageUrl" :
                "imageLocalUrl";
        bundle.putStringArrayList(isNetwork, imageList);
        sendToQzone(bundle);
    }

    private void sendToQq(final Bundle bundle) {
        Context context = getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Auth type 1 is recorded on the shared ActionManager before the SDK call, the same step
        // the WeChat and Weibo senders take before sending.
        ActionManager.getInstance().setAuthType(1);
        getTencent().shareToQQ(activity, bundle, getShareListener());
    }

    private void sendToQzone(final Bundle bundle) {
        Context context = getContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        ActionManager.getInstance().setAuthType(1);
        getTencent().shareToQzone(activity, bundle, getShareListener());
    }

    /**
     * Every QQ and Qzone share reports back to the one listener instance held by the ActionManager
     * singleton, not to a listener owned by this handler.
     */
    private com.tencent.tauth.IUiListener getShareListener() {
        return ActionManager.getInstance().qqShareListener;
    }
}
