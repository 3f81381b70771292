/*
 * Ties a mobile-data prompt to an activity's lifecycle. onResume subscribes to the bus and onPause
 * unsubscribes, so only a resumed activity with a helper reacts. The dialog is built on the first
 * event and reused after that; its continue action sets the cellular override and restarts the
 * queue at its current index.
 */
package com.zallemex.story.listen.helper;

import android.app.Activity;
import android.support.annotation.Keep;

import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.listen.service.ListenManager;

/**
 * Asks, while its activity is in front, whether the player may go on over mobile data when
 * ListenManager holds an item back for that reason.
 */
public class PlayInCellularHelper {

    private final Activity activity;
    private MessageDialog dialog;

    public PlayInCellularHelper(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    public void onPause() {
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }

    /**
     * Unsubscribes even if onPause was skipped, and closes the dialog so it does not outlive the
     * activity.
     */
    public void onDestroy() {
        onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.confirm.play.in.mobile")})
    public void showNetConfirm(String tag) {
        if (dialog == null) {
            dialog = new MessageDialog(activity);
            dialog.setTitle(R.string.dialog_title_warm_prompt);
            dialog.setMessageResource(R.string.play_with_cellular);
            dialog.addAction(AlertAction.cancelBuilder(activity).build())
                    .addAction(AlertAction.defaultBuilder()
                            .setMessage(activity.getString(R.string.play_continue))
                            .setCallback(action -> {
                                // The override is set before playFrom, so the restarted item is
                                // not held back again.
                                ConfigManager.getInstance().setPlayWithCellularOverride(true);
                                ListenManager.getInstance().setCurrentResourceId(null);
                                ListenManager.getInstance().playFrom(ListenManager.getInstance().getQueueIndex());
                            })
                            .build());
        }
        dialog.show();
    }
}
