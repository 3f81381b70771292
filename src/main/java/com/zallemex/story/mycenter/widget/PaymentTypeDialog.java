/*
 * A bottom-anchored, screen-wide dialog that lists the pay types from ConfigManager; the logged
 * labels and option strings show that 77 is Alipay, 89 is WeChat Pay and 111 is QR-code payment.
 * The nested adapter works in one of two modes set by showWithPayType: SELECTED_VIEW_TYPE shows a
 * checkbox ticked for the stored PAY_OPTION_TYPE preference, and NORMAL_VIEW_TYPE shows an arrow
 * instead. Picking a row logs it, refuses 89 when WeChat is not installed, stores the choice only
 * in selected mode, hands it to the PaymentCallback and closes the dialog, so setCallback must be
 * called before the user can choose.
 */
package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.dialog.BaseDialog;
import com.m4399.framework.config.Config;
import com.m4399.framework.utils.DeviceUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.TextViewUtils;
import com.m4399.support.utils.ToastUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.thirdparty.wechat.AppInstallChecker;

import logging.core.Logger;

/**
 * 订单付款方式选择弹窗
 */

public class PaymentTypeDialog extends BaseDialog implements View.OnClickListener, RecyclerQuickAdapter.OnItemClickListener {

    private RecyclerView optionList;
    private TextView closeView;
    private PaymentOptionAdapter adapter;
    private PaymentCallback callback;

    public PaymentTypeDialog(Context context) {
        // The public constructor always applies R.style.Theme_Dialog through the private one.
        this(context, R.style.Theme_Dialog);
    }

