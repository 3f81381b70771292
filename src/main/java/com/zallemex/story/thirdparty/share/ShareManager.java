/*
 * Shares one item to a chosen platform, first making sure its thumbnail bitmap is ready. Each
 * public shareX method looks up the foreground Activity, builds the matching handler and calls
 * doShare with a platform code: 1 QQ, 2 Qzone, 3 WeChat chat, 4 Moments, 5 Weibo. doShare notifies
 * a web page host, checks the network and stores the platform in the item's extras for
 * ActionManager. It then either shares at once or waits for ThumbnailLoader. shareTo maps string
 * keys onto these methods.
 */
package com.zallemex.story.thirdparty.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ClipboardHelper;
import com.zallemex.story.thirdparty.ActionManager;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareEmojiMessage;
import com.zallemex.story.thirdparty.share2.ShareMediaMessage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.thirdparty.share2.ShareWebMessage;
import com.zallemex.story.webview.WebViewActivity2;

public class ShareManager {

    /**
     * The one item every call on this manager shares; its extras are written on each doShare, so
     * repeated shares overwrite the stored platform value.
     */
    private BaseTransaction shareItem;

    public ShareManager(BaseTransaction shareItem) {
        this.shareItem = shareItem;
    }

    public void shareQq() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        doShare(new QqShareHandler(activity), 1);
    }

    public void shareQzone() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        doShare(new QqShareHandler(activity), 2);
    }

    public void shareWechat() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        doShare(new WechatShareHandler(activity), 3);
    }

    public void shareMoments() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        doShare(new WechatShareHandler(activity), 4);
    }

    public void shareWeibo() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        doShare(new WeiboShareHandler(activity), 5);
    }

    public void shareUrl() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // No handler or network check here: the string returned by the item's getType() is copied
        // to the clipboard straight away.
        ClipboardHelper.copyText(activity, shareItem.getType());
    }

    private void doShare(final ShareHandler shareHandler, final int type) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The JS event is dispatched before the handler, type and network checks, so the page is
        // notified even when the share later stops on one of them.
        if (activity instanceof WebViewActivity2) {
            ((WebViewActivity2) activity).dispatchJsEvent(shareItem.getTransactionId());
        }
        if (shareHandler == null || type == 0) {
            return;
        }

        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(activity, R.string.http_toast_tip_network_exception);
            return;
        }

        // The platform code goes into the item's own extras bundle, and that same bundle is handed
        // to ActionManager so later result handling can read which platform was used.
        shareItem.getExtras().putInt("platform", type);
        ActionManager.getInstance().setShareExtras(shareItem.getExtras());

        final Activity finalActivity = activity;

        MediaImage mediaImage = null;
        // Only ShareMessage and ShareMediaMessage carry an image here; any other item type, or one
        // whose image is null, skips thumbnail loading and is shared immediately.
        if (shareItem instanceof ShareMessage) {
            mediaImage = ((ShareMessage) shareItem).getImage();
        } else if (shareItem instanceof ShareMediaMessage) {
            mediaImage = ((ShareMediaMessage) shareItem).getMedia();
        }
        if (mediaImage != null) {
            // QQ 及空间的分享延迟 100 毫秒执行
            final boolean qqPlatform = type == 1 || type == 2;

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    shareHandler.share(shareItem, type);
                }
            };
            // Posting through a main-looper Handler runs the share on the main thread; even with a
            // delay of 0 it runs on a later pass of the message loop, not inside the callback.
            final Handler mainHandler = new Handler(Looper.getMainLooper());

            ThumbnailLoader.ThumbnailCallback thumbnailCallback = new ThumbnailLoader.ThumbnailCallback() {
                @Override
                public void onReady() {
                    long delay = qqPlatform ? 100 : 0;
                    mainHandler.postDelayed(runnable, delay);
                }

                @Override
                public void onFailed() {
                    // On failure the share is abandoned: only a network toast is shown and the
                    // runnable is never posted.
                    Toaster.showToast(finalActivity, R.string.http_toast_tip_network_exception);
                }
            };
            // Web and emoji items get their thumbnail redrawn to 450 by 360, while other items
            // keep the image as loaded.
            if (shareItem instanceof ShareWebMessage || shareItem instanceof ShareEmojiMessage) {
                new ThumbnailLoader(activity).loadResizedThumbnail(mediaImage, thumbnailCallback);
            } else {
                new ThumbnailLoader(activity).loadThumbnail(mediaImage, thumbnailCallback);
            }
        } else {
            shareHandler.share(shareItem, type);
        }
    }

    public Activity getCurrentActivity() {
        return BunnyEarsStoryApplication.getInstance().getCurActivity();
    }

    /**
     * Keys are compared exactly and case-sensitively; null or any unknown key does nothing.
     */
    public void shareTo(String to) {
        if ("wx".equals(to)) {
            shareWechat();
        } else if ("moments".equals(to)) {
            shareMoments();
        } else if ("qq".equals(to)) {
            shareQq();
        } else if ("qzone".equals(to)) {
            shareQzone();
        } else if ("weibo".equals(to)) {
            shareWeibo();
        } else if ("shareUrl".equals(to)) {
            shareUrl();
        }
    }
}
