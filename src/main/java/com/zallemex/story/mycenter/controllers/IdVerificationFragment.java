/*
 * Collects a real name and an 18-character ID number and submits them through SubmitIdCardRequest.
 * Two TextWatchers filter input as it is typed, toggle each field's clear button, and call
 * updateSubmitState so the toolbar finish button is enabled only while both fields have text.
 * Submitting, from either the finish button or the menu callback, first repeats stricter checks:
 * the name must be all CJK characters and the ID exactly 18 characters long. On success the extra
 * user becomes the current user, push ids are uploaded, phone binding opens when no phone is
 * bound, and the activity finishes.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.util.CommonUtils;
import com.zallemex.story.helper.EditTextHelper;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.push.PushManager2;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.SubmitIdCardRequest;

import org.json.JSONObject;

/**
 * 提交存证身份信息
 */
public class IdVerificationFragment extends BaseFragment implements View.OnClickListener,
        View.OnFocusChangeListener, ToolbarHelper.OnMenuItemClickListener {

    /**
     * Bound in initView; the two watchers and onFocusChange read these to filter text and show or
     * hide the clear buttons.
     */
    private EditText realNameInput;
    private ImageView clearNameButton;
    private EditText idCardInput;
    private ImageView clearIdButton;
    /**
     * Assigned in initToolBar from the toolbar menu layout; updateSubmitState dereferences it on
     * every text change, so it must exist before either field is edited.
     */
    private Button finishButton;
    private TextView realNameLabel;
    private LoadingDialog loadingDialog;

    /**
     * Created on the first submit and reused, with name and ID overwritten before each request.
     */
    private SubmitIdCardRequest verifyModel;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_id_verification;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        // Asks for the soft keyboard to be shown whenever this window gains focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        realNameInput = (EditText) mainView.findViewById(R.id.et_real_name);
        clearNameButton = (ImageView) mainView.findViewById(R.id.iv_name_clear);
        idCardInput = (EditText) mainView.findViewById(R.id.et_id_card);
        clearIdButton = (ImageView) mainView.findViewById(R.id.iv_id_clear);
        realNameLabel = (TextView) mainView.findViewById(R.id.real_name);

        clearNameButton.setOnClickListener(this);//清除姓名按钮
        clearIdButton.setOnClickListener(this);//清除身份证按钮
        realNameInput.addTextChangedListener(nameWatcher);
        realNameInput.setOnFocusChangeListener(this);
        idCardInput.addTextChangedListener(idCardWatcher);
        idCardInput.setOnFocusChangeListener(this);

        View tipsView = mainView.findViewById(R.id.v_id_verification_tips);
        tipsView.setSelected(true);
        // Html.fromHtml renders any markup in the real_name string resource instead of showing it
        // literally.
        realNameLabel.setText(Html.fromHtml(getContext().getString(R.string.real_name)));
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle("身份认证");
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_nav_finish, this);
        finishButton = (Button) getToolBar().findViewById(R.id.btn_nav_finish);
        // Starts disabled with the disabled text color; only updateSubmitState turns it on once
        // both fields have text.
        finishButton.setEnabled(false);
        finishButton.setTextColor(getResources().getColor(R.color.toolBarDisEnableTextColor));
        finishButton.setOnClickListener(this);
    }

    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        // Same checks as the btn_nav_finish branch in onClick: the first failing field gets a
        // toast, focus and its cursor at the end, and nothing is sent.
        if (isRealNameValid() == false) {
            Toaster.showToast(getContext(), R.string.real_name_limit);
            realNameInput.requestFocus();
            EditTextHelper.moveCursorToEnd(realNameInput);
            return;
        }

        if (isIdCardLengthValid() == false) {
            Toaster.showToast(getContext(), R.string.id_card_exception);
            idCardInput.requestFocus();
            EditTextHelper.moveCursorToEnd(idCardInput);
            return;
        }

        // submitVerification sends both field values as the verification request.
        submitVerification();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_name_clear:
                //清除姓名
                realNameInput.setText("");
                break;
            case R.id.iv_id_clear:
                //清除身份证
                idCardInput.setText("");
                break;
            case R.id.btn_nav_finish:
                // The name is checked before the ID, so when both are invalid only the name error
                // shows.
                if (isRealNameValid() == false) {
                    Toaster.showToast(getContext(), R.string.real_name_limit);
                    realNameInput.requestFocus();
                    EditTextHelper.moveCursorToEnd(realNameInput);
                    return;
                }

                if (isIdCardLengthValid() == false) {
                    Toaster.showToast(getContext(), R.string.id_card_exception);
                    idCardInput.requestFocus();
                    EditTextHelper.moveCursorToEnd(idCardInput);
                    return;
                }

                submitVerification();
                break;
        };
    }

    TextWatcher nameWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on the raw edit, before afterTextChanged filters it.
            clearNameButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            updateSubmitState(s, idCardInput);
        }

        @Override
        public void afterTextChanged(final Editable s) {
            String str = s.toString();
            // Any character outside the allowed class triggers a toast and removal of every such
            // character, then trimming. Example: typing 张3 leaves 张. This filter admits Latin
            // letters, but isRealNameValid later accepts only CJK.
            if (CommonUtils.matchesRegex("[\u4E00-\u9FA5|a-zA-Z|']+", str) == false && TextUtils.isEmpty(str) == false) {
                Toaster.showToast(getContext(), getContext().getString(R.string.real_name_limit));
                String replaceStr = replaceRegex("[^\\u4E00-\\u9FA5|a-zA-Z|']", str).trim();
                // Detaching this watcher around replace keeps the edit from re-entering
                // afterTextChanged.
                realNameInput.removeTextChangedListener(this);
                s.replace(0, s.length(), replaceStr);
                realNameInput.addTextChangedListener(this);
                if (s.length() == 0) {
                    clearNameButton.setVisibility(View.GONE);
                } else {
                    String inputStr = s.toString();
                    // setText with the watcher re-attached runs the checks again, but the text now
                    // matches the class so no further replacement happens; the cursor then moves
                    // to the end.
                    realNameInput.setText(s);
                    realNameInput.setSelection(inputStr.length());
                }
            }
        }
    };

    TextWatcher idCardWatcher = new TextWatcher() {

        // Cursor positions captured at the start of each afterTextChanged call and reused by the
        // overflow trim below.
        private int idCardInputStart;
        private int idCardInputEnd;
        private int realInputEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearIdButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            updateSubmitState(s, realNameInput);
        }

        @Override
        public void afterTextChanged(Editable s) {
            idCardInputStart = idCardInputEnd = idCardInput.getSelectionStart();
            idCardInputEnd = idCardInput.getSelectionEnd();
            realInputEnd = idCardInputEnd;
            if (TextUtils.isEmpty(s.toString()) == false) {
                // validateIdCard returns true only when it stripped characters; the cursor is then
                // clamped to the new length. Example: 12a3 with the cursor at 4 becomes 123 with
                // the cursor at 3.
                if(validateIdCard(s)) {
                    idCardInputStart = idCardInputEnd = s.length();
                    idCardInput.setSelection(realInputEnd > idCardInputEnd ? idCardInputEnd : realInputEnd);
                    // The watcher was detached during the strip, so onTextChanged did not run for
                    // it; this resets the clear and finish buttons when nothing is left.
                    if (s.length() == 0) {
                        clearIdButton.setVisibility(View.GONE);
                        updateSubmitState(s, realNameInput);
                    }
                }
            }
            // Trims overflow past 18 characters, deleting just before the recorded cursor.
            // Example: typing a 19th character at the end gives countLength 1 and cursor 19, so
            // delete(18, 19) removes it. The nested watcher calls from delete and setText see at
            // most 18 characters, so this branch does not repeat.
            int countLength = s.length() - 18;
            if (countLength > 0 ) {
                int wirteIndex = idCardInputStart - countLength <= s.length() ? idCardInputStart - countLength : s.length();
                s.delete(wirteIndex, idCardInputEnd);
                idCardInput.setText(s);
                idCardInput.setSelection(s.length());
                Toaster.showToast(getContext(), getString(R.string.id_card_max));
            }
        }
    };

    /**
     * Returns true when it replaced the text. Up to 17 characters must all be digits; at exactly
     * 18, the first 17 must be digits and the last a digit or X in either case; longer text is
     * left to the caller's overflow trim. On failure every non-digit, X included, is removed:
     * 1234X becomes 1234, while an 18-character value ending in X is kept.
     */
    private boolean validateIdCard(Editable s) {
        boolean isReplace = false;
        if (s.length() > 0 && s.length() <= 17) {
            if(!CommonUtils.matchesRegex("[0-9]+", s.toString())){
                Toaster.showToast(getContext(), getContext().getString(R.string.id_card_limit));
                isReplace = true;
            }
        } else if (s.length() == 18) {
            if (!CommonUtils.matchesRegex("[0-9]+", s.toString().substring(0, 17))) {
                Toaster.showToast(getContext(), getContext().getString(R.string.id_card_limit));
                isReplace = true;
            } else if (!CommonUtils.matchesRegex("[0-9|X|x]", s.toString().substring(17, 18))) {
                Toaster.showToast(getContext(), getContext().getString(R.string.id_card_last));
                isReplace = true;
            }
        }
        if (isReplace) {
            String replaceStr = replaceRegex("[^\\d]", s.toString()).trim();
            // Detached so the replace does not re-run this watcher from inside itself.
            idCardInput.removeTextChangedListener(idCardWatcher);
            s.replace(0, s.length(), replaceStr);
            idCardInput.addTextChangedListener(idCardWatcher);
        }
        return isReplace;
    }

    private String replaceRegex(String regex, String replaceStr) {
        return replaceStr.replaceAll(regex, "");
    }

    /**
     * Enables the finish button only when the edited text and the other field are both non-empty,
     * switching its text color to match.
     */
    private void updateSubmitState(CharSequence s, EditText compareInput){
        if (s.length() > 0 && TextUtils.isEmpty(compareInput.getText().toString()) == false){
            finishButton.setEnabled(true);
            finishButton.setTextColor(getResources().getColor(R.color.toolBarTextColor));
        } else {
            finishButton.setEnabled(false);
            finishButton.setTextColor(getResources().getColor(R.color.toolBarDisEnableTextColor));
        }

    }


    /**
     * Checks length only; the characters themselves are policed by the ID watcher as they are
     * typed.
     */
    private boolean isIdCardLengthValid() {
        if (idCardInput.getText().toString().length() == 18){
            return true;
        }else{
            return false;
        }
    }


    /**
     * Stricter than the name watcher: only characters from U+4E00 to U+9FA5 pass, so a name with
     * Latin letters or an apostrophe, or an empty one, is rejected at submit.
     */
    private boolean isRealNameValid(){
        return CommonUtils.matchesRegex("[\u4E00-\u9FA5]+", realNameInput.getText().toString());
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(v instanceof EditText)) return;
        int i = v.getId();
        if (i == R.id.et_real_name) {
            // A clear button is shown only for a focused, non-empty field; an empty field keeps
            // whatever visibility its watcher set.
            if (!TextUtils.isEmpty(realNameInput.getText())) {
                clearNameButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }

        } else if (i == R.id.et_id_card) {
            if (!TextUtils.isEmpty(idCardInput.getText())) {
                clearIdButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void submitVerification() {
        // Built once and made non-cancelable, so back presses and outside touches cannot dismiss
        // it while the request runs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (verifyModel == null) {
            verifyModel = new SubmitIdCardRequest();
        }

        verifyModel.setName(realNameInput.getText().toString());
        verifyModel.setIdCardNum(idCardInput.getText().toString());

        // onBefore shows the dialog; both onSuccess and onFailure dismiss it.
        verifyModel.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                loadingDialog.setMessage("认证中...");
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                //实名
                ConfigManager.getInstance().setCurrentUser(
                        ConfigManager.getInstance().getExtraUser());

                PushManager2.getInstance().uploadAllPushIds();
                Toaster.showToast(getContext(), R.string.login_succeed);
                if (TextUtils.isEmpty(ConfigManager.getInstance().getCurrentUser().getBindPhone())){
                    //未绑定手机，跳到绑定手机流程
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent.extra.bind.phone.style", 2);
                    StoryNavigator.getInstance().openPhoneBind(getContext(), bundle);
                }


                // Runs whether or not phone binding was opened, closing this screen after any
                // success.
                getActivity().finish();
            };

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int agreementStatus, JSONObject bodyValue) {
                // On failure the entered values stay in place, and the toast text comes from
                // HttpResultTipUtils, built from the error, status code and body.
                loadingDialog.dismiss();
                Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(), e, statusCode, content));
            }
        });
    }
}
