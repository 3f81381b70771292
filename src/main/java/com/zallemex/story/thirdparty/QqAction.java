/*
 * Base for QQ actions. It creates a Tencent SDK instance from the context and app id, exposes it
 * through getTencent, nulls it in release, and can show a confirm-only dialog when QQ is missing.
 */
package com.zallemex.story.thirdparty;

import android.content.Context;

import com.tencent.tauth.Tencent;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;

public abstract class QqAction extends BaseShareAction {

    private Tencent tencent;

    public QqAction(Context context) {
        super(context);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public Tencent getTencent() {
        return tencent;
    }

    @Override
    protected void release() {
        super.release();
        // After release, getTencent returns null, and QqLoginAction.login checks for that and
        // returns false.
        tencent = null;
    }

    protected void showQqMissingTip() {
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.uninstalled_qq_tip));
        dialog.addAction(AlertAction.confirmBuilder(getContext()).build());
        dialog.show();
    }
}
