/*
 * Runs a login screen that signs the user in either with a phone number plus SMS code or through
 * QQ or WeChat authorization, all through one lazily created LoginProvider. Each path sets the
 * provider's login type and credentials, then calls onReloadData, which shows a blocking loading
 * dialog before deferring to the base reload; success arrives in onDataSetChanged and failure in
 * onFailure. Text watchers keep the login and code buttons in step with the input, and a
 * one-second Timer drives a 60-step countdown on the code button. Third-party auth results and
 * robot-check results arrive as RxBus events, so the fragment registers in onCreate and
 * unregisters in onDestroy.
 */
package com.zallemex.story.mycenter.controllers;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;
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
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.LoginProvider;
import com.zallemex.story.mycenter.account.SendCodeRequest;
import com.zallemex.story.mycenter.widget.RobotVerifyDialog;
import com.zallemex.story.thirdparty.auth.AuthResultBase;
import com.zallemex.story.thirdparty.auth.QqAuthResult;
import com.zallemex.story.thirdparty.auth.QqLoginAction;
import com.zallemex.story.thirdparty.auth.WechatAuthResult;
import com.zallemex.story.thirdparty.auth.WechatLoginAction;
import com.zallemex.story.thirdparty.util.AppInstallChecker;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * 微信登录
     */
    private View loginWechatView;

    /**
     * qq 登录
     */
    private View loginQqView;

    /**
     * 输入手机
     */
    private EditText phoneEditText;

    /**
     * 清除手机号码
     */
    private ImageView clearPhoneView;

    /**
     * 输入验证码
     */
    private EditText captchaEditText;

    /**
     * 获取验证码
     */
    private TextView captchaButtonView;

    /**
     * 登录按钮
     */
    private Button loginButton;

    /**
     * Created fresh by each successful code send and cancelled in onDestroy; the task keeps its
     * own elapsed-second counter.
     */
    private Timer captchaTimer;
    private TimerTask captchaTimerTask;
    /**
     * Robot-check dialog opened when a code request fails with status 93; a later successful send
     * dismisses it if it is still visible.
     */
    private RobotVerifyDialog verifyDialog;

    /**
     * 用户协议
     */
    private AppCompatCheckBox agreementCheckBox;

    private TextView userAgreementView;

    /**
     * 第三方合作登录
     */
    private View thirdPartyView;

    /**
     * 仅包含登录协议
     */
    private View loginAgreementView;

    /**
     * Built lazily by showLoadingDialog and set to null on dismiss, so any show after a dismiss
     * creates a new non-cancelable dialog.
     */
    private LoadingDialog loadingDialog;


    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearPhoneView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // 修改验证码倒计时按钮的样式
            if (isCaptchaCounting()) {
                return;
            }
            // Outside a countdown, exactly 11 characters makes the button sendable (-1) and any
            // other length shows the disabled state 0, so 10 digits greys it out. During a
            // countdown the label is left alone so the remaining seconds keep showing.
            updateCaptchaButton(s.length() == 11 ? -1 : 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Applies the same rule as the code watcher, so an edit in either field re-evaluates
            // whether login is allowed.
            boolean enable = s.length() == 11 && !TextUtils.isEmpty(captchaEditText.getText().toString());
            loginButton.setEnabled(enable);
        }
    };

    private TextWatcher captchaTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Login needs a non-empty code and an 11-character phone.
            boolean enable = s.length() > 0 && phoneEditText.getText().toString().length() == 11;
            loginButton.setEnabled(enable);
        }
    };

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_login;
    }

    @Override
    protected int configurePageDataLoadWhen() {
        return 3;
    }

    @Override
    protected IPageDataProvider getPageDataProvider() {
        // Hands the base class the same LoginProvider instance that the login paths configure, so
        // their setters shape the next load.
        return getDataProvider();
    }

    /**
     * 关闭加载框
     *
     */
    public void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        // Dismisses only a dialog that is showing, but always drops the reference so the next
        // showLoadingDialog starts from a new instance.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /**
     * 显示加载框
     *
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            // Non-cancelable so the user cannot back out of the dialog while a login request is
            // pending.
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(R.string.loading);
            loadingDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the two @Subscribe methods receive auth and robot-check events;
        // onDestroy undoes it.
        RxBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog whenever the screen stops, for example when an external auth
        // app comes to the front.
        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both the task and the timer before nulling them, so no further countdown ticks
        // post UI updates after destruction.
        if (captchaTimer != null) {
            captchaTimerTask.cancel();
            captchaTimer.cancel();
            captchaTimerTask = null;
            captchaTimer = null;
        }
        RxBus.get().unregister(this);
    }

    protected LoginProvider getDataProvider() {
        if (dataProvider == null) {
            // Created once and reused, so login type and credentials set by one path stay on the
            // provider until another path overwrites them.
            dataProvider = new LoginProvider(2);
        }
        return dataProvider;
    }

    private LoginProvider dataProvider;

    @Override
    protected void onDataSetChanged() {
        dismissLoadingDialog();
        // Read before finishing the activity; the navigation that follows uses the fragment's
        // context after finish has been requested.
        boolean isNeed = (Boolean) Config.getValue(PreferenceKey.IS_NEED_ID_VERIFICATION);

        if (getActivity() != null) {
            getActivity().finish();
        }

        // With the verification flag set, the identity check opens; otherwise phone binding opens
        // only when the current user's bound phone is empty, in bind style 2.
        if (isNeed) {
            // 开启身份证验证的流程
            StoryNavigator.getInstance().openIdVerification(getContext(), null);
        } else {
            // 如果没有绑定手机，提示绑定手机
            if (TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone())) {
                Bundle bundle = new Bundle();
                bundle.putInt("intent.extra.bind.phone.style", 2);
                StoryNavigator.getInstance().openPhoneBind(getContext(), bundle);
            }
        }
    }

    @Override
    public void onFailure(final Throwable e, final int statusCode, final String content, final int reqFlag, final JSONObject returnData) {
        if (getActivity() != null) {
            // Posts to the UI thread, since showFailure builds dialogs and toasts.
            getActivity().runOnUiThread(() -> showFailure(statusCode, e, content));
        }
    }

    private void showFailure(int statusCode, final Throwable e, final String content) {
        if (ActivityStateUtils.isDestroy(getActivity())) {
            return;
        }
        // Status 101 gets a modal message with a single cancel action instead of a toast; both
        // branches close the loading dialog and re-enable the third-party buttons.
        if (statusCode == 101) {

            final BaseActivity context = getContext();
            if (context == null) return;
            MessageDialog dialog = new MessageDialog(context);
            dialog.setMessage(HttpResultTipUtils.getFailureTip(getActivity(), e, statusCode, content));
            dialog.setTitleVisibility(View.GONE);
            dialog.addAction(AlertAction.cancelBuilder(context).setMessage(getString(R.string.got_it)).build());
            dialog.show();
            dismissLoadingDialog();
            setThirdPartyEnabled(true);
        } else {
            showError(HttpResultTipUtils.getFailureTip(getActivity(), e, statusCode, content));
        }

    }

    @Override
    protected void onAttachLoadingView(boolean successOrFail) {
        // Clears the loading view whatever the outcome; progress on this screen comes from the
        // LoadingDialog shown by onReloadData.
        setLoadingView(null);
    }


    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        loginWechatView = mainView.findViewById(R.id.v_login_wechat);
        loginQqView = mainView.findViewById(R.id.v_login_qq);
        phoneEditText = (EditText) mainView.findViewById(R.id.et_phone_num);
        clearPhoneView = (ImageView) mainView.findViewById(R.id.btn_clear_text);
        captchaEditText = (EditText) mainView.findViewById(R.id.et_captcha);
        captchaButtonView = (TextView) mainView.findViewById(R.id.tv_get_captcha);
        loginButton = (Button) mainView.findViewById(R.id.btn_login);
        agreementCheckBox = (AppCompatCheckBox) mainView.findViewById(R.id.cb_user_action);
        userAgreementView = (TextView) mainView.findViewById(R.id.tv_user_agreement);
        thirdPartyView = mainView.findViewById(R.id.v_third_party);
        loginAgreementView = mainView.findViewById(R.id.v_login_agreement);

        // 点击事件
        loginWechatView.setOnClickListener(this);
        loginQqView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The agreement box starts checked unless the stored audit-mode flag is true.
        agreementCheckBox.setChecked(!(Boolean) Config.getValue(PreferenceKey.IS_AUDIT_MODE));
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        captchaEditText.addTextChangedListener(captchaTextWatcher);
        clearPhoneView.setOnClickListener(this::onClearPhoneClick);
        captchaButtonView.setOnClickListener(this::onGetCaptchaClick);
        userAgreementView.setOnClickListener(this::onUserAgreementClick);
        // Called after the click listeners are set, so buttons it shows are already wired.
        updateThirdPartyVisibility();

    }

    private void onClearPhoneClick(View view) {
        phoneEditText.setText("");
    }

    private void onGetCaptchaClick(View v) {
        // 触发发送验证码
        captchaEditText.requestFocus();
        // First request goes out with empty captcha id and token; if the server then asks for a
        // robot check, onPatternSuccess resends with real values.
        sendCaptcha("", "");
        UMengEventUtils.onEvent("login_get_code_click");
    }

    private void onUserAgreementClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.webview.url", "http://m.storyapp.example/register.html?app=1");
        bundle.putBoolean("intent.extra.webview.client.refresh", false);
        // Opens the registration agreement page in the in-app web view with client refresh turned
        // off.
        StoryNavigator.getInstance().openWebView(getActivity(), bundle);
    }

    private void updateThirdPartyVisibility() {
        int qqVisibility = AppInstallChecker.isQqInstalled(getContext()) ? View.VISIBLE : View.GONE;
        int wechatVisibility = AppInstallChecker.isWechatInstalled(getContext()) ? View.VISIBLE : View.GONE;
        // The container is shown only when at least one of the two apps is installed; if neither
        // is, the layout's own visibility is left as is.
        if (qqVisibility == View.VISIBLE || wechatVisibility == View.VISIBLE) {
            thirdPartyView.setVisibility(View.VISIBLE);
            loginQqView.setVisibility(qqVisibility);
            loginWechatView.setVisibility(wechatVisibility);
        }
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
        getToolBar().setBackgroundColor(Color.WHITE);
        StatusBarHelper.setColor(getActivity(), Color.WHITE, 0);
        // White toolbar and status bar, with toolbar icons tinted in the primary app colour.
        ToolbarHelper.setToolbarTint(getToolBar(), ContextCompat.getColor(getContext(), R.color.defaultAppPrimaryColor));
    }

    @Override
    public void onClick(View v) {
        boolean isThirdParty = false;
        // Both third-party buttons are disabled up front to block a second tap while a login
        // starts.
        setThirdPartyEnabled(false);
        switch (v.getId()) {
            case R.id.v_login_wechat:
                UMengEventUtils.onEvent("mine_system_settings_Land_click", "微信登录");
                // The returned flag decides whether the buttons stay disabled; they come back in
                // onResume, showError or showFailure.
                isThirdParty = new WechatLoginAction(getContext()).login();
                break;
            case R.id.v_login_qq:
                UMengEventUtils.onEvent("mine_system_settings_Land_click", "QQ登录");
                isThirdParty = new QqLoginAction(getContext()).login();
                break;
            case R.id.btn_login:
                // Without agreement the login is refused: a toast, a shake on the agreement row
                // and a hidden keyboard, and the code falls through to re-enable the buttons.
                if (!agreementCheckBox.isChecked()) {
                    Toaster.showToast(getContext(), R.string.login_privacy_tips);
                    Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.mtd_common_shake);
                    loginAgreementView.startAnimation(shake);
                    if (getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    break;
                }
                UMengEventUtils.onEvent("mine_system_settings_Land_click", "手机登录");
                submitLogin();
                break;
            default:
                break;
        }

        // Phone login and refused or unknown clicks re-enable the buttons immediately; only a
        // launched third-party login keeps them off.
        if (!isThirdParty) {
            setThirdPartyEnabled(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables third-party buttons when the user returns, e.g. after leaving an external
        // auth app without finishing.
        setThirdPartyEnabled(true);
    }

    private void setThirdPartyEnabled(boolean isEnabled) {
        loginWechatView.setEnabled(isEnabled);
        loginQqView.setEnabled(isEnabled);
    }

    @Override
    protected void onReloadData() {
        showLoadingDialog();
        super.onReloadData();
    }

    @Subscribe(tags = {@Tag("tag.third.party.auth.result")})
    @Keep
    public void thirdPartyAuthResult(AuthResultBase resultBase) {
        if (resultBase == null) {
            return;
        }
        // Any result whose type is not 1 is reported as a failed login; type 1 is routed by its
        // concrete class to the matching handler.
        if (resultBase.getType() != 1) {
            showError(getString(R.string.login_failed));
        } else if (resultBase instanceof QqAuthResult) {
            QqAuthResult result = (QqAuthResult) resultBase;
            handleQqAuth(result);
        } else if (resultBase instanceof WechatAuthResult) {
            WechatAuthResult result = (WechatAuthResult) resultBase;
            handleTokenAuth(result);
        }
    }

    private void handleQqAuth(QqAuthResult result) {
        // QQ path uses login type 1 and passes openid, access token and expiry before triggering
        // the load.
        getDataProvider().setLoginType(1);
        getDataProvider().setOpenid(result.getOpenId());
        getDataProvider().setAccessToken(result.getAccessToken());
        getDataProvider().setExpiresIn(result.getExpiresIn());
        onReloadData();
    }

    private void handleTokenAuth(WechatAuthResult result) {
        // WeChat path uses login type 2 and passes only the authorization code.
        getDataProvider().setLoginType(2);
        getDataProvider().setCode(result.getCode());
        onReloadData();
    }

    private void showError(String msg) {
        // Common error exit: closes the loading dialog, shows the message and re-enables
        // third-party buttons.
        dismissLoadingDialog();
        Toaster.showToast(getContext(), msg);
        setThirdPartyEnabled(true);
    }

    /**
     * 更新验证码按钮
     *
     * @param second -1-表示可以发送
     *               0-表示获取中
     *               1以上表示正在计时
     */
    private void updateCaptchaButton(int second) {
        switch (second) {
            case -1:
                setCaptchaButton(true, getString(R.string.get_captcha), R.color.defaultAppPrimaryColor);
                break;
            case 0:
                setCaptchaButton(false, getString(R.string.get_captcha), R.color.hong_f8bfc3);
                break;
            default:
                // A count of 15 gives the label "…(45s)" with 60 - 15 remaining; that parenthesis
                // is what isCaptchaCounting looks for.
                setCaptchaButton(false,
                        String.format(Locale.CHINA, "%s(%ds)", getString(R.string.getting_captcha), 60 - second),
                        R.color.hui_999999);
                break;
        }
    }

    /**
     * 设置验证码按钮是否可用
     *
     * @param enabled   是否可用
     * @param text      文本内容
     * @param textColor 文本颜色
     */
    private void setCaptchaButton(boolean enabled, String text, int textColor) {
        // Guards calls made before initView has bound the view.
        if (captchaButtonView == null) {
            return;
        }
        captchaButtonView.setEnabled(enabled);
        captchaButtonView.setText(text);
        captchaButtonView.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    /**
     * 开始验证码的计时
     */
    private void startCaptchaCountdown() {
        // A daemon timer, so a pending countdown does not keep the process alive.
        captchaTimer = new Timer(true);
        captchaTimerTask = new TimerTask() {
            int time = 0;

            @Override
            public void run() {
                time += 1;
                // At the 60th tick the timer stops and the counter becomes -1, so the final update
                // restores the sendable state whatever the phone length is.
                if (time >= 60) {
                    captchaTimer.cancel();
                    time = -1;
                }
                // Stops the timer without updating once the host is destroyed.
                if (ActivityStateUtils.isDestroy(getContext())) {
                    captchaTimer.cancel();
                    return;
                }
                // Ticks run on the timer thread, so the button change is posted to the main
                // thread.
                SystemUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCaptchaButton(time);
                    }
                });
            }
        };
        // First tick after one second, then every second, so the label moves from 59s down to 1s
        // before the reset.
        captchaTimer.schedule(captchaTimerTask, 1000, 1000);
    }

    private void sendCaptcha(String captchaId, String token) {
        // 判断网络是否可用
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getActivity(), R.string.network_error);
            return;
        }

        SendCodeRequest request = new SendCodeRequest();
        request.setPhone(phoneEditText.getText().toString());
        request.setCaptchaId(captchaId);
        request.setToken(token);
        request.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                // State 0 disables the button while the request is in flight.
                updateCaptchaButton(0);
            }

            @Override
            public void onSuccess() {
                if (ActivityStateUtils.isDestroy(getActivity())) return;
                Toaster.showToast(getActivity(), R.string.captcha_send_success);
                // The countdown starts only after the server confirms the send.
                startCaptchaCountdown();
                if (verifyDialog != null && verifyDialog.isVisible()) {
                    verifyDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg, int requestCode, JSONObject result) {
                if (ActivityStateUtils.isDestroy(getActivity())) return;
                // Failure makes the button sendable again before showing the message.
                updateCaptchaButton(-1);
                Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), throwable, code, msg));
                // Status 93 opens the robot-check dialog at the validate_url taken from the
                // failure data.
                if (code == 93) {
                    showVerifyDialog(JSONUtils.getString("validate_url", result));
                }
            }
        });
    }

    /**
     * 显示验证框
     *
     * @param url 验证页面地址
     */
    private void showVerifyDialog(String url) {
        if (ActivityStateUtils.isDestroy(getActivity())) {
            return;
        }
        verifyDialog = new RobotVerifyDialog();
        // Appends "?app=1" to the address from the server, so "X" becomes "X?app=1".
        verifyDialog.setUrl(url + "?app=1");
        verifyDialog.show(getChildFragmentManager(), "");
    }

    private void submitLogin() {
        // Phone login uses type 4 with the typed code and phone; the button is enabled only after
        // the watchers checked 11 characters and a non-empty code.
        getDataProvider().setLoginType(4);
        getDataProvider().setSmsCode(captchaEditText.getText().toString());
        getDataProvider().setPhone(phoneEditText.getText().toString());
        onReloadData();
    }

    @Subscribe(tags = {@Tag("tag.pattern.verify")})
    @Keep
    public void onPatternSuccess(String resultParams) {
        // Robot-check success arrives as a JSON string; its capt_id and token are sent with a
        // repeat code request.
        JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(resultParams);
        String captcha = JSONUtils.getString("capt_id", jsonObject);
        String token = JSONUtils.getString("token", jsonObject);
        sendCaptcha(captcha, token);
    }

    private boolean isCaptchaCounting() {
        // Treats the button as counting down while its label contains "(", which the countdown
        // format adds.
        return captchaButtonView.getText().toString().contains("(");
    }
}
