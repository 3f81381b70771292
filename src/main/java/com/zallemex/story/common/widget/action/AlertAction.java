/*
 * Describes one dialog button: its label, colour theme, long-click flag, placement type and
 * callback. Values are set on an AlertActionBuilder and copied into the action by build(). The
 * dialogs read the package-private fields directly. The factory methods preset the common cases:
 * type 0 for ordinary actions and type 1 for the cancel slot of ActionSheetDialog.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.action.ActionButtonType;
import com.zallemex.story.common.widget.dialog.action.ActionTheme;

public class AlertAction {

    String message;
    ActionTheme theme;
    boolean longClick = false;
    int type;
    ActionCallback callback;

    /**
     * Copies every field, so later changes to the builder do not affect an action that is already
     * built.
     */
    AlertAction(AlertActionBuilder builder) {
        this.type = builder.type;
        this.theme = builder.theme;
        this.message = builder.message;
        this.callback = builder.callback;
        this.longClick = builder.longClick;
    }

    /**
     * Type 1 with the cancel theme and the localized cancel text; callers may still override these
     * before build().
     */
    public static AlertActionBuilder cancelBuilder(Context context) {
        return builder(1)
                .setTheme(ActionButtonType.CANCEL)
                .setMessage(context.getString(R.string.cancel));
    }

    public static AlertActionBuilder confirmBuilder(Context context) {
        return builder(0)
                .setTheme(ActionButtonType.DEFAULT)
                .setMessage(context.getString(R.string.confirm));
    }

    public static AlertActionBuilder defaultBuilder() {
        return builder(0);
    }

    public static AlertActionBuilder builder(int type) {
        return new AlertActionBuilder(type);
    }

    public static class AlertActionBuilder {

        ActionTheme theme;
        String message;
        /**
         * The builder has no setter for this flag, so actions built through it keep false.
         */
        boolean longClick = false;
        int type;
        ActionCallback callback;


        AlertActionBuilder(int type) {
            this.type = type;
            // Starting from a non-null theme, and rejecting null in setTheme, keeps theme non-null
            // for the button classes that read colours from it.
            this.theme = ActionButtonType.DEFAULT;
        }

        public AlertActionBuilder setTheme(ActionTheme theme) {
            if (theme == null) {
                throw new IllegalArgumentException("theme can't be null.");
            }
            this.theme = theme;
            return this;
        }

        public AlertActionBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertActionBuilder setCallback(ActionCallback callback) {
            this.callback = callback;
            return this;
        }


        public AlertAction build() {
            return new AlertAction(this);
        }

    }

}
