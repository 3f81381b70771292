/*
 * Starts a purchase for a goods item through one of three channels chosen by a numeric pay type:
 * 77 for an Ali order, 89 for WeChat, and 111 for a QR code page. startPay first checks the
 * prerequisites: a live activity, a logged-in user, network access and, for WeChat, an installed
 * and recent enough client. It then creates the order on the server through CreateOrderProvider.
 * On success, the result is handed to the matching channel, and on failure a toast shows the HTTP
 * error tip. A single lazily created instance holds the WeChat API handle used by both the checks
 * and the WeChat payment.
 */
package com.zallemex.story.pay;

import android.app.Activity;
import android.os.Bundle;

import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.pay.controllers.AliPayHelper;
import com.zallemex.story.pay.controllers.WeChatPayLauncher;
import com.zallemex.story.pay.model.PayOrderModel;
import com.zallemex.story.pay.model.QrCodePayModel;
import com.zallemex.story.pay.model.WeChatPayParams;
import com.zallemex.story.pay.provider.CreateOrderProvider;

import common.log.Logger;

import org.json.JSONObject;

public class PayManager {
    private static PayManager instance;
    private IWXAPI wxApi;

    /**
     * The WeChat API handle is built once with the application context, so it outlives any single
     * activity.
     */
    private PayManager() {
        wxApi = WXAPIFactory.createWXAPI(BunnyEarsStoryApplication.getInstance(), "YOUR_WECHAT_APP_ID");
    }

    /**
     * Lazily creates the single instance, locking only while it is still null.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void startPay(final Activity activity, String id, String price, final int goodsType, final int payType) {
       // Fails fast, and each failed check has already shown its own message or page, so the
       // caller needs no extra handling.
       if (!checkPayPrerequisites(activity,payType)){
           return;
       }
        final CreateOrderProvider provider = new CreateOrderProvider();
        provider.setGoodsId(id);
        provider.setGoodsType(goodsType);
        provider.setPrice(price);
        provider.setPayType(payType);
        provider.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onSuccess() {
                // Reads the order from the provider's getter that matches the pay type. Any other
                // pay type creates the order and then does nothing.
                switch (payType) {
                    case 77:
                        payWithOrder(activity, provider.getAliOrder(),goodsType);
                        break;
                    case 89:
                        payWithWeChat(provider.getOtherOrder(), goodsType, wxApi);
                        break;
                    case 111:
                        openPayPage(activity, provider.getQrCodeModel(),goodsType);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable throwable, int i, String s, int errorType, JSONObject content) {
                Toaster.showToast(activity,HttpResultTipUtils.getFailureTip(activity,throwable,i,s));
            }
         });
    }

    private void payWithOrder(Activity activity, PayOrderModel payOrder, int goodsType) {
        AliPayHelper.pay(activity, payOrder, goodsType);
    }

    private void payWithWeChat(WeChatPayParams payParams, int goodsType, IWXAPI api) {
        WeChatPayLauncher.sendPayRequest(payParams, goodsType, api);
    }

    private void openPayPage(Activity activity,QrCodePayModel qrCodePayModel, int goodsType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent.extra.qcrmodel",qrCodePayModel);
        bundle.putInt("intent.extra.goods.type",goodsType);
        StoryNavigator.getInstance().openPayQRCode(activity,bundle);
    }

    /**
     * Checks run in order and stop at the first failure: destroyed activity (only logged), not
     * logged in (opens the login page), no network (toast), then for pay type 89 a missing or
     * outdated WeChat client (toast).
     */
    private boolean checkPayPrerequisites(Activity activity,int payType) {
        //判断是否销毁
        if (ActivityStateUtils.isDestroy(activity)){
            Logger.e("activity destroy");
            return false;
        }
        //判断是否登录
        if (!ConfigManager.getInstance().isLoggedIn()){
            StoryNavigator.getInstance().openLogin(activity,null);
            return false;
        }
        //判断是否有网络
        if (!NetworkStatusManager.checkIsAvalible()){
            Toaster.showToast(activity,R.string.network_error);
            return false;
        }
        if (payType == 89){
            if (!wxApi.isWXAppInstalled()){
                Toaster.showToast(activity,"未安装微信，请安装或选择其他支付方式");
                return false;
            }else if (wxApi.getWXAppSupportAPI() < 570425345){
                Toaster.showToast(activity,"请更新微信客户端");
                return false;
            }
        }
        return true;
    }

}
