/*
 * A singleton, registered on RxBus when first created, that turns QQ, WeChat and
 * `_weibo_resp_errcode` intent callbacks into RxBus posts. QQ activity results go to the Tencent
 * SDK with the auth or the share listener, chosen by authType. WeChat responses arrive on their
 * own bus tag. New intents are read only while authType is 1. Auth outcomes post on
 * "tag.third.party.auth.result". Share outcomes post a Bundle holding "result" (1, 0 or -1) plus
 * shareExtras, and also show a toast. Callers must set authType, and shareExtras for shares,
 * before starting a flow.
 */
package com.zallemex.story.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.m4399.framework.ActivityResult;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.support.controllers.ActivityOnEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.thirdparty.auth.QqAuthResult;
import com.zallemex.story.thirdparty.auth.WechatAuthResult;

import org.json.JSONObject;

public class ActionManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile ActionManager instance;

    public static ActionManager getInstance() {
        if (instance == null) {
            synchronized (ActionManager.class) {
                if (instance == null) {
                    instance = new ActionManager();
                    // Registration happens inside the lock, so the bus gets this object once and
                    // its @Subscribe methods start receiving events.
                    RxBus.get().register(instance);
                }
            }
        }
        return instance;
    }

    /**
     * 0 认证
     * 1 分享
     */
    private int authType;
    /**
     * Merged into the next share result and then cleared, so each set of extras applies to a
     * single result.
     */
    private Bundle shareExtras;

    public void setShareExtras(Bundle extras) {
        this.shareExtras = extras;
    }

    /**
     * A value of 0 sends QQ activity results to qqAuthListener and any other value sends them to
     * qqShareListener. Only 1 enables the new-intent share handling.
     */
    public void setAuthType(int authType) {
        this.authType = authType;
    }

    @Keep
    @Subscribe(tags = @Tag("onActivityResult"))
    public void onActivityResult(ActivityResult event) {
        dispatchActivityResult(event.requestCode, event.resultCode, event.data);
    }

    @Keep
    @Subscribe(tags = @Tag("onActivityNewIntent"))
    public void onNewIntent(ActivityOnEvent event) {
        if (authType == 1) {
            handleWeiboIntent(event.getNewIntent());
        }
    }

    @Keep
    @Subscribe(tags = @Tag("tag.wechat.action.response"))
    public void onResp(BaseResp resp) {
        handleWechatResponse(resp);
    }

    /**
     * Only these four request codes with RESULT_OK reach Tencent. Any other result code is
     * dropped, so no listener is called for it.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录与分享的请求码
        boolean dispatch = requestCode == 11101
                || requestCode == 10102;
        dispatch = dispatch || requestCode == 10103
                || requestCode == 10104;
        if (dispatch && resultCode == Activity.RESULT_OK) {
            // For example, authType 0 after QqLoginAction.login yields qqAuthListener, while 1
            // yields qqShareListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, authType == 0 ? qqAuthListener : qqShareListener);
        }
    }

    private void handleWechatResponse(BaseResp resp) {
        // Response types other than these two are ignored.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp response = (SendAuth.Resp) resp;
                WechatAuthResult result = new WechatAuthResult(response);
                RxBus.get().post("tag.third.party.auth.result", result);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                int code = ((SendMessageToWX.Resp) resp).errCode;
                // Error codes other than these three produce no bus post and no toast.
                switch (code) {
                    case BaseResp.ErrCode.ERR_OK:
                        onShareSuccess();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        onShareCancel();
                        break;
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                        onShareFailed();
                        break;
                }
                break;
        }
    }

    private void handleWeiboIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // The second null check repeats the guard above. A missing key means the intent is not a
        // share reply.
        if (extras == null || !extras.containsKey("_weibo_resp_errcode")) {
            return;
        }
        // The key was checked above, so getInt's default of 0 never stands in for a missing value.
        // Codes other than 0, 1 and 2 are ignored.
        int errorStatus = extras.getInt("_weibo_resp_errcode");
        // 0 成功，1 取消，2 失败
        switch (errorStatus) {
            case 0:
                onShareSuccess();
                break;
            case 1:
                onShareCancel();
                break;
            case 2:
                onShareFailed();
                break;
        }
    }

    /**
     * Public so that QqLoginAction can hand this same instance to tencent.login.
     */
    public final IUiListener qqAuthListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // The cast assumes the SDK returns a JSONObject on completion. Its fields are read in
            // QqAuthResult.
            QqAuthResult result = new QqAuthResult(1, (JSONObject) o);
            RxBus.get().post("tag.third.party.auth.result", result);
        }

        @Override
        public void onError(UiError error) {
            QqAuthResult result = new QqAuthResult(-1, error);
            RxBus.get().post("tag.third.party.auth.result", result);
        }

        @Override
        public void onCancel() {
            QqAuthResult result = new QqAuthResult(0);
            RxBus.get().post("tag.third.party.auth.result", result);
        }
    };

    public final IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            onShareSuccess();
        }

        @Override
        public void onError(UiError error) {
            onShareFailed();
        }

        @Override
        public void onCancel() {
            onShareCancel();
        }
    };

    /**
     * Only success also submits the "share/common" task. Failure and cancel just post and toast.
     */
    private void onShareSuccess() {
        Bundle bundle = buildShareResult(1);
        RxBus.get().post("tag.third.party.share.result", bundle);
        Toaster.showToast(getActivityContext(), R.string.share_success);
        TaskSubmitter.getInstance().submitTask("share/common", 0);
    }

    private void onShareFailed() {
        Bundle bundle = buildShareResult(0);
        RxBus.get().post("tag.third.party.share.result", bundle);
        Toaster.showToast(getActivityContext(), R.string.share_failed);
    }

    private void onShareCancel() {
        Bundle bundle = buildShareResult(-1);
        RxBus.get().post("tag.third.party.share.result", bundle);
        Toaster.showToast(getActivityContext(), R.string.share_cancel);
    }

    /**
     * "result" is written first, so a "result" key inside shareExtras overwrites it through
     * putAll.
     */
    private Bundle buildShareResult(int result) {
        Bundle extras = new Bundle();
        extras.putInt("result", result);
        if (shareExtras != null) {
            extras.putAll(shareExtras);
        }
        shareExtras = null;
        return extras;
    }

    /**
     * The toast uses whichever activity the application reports as current at that moment.
     */
    private Context getActivityContext() {
        return BaseApplication.getApplication().getCurActivity();
    }

}
