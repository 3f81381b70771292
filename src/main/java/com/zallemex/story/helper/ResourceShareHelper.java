/*
 * Builds share transactions for a story item, shows them in a share dialog, and reacts to share
 * results posted on the event bus. share chooses one of three routes: a topic message from an
 * audio list unit, a fetch-then-build message for charged single items, or a type-specific message
 * for everything else. Each built transaction is stamped with a token and a resource id bundle.
 * The bus subscription, registered in the constructor, checks incoming results against that token
 * and opens a page for the resource id. The sharing flag spans one attempt, and release
 * unregisters the helper and drops the dialog and context.
 */
package com.zallemex.story.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.provider.ResourceSpecialProvider;
import com.zallemex.story.thirdparty.share2.BaseTransaction;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareEmojiMessage;
import com.zallemex.story.thirdparty.share2.ShareMessage;
import com.zallemex.story.thirdparty.share2.ShareMusicMessage;
import com.zallemex.story.thirdparty.share2.ShareResponse;
import com.zallemex.story.thirdparty.share2.ShareWebMessage;

import org.json.JSONObject;

import log.util.Logger;

/**
 * 帮助方法,把资源的分享相关操作都放在这里实现
 */
public class ResourceShareHelper {
    /**
     * Created lazily on the first share and reused afterwards; release cancels it and clears the
     * reference.
     */
    private com.zallemex.story.common.widget.ShareDialog shareDialog;
    private Context context;
    private OnWindowDismissListener dismissListener;

    // 记录本次分享事务的Token，防止前一次分享结果的通知影响这一次
    private String shareToken;
    /**
     * Set at the start of share and cleared by a dismissed dialog, a failed build or a failed
     * fetch; read through isSharing.
     */
    private boolean sharing = false;

