/*
 * Shows one coin order row and handles taps on its description. bindData branches on the order
 * type: type 2 is a purchase, with a gray negative amount and its title; type 1 is a recharge
 * whose status chooses the description and time; any other type is a merge row. Only a failed
 * recharge tags the description, and onClick opens an explanatory dialog only when that tag is
 * present.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.mycenter.pay.OrderModel;

import java.util.Locale;

public class OrderHolder extends RecyclerQuickViewHolder implements View.OnClickListener {

    private TextView orderType;
    private TextView orderAmount;
    private TextView orderDesc;
    private TextView orderTime;
    private TextView orderExplain;
    /**
     * Keeps the description's own text colors from initView, so the purchase branch can restore
     * them after a recharge row has recolored the same recycled view.
     */
    private ColorStateList orderDescColors;

    public OrderHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        orderType = (TextView) findViewById(R.id.tv_order_type);
        orderAmount = (TextView) findViewById(R.id.tv_order_amount);
        orderDesc = (TextView) findViewById(R.id.tv_order_desc);
        orderTime = (TextView) findViewById(R.id.tv_order_time);
        orderExplain = (TextView) findViewById(R.id.tv_order_explain);
        orderDesc.setOnClickListener(this);
        orderDescColors = orderDesc.getTextColors();
    }

    public void bindData(OrderModel order) {
        // Clears the tag on each bind, so a recycled row that once showed a failed recharge no
        // longer opens the dialog.
        orderDesc.setTag(null);
        if (order.getOrderType() == 2) {
            orderType.setText(R.string.tbi_buy);
            orderDesc.setVisibility(View.VISIBLE);
            orderDesc.setTextColor(orderDescColors);
            orderDesc.setText(order.getTitle());
            orderAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.hui_494949));
            // Two decimals with Locale.CHINA; for example, an amount of 12.5 shows as "-12.50 T币".
            orderAmount.setText(String.format(Locale.CHINA, "-%.2f T币", order.getOrderBean()));
            orderTime.setText(getContext().getString(R.string.buy_time, order.getPayTime()));
            orderExplain.setText(getContext().getString(R.string.order_no, order.getOrderId()));
        } else {
            // Recharge and merge rows hide the description by default and show a positive orange
            // amount. Statuses 30 and 40 below make it visible again.
            orderDesc.setVisibility(View.GONE);
            orderAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.cheng_ffbc1a));
            orderAmount.setText(String.format(Locale.CHINA, "+%.2f T币", order.getOrderBean()));
            if (order.getOrderType() == 1) {
                orderType.setText(R.string.tbi_recharge);
                orderExplain.setText(getContext().getString(R.string.order_no, order.getOrderId()));
                // Status 30 shows an orange waiting note and 40 a red failure note, both with the
                // creation time. Status 50 shows the pay time with the recharge label. Any other
                // status sets no time text here.
                if (order.getStatus() == 30) {
                    orderDesc.setVisibility(View.VISIBLE);
                    orderDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.cheng_ffbc1a));
                    orderDesc.setText(R.string.tbi_order_waiting);
                    orderTime.setText(getContext().getString(R.string.buy_time, order.getCreateTime()));
                } else if (order.getStatus() == 40) {
                    orderDesc.setVisibility(View.VISIBLE);
                    orderDesc.setTextColor(ContextCompat.getColor(getContext(), R.color.hong_fc4b5a));
                    orderDesc.setText(R.string.tbi_order_fail);
                    // The tag is the only thing onClick checks before showing the failure dialog.
                    orderDesc.setTag(order);
                    orderTime.setText(getContext().getString(R.string.buy_time, order.getCreateTime()));
                } else if (order.getStatus() == 50) {
                    orderTime.setText(getContext().getString(R.string.recharge_time, order.getPayTime()));
                }
            } else {
                // For merge rows the time field holds a fixed explanation and the explain field
                // holds the creation time.
                orderType.setText(R.string.tbi_merge);
                orderTime.setText(R.string.tbi_merge_explain);
                orderExplain.setText(getContext().getString(R.string.tbi_merge_time, order.getCreateTime()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps inside the fast-double-click window are dropped before any other check.
        if (ClickUtils.isFastDoubleClick()) return;
        // Only the description view with a non-null tag opens the dialog. The tagged order itself
        // is not read.
        if (v == orderDesc && v.getTag() != null) {
            //显示订单失败弹窗
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage(getContext().getString(R.string.tbi_detail_msg_send_tip));
            dialog.addAction(AlertAction.confirmBuilder(getContext()).build());
            dialog.show();
        }
    }
}
