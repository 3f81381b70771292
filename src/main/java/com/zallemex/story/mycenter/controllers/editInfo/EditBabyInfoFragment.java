/*
 * Runs a frameless, non-cancelable dialog holding a two-page pager: the info form at page 0 and
 * the birthday picker at page 1. Swiping is off, so RxBus tags from the pages drive navigation.
 * "tag.to.set.baby.birthday" moves to page 1, and "tag.baby.birthday.set" returns to page 0. The
 * sex tag swaps the header icon, and the update success tag dismisses the dialog. onPageScrolled
 * cross-fades the two headers as the pager animates between pages.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DeviceUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑宝宝信息
 */
public class EditBabyInfoFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ScrollableViewPager pager;
    private ImageView closeButton;
    private ImageView sexIcon;
    private ImageView birthIcon;
    private TextView babyTipText;
    private TextView birthTipText;
    /**
     * Ensures the window is sized only on the first onStart.
     */
    private boolean layoutApplied;
    private BabyInfoFragment infoFragment;
    private BabyBirthdayFragment birthdayFragment;

    public EditBabyInfoFragment(){

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && !layoutApplied){
            layoutApplied = true;
            Window window = dialog.getWindow();
            // The width is 86% of the device width, e.g. 0.86 × 1080 = 928.8, truncated to 928 px;
            // the height wraps its content.
            window.setLayout((int) (0.86 * DeviceUtils.getDeviceWidthPixels(getContext())), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog);
        // Both pages are created once here, and the adapter returns these same instances.
        infoFragment = new BabyInfoFragment();
        birthdayFragment = new BabyBirthdayFragment();
        // Back and outside touches do not close the dialog; only the close button or a successful
        // update dismisses it.
        setCancelable(false);
        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mtd_fragment_edit_baby_info, container);
        sexIcon = v.findViewById(R.id.iv_baby_icon);
        birthIcon = v.findViewById(R.id.iv_baby_birth);
        babyTipText = v.findViewById(R.id.tv_edit_baby_tip);
        birthTipText = v.findViewById(R.id.tv_edit_birth_tip);
        pager = v.findViewById(R.id.vp_baby_info);
        // Swiping is disabled, so pages change only through the bus events below.
        pager.setCanScroll(false);
        pager.addOnPageChangeListener(this);
        closeButton = v.findViewById(R.id.iv_edit_close);
        closeButton.setOnClickListener(this);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(infoFragment);
        fragments.add(birthdayFragment);
        // The child fragment manager nests both pages inside this dialog.
        EditBabyInfoPagerAdapter adapter = new EditBabyInfoPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);

        babyTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_14));
        birthTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.integer_14));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_edit_close){
            // Other subscribers hear about the cancel before the dialog goes away.
            RxBus.get().post("tag_update_babyinfo_cancel", "");
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(RxBus.get().isRegistered(this)) RxBus.get().unregister(this);
        if (pager != null) pager.removeOnPageChangeListener(this);
    }

    @Subscribe(tags = @Tag("tag.baby.info.sex.select"))
    @Keep
    public void onBabySexSelect(Boolean isBoy) {
        // True shows the boy image and false the girl image.
        sexIcon.setImageResource(isBoy ? R.mipmap.mtd_png_edit_baby_boy : R.mipmap.mtd_png_edit_baby_girl);
    }

    @Subscribe(tags = @Tag("tag.to.set.baby.birthday"))
    @Keep
    public void onSetBabyBirthday(String isBoy) {
        // Scrolls to the picker page with animation, which drives the header fade in
        // onPageScrolled.
        pager.setCurrentItem(1, true);
    }

    @Subscribe(tags = @Tag("tag.baby.birthday.set"))
    @Keep
    public void onBabyBirthday(String birthday) {
        // Any payload, including the picker's empty back value, returns to the form.
        pager.setCurrentItem(0, true);
    }

    @Subscribe(tags = @Tag("tag.update.babyinfo.success"))
    @Keep
    public void onUpdateSuccess(String hasChild){
        // A late event after the dialog has detached is ignored instead of calling dismiss.
        if(!isAdded()) return;
        dismiss();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        timber.log.Timber.e(" positionOffset  %s, %s", positionOffset, position);
        // cross-fade the info header into the birthday header while paging
        sexIcon.setAlpha(1.0f - positionOffset);
        babyTipText.setAlpha(1.0f - positionOffset);
        birthTipText.setAlpha(positionOffset);
        birthIcon.setAlpha(positionOffset);

        // Once settled on page 1 the offset is 0, which the formula above would map to the info
        // header, so the birthday header is forced visible here.
        if (position == 1){
            birthIcon.setAlpha(1.0f);
            birthTipText.setAlpha(1.0f);
            babyTipText.setAlpha(0.0f);
            sexIcon.setAlpha(0.0f);
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves the fixed fragment list in order: index 0 is the form and index 1 is the picker.
     */
    private static class EditBabyInfoPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public EditBabyInfoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return fragments == null ? 0 : fragments.size();
        }
    }
}
