/*
 * Shows a small form for a child's nickname, birthday and sex, filled in from the current user's
 * stored child record. It talks to the rest of the app only through RxBus tags. Tapping the
 * birthday posts a request tag, and the chosen date comes back on "tag.baby.birthday.set". Saving
 * packs the fields into a Bundle for ChildInfoManager, and the "before" and "failure" update tags
 * switch the save button between a busy state and its normal state. The fragment registers on the
 * bus in onCreate and unregisters in onDestroy, so the subscriber methods only receive events in
 * between.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.AppContext;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.ToastUtils;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.manager.child.ChildInfoManager;
import com.zallemex.story.util.NicknameInputFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 宝宝信息填写界面逻辑
 */

public class BabyInfoFragment extends Fragment implements View.OnClickListener {

    private EditText nickEdit;
    private TextView birthdayText;
    private RadioGroup sexGroup;
    private RadioButton boyRadio;
    private RadioButton girlRadio;
    private TextView saveButton;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here, before any view exists, means the subscribers can run while the views
        // are still null; the update handlers below guard with isAdded().
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtd_fragment_baby_info, container, false);
        initViews(view);
        // Must follow initViews, because loadChildInfo writes into the views and relies on the
        // listeners already being attached.
        loadChildInfo();
        return view;
    }

    private void initViews(View root) {
        nickEdit = (EditText) root.findViewById(R.id.et_baby_nick);
        nickEdit.setFilters(new InputFilter[]{new NicknameInputFilter()});
        birthdayText = (TextView) root.findViewById(R.id.tv_baby_birthday);
        sexGroup = (RadioGroup) root.findViewById(R.id.rg_baby_sex);
        boyRadio = (RadioButton) root.findViewById(R.id.rb_baby_boy);
        girlRadio = (RadioButton) root.findViewById(R.id.rb_baby_girl);
        saveButton = (TextView) root.findViewById(R.id.btn_baby_save);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the nickname at 5 characters, e.g. pasting 7 characters shows the toast and
                // deletes positions 5 to 7, leaving the first 5; the deletion fires this callback
                // again with length 5, which only refreshes the button.
                if (s.length() > 5) {
                    ToastUtils.show(getContext(), BabyInfoFragment.this.getResources().getString(R.string.baby_nick_max_count));
                    nickEdit.getText().delete(5, s.length());
                }
                updateSaveButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The birthday is not edited in place; tapping it hands off to the picker through the bus.
        birthdayText.setOnClickListener(this::onBirthdayClick);
        saveButton.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this::onSexChecked);
    }

    /**
     * 生日Text点击
     */
    private void onBirthdayClick(View v) {
        KeyboardUtils.hideKeyboard(getActivity(), birthdayText);
        // The payload is an empty string, and the picked date returns through onBabyBirthday.
        RxBus.get().post("tag.to.set.baby.birthday", "");

    }

    /**
     * 性别选择
     *
     * @param group     The group in which the checked radio button has changed
     * @param checkedId The unique identifier of the newly checked radio button
     */
    private void onSexChecked(RadioGroup group, int checkedId) {
        // Posts true when the boy button is checked and false for any other id, so the hosting
        // dialog can swap its header icon.
        RxBus.get().post("tag.baby.info.sex.select", checkedId == R.id.rb_baby_boy);
        updateSaveButton();
    }

    /**
     * 回填宝宝信息
     */
    private void loadChildInfo() {

        ChildModel childModel = AppContext.getInstance().getUserModel().getChild();
        if (null != childModel) {
            // setText runs the nickname watcher, so a stored nickname longer than 5 characters is
            // also cut to 5 and triggers the toast.
            nickEdit.setText(childModel.getNickname());
            // The stored birthday is "yyyyMMdd"; the same formatter is re-patterned for display,
            // e.g. "20180305" becomes "2018-03-05". If parsing fails, the text stays empty and
            // saving stays disabled until a date is picked.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
            Date date;
            try {
                date = sdf.parse(childModel.getBirthday());
                sdf.applyPattern("yyyy-MM-dd");
                birthdayText.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Sex code 1 checks the boy button and any other value checks the girl button;
            // checking fires onSexChecked, which posts the sex tag and refreshes the save button.
            if (childModel.getSex() == 1) {
                boyRadio.setChecked(true);
            } else {
                girlRadio.setChecked(true);
            }

        } else {
            // With no stored child, boy is the default, so the group always has a selection and
            // sex never blocks saving.
            boyRadio.setChecked(true);

        }

    }

    private void updateSaveButton() {
        // Saving is enabled only when both the nickname and the birthday text are non-empty.
        saveButton.setEnabled(!TextUtils.isEmpty(nickEdit.getText())
                && !TextUtils.isEmpty(birthdayText.getText()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.baby.birthday.set")})
    public void onBabyBirthday(String birthday) {
        // An empty payload is ignored, leaving any earlier birthday in place.
        if (!TextUtils.isEmpty(birthday)) {
            birthdayText.setText(birthday);
            updateSaveButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_baby_save:
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.baby.nickname"
                        , nickEdit.getText().toString());
                bundle.putString("intent.extra.baby.birthday"
                        , birthdayText.getText().toString());
                // Sex is saved as 1 for boy and 2 for girl; loadChildInfo maps every value other
                // than 1 back to girl.
                bundle.putInt("intent.extra.baby.sex", boyRadio.isChecked() ? 1 : 2);
                // The result is not read here; progress and failure arrive on the update tags
                // handled below.
                ChildInfoManager.getInstance().updateBabyInfo(BunnyEarsStoryApplication.getAppContext(), bundle);
                UMengEventUtils.onEvent("mine_save_babyinfo_click");
                break;

            default:
                break;
        }
    }

    @Keep
    @Subscribe(tags = @Tag("tag.update.babyinfo.before"))
    public void onUpdateBefore(String message) {
        // Bus events can arrive after the fragment is detached, when touching its views or
        // resources is not valid.
        if (!isAdded()) return;
        progressBar.setVisibility(View.VISIBLE);
        // Making the button unclickable blocks repeated saves while the request is in flight, and
        // clearing its label leaves the progress bar on its own.
        saveButton.setClickable(false);
        saveButton.setText("");

    }

    @Keep
    @Subscribe(tags = @Tag("tag.update.babyinfo.success"))
    public void onUpdateSuccess(String message) {

    }

    @Keep
    @Subscribe(tags = @Tag("tag.update.babyinfo.failure"))
    public void onUpdateFailure(String message) {
        if (!isAdded()) return;
        // Undoes onUpdateBefore so the user can try saving again.
        progressBar.setVisibility(View.GONE);
        saveButton.setClickable(true);
        saveButton.setText(R.string.save);
    }

}
