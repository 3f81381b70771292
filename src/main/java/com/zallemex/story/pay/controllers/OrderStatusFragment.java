/*
 * Shows the outcome of one order by polling the server while a 30-second countdown runs. initData
 * reads the order number and goods type and prepares an OrderCheckProvider. initView then starts
 * two clocks together: an Rx interval that requests the order status every 2 seconds, and a daemon
 * Timer that updates the waiting text every second. A status of 50 or 40, or a failed request,
 * stops both clocks on the main thread and shows success or failure. After 30 ticks with none of
 * these, polling stops and a no-response state is shown; a success also posts the credited amounts
 * on RxBus.
 */
package com.zallemex.story.pay.controllers;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.TextViewUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.util.SystemUtils;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.pay.provider.OrderCheckProvider;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Business：【充值】充值结果界面
 */
public class OrderStatusFragment extends BaseFragment implements ILoadPageEventListener {
    private TextView statusText;
    private ImageView statusIcon;
    private TextView statusTip;

    /**
     * Holds the latest status reply; each poll overwrites its values.
     */
    private OrderCheckProvider orderProvider;

    /**
     * Disposed on a final status, on a failed request, after 30 ticks and in onDestroy; an already
     * disposed subscription is skipped.
     */
    private Disposable subscription;

    /**
     * stopTimer clears both to null, and tick uses that null to skip work.
     */
    private Timer pollTimer;
    private TimerTask pollTask;

    private String orderNo;
    /**
     * 1 selects the T币 texts and title; any other value selects the VIP texts.
     */
    private int goodsType;

    private WechatMiniProgramAction miniProgramAction;

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        orderNo = bundle.getString("intent.extra.order.no");
        // A missing goods type reads as 0, which takes the VIP branch everywhere.
        goodsType = bundle.getInt("intent.extra.goods.type");

