/*
 * Shows the result screen after a payment, with a status icon, a headline and, on failure only, an
 * HTML tip that opens a WeChat mini program when tapped. initData stores the goods type and the
 * pay status from the bundle. initView and initToolBar branch on those two values. goodsType 1
 * selects the T-coin wording and any other value the VIP wording. Status 0 means failure and any
 * other value means success. The mini program helper is created on the first tap and released in
 * onDestroy.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.TextViewUtils;
import com.zallemex.story.R;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

/**
 * 支付结果状态页
 */
public class OrderStatusFragment2 extends BaseFragment {
    /**
     * 1 means a T-coin top-up; every other value is treated as VIP activation.
     */
    private int goodsType;
    /**
     * 0 selects the failure view; every other value selects success.
     */
    private int payQrCodeStatus;
    private TextView orderStatusText;
    private TextView statusTipText;
    private ImageView statusIcon;
    private WechatMiniProgramAction miniProgramAction;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        goodsType = savedInstanceState.getInt("intent.extra.goods.type");
        payQrCodeStatus = savedInstanceState.getInt("intent.extra.payqrcode.status");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_order_status;
    }

    @Override
    protected void initView(ViewGroup viewgroup, Bundle savedInstanceState) {
        orderStatusText = mainView.findViewById(R.id.tv_order_status);
        statusTipText = mainView.findViewById(R.id.tv_status_tip);
        statusIcon = mainView.findViewById(R.id.iv_status_icon);
        if (payQrCodeStatus == 0) {//失败
            showFailure();
        } else {//成功
            showSuccess();
        }

        statusTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the first tap and reused for later taps; onDestroy releases it.
                if (miniProgramAction == null) {
                    miniProgramAction = new WechatMiniProgramAction(getContext());
                }
                // The string passed names the failed flow: the T-coin top-up when goodsType is 1,
                // VIP activation otherwise.
                miniProgramAction.openMiniProgram(goodsType == 1 ? "T币充值失败" : "vip开通失败");
            }
        });
    }

    @Override
    protected void initToolBar() {
        setTitle(goodsType == 1 ? "T币充值" : "开通VIP");
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    private void showFailure() {
        statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_wrong);
        // The headline and the HTML tip below both follow the same goodsType rule as the toolbar
        // title.
        orderStatusText.setText(goodsType == 1 ? R.string.tbi_fail : R.string.vip_fail);
        String htmlText = goodsType == 1 ? getString(R.string.order_tbi_status_fail) : getString(R.string.order_vip_status_fail);
        TextViewUtils.setViewHtmlText(statusTipText, htmlText);
    }

    private void showSuccess() {
        statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_success);
        orderStatusText.setText(goodsType == 1 ? R.string.tbi_success : R.string.vip_success);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so the other views do
        // not shift position.
        statusTipText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        if (miniProgramAction != null) {
            // Releasing before super.onDestroy and nulling the field means a later tap builds a
            // fresh helper instead of using a released one.
            miniProgramAction.release();//需要释放资源
            miniProgramAction = null;
        }
        super.onDestroy();
    }
}
