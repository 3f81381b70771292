/*
 * Hosts the PayQrCodeFragment, which shows a scan-to-pay QR code and polls the order, inside the
 * common activity layout.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;

import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;

/**
 * Business：【充值】微信二维码支付界面
 */

public class PayQRCodeActivity extends BaseActivity {
    @Override
    protected void initView(Bundle savedInstanceState) {
        startFragment(new PayQrCodeFragment());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_common;
    }

}
