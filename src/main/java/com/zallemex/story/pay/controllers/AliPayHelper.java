/*
 * Starts an Alipay payment for an order the server has already created, then routes the outcome
 * back into the app. pay runs the blocking PayTask.payV2 call on a new worker thread. It tags the
 * returned map with the goods type and order number, then sends the map as a message with what 1
 * to one shared static handler. The handler rebuilds an AlipayResult from the map and either opens
 * the order status screen or shows a cancel toast.
 */
package com.zallemex.story.pay.controllers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import timber.log.Timber;
import com.m4399.framework.utils.ActivityStateUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.pay.model.AlipayResult;
import com.zallemex.story.pay.model.PayOrderModel;

import java.util.Map;

/**
 * Business：[支付] 使用阿里支付时，调起阿里支付的处理器，以及处理阿里支付的回调。
 */

public class AliPayHelper {

    /**
     * One handler instance serves every pay call; results reach it as messages, so navigation and
     * toasts run on the handler's thread rather than the payment worker thread.
     */
    private static Handler handler = new AliPayResultHandler();

    public static void pay(final Activity activity, final PayOrderModel orderModel, final int goodsType) {
        // A destroyed activity or a missing order ends the call silently, before any thread is
        // started.
        if (ActivityStateUtils.isDestroy(activity) || orderModel == null) {
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 blocks until the payment flow returns, so it stays on this worker thread.
                Map<String, String> result = alipay.payV2(orderModel.getParams(), true);
                // The goods type and order number are added so the handler can open the right
                // status screen without other state.
                result.put("goodsType", String.valueOf(goodsType));
                result.put("orderNo", orderModel.getOrderId());
                Timber.e("AliPay %s", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private static class AliPayResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    // Statuses other than the two checked below fall through with no navigation
                    // and no toast.
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为“9000”代表支付成功，“6001”代表取消支付
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Timber.e("预支付成功");
                        // Uses the order number and goods type that pay put into the map, with the
                        // application context rather than the paying activity.
                        StoryNavigator.getInstance().openOrderStatus(
                                BunnyEarsStoryApplication.getInstance(), payResult.getOrderNo(), payResult.getGoodsType());
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), "取消支付");
                        Timber.e("取消支付");
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
