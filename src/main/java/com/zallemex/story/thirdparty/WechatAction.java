/*
 * Base for WeChat actions. It creates an IWXAPI for the context and registers the app id with it,
 * exposes it through getApi, and nulls it in release. It also builds time-stamped transaction
 * strings and shows a confirm-only dialog when WeChat is missing.
 */
package com.zallemex.story.thirdparty;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;

public abstract class WechatAction extends BaseShareAction {

    private IWXAPI api;

    public WechatAction(Context context) {
        super(context);
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        // Registration uses the same id the API was created with, before any request is sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public IWXAPI getApi() {
        return api;
    }

    @Override
    protected void release() {
        super.release();
        // After release, getApi returns null.
        api = null;
    }

    /**
     * The prefix plus the current millisecond time; for example, "text" at 12345 ms gives
     * "text12345".
     */
    protected String buildTransaction(String prefix) {
        return new StringBuilder(prefix).append(System.currentTimeMillis()).toString();
    }

    protected void showWechatMissingTip() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.uninstalled_wechat_tip));
        dialog.addAction(AlertAction.confirmBuilder(getContext()).build());
        dialog.show();
    }
}
