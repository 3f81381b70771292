/*
 * Shows whether the logged-in user has a phone number and WeChat bound, and runs the flows that
 * bind or change them. Tapping a row goes through startBind. An unbound item opens phone binding
 * or starts WeChat login directly. A bound item first asks for confirmation and a server check
 * through CheckBindRequest, then opens the same flow. The WeChat login result comes back on the
 * RxBus auth tag, which loads the shared BindAccountRequest as a verify action; onDataSetChanged
 * or onFailure shows the outcome, and status 102 offers a merge that reloads the same request as
 * bindAccount.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.m4399.support.controllers.NetworkFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.ActionSheetDialog;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.BindAccountRequest;
import com.zallemex.story.mycenter.account.CheckBindRequest;
import com.zallemex.story.mycenter.widget.MergeTipDialog;
import com.zallemex.story.thirdparty.auth.AuthResultBase;
import com.zallemex.story.thirdparty.auth.WechatAuthResult;
import com.zallemex.story.thirdparty.auth.WechatLoginAction;

import org.json.JSONObject;

public class AccountSecurityFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * One request object serves both the verify and the bindAccount loads; each load overwrites
     * only the fields it sets, so values from an earlier load stay on it.
     */
    private BindAccountRequest dataProvider;
    /**
     * Built once in initView and reused for every prompt; each use clears its actions first so
     * buttons from the previous prompt do not pile up.
     */
    private MessageDialog actionDialog;
    private View bindPhoneParent;
    private View wechatParent;
    private View wechatBoundText;
    private View wechatArrow;
    private View bindWeChatHint;
    private TextView boundPhoneText;
    private View phoneArrow;
    private View bindPhoneHint;
    /**
     * Created lazily by showLoading and set back to null by dismissLoading, so each new loading
     * phase builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getBindAccountRequest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so the auth-result and user-changed handlers below
        // receive events for the whole life of the fragment.
        RxBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog when the page stops, so a spinner started for a request or
        // login is not left open; a later showLoading creates a new one.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        actionDialog = null;
        super.onDestroy();
    }

    /**
     * Creates the provider on first use and then always returns that same instance.
     */
    protected BindAccountRequest getBindAccountRequest() {
        if (dataProvider == null) {
            dataProvider = new BindAccountRequest();
        }
        return dataProvider;
    }

    @Override
    protected void onDataSetChanged() {
        dismissLoading();
        // A verify result only shows a toast; any other action, such as bindAccount after a merge,
        // shows the dialog with the server's response message and a single got-it button.
        if (getBindAccountRequest().getAction().equals("verify")) {
            Toaster.showToast(getContext(), R.string.bind_succeed);
        } else {
            actionDialog.clearActions();
            actionDialog.setTitleVisibility(View.VISIBLE);
            actionDialog.setTitle(R.string.bind_succeed);
            actionDialog.setMessage(getBindAccountRequest().getResopnseMessage());
            actionDialog.addAction(AlertAction.cancelBuilder(getContext())
                    .setMessage(getString(R.string.got_it)).build());
            actionDialog.show();
        }
    }


    @Override
    protected void onAttachLoadingView(boolean isAttached) {
        // Passes null so the base page shows no built-in loading view; progress is shown instead
        // with this fragment's own LoadingDialog.
        setLoadingView(null);
    }

    @Override
    protected void onReloadData() {
        // The dialog is shown before the base class starts the load, so it covers the whole
        // request; onDataSetChanged and onFailure both dismiss it.
        showLoading();
        super.onReloadData();
    }

    @Override
    public void onFailure(Throwable error, int statusCode, String msg, int duration, JSONObject data) {
        // Results can arrive after the host activity is gone; showing dialogs or toasts then would
        // need a live context, so the callback returns early.
        if (getContext() == null || ActivityStateUtils.isDestroy(getContext())) {
            return;
        }
        dismissLoading();

        // Status 101 shows the server message in the untitled dialog, 102 opens the merge prompt,
        // and any other status falls back to the generic failure tip as a toast.
        if (statusCode == 101) {
            actionDialog.clearActions();
            actionDialog.setTitleVisibility(View.GONE);
            actionDialog.setMessage(msg);
            actionDialog.addAction(AlertAction.cancelBuilder(getContext())
                    .setMessage(getString(R.string.got_it)).build());
            actionDialog.show();

        } else if (statusCode == 102) {
            MergeTipDialog mergeTipDialog = new MergeTipDialog(this.getContext());
            // The show_tip object from the failure data fills the merge dialog; the same data
            // object later supplies nickname, unionid and openid if the user accepts the merge.
            JSONObject jsonObject = JSONUtils.getJSONObject("show_tip", data);
            mergeTipDialog.bindData(jsonObject);
            mergeTipDialog.setMergeListener(() -> applyBindAccount(data));
            mergeTipDialog.show();
        } else {
            Toaster.showToast(getContext(),
                    HttpResultTipUtils.getFailureTip(getActivity(), error, statusCode, msg));
        }
    }

    private void applyBindAccount(JSONObject data) {
        // Switches the shared request from verify to bindAccount with type 2 and the openid as its
        // value; onReloadData then shows the loading dialog and runs the request again.
        getBindAccountRequest().setAction("bindAccount");
        getBindAccountRequest().setType(2);
        getBindAccountRequest().setNickname(JSONUtils.getString("nickname", data));
        getBindAccountRequest().setUnionid(JSONUtils.getString("unionid", data));
        getBindAccountRequest().setValue(JSONUtils.getString("openid", data));
        onReloadData();
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // With no logged-in user the views are never looked up and stay null; refreshBindState and
        // the click handlers rely on this early exit.
        if (!ConfigManager.getInstance().isLoggedIn()) {
            return;
        }
        bindPhoneParent = mainView.findViewById(R.id.parent_bind_phone);
        boundPhoneText = (TextView) mainView.findViewById(R.id.tv_bind_already_phone);
        phoneArrow = mainView.findViewById(R.id.arrow_phone);
        bindPhoneHint = mainView.findViewById(R.id.v_bind_phone);
        wechatParent = mainView.findViewById(R.id.parent_bind_wechat);
        wechatBoundText = mainView.findViewById(R.id.tv_bind_already_wechat);
        wechatArrow = mainView.findViewById(R.id.arrow_wechat);
        bindWeChatHint = mainView.findViewById(R.id.v_bind_wechat);
        bindPhoneParent.setOnClickListener(this);
        wechatParent.setOnClickListener(this);
        actionDialog = new MessageDialog(getContext());
        refreshBindState();
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getContext().getString(R.string.account_security));
        ToolbarHelper.setupFragmentToolbar(this);
    }

    /**
     * Also runs on the user-changed bus event, which can arrive before initView. The login and view
     * checks keep it off the null views.
     */
    private void refreshBindState() {
        if (!ConfigManager.getInstance().isLoggedIn() || wechatBoundText == null) {
            return;
        }
        boolean isBindWechat = ConfigManager.getInstance().getCurrentUser().isBindWeChat();
        String mobile = ConfigManager.getInstance().getCurrentUser().getBindPhone();
        boolean isBindMobile = !TextUtils.isEmpty(mobile);

        // A bound item shows its bound text and arrow and hides the bind hint; an unbound one does
        // the reverse. For example, an empty phone string gives isBindMobile false, so the phone
        // hint is visible and the number is hidden.
        wechatBoundText.setVisibility(isBindWechat ? View.VISIBLE : View.GONE);
        wechatArrow.setVisibility(isBindWechat ? View.VISIBLE : View.GONE);
        bindWeChatHint.setVisibility(isBindWechat ? View.GONE : View.VISIBLE);

        boundPhoneText.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        // The number is written only when bound; when unbound the old text remains but is hidden.
        if (isBindMobile) {
            boundPhoneText.setText(mobile);
        }

        phoneArrow.setVisibility(isBindMobile ? View.VISIBLE : View.GONE);
        bindPhoneHint.setVisibility(isBindMobile ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_bind_phone:
                UMengEventUtils.onEvent("account_security_click", "手机号");
                startBind(3);
                break;
            case R.id.parent_bind_wechat:
                UMengEventUtils.onEvent("account_security_click", "微信");
                startBind(2);
                break;
            default:
                break;
        }
    }

    // 3: phone, 2: WeChat
    private void startBind(int type) {
        // An item that is already bound goes through the change-bind sheet and a server check; an
        // unbound item opens its bind flow directly.
        if (type == 3) {
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone())) {
                showChangeBindDialog(type);
            } else {
                openBindPhone();
            }

        } else if (type == 2) {
            if (ConfigManager.getInstance().getCurrentUser().isBindWeChat()) {
                showChangeBindDialog(type);
            } else {
                openBindWeChat();
            }
        }
    }

    private void showChangeBindDialog(final int type) {
        BaseActivity activity = getContext();
        if (activity == null) {
            return;
        }

        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity);
        // Confirming the change runs requestBind with the same type, so the server check happens
        // before the bind flow reopens; the cancel action just closes the sheet.
        actionSheetDialog.addAction(AlertAction.confirmBuilder(activity).setMessage(getString(R.string.change_bind)).setCallback(action -> onChangeBindConfirmed(type, action)).build());
        actionSheetDialog.addAction(AlertAction.cancelBuilder(activity).build());
        actionSheetDialog.show();
    }

    private void onChangeBindConfirmed(int type, AlertAction action) {
        requestBind(type);
    }

    private void openBindPhone() {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone())) {
            //修改
            bundle.putInt("intent.extra.bind.phone.style", 1);
        } else {
            //绑定
            bundle.putInt("intent.extra.bind.phone.style", 0);
        }
        StoryNavigator.getInstance().openPhoneBind(getContext(), bundle);
    }

    private void openBindWeChat() {
        // When WeChat is bound but no phone is, the user is asked to bind a phone instead of
        // starting WeChat login; the confirm action opens phone binding. In every other case
        // WeChat login starts.
        if (TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone())
                && ConfigManager.getInstance().getCurrentUser().isBindWeChat()) {

            BaseActivity activity = getContext();
            if (activity == null) {
                return;
            }
            actionDialog.clearActions();
            actionDialog.setMessageResource(R.string.bind_wechat_tip);
            actionDialog.setTitleVisibility(View.GONE);
            actionDialog.addAction(AlertAction.cancelBuilder(activity).setMessage(getString(R.string.cancel)).build());
            actionDialog.addAction(AlertAction.confirmBuilder(activity).setMessage(getString(R.string.bind_phone)).setCallback(action -> onBindPhoneConfirmed(action)).build());
            actionDialog.show();
        } else {
            // The loading dialog appears only if login() reports the request was started; the
            // grant then arrives through thirdPartyAuthResult, which dismisses it on failure or
            // reloads.
            boolean isSuccess = new WechatLoginAction(getContext()).login();
            if (isSuccess) {
                showLoading();
            }
        }
    }

    private void onBindPhoneConfirmed(AlertAction action) {
        openBindPhone();
    }

    /**
     * Clearing the field as well as dismissing means the next showLoading builds a new dialog
     * rather than reusing one tied to a stopped page.
     */
    public void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * Repeated calls reuse the dialog and skip show() when it is already visible, so onBefore
     * followed by onReloadData does not stack dialogs; it cannot be cancelled by the user.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(R.string.loading);
            loadingDialog.show();
        }
    }

    /**
     * Each call builds a new CheckBindRequest for the given type. On success it reopens the same
     * flow as the unbound path: phone binding for 3, and openBindWeChat for 2, which can still
     * show the bind-phone prompt.
     */
    public void requestBind(final int type) {
        CheckBindRequest checkBindRequest = new CheckBindRequest();
        checkBindRequest.setType(type);
        checkBindRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                showLoading();
            }

            @Override
            public void onSuccess() {
                dismissLoading();
                if (type == 3) {
                    openBindPhone();
                } else if (type == 2) {
                    openBindWeChat();
                }
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg, int duration, JSONObject expand) {
                dismissLoading();
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getActivity(), error, errorCode, msg));
            }
        });
    }

    @Subscribe(tags = {@Tag("tag.third.party.auth.result")})
    @Keep
    public void thirdPartyAuthResult(AuthResultBase result) {
        if (result == null) {
            return;
        }
        // Any result type other than 1 is treated as a failed grant: loading closes and a toast
        // appears. A type-1 result that is not a WechatAuthResult is ignored.
        if (result.getType() != 1) {
            dismissLoading();
            Toaster.showToast(getContext(), getString(R.string.wechat_grant_failed));
        } else {
            if (result instanceof WechatAuthResult) {
                // Turns the grant into a verify request with type 2 and the authorization code;
                // onReloadData shows loading and sends it.
                getBindAccountRequest().setType(2);
                getBindAccountRequest().setAction("verify");
                getBindAccountRequest().setCode(((WechatAuthResult) result).getCode());
                onReloadData();
            }
        }
    }


    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void updatePage(Bundle userData) {
        // Redraws the bound rows whenever the current user changes, for example after a phone is
        // bound on another screen; the bundle itself is not read.
        refreshBindState();
    }

    @Override
    protected int configurePageDataLoadWhen() {
        return 3;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_account_security;
    }
}
