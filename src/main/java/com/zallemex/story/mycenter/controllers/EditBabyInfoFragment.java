/*
 * Hosts the baby-info flow in a frameless dialog whose pager holds two pages: the form
 * (BabyInfoFragment) at index 0 and the BirthdayPickerFragment at index 1. Swiping is disabled, so
 * only bus tags move between pages: a birthday request opens the picker and a set birthday returns
 * to the form. A sex selection swaps the header icon, and page scrolling cross-fades two header
 * image and tip pairs. The close button posts a cancel tag before calling a(), and a successful
 * update also calls a().
 */
package com.zallemex.story.mycenter.controllers;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.a.r;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 编辑宝宝信息页逻辑
 */
public class EditBabyInfoFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ScrollableViewPager viewPager;
    private ImageView iconImage;
    private ImageView birthImage;
    private TextView tipText;
    private TextView birthTipText;
    private ImageView closeButton;

    private BabyInfoFragment babyInfoFragment;
    private BirthdayPickerFragment birthdayFragment;

    /**
     * Makes the window sizing run once, even though onStart runs again each time the dialog
     * becomes visible.
     */
    private boolean widthApplied;

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null && !widthApplied) {
            widthApplied = true;
            // The width is 85% of the device width, e.g. 1080 px gives 918 px, and the height
            // wraps the content.
            int maxWidth = (int)(0.85 * DeviceUtils.getDeviceWidthPixels(getContext()));
            dialog.getWindow().setLayout(maxWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog);

        // The two pages are created once here, so the pager and the bus subscribers work with the
        // same instances when the view is rebuilt.
        babyInfoFragment = new BabyInfoFragment();
        birthdayFragment = new BirthdayPickerFragment();
        b(false);

        RxBus.get().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mtd_fragment_edit_baby_info, container);

        iconImage = (ImageView) view.findViewById(R.id.iv_baby_icon);
        birthImage = (ImageView) view.findViewById(R.id.iv_baby_birth);
        tipText = (TextView) view.findViewById(R.id.tv_edit_baby_tip);
        birthTipText = (TextView) view.findViewById(R.id.tv_edit_birth_tip);

        viewPager = (ScrollableViewPager) view.findViewById(R.id.vp_baby_info);
        // Without swiping, only the subscribers below change the page, which keeps the picker tied
        // to the birthday tap.
        viewPager.setCanScroll(false);
        viewPager.addOnPageChangeListener(this);
        closeButton = (ImageView) view.findViewById(R.id.iv_edit_close);
        closeButton.setOnClickListener(this);

        // The order fixes the page indices that onSetBabyBirthday (1) and onBabyBirthday (0)
        // depend on.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(babyInfoFragment);
        fragments.add(birthdayFragment);
        // Child pages go through the child fragment manager, so they live inside this dialog's
        // lifecycle.
        BabyInfoPagerAdapter adapter = new BabyInfoPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_close:
                // The cancel tag is posted before a(), so listeners hear of the cancel first.
                RxBus.get().post("tag_update_babyinfo_cancel", "");
                a();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // viewPager is null when no view was ever created.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.baby.info.sex.select")})
    public void onBabySexSelect(Boolean isBoy) {
        // True shows the boy artwork and false shows the girl artwork.
        iconImage.setImageResource(isBoy
                ? R.mipmap.mtd_png_edit_baby_boy : R.mipmap.mtd_png_edit_baby_girl);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.to.set.baby.birthday")})
    public void onSetBabyBirthday(String url) {
        // The payload is ignored; any request moves to the picker page with animation.
        viewPager.setCurrentItem(1, true);
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.baby.birthday.set")})
    public void onBabyBirthday(String birthday) {
        // BabyInfoFragment also subscribes to this tag and fills in the date, while this handler
        // returns the pager to the form.
        viewPager.setCurrentItem(0, true);
    }

    @Keep
    @Subscribe(tags = @Tag("tag.update.babyinfo.success"))
    public void onUpdateSuccess(String message) {
        if (!isAdded()) return;
        a();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        c.a.a_2.e(" positionOffset  %s, %s", positionOffset, position);

        // During a scroll from page 0 to page 1, positionOffset rises from 0 to 1; at 0.25, the
        // icon and tip sit at alpha 0.75 and the birthday pair at 0.25.
        iconImage.setAlpha(1 - positionOffset);
        tipText.setAlpha(1 - positionOffset);
        birthTipText.setAlpha(positionOffset);
        birthImage.setAlpha(positionOffset);
        // On page 1 the offset is 0, which would show the form header, so the birthday header is
        // forced fully visible here.
        if (position==1){
            birthImage.setAlpha(1f);
            birthTipText.setAlpha(1f);
            tipText.setAlpha(0f);
            iconImage.setAlpha(0f);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Serves pages from a fixed list; a returns the fragment at the given index, and getCount
     * reports 0 if the list is null.
     */
    private static class BabyInfoPagerAdapter extends r {
        private List<Fragment> fragments;

        public BabyInfoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment a(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
