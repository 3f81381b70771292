/*
 * Shows a QR code for a scan-payment order and waits for the server to report the result. initData
 * unpacks a QrCodePayModel and the goods type from the arguments. initView draws the price and an
 * 800×800 QR image of the code URL, then polls an OrderCheckProvider every 2 seconds. A status of
 * 50 posts the credited amounts on RxBus; 50 and 40 both stop polling and replace this screen with
 * the QR status screen, passing 1 or 0. A failed request stops polling and only shows a toast.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.ToastUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.helper.QrCodeEncoder;
import com.zallemex.story.helper.StatusBarTint;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.pay.model.QrCodePayModel;
import com.zallemex.story.pay.provider.OrderCheckProvider;

import timber.log.Timber;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Business：【充值】微信二维码支付界面
 */
public class PayQrCodeFragment extends BaseFragment implements ILoadPageEventListener {

    private TextView amountView;
    private ImageView qrCodeView;

    private String orderId;
    private String codeUrl;
    private String price;
    private int goodsType;

    private OrderCheckProvider orderProvider;
    /**
     * Unlike OrderStatusFragment, polling here has no time limit: it runs until a final status, a
     * failed request or onDestroy.
     */
    private Disposable subscription;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        QrCodePayModel qrCodePayModel = bundle.getParcelable("intent.extra.qcrmodel");
        goodsType = bundle.getInt("intent.extra.goods.type");
        // Without the model, the order fields and orderProvider stay null; only goodsType is set.
        if (qrCodePayModel != null) {
            orderId = qrCodePayModel.getOrderId();
            codeUrl = qrCodePayModel.getCodeUrl();
            price = qrCodePayModel.getPrice();

            orderProvider = new OrderCheckProvider();
            orderProvider.setOrderId(orderId);
        }
    }

    @Override
    protected void initToolBar() {
        setTitle("微信二维码支付");
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
        // The back icon, title colour and toolbar background become white on green; the colours
        // need a context, so they are skipped when there is none.
        getToolBar().findViewById(R.id.btn_nav_back_icon).setBackgroundResource(R.mipmap.mtd_png_nav_back_white);
        TextView titleTextView = (TextView) getToolBar().findViewById(R.id.tv_nav_title);
        if (getContext() != null) {
            titleTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.bai_ffffff));
            getToolBar().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lv_429156));
        }
    }

    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        if (getActivity() != null) {
            StatusBarTint.setStatusBarColor(getActivity(), ContextCompat.getColor(getActivity(), R.color.lv_429156));
        }
        amountView = (TextView) mainView.findViewById(R.id.tv_payment_amount);
        // The price string is shown as received with 元 appended, e.g. "9.9" becomes "9.9元".
        amountView.setText(price + "元");

        qrCodeView = (ImageView) mainView.findViewById(R.id.iv_qrcode);
        // The code URL is rendered into an 800 by 800 bitmap for scanning.
        qrCodeView.setImageBitmap(QrCodeEncoder.encodeQrCode(codeUrl, 800, 800));

        startPolling();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_pay_qrcode;
    }

    @Override
    public void onBefore() {

    }

    @Override
    public void onSuccess() {
        Timber.e("充值状态-------- %s", orderProvider.getStatus());
        // Only 50 and 40 are final; any other status keeps the 2-second polling running.
        if (orderProvider.getStatus() == 50) {
            SystemUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Polling stops before navigating, so no further requests are sent.
                    stopPolling();
                    // Same bundle shape as OrderStatusFragment.showSuccess: the goods type, then
                    // bean for type 1 or the VIP flag and expiry for type 2.
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent.extra.goods.type", goodsType);
                    if (goodsType == 1) {
                        bundle.putFloat("intent.extra.charge.bean", orderProvider.getBean());
                    } else if (goodsType == 2) {
                        bundle.putBoolean("intent.extra.is.vip", orderProvider.isVip());
                        bundle.putLong("intent.extra.vip.expire.time", orderProvider.getVipExpireTime());
                    }
                    RxBus.get().post("tag.order.status.success", bundle);
                    // 1 tells the status screen the payment succeeded; finishPayment(0) below is
                    // the failure case.
                    finishPayment(1);
                }
            });
        } else if (orderProvider.getStatus() == 40) {
            SystemUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    stopPolling();
                    finishPayment(0);
                }
            });
        }
    }

    @Override
    public void onFailure(final Throwable throwable, final int errorCode, final String errorBody, int statusCode, JSONObject config) {
        SystemUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                stopPolling();
                // Unlike a status of 40, a failed request leaves the QR screen open with polling
                // stopped, and no result screen is opened.
                ToastUtils.showToast(BunnyEarsStoryApplication.getInstance(), HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), throwable, errorCode, errorBody));
            }
        });
    }

    private void finishPayment(int status) {
        // 当前Activity没有销毁，就去显示充值状态，否则不去显示
        if (!ActivityStateUtils.isDestroy(getContext()) && getActivity() != null) {
            StoryNavigator.getInstance().openPayQRCodeStatus(getActivity(), goodsType, status);
            // This screen is finished after the status screen opens, so back does not return to
            // the QR code.
            getActivity().finish();
        }
    }

    // 取消订单状态查询
    private void stopPolling() {
        // Requires startPolling to have run, since subscription is only assigned there.
        if (!subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    // 每2秒查询一次订单状态
    private void startPolling() {
        // The first request goes out after 1 second, then one every 2 seconds, each without
        // waiting for the previous reply.
        subscription = Observable.interval(1L, 2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long integer) {
                        orderProvider.loadData(PayQrCodeFragment.this);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here ends requests that would otherwise call back into a destroyed fragment.
        stopPolling();
    }
}
