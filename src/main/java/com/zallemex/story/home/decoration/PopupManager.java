/*
 * Shows and dismisses a payment dialog and an open-VIP dialog, each tracked through a static
 * WeakReference so a dialog that is still showing can be found again. showChargePopup either binds
 * a unit straight into the payment dialog or, when the unit asks for extra charge data, first
 * loads it with SpecialChargeProvider behind a loading dialog. It then re-enters showChargePopup
 * with the loaded unit. Two list helpers switch the charge status of StoryListItemModel items.
 */
package com.zallemex.story.home.decoration;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.ActivityStateUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.provider.SpecialChargeProvider;
import com.zallemex.story.home.widget.OpenVipDialog;
import com.zallemex.story.home.widget.PaymentDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能：弹出框管理器
 */
public class PopupManager {
    /**
     * A weak reference, so this static field alone never keeps a dialog or its context alive; a
     * collected dialog reads as not showing.
     */
    private static WeakReference<PaymentDialog> chargePopupRef;

    public static boolean isChargePopupShowing() {
        WeakReference<PaymentDialog> ref = chargePopupRef;
        if (ref == null) return false;
        PaymentDialog dialog = ref.get();
        return dialog != null && dialog.isShowing();
    }

    public static void showChargePopup(Context context, AudioListUnitModel data) {
        // A null argument or a destroyed context stops the call before any dialog is touched; the
        // same checks run again when the loaded unit comes back from showPayLoadingDialog.
        if (context == null || data == null) return;
        if (ActivityStateUtils.isDestroy(context)) return;
        if (data.isLoadChargeExt()) {
            showPayLoadingDialog(context, data);
        } else {
            showChargeDialog(context, data);
        }
    }

    private static void showChargeDialog(Context context, AudioListUnitModel data) {
        // Nothing is shown when both the price and the VIP price are empty.
        if (TextUtils.isEmpty(data.getPrice()) && TextUtils.isEmpty(data.getVipPrice())) {
            return;
        }
        // Clears the flag on the passed unit, so a later showChargePopup with the same unit goes
        // straight to the dialog instead of loading again.
        data.setLoadChargeExt(false);
        // A payment dialog that is already showing is rebound with the new data instead of a
        // second one being opened.
        if (isChargePopupShowing()) {
            PaymentDialog dialog = chargePopupRef.get();
            if (dialog != null) {
                dialog.bindData(data);
            }
            return;
        }
        chargePopupRef = new WeakReference<>(new PaymentDialog(context));
        PaymentDialog dialog = chargePopupRef.get();
        // The new dialog is held only by the weak reference until get() returns it, so the result
        // is checked for null.
        if (dialog == null) {
            return;
        }
        dialog.bindData(data);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private static void showPayLoadingDialog(final Context context, final AudioListUnitModel data) {
        // Without an id there is nothing to load, so nothing is shown.
        if (TextUtils.isEmpty(data.getId())) return;
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(true);
        final LoadingDialog dialog = loadingDialog;
        final SpecialChargeProvider dataProvider = new SpecialChargeProvider();
        dataProvider.setId(data.getId());
        dataProvider.loadData(new ILoadPageEventListener() {

            @Override
            public void onBefore() {
                dialog.setMessage(R.string.loading_by_get_pay_info);
                dialog.show();
            }

            @Override
            public void onSuccess() {
                dialog.dismiss();
                // Routes the loaded unit back through showChargePopup, which checks the context
                // again and picks the dialog path from the loaded unit's own flag.
                showChargePopup(context, dataProvider.getAudioListUnit());
            }

            @Override
            public void onFailure(Throwable e, int errorCode, String errorMessage, int tag, JSONObject headers) {
                dialog.dismiss();
                // On failure the loader is dismissed and a tip built from the error is shown; the
                // application instance supplies the context for both the toast and the tip.
                Toaster.showToast(BunnyEarsStoryApplication.getInstance(), HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), e, errorCode, errorMessage));
            }
        });
    }

    public static void dismissChargePopup() {
        if (chargePopupRef == null) return;
        PaymentDialog dialog = chargePopupRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Same weak-reference scheme as chargePopupRef, used for the open-VIP dialog.
     */
    private static WeakReference<OpenVipDialog> resourcePopupRef;

    public static boolean isResourcePopupShowing() {
        WeakReference<OpenVipDialog> ref = resourcePopupRef;
        if (ref == null) return false;
        OpenVipDialog dialog = ref.get();
        return dialog != null && dialog.isShowing();
    }

    /**
     * 显示请求资源弹出框
     */
    public static void showResourcePopup(Context context) {
        if (context == null) return;
        if (ActivityStateUtils.isDestroy(context)) return;
        // Unlike the charge popup, a dialog that is already showing is left as it is, with no
        // rebinding.
        if (isResourcePopupShowing()) return;
        resourcePopupRef = new WeakReference<>(new OpenVipDialog(context));
        OpenVipDialog dialog = resourcePopupRef.get();
        if (dialog == null) {
            return;
        }
        dialog.show();
    }

    public static void dismissResourcePopup() {
        if (resourcePopupRef == null) return;
        OpenVipDialog dialog = resourcePopupRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 屏蔽销售列表开始位置的销售信息
     */
    public static void disableItemsFrom(List<StoryListItemModel> itemModels, int start) {
        // Every index from start onward is switched off. Start 2 on a five-item list changes items
        // 2, 3 and 4; a start of 0 or less changes all of them, and a start at or past the size
        // changes none.
        for (int i = 0; i < itemModels.size(); i++) {
            if (i >= start) {
                itemModels.get(i).setChargeStatus(false);
            }
        }
    }

    /**
     * 使列表中的所有项目都可以
     */
    public static void enableAll(List<StoryListItemModel> itemModels) {
        // Turns the charge status on for every item; an empty list is a no-op.
        for (StoryListItemModel data : itemModels) {
            data.setChargeStatus(true);
        }
    }
}
