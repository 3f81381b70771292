/*
 * Shows one VIP purchase order in a recycler list and reacts to taps on its status label. initView
 * looks up the eight text views and makes the holder the status label's click listener. bindData
 * fills the views from an OrderBean, and onClick reads back the tag that bindData left on the
 * status label, so the failure tip dialog opens only for rows bound to a failed order.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.mycenter.pay.OrderBean;

public class VipOrderViewHolder extends RecyclerQuickViewHolder implements View.OnClickListener {

    private TextView orderTitle;
    private TextView orderAmount;
    private TextView orderId;
    private TextView vipPayTime;
    private TextView vipPayType;
    private TextView vipStartTime;
    private TextView vipExpireTime;
    private TextView orderStatus;

    public VipOrderViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        orderTitle = (TextView) findViewById(R.id.tv_order_title);
        orderAmount = (TextView) findViewById(R.id.tv_order_amount);
        orderStatus = (TextView) findViewById(R.id.tv_order_status);
        vipStartTime = (TextView) findViewById(R.id.tv_vip_start_time);
        vipExpireTime = (TextView) findViewById(R.id.tv_vip_expire_time);
        vipPayTime = (TextView) findViewById(R.id.tv_vip_pay_time);
        vipPayType = (TextView) findViewById(R.id.tv_vip_pay_type);
        orderId = (TextView) findViewById(R.id.tv_order_id);

        orderStatus.setOnClickListener(this);
    }

    public void bindData(OrderBean bean) {
        // Holders are reused across rows, so the tag is cleared first; otherwise a row that once
        // showed a failed order would still open the failure tip.
        orderStatus.setTag(null);
        orderTitle.setText(bean.getTitle());
        // Status 50 hides the label, 30 shows the waiting text in orange and 40 shows the failure
        // text in red; any other status leaves the label visible with the text and colour it
        // already had.
        if (bean.getStatus() == 50) {
            orderStatus.setVisibility(View.GONE);
        } else {
            orderStatus.setVisibility(View.VISIBLE);
            if (bean.getStatus() == 30) {
                orderStatus.setText(R.string.tbi_order_waiting);
                orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.cheng_ffbc1a));
            } else if (bean.getStatus() == 40) {
                orderStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.hong_fc4b5a));
                // A failed order keeps itself as tag so that a click can show the failure tip
                orderStatus.setTag(bean);
                orderStatus.setText(R.string.vip_order_fail);
            }
        }
        // Each value is inserted into a format string resource, so the label wording lives in
        // resources and only the argument comes from the bean.
        orderAmount.setText(getContext().getResources().getString(R.string.vip_order_amount, bean.getAmount()));
        vipStartTime.setText(getContext().getResources().getString(R.string.vip_start_time, bean.getStartTime()));
        vipExpireTime.setText(getContext().getResources().getString(R.string.vip_expire_time, bean.getExpireTime()));
        vipPayTime.setText(getContext().getResources().getString(R.string.vip_pay_time, bean.getPayTime()));
        vipPayType.setText(bean.getPayType());
        orderId.setText(getContext().getResources().getString(R.string.order_no, bean.getOrderNo()));

    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtils flags a fast double click, before any dialog is built.
        if (ClickUtils.isFastDoubleClick()) return;
        if (v == orderStatus) {
            // A non-null tag means the row was bound to a status-40 order; the tap is logged as an
            // analytics event and a message dialog with a single confirm action is shown.
            if (null != v.getTag()) {
                UMengEventUtils.onEvent("vip_record_failure_record_click");
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessage(getContext().getString(R.string.tbi_detail_msg_send_tip));
                dialog.addAction(AlertAction.confirmBuilder(getContext()).build());
                dialog.show();
            }
        }
    }

}
