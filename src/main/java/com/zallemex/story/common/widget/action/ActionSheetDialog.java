/*
 * Shows a full-width sheet anchored to the bottom of the screen, with buttons built from
 * AlertAction objects. Type 0 actions stack in a vertical list, a type 1 action fills a single
 * cancel slot, and the cancel separator is visible only while that slot has a button. Tapping or
 * long-pressing an action dismisses the sheet and, if the action has a callback, calls it 250 ms
 * later on the main handler. The noCallback flag links handleAction, show and dismiss: any
 * dismissal that is not followed by a callback (back key, outside touch, or an action without a
 * callback) reports onCancel to the listener 250 ms later.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.m4399.framework.utils.DeviceUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.action.ActionItemButton;
import com.zallemex.story.common.widget.dialog.action.ActionTheme;
import com.zallemex.story.common.widget.dialog.SafeDialog;

public class ActionSheetDialog extends SafeDialog {

    private LinearLayout actionsWrapper;
    private View cancelSeparator;
    private FrameLayout cancelWrapper;

    /**
     * Nothing in this class changes it, so every handled action dismisses the sheet.
     */
    private boolean autoDismiss = true;
    /**
     * True means the next dismiss counts as a cancel. show resets it and handleAction sets it from
     * the clicked action.
     */
    private boolean noCallback = true;
    private ActionSheetListener listener;

    public ActionSheetDialog(Context context) {
        this(context, R.style.Theme_Dialog);
    }

    public ActionSheetDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params passed to setContentView below decide
        // the size.
        View container = inflater.inflate(R.layout.mtd_view_alert_action_sheet, null);
        actionsWrapper = (LinearLayout) container.findViewById(R.id.ll_default_actions_wrapper);
        cancelSeparator = container.findViewById(R.id.v_cancel_action_separator);
        cancelWrapper = (FrameLayout) container.findViewById(R.id.fl_cancel_action_wrapper);
        // Hidden from the start; updateSeparator shows it again once the cancel wrapper holds a
        // button.
        cancelSeparator.setVisibility(View.GONE);

        int deviceWidth = DeviceUtils.getDeviceWidthPixels(context);
        // Forces the content to the device width so the sheet spans the screen; height follows the
        // actions.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(container, params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.share_window_anim);
    }

    //--------------------------------------------------------------------------
    //-- Action --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void addAction(AlertAction action) {
        bindAction(action);
    }

    private void bindAction(final AlertAction action) {
        // Raw data.
        String message = action.message;
        boolean longClick = action.longClick;
        int type = action.type;
        ActionTheme theme = action.theme;

        // Building view.
        ActionItemButton button = new ActionItemButton(getContext());
        button.setMessage(message);
        button.setAlertActionType(type);
        button.setAlertActionTheme(theme);

        // Bind event.
        if (longClick) {
            // A long-click action answers only a long press; a plain tap on it does nothing.
            button.setOnLongClickListener((view) -> onActionLongClick(action, view));
        } else {
            button.setOnClickListener((view) -> onActionClick(action, view));
        }

        // Add to container: type 0 goes to the default actions, type 1 replaces the cancel action.
        switch (type) {
            case 0: {
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                actionsWrapper.addView(button, childParams);
                break;
            }
            case 1: {
                cancelWrapper.removeAllViews();
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                cancelWrapper.addView(button, childParams);
                break;
            }
        }
        updateSeparator();
    }

    private boolean onActionLongClick(AlertAction action, View view) {
        handleAction(action);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    private void onActionClick(AlertAction action, View view) {
        handleAction(action);
    }

    private void handleAction(AlertAction action) {
        final ActionCallback callback = action.callback;
        // Set before dismiss() so that dismiss sees a pending callback and skips onCancel;
        // swapping these steps would report a cancel for every action.
        noCallback = callback == null;
        if (autoDismiss) {
            dismiss();
        }
        if (!noCallback) {
            // The callback runs 250 ms after the click, after dismissal has already been
            // requested.
            getMainHandler().postDelayed(() -> dispatchAction(callback, action), 250);
        }
    }

    private static void dispatchAction(ActionCallback callback, AlertAction action) {
        callback.onActionClick(action);
    }

    @Override
    public void show() {
        // Clears the state left by an earlier action, so a back-key or outside dismissal on this
        // showing reports onCancel.
        noCallback = true;
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Example: an outside touch keeps noCallback true, so onCancel fires after 250 ms. An
        // action with a callback sets it to false, so only the callback runs.
        if (noCallback) {
            getMainHandler().postDelayed(() -> notifyDismiss(), 250);
        }
    }

    private void notifyDismiss() {
        // The listener is optional; with none set, a cancel passes unreported.
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void updateSeparator() {
        if (cancelWrapper.getChildCount() == 0) {
            cancelSeparator.setVisibility(View.GONE);
        } else {
            cancelSeparator.setVisibility(View.VISIBLE);
        }
    }

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    public interface ActionSheetListener {
        void onCancel();
    }

}
