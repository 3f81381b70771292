/*
 * Shows a date-only wheel picker for the baby's birthday inside this fragment's own container. The
 * range runs from January 1 thirty years back to today, and the picker is preset to the current
 * child's stored birthday. Confirm makes the picker report its date, which is posted as a
 * "yyyy-MM-dd" string on "tag.baby.birthday.set". Back posts an empty string on the same tag. The
 * host dialog and the info form both listen for that tag.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.ChildModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑宝宝生日
 */
public class BabyBirthdayFragment extends Fragment implements View.OnClickListener {

    /**
     * The picker is drawn into this frame through setDecorView, not into the activity's window.
     */
    private FrameLayout pickerContainer;
    /**
     * Stays null until setupPicker runs, which is why onClick checks it before use.
     */
    private com.bigkoo.pickerview.view.TimePickerView picker;
    private TextView backButton;
    private TextView confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mtd_fragment_baby_birthday, container, false);

        // The order matters: setupPicker needs pickerContainer and confirmButton from initViews,
        // and loadBirthday needs the built picker.
        initViews(v);
        setupPicker();
        loadBirthday();

        return v;
    }

    private void initViews(View v) {

        pickerContainer = v.findViewById(R.id.fl_timepicker_container);
        backButton = v.findViewById(R.id.btn_back);
        confirmButton = v.findViewById(R.id.btn_confirm);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void loadBirthday(){

        // The birthday is stored in compact "yyyyMMdd" form, e.g. "20180305" parses to March 5,
        // 2018.
        ChildModel childModel = ConfigManager.getInstance().getCurrentUser().getChild();
        if (childModel != null){
            String birthday = childModel.getBirthday();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
            try {
                // If parsing fails, the exception is only printed and the picker keeps its preset
                // of today.
                Date date = df.parse(birthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                picker.setDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupPicker(){

        // The lower bound is January 1 of the year thirty years back, so that whole earliest year
        // can be picked.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -30);
        startDate.set(Calendar.MONTH, Calendar.JANUARY);
        startDate.set(Calendar.DAY_OF_MONTH, 1);

        // Today is both the upper bound and the first selected date.
        Calendar endDate = Calendar.getInstance();

        picker = new com.bigkoo.pickerview.builder.TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The output uses "yyyy-MM-dd", not the stored "yyyyMMdd", because
                // BabyInfoFragment displays this string as it is.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
                RxBus.get().post("tag.baby.birthday.set", df.format(date));
            }
        }).setLayoutRes(R.layout.mtd_view_timepicker, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setDividerColor(0xFFFFCD35)
                .setTextColorCenter(0xDE000000)
                .setTextColorOut(0xDE999999).setRangDate(startDate, endDate)
                .setContentTextSize(getContext().getResources().getInteger(R.integer.integer_20))
                .setDate(endDate)
                .setLineSpacingMultiplier(1.62f)
                .isCenterLabel(false)
                .setDecorView(pickerContainer)
                .setOutSideColor(0)
                .isCyclic(true)
                .build();

        // The back key does not cancel the picker; leaving goes through btn_back.
        picker.setKeyBackCancelable(false);
        // The picker is shown at once when built, so it is visible as soon as the page is.
        picker.show(confirmButton, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_back:
                // An empty payload means back: BabyInfoFragment ignores it, but
                // EditBabyInfoFragment still pages back to the form.
                RxBus.get().post("tag.baby.birthday.set", "");
                break;

            case R.id.btn_confirm:
                // returnData triggers onTimeSelect with the wheels' current date, which posts the
                // formatted string.
                if (picker != null) picker.returnData();
                break;
        }
    }
}