    private PaymentTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setupView(context);
    }

    private void setupView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.mtd_view_payment_type_dialog, null);
        optionList = (RecyclerView) root.findViewById(R.id.recycler_view);
        closeView = (TextView) root.findViewById(R.id.tv_pay_close);

        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PaymentOptionAdapter(optionList);
        optionList.setAdapter(adapter);
        // The items are the pay-type Integers from ConfigManager; both click handling and binding
        // cast them back to Integer, so the list must hold nothing else.
        adapter.replaceAll(ConfigManager.getInstance().getPayTypes());
        adapter.setOnItemClickListener(this);
        closeView.setOnClickListener(this);

        // The content width is the device's pixel width and the height wraps the list; together
        // with the bottom gravity below, this gives a full-width bottom sheet.
        setContentView(root, new ViewGroup.LayoutParams(DeviceUtils.getDeviceWidthPixels(context), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (null != window) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_window_anim);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pay_close) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(View view, Object data, int position) {
        // The analytics event records the method label for the three known codes; any other code
        // is neither logged nor reported but still goes through the steps below.
        switch ((Integer) data) {
            case 77:
                Logger.e("支付宝支付");
                UMengEventUtils.onEvent("payment_method_selection_click", "支付宝支付");
                break;
            case 89:
                Logger.e("微信支付");
                UMengEventUtils.onEvent("payment_method_selection_click", "微信支付");
                break;
            case 111:
                Logger.e("二维码支付");
                UMengEventUtils.onEvent("payment_method_selection_click", "二维码支付");
                break;
        }

        // Returning here keeps the dialog open and skips both storing and the callback, so the
        // user can pick another method.
        if ((int) data == 89 && !AppInstallChecker.isWechatInstalled(getContext())) {
            ToastUtils.showToast(getContext(), "未安装微信，请安装或选择其他支付方式");
            return;
        }

        // Only in selected mode does a pick become the remembered preference that
        // PaymentOptionViewHolder later reads back to tick its checkbox.
        if (adapter.getSelectedType() == PaymentOptionAdapter.SELECTED_VIEW_TYPE) {
            Config.setValue(PreferenceKey.PAY_OPTION_TYPE, data);
        }

        // Rebinding all rows refreshes the checkboxes from the preference just written.
        adapter.notifyDataSetChanged();

        if (null != callback) {
            callback.onPaymentTypeSelected((Integer) data);
        }
        dismiss();
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the adapter mode before showing. Holders show the arrow only for NORMAL_VIEW_TYPE and
     * set the checkbox state only for SELECTED_VIEW_TYPE, so any other value shows the checkbox
     * without setting its state.
     */
    public void showWithPayType(int type) {
        adapter.setSelectedType(type);
        show();
    }

    public interface PaymentCallback {
        void onPaymentTypeSelected(int type);
    }

    /**
     * The view type that these holders receive is this adapter-wide mode, not a per-row
     * RecyclerView view type: getViewType returns 0 for every row, and all rows share one layout.
     */
    private static class PaymentOptionAdapter extends RecyclerQuickAdapter {

        static final int SELECTED_VIEW_TYPE = 1;
        static final int NORMAL_VIEW_TYPE = 2;

        /**
         * Defaults to selected mode until setSelectedType changes it.
         */
        private int selectedType = SELECTED_VIEW_TYPE;

        private PaymentOptionAdapter(RecyclerView parent) {
            super(parent);
        }

        void setSelectedType(int viewType) {
            selectedType = viewType;
            // Rebinds every row, since the mode changes how each one is drawn.
            notifyDataSetChanged();
        }

        int getSelectedType() {
            return selectedType;
        }

        protected PaymentOptionViewHolder createOptionViewHolder(View parent, int viewType) {
            return new PaymentOptionViewHolder(getContext(), parent);
        }

        protected void bindOptionViewHolder(PaymentOptionViewHolder holder, int viewType, int position, boolean isLastItem) {
            holder.bindData((Integer) getData().get(position), selectedType);
        }

        @Override
        protected int getViewType(int viewType) {
            return 0;
        }

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
            return createOptionViewHolder(itemView, viewType);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder viewHolder, int viewType, int position, boolean isLastItem) {
            bindOptionViewHolder((PaymentOptionViewHolder) viewHolder, viewType, position, isLastItem);
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return R.layout.mtd_view_pay_type;
        }
    }

    private static class PaymentOptionViewHolder extends RecyclerQuickViewHolder {

        private TextView optionTitle;
        private ImageView optionIcon;
        private CheckBox optionCheck;
        private ImageView optionArrow;

        private PaymentOptionViewHolder(Context context, View parent) {
            super(context, parent);
        }

        @Override
        protected void initView() {
            optionTitle = (TextView) findViewById(R.id.tv_payment_option);
            optionIcon = (ImageView) findViewById(R.id.iv_payment_icon);
            optionCheck = (CheckBox) findViewById(R.id.cb_payment);
            optionArrow = (ImageView) findViewById(R.id.iv_payment_arrow);
        }

        /**
         * payType picks the title and icon, and viewType picks the checkbox or the arrow; an
         * unknown payType leaves the title and icon from the row's previous binding.
         */
        public void bindData(int payType, int viewType) {
            if (viewType == PaymentOptionAdapter.NORMAL_VIEW_TYPE) {
                optionCheck.setVisibility(View.GONE);
                optionArrow.setVisibility(View.VISIBLE);
            } else {
                optionCheck.setVisibility(View.VISIBLE);
                optionArrow.setVisibility(View.GONE);
            }

            switch (payType) {
                case 77:
                    TextViewUtils.setViewHtmlText(optionTitle, getContext().getString(R.string.payment_option_alipay));
                    optionIcon.setImageResource(R.mipmap.mtd_png_alipay_large);
                    break;
                case 89:
                    TextViewUtils.setViewHtmlText(optionTitle, getContext().getString(R.string.payment_option_wechatpay));
                    optionIcon.setImageResource(R.mipmap.mtd_png_wechatpay_large);
                    break;
                case 111:
                    TextViewUtils.setViewHtmlText(optionTitle, getContext().getString(R.string.payment_option_qrcode));
                    optionIcon.setImageResource(R.mipmap.mtd_png_qrcode_large);
                    break;
            }

            if (viewType == PaymentOptionAdapter.SELECTED_VIEW_TYPE) {
                // The stored preference is cast to int, so it must hold an Integer whenever
                // selected mode is bound; for example, a stored 89 ticks only the row whose
                // payType is 89.
                int selectedType = (int) Config.getValue(PreferenceKey.PAY_OPTION_TYPE);
                optionCheck.setChecked(selectedType == payType);
            }
        }
    }
}