    /**
     * Registers on the shared RxBus at construction, so results can arrive before any share. The
     * isRegistered check prevents a second registration.
     */
    public ResourceShareHelper(Context context) {
        this.context = context;
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    /**
     * Undoes the constructor's bus registration, cancels any open dialog and drops the context
     * reference.
     */
    public void release() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (shareDialog != null) {
            shareDialog.cancel();
            shareDialog = null;
        }
        this.context = null;
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.third.party.share.result")})
    public void onShareResult(Bundle bundle) {
        // Results are ignored unless they parse, carry result code 1 and match the transaction
        // whose token was stored last. A late result from an earlier share therefore does nothing.
        ShareResponse response = ShareResponse.fromBundle(bundle);
        if (response == null || response.getResultCode() != 1
                || !response.matchesTransaction(shareToken)) {
            return;
        }
        Bundle extras = response.getExtras();
        if (extras == null) {
            return;
        }
        // The id is read from the bundle that attachResourceId or share placed on the transaction;
        // a missing key ends the handler.
        String id = extras.getString("resource_id", null);
        if (id == null) {
            return;
        }
        com.zallemex.story.manager.PageNavigator.getInstance().open(id, 8);
    }

    /**
     * Stores the transaction id as the current token before attaching the bundle, so only this
     * transaction's result passes onShareResult. With a null item or transaction, the earlier
     * token stays.
     */
    private void attachResourceId(StoryListItemModel storyListItemModel, BaseTransaction transaction) {
        if (transaction == null || storyListItemModel == null) {
            return;
        }
        shareToken = transaction.getTransactionId();
        Bundle bundle = new Bundle();
        bundle.putString("resource_id", storyListItemModel.getResourceId());
        transaction.setExtraBundle(bundle);
    }

    public void share(final StoryListItemModel item, AudioListUnitModel audioListItem) {
        // The flag is raised before branching, so every failing exit below must clear it. The
        // charged-item route leaves it set until the fetch callbacks run.
        sharing = true;
        // The dismiss listener is hooked only when the dialog is first created, which is why the
        // dialog is kept and reused.
        if (shareDialog == null) {
            shareDialog = new com.zallemex.story.common.widget.ShareDialog(context);
            shareDialog.setOnDismissListener(this::onDialogDismiss);
        }

        BaseTransaction transaction;
        // Takes the topic route only when a list unit has a non-zero charge plus a non-empty share
        // URL and id; otherwise the story item itself is shared.
        if (audioListItem != null && audioListItem.getCharge() != 0
                && !TextUtils.isEmpty(audioListItem.getShareUrl()) && !TextUtils.isEmpty(audioListItem.getId())) {
            // 专题
            transaction = createTopicShare(audioListItem);
            attachResourceId(item, transaction);
            // Adds a bundle holding both the topic id and the resource id. The token stored by
            // attachResourceId stays in place.
            if (transaction != null && item != null) {
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.topic.id", audioListItem.getId());
                bundle.putString("resource_id", item.getResourceId());
                transaction.setExtraBundle(bundle);
            }
        } else {
            // 单品
            if (item.getCharge() != 0) {
                // 非共通数据需要重新拉取
                shareFromPage(item);
                return;
            }
            transaction = createShareContent(item, context);
            attachResourceId(item, transaction);
        }
        // A null transaction covers an unknown item type, a null context or an exception inside
        // createTopicShare; each shows the failure toast.
        if (transaction != null && shareDialog != null) {
            shareDialog.showShare(transaction);
        } else {
            Toaster.showToast(context, R.string.share_failed);
            sharing = false;
        }

    }

    /**
     * Clearing the flag here ends the attempt however the dialog was closed.
     */
    private void onDialogDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onWindowDismiss(shareDialog);
        }
        sharing = false;
    }

    /**
     * 需要重新拉取详情页才能获取数据的单品
     *
     * @param item 故事model
     */
    private void shareFromPage(final StoryListItemModel item) {
        // Every callback dismisses the loading dialog; the success path also clears sharing if no
        // transaction could be built.
        final LoadingDialog loading = new LoadingDialog(context);
        // The provider is keyed by the item's resource id, and its fields are read only in
        // onSuccess, after loading finishes.
        final ResourceSpecialProvider provider = new ResourceSpecialProvider(item.getResourceId());
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loading.show();
            }

            @Override
            public void onSuccess() {
                loading.dismiss();
                BaseTransaction shareContent = null;
                // An empty provider id counts as failure. Otherwise the fetched share URL, name,
                // picture and instruction are copied into a fresh list unit so createTopicShare
                // can be reused; that unit's id is not set here.
                if (!TextUtils.isEmpty(provider.getId())) {
                    AudioListUnitModel dataSource = new AudioListUnitModel();
                    dataSource.setShareUrl(provider.getShareUrl());
                    dataSource.setName(provider.getName());
                    dataSource.setSquareImgUrl(provider.getPic());
                    dataSource.setDesc(provider.getInstruction());
                    // 重新拉取的数据创建分享事务
                    shareContent = createTopicShare(dataSource);
                    attachResourceId(item, shareContent);
                }
                // share creates the dialog before starting the fetch, so it can be null here only
                // if release ran while loading.
                if (shareContent == null || shareDialog == null) {
                    Toaster.showToast(context, R.string.share_failed);
                    sharing = false;
                } else {
                    shareDialog.showShare(shareContent);
                }
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int statusCode, JSONObject content) {
                loading.dismiss();
                Toaster.showToast(context, R.string.share_failed);
                sharing = false;
            }
        });
    }

    /**
     * 是否正在分享
     */
    public boolean isSharing() {
        return sharing;
    }

    /**
     * 创建共通的分享姿势
     *
     * @param shareData item
     */
    private BaseTransaction createShareContent(StoryListItemModel shareData, Context context) {
        // Returns null without a context, which share reports as a failed share.
        if (context == null) {
            return null;
        }
        BaseTransaction result;
        String realUrl;
        String shareText;
        String emoji;
        // Type 0 builds a web message on the book page URL, 1 a music message carrying the sound
        // URL on the audio page URL, and 2 an emoji message on the video page URL. Any other type
        // returns null. Each URL is the configured base plus the resource id plus .html, so base B
        // with id 42 gives B42.html.
        switch (shareData.getType()) {
            case 0:
                realUrl = ConfigManager.getInstance().getBookWapUrl() + shareData.getResourceId() + ".html";
                shareText = context.getString(R.string.share_summary, CommonUtils.getShareSummary(context, "6"));
                emoji = context.getString(R.string.share_extra_story_summary, shareData.getName());
                result = new ShareWebMessage(
                        realUrl,
                        shareData.getName(),
                        shareText,
                        new MediaImage(shareData.getImageUrl()),
                        shareData.getResourceId()
                );
                break;
            case 1:
                realUrl = ConfigManager.getInstance().getAudioWapUrl() + shareData.getResourceId() + ".html";
                shareText = context.getString(R.string.share_summary, CommonUtils.getShareSummary(context, shareData.getSort()));
                emoji = context.getString(R.string.share_extra_story_summary, shareData.getName());
                result = new ShareMusicMessage(
                        realUrl,
                        shareData.getSoundUrl(),
                        shareData.getName(),
                        shareText,
                        new MediaImage(shareData.getImageUrl()),
                        shareData.getResourceId(), "1"
                );
                break;
            case 2:
                realUrl = ConfigManager.getInstance().getVideoWapUrl() + shareData.getResourceId() + ".html";
                shareText = context.getString(R.string.share_video_summary, CommonUtils.getShareSummary(context, shareData.getSort()));
                emoji = context.getString(R.string.share_extra_video_summary, shareData.getName());
                result = new ShareEmojiMessage(
                        realUrl,
                        shareData.getName(),
                        shareText,
                        new MediaImage(shareData.getImageUrl()),
                        shareData.getResourceId()
                );
                break;
            default:
                return null;
        }
        // The per-type summary text built into emoji is stored on the transaction through
        // setAppKey.
        result.setAppKey(emoji);
        return result;
    }

    private BaseTransaction createTopicShare(AudioListUnitModel shareData) {
        BaseTransaction result = null;
        // Any exception is logged and swallowed. If construction itself fails, the result stays
        // null and callers treat it as a failed share.
        try {
            result = new ShareMessage(
                    shareData.getShareUrl(),
                    shareData.getName(),
                    shareData.getDesc(),
                    new MediaImage(shareData.getSquareImgUrl())
            );
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.topic.id", shareData.getId());
            result.setExtraBundle(bundle);
        } catch (Exception e) {
            Logger.error(e);
        }
        return result;
    }

    /**
     * Optional; when unset, dismissing the dialog only clears the sharing flag.
     */
    public void setDismissListener(OnWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnWindowDismissListener {
        void onWindowDismiss(ShareDialog dialog);
    }
}
