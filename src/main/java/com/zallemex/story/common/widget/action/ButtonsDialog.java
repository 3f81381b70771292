/*
 * A dialog with a custom content area above a row of ActionButtons built from AlertAction objects.
 * Subclasses fill the area returned by getCustomContainer, and callers append buttons with
 * addAction or remove them all with clearActions. When an action is pressed, the dialog first
 * dismisses itself (unless auto-dismiss is off) and then posts the action's callback, if there is
 * one, to the main handler. show() restyles the buttons by position every time, so the row's
 * corner and separator backgrounds match the current number of buttons.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.action.ActionButton;
import com.zallemex.story.common.widget.dialog.action.ActionTheme;
import com.zallemex.story.common.widget.dialog.RatioDialog;

public class ButtonsDialog extends RatioDialog {

    private RelativeLayout customContainer;
    private LinearLayout buttonsContainer;

    /**
     * When false, pressing an action leaves the dialog open, but its callback is still posted.
     */
    private boolean autoDismiss = true;

    public ButtonsDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = getLayoutInflater();
        View container = inflater.inflate(R.layout.mtd_view_abstract_dialog_with_buttons, null);
        customContainer = (RelativeLayout) container.findViewById(R.id.rl_custom_container);
        buttonsContainer = (LinearLayout) container.findViewById(R.id.ll_buttons_container);
        setContentView(container);
    }

    //--------------------------------------------------------------------------
    //-- Action --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public ButtonsDialog addAction(AlertAction action) {
        bindAction(action);
        return this;
    }

    private void bindAction(final AlertAction action) {
        String message = action.message;
        int type = action.type;
        boolean longClick = action.longClick;
        ActionTheme theme = action.theme;

        ActionButton button = new ActionButton(getContext());
        button.setMessage(message);
        // ActionButton ignores the type, so buttons appear in the order they were added, whatever
        // their type.
        button.setAlertActionType(type);
        button.setAlertActionTheme(theme);

        if (longClick) {
            button.setOnLongClickListener((view) -> onActionLongClick(action, view));
        } else {
            button.setOnClickListener((view) -> onActionClick(action, view));
        }

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Every button gets weight 1, so the row is shared equally; three buttons each take a
        // third.
        childParams.weight = 1f;
        buttonsContainer.addView(button, childParams);
    }

    private boolean onActionLongClick(AlertAction action, View view) {
        handleAction(action);
        return true;
    }

    private void onActionClick(AlertAction action, View view) {
        handleAction(action);
    }

    private void handleAction(AlertAction action) {
        if (autoDismiss) {
            dismiss();
        }
        final ActionCallback callback = action.callback;
        // Posting delays the callback until the current click handling has returned. A null
        // callback is filtered in dispatchAction, not here.
        getMainHandler().post(() -> dispatchAction(callback, action));
    }

    private static void dispatchAction(ActionCallback callback, AlertAction action) {
        if (callback != null) {
            callback.onActionClick(action);
        }
    }

    @Override
    public void show() {
        // Example: one button gets STYLE_ONE. Two get LEFT then RIGHT. Four get LEFT, MIDDLE,
        // MIDDLE, RIGHT. An empty row is left as it is.
        int childCount = buttonsContainer.getChildCount();
        if (childCount == 1) {
            setActionStyle(buttonsContainer.getChildAt(0), ActionButton.STYLE_ONE);
        } else if (childCount >= 2) {
            for (int index = 0; index < childCount; index++) {
                View action = buttonsContainer.getChildAt(index);
                if (index == 0) {
                    setActionStyle(action, ActionButton.STYLE_LEFT);
                } else if (index == childCount - 1) {
                    setActionStyle(action, ActionButton.STYLE_RIGHT);
                } else {
                    setActionStyle(action, ActionButton.STYLE_MIDDLE);
                }
            }
        }
        super.show();
    }

    //--------------------------------------------------------------------------
    //-- Method --------------------------------------------------------------
    //--------------------------------------------------------------------------

    protected RelativeLayout getCustomContainer() {
        return customContainer;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    private void setActionStyle(View action, int style) {
        // Children that are not ActionButtons are left unstyled.
        if (!(action instanceof ActionButton)) {
            return;
        }
        ActionButton button = ((ActionButton) action);
        button.setActionSelectorStyle(style);
    }

    public void clearActions() {
        // Styles are assigned again on the next show(), so the row can be rebuilt between
        // showings.
        buttonsContainer.removeAllViews();
    }

}
