/*
 * Drives the screen that binds a phone number to the account or, in change-phone mode, first
 * checks a captcha sent to the currently bound number. The mode comes from an int extra read in
 * initData: 1 means change-phone, 2 adds a toolbar menu and hides back navigation, and any other
 * value gives the plain bind flow. A captcha request goes out through SendCodeRequest and starts a
 * 60-second countdown on the captcha button. When the server asks for a robot check, the result of
 * that check arrives over RxBus and triggers a new request. Binding reuses one BindAccountRequest
 * whose action string, "verify" or "bindAccount", decides how success is shown in
 * onDataSetChanged.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.support.controllers.NetworkFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.BindAccountRequest;
import com.zallemex.story.mycenter.account.CheckPhoneRequest;
import com.zallemex.story.mycenter.account.SendCodeRequest;
import com.zallemex.story.mycenter.widget.MergeTipDialog;
import com.zallemex.story.mycenter.widget.RobotVerifyDialog;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class PhoneBindFragment extends NetworkFragment implements View.OnClickListener {

    /**
     * Mode read from the extra in initData; 1 switches to change-phone mode and 2 adds the unbind
     * menu in initToolBar.
     */
    private int bindStyle;
    private boolean isChangePhone; // 是否是换绑的手机号码

    private EditText captchaEditText;
    private TextView captchaButton;
    /**
     * Only assigned when isChangePhone is false, so code reached in change-phone mode must not
     * touch it.
     */
    private EditText phoneEditText;
    private View clearPhoneButton;
    private Button bindButton;

    /**
     * A new timer is created on every successful captcha send; onDestroy cancels whichever one is
     * current.
     */
    private Timer countdownTimer;
    /**
     * Set to null by hideLoading, so the next showLoading builds a fresh dialog.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created in initView and reused for both the bind-success message and the 101 failure
     * message; each use clears the old actions first.
     */
    private MessageDialog resultDialog;
    /**
     * Lazily created by getDataProvider; one instance serves both the verify and the bindAccount
     * requests, told apart by its action.
     */
    private BindAccountRequest dataProvider;
    private WechatMiniProgramAction miniProgramAction;
    /**
     * Kept so that a later successful captcha send can dismiss the robot-check dialog.
     */
    private RobotVerifyDialog verifyDialog;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getDataProvider();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_phone_bind;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onPatternSuccess receive robot-check results; onDestroy undoes it.
        RxBus.get().register(this);
    }

    @Override
    public void onDestroy() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        resultDialog = null;
        // Stops a running countdown so its timer thread stops posting button updates once the page
        // is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (miniProgramAction != null) {
            miniProgramAction.release();
            miniProgramAction = null;
        }
        super.onDestroy();
    }

    protected BindAccountRequest getDataProvider() {
        if (dataProvider == null) {
            dataProvider = new BindAccountRequest();
        }
        return dataProvider;
    }

    @Override
    protected void onAttachLoadingView(boolean hasData) {
        // A null loading view suppresses the page's built-in loader; the modal dialog from
        // showLoading is used instead.
        setLoadingView(null);
    }

    @Override
    protected void onReloadData() {
        // The dialog is shown before super starts the request, and it cannot be cancelled, so the
        // user cannot act while the request runs.
        showLoading();
        super.onReloadData();
    }

    @Override
    protected void onDataSetChanged() {
        hideLoading();
        // A plain bind from onClick sets action "verify", which only toasts and closes the page.
        // The path through submitBind sets "bindAccount" and shows the server's message instead,
        // closing only when the user taps the button.
        if (getDataProvider().getAction().equals("verify")) {
            Toaster.showToast(getContext(), R.string.bind_succeed);
            if (getContext() != null) {
                getContext().finish();
            }
        } else {
            resultDialog.clearActions();
            resultDialog.setTitleVisibility(View.VISIBLE);
            resultDialog.setTitle(R.string.bind_succeed);
            resultDialog.setMessage(getDataProvider().getResopnseMessage());
            resultDialog.addAction(AlertAction.cancelBuilder(getContext())
                    .setMessage(getString(R.string.got_it))
                    .setCallback(this::onGotItClicked).build());
            resultDialog.show();
        }
    }

    private void onGotItClicked(AlertAction action) {
        if (getContext() != null) {
            getContext().finish();
        }
    }

    @Override
    public void onFailure(Throwable throwable, int statusCode, String content, int errorCode, JSONObject _info) {
        // Returns early when the host is gone, before any dialog is touched.
        if (getContext() == null || ActivityStateUtils.isDestroy(getContext())) return;
        hideLoading();
        // 101 shows the server text in a dialog without a title; 102 offers an account merge whose
        // confirmation calls submitBind; any other code becomes a toast.
        if (statusCode == 101) {
            resultDialog.clearActions();
            resultDialog.setTitleVisibility(View.GONE);
            resultDialog.setMessage(content);
            resultDialog.addAction(AlertAction.cancelBuilder(getContext())
                    .setMessage(getString(R.string.got_it)).build());
            resultDialog.show();
        } else if (statusCode == 102) {
            MergeTipDialog mergeTipDialog = new MergeTipDialog(getContext());
            // The merge dialog is filled from the show_tip object inside _info.
            JSONObject contentObject = JSONUtils.getJSONObject("show_tip", _info);
            mergeTipDialog.bindData(contentObject);
            mergeTipDialog.setMergeListener(this::submitBind);
            mergeTipDialog.show();
        } else {
            Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getActivity(), throwable, statusCode, content));
        }
    }

    /*提交账号绑定*/
    private void submitBind() {
        // Resends the same phone and captcha with action bindAccount, which makes onDataSetChanged
        // show the result dialog instead of closing at once.
        showLoading();
        getDataProvider().setAction("bindAccount");
        getDataProvider().setType(3);
        getDataProvider().setValue(phoneEditText.getText().toString());
        getDataProvider().setCode(captchaEditText.getText().toString());
        onReloadData();
    }

    @Override
    protected void initView(ViewGroup group, Bundle savedInstanceState) {
        captchaEditText = (EditText) mainView.findViewById(R.id.et_captcha);
        captchaButton = (TextView) mainView.findViewById(R.id.tv_get_captcha);
        bindButton = (Button) mainView.findViewById(R.id.btn_bind);

        // Attached in both modes, because in change-phone mode this watcher alone gates the bind
        // button.
        captchaEditText.addTextChangedListener(captchaTextWatcher);

        // Change-phone mode leaves the phone field hidden and verifies the old number. The captcha
        // button starts enabled because no number has to be typed first.
        if (isChangePhone) {
            mainView.findViewById(R.id.tv_change_phone_tip).setVisibility(View.VISIBLE);
            TextView currentPhoneNum = (TextView) mainView.findViewById(R.id.tv_change_phone);
            currentPhoneNum.setVisibility(View.VISIBLE);
            View contactPersonBtn = mainView.findViewById(R.id.tv_contact);
            contactPersonBtn.setVisibility(View.VISIBLE);

            // 显示当前绑定的手机号
            if (ConfigManager.getInstance().isLoggedIn()) {
                currentPhoneNum.setText(ConfigManager.getInstance().getCurrentUser().getBindPhone());
            }

            updateCaptchaButton(true, getString(R.string.get_captcha), R.color.defaultAppPrimaryColor);
            bindButton.setText(R.string.bind_after_verify);

            contactPersonBtn.setOnClickListener(this);
        } else {
            // In bind mode phoneTextWatcher drives the captcha button, enabling it only at 11
            // characters.
            phoneEditText = (EditText) mainView.findViewById(R.id.et_phone_num);
            clearPhoneButton = mainView.findViewById(R.id.btn_clear_text);

            mainView.findViewById(R.id.iv_bind_icon).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.tv_bind_tip).setVisibility(View.VISIBLE);
            mainView.findViewById(R.id.parent_phone_edit).setVisibility(View.VISIBLE);

            phoneEditText.addTextChangedListener(phoneTextWatcher);
            clearPhoneButton.setOnClickListener(this);
        }

        captchaButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        resultDialog = new MessageDialog(getContext());
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing key gives 0, the plain bind mode.
        bindStyle = savedInstanceState.getInt("intent.extra.bind.phone.style", 0);
        isChangePhone = bindStyle == 1;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle((isChangePhone ? getString(R.string.change_bound_phone) : ""));

        ToolbarHelper.setupFragmentToolbar(this);

        // Style 2 adds a menu item that just finishes the activity and hides the back control, so
        // the user leaves through that item.
        if (bindStyle == 2) {
            ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_unbind, this::onUnbindMenuClicked);
            View backView = getToolBar().findViewById(R.id.nav_back_content_wrapper);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }
    }

    private void onUnbindMenuClicked(MenuItemWrapper item) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind:
                // Change-phone mode checks the captcha sent to the old number; bind mode submits
                // phone and captcha with action verify, whose success closes the page.
                if (isChangePhone) {
                    verifyCurrentPhone(captchaEditText.getText().toString());
                } else {
                    showLoading();
                    getDataProvider().setType(3);
                    getDataProvider().setAction("verify");
                    getDataProvider().setValue(phoneEditText.getText().toString());
                    getDataProvider().setCode(captchaEditText.getText().toString());
                    onReloadData();
                }
                break;
            case R.id.tv_get_captcha:
                captchaEditText.requestFocus();
                // Empty ids mean no robot check has been passed yet; onPatternSuccess calls this
                // again with real values after one passes.
                requestCaptcha("", "");
                break;
            case R.id.btn_clear_text:
                phoneEditText.setText("");
                break;
            case R.id.tv_contact:
                // Created once and reused; onDestroy releases it.
                if (miniProgramAction == null) {
                    miniProgramAction = new WechatMiniProgramAction(getContext());
                }
                miniProgramAction.openMiniProgram("换绑验证旧手机号页面");
                break;
            default:
                break;
        }
    }

    private void verifyCurrentPhone(String code) {
        // Uses its own CheckPhoneRequest, separate from the shared provider, and reports through
        // the listener below rather than through onDataSetChanged.
        CheckPhoneRequest dataProvider = new CheckPhoneRequest();
        dataProvider.setCode(code);
        dataProvider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                showLoading();
            }

            @Override
            public void onSuccess() {
                hideLoading();
                if (getContext() != null) {
                    // Once the old number checks out, this page closes and a new one opens with
                    // style 0, the plain bind flow for the new number.
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent.extra.bind.phone.style", 0);
                    getContext().finish();
                    StoryNavigator.getInstance().openPhoneBind(PhoneBindFragment.this.getContext(), bundle);
                }
            }

            @Override
            public void onFailure(Throwable throwable, int statusCode, String content, int errorCode, JSONObject _info) {
                hideLoading();
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getActivity(), throwable, statusCode, content));
            }
        });
    }

    private void requestCaptcha(String captId, String token) {
        // Without a network the button state is left unchanged and nothing is sent.
        if (!NetworkStatusManager.checkIsAvalible()) {
            Toaster.showToast(getActivity(), R.string.network_error);
            return;
        }

        SendCodeRequest sendCodeRequest = new SendCodeRequest();
        // Change-phone mode sends no phone number and type check; bind mode sends the typed number
        // and type bind.
        if (!isChangePhone) {
            sendCodeRequest.setPhone(phoneEditText.getText().toString());
        }
        sendCodeRequest.setCaptchaId(captId);
        sendCodeRequest.setToken(token);
        if (isChangePhone) {
            sendCodeRequest.setType("check");
        } else {
            sendCodeRequest.setType("bind");
        }

        sendCodeRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                // Disables the button while the request is in flight.
                updateCaptchaCountdown(0);
            }

            @Override
            public void onSuccess() {
                if (ActivityStateUtils.isDestroy(getActivity())) return;

                Toaster.showToast(getActivity(), R.string.captcha_send_success);
                startCaptchaCountdown();

                // A send that followed a robot check closes that dialog.
                if (verifyDialog != null && verifyDialog.isVisible()) {
                    verifyDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int statusCode, String content, int errorCode, JSONObject _info) {
                if (ActivityStateUtils.isDestroy(getActivity())) return;

                // A failure re-enables the button so the user can retry.
                updateCaptchaCountdown(-1);
                Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), throwable, statusCode, content));

                // Status 93 asks for a robot check. The dialog loads validate_url from _info, and
                // its result comes back through onPatternSuccess.
                if (statusCode == 93) {
                    String validateUrl = JSONUtils.getString("validate_url", _info);
                    showVerifyDialog(validateUrl);
                }
            }
        });
    }

    private void showVerifyDialog(String url) {
        if (ActivityStateUtils.isDestroy(getActivity())) return;

        verifyDialog = new RobotVerifyDialog();
        verifyDialog.setUrl(url + "?app=1");
        verifyDialog.show(getChildFragmentManager(), "");
    }

    private void startCaptchaCountdown() {
        // Passing true makes the timer thread a daemon thread.
        countdownTimer = new Timer(true);

        TimerTask countdownTimerTask = new TimerTask() {
            // Counts elapsed seconds; -1 marks the final tick, after 60.
            int second = 0;

            @Override
            public void run() {
                second++;
                // On the 60th tick the timer stops and -1 is sent, which re-enables the button.
                // For example, tick 1 shows 59s and tick 59 shows 1s.
                if (second >= 60) {
                    countdownTimer.cancel();
                    second = -1;
                }
                // Ticks keep counting while the page is not running; only the UI update is
                // skipped, except the final one that re-enables the button.
                if (second != -1 && !isPageRunning()) {
                    return;
                }
                android.app.Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // run executes on the timer thread, so the button update is posted to the UI
                // thread.
                activity.runOnUiThread(this::notifyCountdown);
            }

            private void notifyCountdown() {
                if (ActivityStateUtils.isDestroy(getActivity())) return;
                updateCaptchaCountdown(second);
            }
        };

        // The first tick comes after one second, then one every second.
        countdownTimer.schedule(countdownTimerTask, 1000, 1000);
    }

    private void updateCaptchaCountdown(int state) {
        // -1 means ready; 0 means disabled with the normal label; any positive n shows the
        // remaining 60 - n seconds in grey.
        switch (state) {
            case -1:
                updateCaptchaButton(true, getString(R.string.get_captcha), R.color.defaultAppPrimaryColor);
                break;
            case 0:
                updateCaptchaButton(false, getString(R.string.get_captcha), R.color.hong_f8bfc3);
                break;
            default:
                updateCaptchaButton(false, String.format(Locale.CHINA, "%s(%ds)", getString(R.string.getting_captcha), 60 - state), R.color.hui_999999);
                break;
        }
    }

    private void updateCaptchaButton(boolean enabled, String text, int textColor) {
        // Returns quietly when the button has not been bound yet.
        if (captchaButton == null) return;
        captchaButton.setEnabled(enabled);
        captchaButton.setText(text);
        captchaButton.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    private boolean isCaptchaCounting() {
        // Relies on the countdown label being the only form with a parenthesis, as built in
        // updateCaptchaCountdown.
        return captchaButton.getText().toString().contains("(");
    }

    public void hideLoading() {
        if (loadingDialog == null) return;
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the reference makes showLoading build a new dialog next time.
        loadingDialog = null;
    }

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

    private TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear button is shown only while there is any text.
            clearPhoneButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            if (isCaptchaCounting()) {// 验证码重发中，不干涉文本改变事件
                return;
            }
            updateCaptchaCountdown(s.length() == 11 ? -1 : 0);// 11位数字才能启用获取按钮
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Bind needs an 11-character phone and a non-empty captcha; captchaTextWatcher applies
            // the same rule from the other field.
            if (s.length() == 11 && !TextUtils.isEmpty(captchaEditText.getText().toString())) {
                bindButton.setEnabled(true);
            } else {
                bindButton.setEnabled(false);
            }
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
            // isChangePhone short-circuits before phoneEditText is read, because that field is
            // never assigned in change-phone mode.
            if (s.length() > 0 && (isChangePhone || phoneEditText.getText().length() == 11)) {
                bindButton.setEnabled(true);
            } else {
                bindButton.setEnabled(false);
            }
        }
    };

    @Subscribe(tags = {@Tag("tag.pattern.verify")})
    @Keep
    public void onPatternSuccess(String result) {
        // The payload is a JSON string carrying capt_id and token from the robot check; both are
        // passed on to a new captcha request.
        JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(result);
        String captId = JSONUtils.getString("capt_id", jsonObject);
        String token = JSONUtils.getString("token", jsonObject);
        requestCaptcha(captId, token);
    }

    @Override
    protected int configurePageDataLoadWhen() {
        return 3;
    }

}
