/*
 * Turns the pay parameters returned by the server into a WeChat PayReq and passes it to an already
 * registered IWXAPI, which hands the payment to the WeChat client.
 */
package com.zallemex.story.pay.controllers;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zallemex.story.pay.model.WeChatPayParams;

/**
 * 微信支付发起类
 */
public class WeChatPayLauncher {
    /**
     * @param payRequest 服务端返回的支付请求数据
     * @param goodType   商品类型
     * @param wxAPI      注册后的微信实例
     */
    public static void sendPayRequest(WeChatPayParams payRequest, int goodType, IWXAPI wxAPI) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = payRequest.getPartnerId();//商户账号
        req.prepayId = payRequest.getPrepayId();
        req.packageValue = payRequest.getPackageValue();
        req.nonceStr = payRequest.getNonceStr();
        req.timeStamp = payRequest.getTimeStamp();
        req.sign = payRequest.getSign();
        // Order id and goods type joined by a comma, for example order 123 with goods type 1 gives
        // "123,1", so whoever reads extData back can recover both.
        req.extData = payRequest.getOrderId() + "," + goodType;
        //调用微信客户端进行支付
        wxAPI.sendReq(req);
    }
}
