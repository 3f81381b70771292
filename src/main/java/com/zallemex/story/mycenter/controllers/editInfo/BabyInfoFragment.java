/*
 * Provides the form for a baby's nickname, birthday and sex, prefilled from the current user's
 * child. It talks to its host dialog only through RxBus. It posts "tag.to.set.baby.birthday" to
 * open the picker page and posts the sex choice so the host can swap its icon. It receives the
 * picked birthday on "tag.baby.birthday.set". Save packs the values into a Bundle for
 * StoryNavigator.openBabyInfoUpdate, and the before, success and failure tags then drive the
 * progress state. The fragment registers with RxBus in onCreate and unregisters in onDestroy.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.helper.EmojiInputFilter;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑宝宝信息 Fragment
 */
public class BabyInfoFragment extends Fragment implements View.OnClickListener {

    private EditText nickEdit;
    private RadioGroup sexGroup;
    private RadioButton boyButton;
    private RadioButton girlButton;
    private TextView saveButton;
    private TextView birthdayText;
    private ProgressBar progressBar;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BabyInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events can arrive while the fragment is not
        // added; the handlers that touch views check isAdded first.
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mtd_fragment_baby_info, container, false);
        initViews(v);
        loadChildInfo();
        return v;
    }

    private void initViews(View v) {
        nickEdit = v.findViewById(R.id.et_baby_nick);
        // setFilters replaces any existing filters, so the 10-character cap is enforced in the
        // TextWatcher below, not by a length filter.
        nickEdit.setFilters(new InputFilter[]{new EmojiInputFilter()});
        birthdayText = v.findViewById(R.id.tv_baby_birthday);
        sexGroup = v.findViewById(R.id.rg_baby_sex);
        boyButton = v.findViewById(R.id.rb_baby_boy);
        girlButton = v.findViewById(R.id.rb_baby_girl);
        saveButton = v.findViewById(R.id.btn_baby_save);
        progressBar = v.findViewById(R.id.progressBar);


        TextView tvNick = v.findViewById(R.id.tv_baby_nick);
        // Sizes come from integer resources and are applied in dip units.
        tvNick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_15));
        nickEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_15));
        TextView tvBirthPre = v.findViewById(R.id.tv_baby_birth_pre);
        tvBirthPre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_15));
        birthdayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_15));
        TextView tvSex = v.findViewById(R.id.tv_baby_sex);
        tvSex.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_15));
        boyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_12));
        girlButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_12));
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Input is capped at 10 characters: pasting 13 keeps the first 10 and shows a
                // toast. The delete call fires onTextChanged again at length 10, so no second
                // toast appears.
                if (s.length() > 10) {
                    Toaster.showToast(getContext(), getResources().getString(R.string.baby_nick_max_count));
                    nickEdit.getText().delete(10, s.length());
                }

                // The save button state is recomputed on every edit, including the trim above.
                updateSaveState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        birthdayText.setOnClickListener(this::onBirthdayClick);
        saveButton.setOnClickListener(this);
        sexGroup.setOnCheckedChangeListener(this::onSexChecked);
    }

    private void onBirthdayClick(View view) {
        KeyboardUtils.hideKeyboard(getActivity(), birthdayText);
        // The keyboard is hidden first so it does not cover the picker. The host dialog reacts to
        // this tag by paging to the birthday picker.
        RxBus.get().post("tag.to.set.baby.birthday", "");
    }

    private void onSexChecked(RadioGroup group, int checkedId) {
        // Posts true for boy and false otherwise; EditBabyInfoFragment swaps its header icon on
        // this.
        RxBus.get().post("tag.baby.info.sex.select", checkedId == R.id.rb_baby_boy);
        updateSaveState();
    }

    private void loadChildInfo() {
        ChildModel childModel = ConfigManager.getInstance().getCurrentUser().getChild();
        // With no child, boy is checked by default. Because the listener is already set, this
        // posts the sex tag and updates the save state.
        if (childModel == null){
            boyButton.setChecked(true);
            return;
        }

        nickEdit.setText(childModel.getNickname());
        // Converts the stored "yyyyMMdd" to "yyyy-MM-dd" for display, e.g. "20180305" becomes
        // "2018-03-05", by reusing one formatter through applyPattern.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        try {
            Date date = df.parse(childModel.getBirthday());
            df.applyPattern("yyyy-MM-dd");
            birthdayText.setText(df.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Sex 1 means boy and any other value checks girl, matching the 1/2 encoding used on save.
        if (childModel.getSex() == 1) {
            boyButton.setChecked(true);
        } else {
            girlButton.setChecked(true);
        }
    }

    private void updateSaveState() {
        // Sex needs no check here because loadChildInfo always checks one of the two buttons; save
        // is enabled only when nickname and birthday are both non-empty.
        saveButton.setEnabled(!TextUtils.isEmpty(nickEdit.getText()) && !TextUtils.isEmpty(birthdayText.getText()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(RxBus.get().isRegistered(this))
            RxBus.get().unregister(this);
    }

    @Subscribe(tags = @Tag("tag.baby.birthday.set"))
    @Keep
    public void onBabyBirthday(String birthday) {

        // An empty string comes from the picker's back button and leaves the current birthday
        // unchanged.
        if (!TextUtils.isEmpty(birthday)) {
            birthdayText.setText(birthday);
            updateSaveState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_baby_save){
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.baby.nickname", nickEdit.getText().toString());
            // The birthday is sent in the displayed "yyyy-MM-dd" form, not the stored "yyyyMMdd"
            // form.
            bundle.putString("intent.extra.baby.birthday", birthdayText.getText().toString());
            // Boy is encoded as 1 and girl as 2.
            bundle.putInt("intent.extra.baby.sex", boyButton.isChecked() ? 1 : 2);
            // The request result comes back asynchronously through the "tag.update.babyinfo.*"
            // subscriptions below.
            StoryNavigator.getInstance().openBabyInfoUpdate(BunnyEarsStoryApplication.getInstance(), bundle);
            UMengEventUtils.onEvent("mine_save_babyinfo_click");
        }
    }

    @Subscribe(
            tags = {
                    @Tag("tag.update.babyinfo.before")
            }
    )
    @Keep
    public void onUpdateBefore(String tag){
        // The event may arrive after the fragment has left its host, so views are touched only
        // while it is added.
        if(isAdded()){
            progressBar.setVisibility(View.VISIBLE);
            saveButton.setClickable(false);
            // The label is blanked and clicks are blocked while the progress bar is visible.
            saveButton.setText("");
        }
    }


    @Subscribe(
            tags = {
                    @Tag("tag.update.babyinfo.success")
            }
    )
    @Keep
    public void onUpdateSuccess(String hasChild){
        // A payload of "true" submits nothing; any other value submits the "babyInfo/add" task
        // with 0.
        if("true".equals(hasChild)) return;
        TaskSubmitter.getInstance().submitTask("babyInfo/add",0);
    }


    @Subscribe(
            tags = {
                    @Tag("tag.update.babyinfo.failure")
            }
    )
    @Keep
    public void onUpdateFailure(String tag){
        if(isAdded()){
            // Restores the button to its idle state so the user can retry.
            progressBar.setVisibility(View.GONE);
            saveButton.setClickable(true);
            saveButton.setText(R.string.save);
        }
    }
}