        orderProvider = new OrderCheckProvider();
        orderProvider.setOrderId(orderNo);
    }

    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        statusText = (TextView) mainView.findViewById(R.id.tv_order_status);
        statusTip = (TextView) mainView.findViewById(R.id.tv_status_tip);
        statusIcon = (ImageView) mainView.findViewById(R.id.iv_status_icon);

        // Both clocks first fire after 1 second, so the first request and the first countdown tick
        // arrive at about the same time.
        startPolling();
        startCountdown();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_order_status;
    }


    @Override
    protected void initToolBar() {
        String title = goodsType == 1 ? "T币充值" : "开通VIP";
        setTitle(title);
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onBefore() {
    }

    @Override
    public void onSuccess() {
        // Status 50 is success and 40 is failure; any other status leaves both clocks running, so
        // the next 2-second poll asks again.
        if (orderProvider.getStatus() == 50) {
            SystemUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // stopTimer runs before the view update, so a countdown tick already queued on
                    // the main thread finds pollTimer null and leaves the result alone.
                    stopTimer();
                    showSuccess();
                    cancelSubscription();
                }
            });

        } else if (orderProvider.getStatus() == 40) {
            SystemUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    stopTimer();
                    showFailure();
                    cancelSubscription();
                }
            });
        }
    }

    @Override
    public void onFailure(Throwable throwable, int errorCode, String errorBody, int statusCode, JSONObject config) {
        // A failed request is treated as a failed payment: polling ends at once and is not
        // retried.
        SystemUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cancelSubscription();
                stopTimer();
                showFailure();
            }
        });
    }

    // 每2秒查询一次订单状态
    private void startPolling() {
        // interval(1, 2, SECONDS) emits after 1 second and then every 2 seconds (1, 3, 5 … 29), so
        // about 15 requests fall inside the 30-second window.
        subscription = Observable.interval(1L, 2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long integer) {
                        // Each emission starts a new request without waiting for the previous one;
                        // replies come back through this fragment's onSuccess or onFailure.
                        orderProvider.loadData(OrderStatusFragment.this);
                    }
                });
    }

    // 每秒刷新倒计时，30秒后停止查询
    private void startCountdown() {
        // true makes the timer thread a daemon, so it does not keep the process alive.
        pollTimer = new Timer(true);
        pollTask = new TimerTask() {
            // Counts ticks; -1 marks the end of the countdown, which tick later shows as the
            // no-response state.
            int elapsed = 0;

            @Override
            public void run() {
                elapsed++;
                // On the 30th tick polling stops and elapsed becomes -1; the tick posted below
                // then shows the no-response texts instead of a count.
                if (elapsed >= 30) {
                    elapsed = -1;
                    cancelSubscription();
                    pollTimer.cancel();
                }
                // A destroyed screen stops both clocks and posts nothing to the main thread.
                if (ActivityStateUtils.isDestroy(getContext())) {
                    elapsed = -1;
                    cancelSubscription();
                    pollTimer.cancel();
                    return;
                }
                // tick reads elapsed when it runs on the main thread, not when it was posted.
                SystemUtils.runOnMainThread(() -> tick());
            }

            private void tick() {
                // A tick posted before stopTimer ran must not cover the final state (or touch the
                // timer that stopTimer let go).
                if (pollTimer == null) return;
                if (ActivityStateUtils.isDestroy(getActivity())) {
                    pollTimer.cancel();
                    return;
                }
                showPolling(elapsed);
            }
        };
        pollTimer.schedule(pollTask, 1000L, 1000L);
    }

    private void showPolling(int elapsed) {
        // -1 shows the no-response texts; any other value shows the remaining seconds.
        if (elapsed == -1) {
            statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_waiting);
            statusText.setText(R.string.recharge_noresponse);
            statusTip.setText(goodsType == 1 ? R.string.order_tbi_status_noresponse : R.string.order_vip_status_noresponse);
        } else {
            statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_waiting);
            statusText.setText(goodsType == 1 ? R.string.tbi_waiting : R.string.vip_waiting);
            // The remaining time is 30 - elapsed: the 1st tick shows 29 and the 29th shows 1.
            String tip = goodsType == 1 ? getString(R.string.order_tbi_status_waiting, 30 - elapsed) : getString(R.string.order_vip_status_waiting, 30 - elapsed);
            statusTip.setText(tip);
        }
    }

    /**
     * Failure state. The tip is HTML, and tapping it opens the mini program with a failure label
     * matching the goods type. The mini program action is created once and reused.
     */
    private void showFailure() {
        // A status request can answer after the screen has been left; there is nothing to show then.
        if (ActivityStateUtils.isDestroy(getActivity())) {
            return;
        }
        statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_wrong);
        statusText.setText(goodsType == 1 ? R.string.tbi_fail : R.string.vip_fail);
        TextViewUtils.setViewHtmlText(statusTip, goodsType == 1 ? getString(R.string.order_tbi_status_fail) : getString(R.string.order_vip_status_fail));
        statusTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (miniProgramAction == null) {
                    miniProgramAction = new WechatMiniProgramAction(getContext());
                }
                // The label sent to the mini program depends only on goodsType, as the title does.
                String action = goodsType == 1 ? "T币充值失败" : "vip开通失败";
                miniProgramAction.openMiniProgram(action);
            }
        });
    }

    private void showSuccess() {
        statusIcon.setImageResource(R.mipmap.mtd_png_pay_status_success);
        statusText.setText(goodsType == 1 ? R.string.tbi_success : R.string.vip_success);
        // INVISIBLE hides the tip but keeps its space in the layout.
        statusTip.setVisibility(View.INVISIBLE);
        // The bundle carries the goods type plus the credited bean count for type 1, or the VIP
        // flag and expiry time for type 2; other types carry only the goods type.
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.goods.type", goodsType);
        if (goodsType == 1) {
            bundle.putFloat("intent.extra.charge.bean", orderProvider.getBean());
        } else if (goodsType == 2) {
            bundle.putBoolean("intent.extra.is.vip", orderProvider.isVip());
            bundle.putLong("intent.extra.vip.expire.time", orderProvider.getVipExpireTime());
        }
        // Subscribers to this tag get the same bundle shape that PayQrCodeFragment posts.
        RxBus.get().post("tag.order.status.success", bundle);
    }

    /**
     * 关闭timer
     */
    private void stopTimer() {
        if (pollTimer != null) {
            // Cancelling both and setting them to null makes a second call do nothing, because the
            // null check then skips it.
            pollTask.cancel();
            pollTimer.cancel();

            pollTask = null;
            pollTimer = null;
        }
    }

    private void cancelSubscription() {
        // Requires startPolling to have run, since subscription is only assigned there.
        if (!subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Stops polling and the countdown and releases the mini program action so neither keeps
     * running after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelSubscription();
        stopTimer();
        if (miniProgramAction != null) {
            miniProgramAction.release();
            miniProgramAction = null;
        }
    }
}
