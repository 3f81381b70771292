/*
 * Drives the VIP card on the VIP center page. It shows the user's login and VIP state, a package
 * grid with a renewal tip, a privilege grid, the open or renew button and the service agreement
 * link. refreshUserInfo and the renewal toggle in onClick both set the package area's visibility
 * and share the renewalExpanded flag. setPackages and onItemClick keep the selected package id and
 * code in step with the grid. The open button shows a PaymentTypeDialog, whose callback starts
 * payment with the last stored package.
 */
package com.zallemex.story.mycenter.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.ImageUtils;
import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.adapter.VipPackageAdapter;
import com.zallemex.story.mycenter.adapter.VipSuperiorityAdapter;
import com.zallemex.story.mycenter.helper.VipUrls;
import com.zallemex.story.mycenter.pay.PicTextModel;
import com.zallemex.story.mycenter.pay.VipPackage;
import com.zallemex.story.mycenter.widget.PaymentTypeDialog;
import com.zallemex.story.pay.PayManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class VipCenterHolder extends RecyclerQuickViewHolder implements View.OnClickListener, GridViewLayout.OnItemClickListener, PaymentTypeDialog.PaymentCallback {

    private VipPackageAdapter packageAdapter;
    private VipSuperiorityAdapter privilegeAdapter;
    private CircleImageView avatar;
    private TextView nickName, vipStatus, unloginText;
    private ImageView vipCardBg, vipRadianIs, vipRadianNon, userVipBadge, renewalIcon;
    private TextView vipPackageTip, renewalTip, openButton, agreementText;
    private GridViewLayout packageGrid;
    private TextView privilegeTitle;
    private GridViewLayout privilegeGrid;
    /**
     * Created once in initView and reused for each tap on the open button. This holder is its
     * callback.
     */
    private PaymentTypeDialog paymentView;
    //选中的VIP套餐id
    private String selectedPackageId;
    //选中的VIP套餐code
    private String selectedPackageCode;
    //续费套餐是否展开
    private boolean renewalExpanded;

    public VipCenterHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        avatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        nickName = (TextView) findViewById(R.id.tv_user_nick);
        vipStatus = (TextView) findViewById(R.id.tv_vip_status);

        vipCardBg = (ImageView) findViewById(R.id.iv_vip_card);
        vipRadianIs = (ImageView) findViewById(R.id.iv_vip_radian_is);
        vipRadianNon = (ImageView) findViewById(R.id.iv_vip_radian_non);
        userVipBadge = (ImageView) findViewById(R.id.iv_user_vip);
        vipPackageTip = (TextView) findViewById(R.id.tv_vip_package_tip);

        renewalIcon = (ImageView) findViewById(R.id.iv_vip_renewal);
        packageGrid = (GridViewLayout) findViewById(R.id.gv_vip_package);
        renewalTip = (TextView) findViewById(R.id.tv_renewal_vip_tip);
        openButton = (TextView) findViewById(R.id.btn_vip_open);
        agreementText = (TextView) findViewById(R.id.tv_vip_agreement);
        unloginText = (TextView) findViewById(R.id.tv_user_unlogin);
        packageAdapter = new VipPackageAdapter(getContext());
        packageGrid.setAdapter(packageAdapter);
        // Package taps arrive in onItemClick below.
        packageGrid.setOnItemClickListener(this);

        privilegeTitle = (TextView)findViewById(R.id.tv_privilege_title);
        privilegeGrid = (GridViewLayout)findViewById(R.id.gv_vip_superiority);
        privilegeAdapter = new VipSuperiorityAdapter(getContext());
        privilegeGrid.setAdapter(privilegeAdapter);

        paymentView = new PaymentTypeDialog(getContext());
        // Routes the dialog's payment type choice to onPaymentTypeSelected.
        paymentView.setCallback(this);

        avatar.setOnClickListener(this);
        unloginText.setOnClickListener(this);
        openButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        renewalIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The avatar and the login text share one branch. They open login only when logged out and
        // do nothing for a logged-in user.
        switch (v.getId()) {
            case R.id.iv_user_avatar:
            case R.id.tv_user_unlogin:
                if (ClickUtils.isFastDoubleClick()) return;
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                }
                break;
            case R.id.iv_vip_renewal:
                // Each tap flips renewalExpanded and shows or hides the grid, tip, button and
                // agreement together, then logs which way it went.
                if (renewalExpanded) {
                    renewalIcon.setImageResource(R.mipmap.mtd_png_vip_center_renewal_nl);
                    packageGrid.setVisibility(View.GONE);
                    renewalTip.setVisibility(View.GONE);
                    openButton.setVisibility(View.GONE);
                    agreementText.setVisibility(View.GONE);
                    renewalExpanded = false;
                    UMengEventUtils.onEvent("vip_page_renew_click", "收起");
                } else {
                    renewalIcon.setImageResource(R.mipmap.mtd_png_vip_center_renewal_hl);
                    packageGrid.setVisibility(View.VISIBLE);
                    renewalTip.setVisibility(View.VISIBLE);
                    openButton.setVisibility(View.VISIBLE);
                    agreementText.setVisibility(View.VISIBLE);
                    renewalExpanded = true;
                    UMengEventUtils.onEvent("vip_page_renew_click", "展开");
                }
                break;
            case R.id.btn_vip_open:
                if (ClickUtils.isFastDoubleClick()) return;
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                    UMengEventUtils.onEvent("vip_page_opening_button_click", "开通vip未登录");
                } else {
                    // The same constant 2 is passed to startPay after a payment type is chosen.
                    paymentView.showWithPayType(2);
                    //vip_page_opening_button_click	vip页开通按钮点击	vip开通状态
                    UMengEventUtils.onEvent("vip_page_opening_button_click", "开通vip已登录");
                }
                break;
            case R.id.tv_vip_agreement:
                if(ClickUtils.isFastDoubleClick()) return;
                // The bundle carries the agreement address from VipUrls, so the page opened
                // depends on the release mode.
                Bundle bundle = new Bundle();
                bundle.putString("intent.extra.webview.url", VipUrls.getVipPolicyUrl());
                StoryNavigator.getInstance().openWebView(getContext(), bundle);
                //vip_page_service_agreement_click	vip页-服务协议点击
                UMengEventUtils.onEvent("vip_page_service_agreement_click");
                break;
            default:
                break;
        }
    }

    /**
     * Reads all state from ConfigManager rather than from arguments, so call it after login or
     * user data changes. Logged-in users get VIP or non-VIP styling. Logged-out users get the
     * non-VIP layout with the package area shown whatever renewalExpanded says.
     */
    public void refreshUserInfo() {
        if (ConfigManager.getInstance().isLoggedIn()) {
            //已登录用户信息
            UserModel userModel = ConfigManager.getInstance().getCurrentUser();
            ImageUtils.loadImage(getContext(), avatar, userModel.getHeadImageUrl(),
                    R.mipmap.mtd_png_mycenter_user_default);
            nickName.setText(userModel.getNickName());
            // A VIP sees the expiry date formatted from getVipExpireTime after the date prefix. A
            // non-VIP sees the not-yet-opened text.
            vipStatus.setText(userModel.isVip() ?
                    "到期日期：" + DateUtils.getFormateDateString(DateUtils.converDatetime(userModel.getVipExpireTime())) :
                    "尚未开通VIP");
            avatar.setBorderColorResource(userModel.isVip() ? R.color.huang_fde5be : R.color.bai_ffffff);
            nickName.setTextColor(userModel.isVip() ? ContextCompat.getColor(getContext(), R.color.hong_924e2b) :
                    ContextCompat.getColor(getContext(), R.color.hei_5b5b5b));
            vipStatus.setTextColor(userModel.isVip() ? ContextCompat.getColor(getContext(), R.color.hong_924e2b) :
                    ContextCompat.getColor(getContext(), R.color.hei_5b5b5b));
            userVipBadge.setImageResource(userModel.isVip() ? R.mipmap.mtd_png_mycenter_user_ic_vip :
                    R.mipmap.mtd_png_mycenter_user_ic_non_vip);
            vipCardBg.setImageResource(userModel.isVip() ? R.mipmap.mtd_png_vip_center_is_bg :
                    R.mipmap.mtd_png_vip_center_non_bg);
            // Keeps the icon matching renewalExpanded, because the toggle in onClick only changes
            // it on a tap.
            renewalIcon.setImageResource(renewalExpanded ? R.mipmap.mtd_png_vip_center_renewal_hl :
                    R.mipmap.mtd_png_vip_center_renewal_nl);

            unloginText.setVisibility(View.GONE);
            userVipBadge.setVisibility(View.VISIBLE);
            nickName.setVisibility(View.VISIBLE);
            vipStatus.setVisibility(View.VISIBLE);
            //我的-VIP卡片：续费图标        vip可见
            renewalIcon.setVisibility(userModel.isVip() ? View.VISIBLE : View.GONE);
            //我的-VIP卡片：vip续费提示     与套餐列表一同出现
            renewalTip.setVisibility(renewalExpanded ? View.VISIBLE : View.GONE);
            //我的-大卡片背景三角           会员、非会员背景区分
            vipRadianIs.setVisibility(userModel.isVip() ? View.VISIBLE : View.GONE);
            vipRadianNon.setVisibility(userModel.isVip() ? View.GONE : View.VISIBLE);
            //我的-vip提示：开通vip即可享受xx特权    非会员可见
            vipPackageTip.setVisibility(userModel.isVip() ? View.GONE : View.VISIBLE);
            //vip套餐列表     非vip始终可见；vip未展开隐藏
            packageGrid.setVisibility(!userModel.isVip() ? View.VISIBLE :
                    (renewalExpanded ? View.VISIBLE : View.GONE));
            //我的-vip开通按钮     非vip始终可见：vip需展开可见
            openButton.setText(userModel.isVip() ? R.string.vip_renewal : R.string.vip_open);
            openButton.setVisibility(renewalExpanded || !userModel.isVip() ? View.VISIBLE : View.GONE);
            //我的-vip开通按钮下面的服务协议    非vip始终可见  vip需展开可见
            agreementText.setVisibility(renewalExpanded || !userModel.isVip() ? View.VISIBLE : View.GONE);
        } else {
            //未登录用户信息
            avatar.setImageResource(R.mipmap.mtd_png_mycenter_user_login);
            // In the logged-out layout the open button is always visible, and tapping it leads to
            // login rather than payment.
            avatar.setBorderColorResource(R.color.bai_ffffff);
            nickName.setVisibility(View.GONE);
            vipStatus.setVisibility(View.GONE);
            unloginText.setVisibility(View.VISIBLE);
            userVipBadge.setVisibility(View.GONE);
            vipCardBg.setImageResource(R.mipmap.mtd_png_vip_center_non_bg);
            vipRadianIs.setVisibility(View.GONE);
            vipRadianNon.setVisibility(View.VISIBLE);
            renewalIcon.setVisibility(View.GONE);
            renewalTip.setVisibility(View.GONE);
            vipPackageTip.setVisibility(View.VISIBLE);
            packageGrid.setVisibility(View.VISIBLE);
            openButton.setText(R.string.vip_open);
            openButton.setVisibility(View.VISIBLE);
            agreementText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the grid contents and preselects the first package, so payment has an id and code
     * before any tap. A null or empty list leaves the earlier selection and tip unchanged.
     */
    public void setPackages(List<VipPackage> packages) {
        packageAdapter.replaceAll(packages);
        if (packages != null && !packages.isEmpty()) {
            selectedPackageId = packages.get(0).getId();
            selectedPackageCode = packages.get(0).getCode();
            renewalTip.setText(getContext().getResources().getString(R.string.vip_renewal_tip, packages.get(0).getRenewalText()));
        }
    }

    /**
     * A non-empty list fills the privilege grid and returns early. A null or empty list hides both
     * the grid and its title, and nothing here shows them again.
     */
    public void setPrivileges(List<PicTextModel> models) {
        if (models != null && !models.isEmpty()) {
            privilegeAdapter.replaceAll(models);
            return;
        }
        privilegeGrid.setVisibility(View.GONE);
        privilegeTitle.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(ViewGroup adapter, View view, int position) {
        // position indexes the adapter's data list, and its entries are cast to VipPackage.
        VipPackage item = (VipPackage) packageAdapter.getData().get(position);
        selectedPackageId = item.getId();
        selectedPackageCode = item.getCode();
        renewalTip.setText(getContext().getResources().getString(R.string.vip_renewal_tip, item.getRenewalText()));
        // The adapter gets the new index, and a full refresh redraws the highlight.
        packageAdapter.setSelectedIndex(position);
        packageAdapter.notifyDataSetChanged();
        //vip_page_package_selection_click	vip套餐选择点击	金额
        UMengEventUtils.onEvent("vip_page_package_selection_click", item.getPrice());
    }

    @Override
    public void onPaymentTypeSelected(int payType) {
        // Payment starts only when the holder's context is an Activity. It uses the id and code
        // last set by setPackages or onItemClick, which are still null if no package was ever
        // loaded.
        if (getContext() instanceof Activity) {
            PayManager.getInstance().startPay((Activity)getContext(), selectedPackageId,
                    selectedPackageCode, 2, payType);
        }
    }

}
