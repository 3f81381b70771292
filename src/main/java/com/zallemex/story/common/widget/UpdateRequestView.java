/*
 * An empty-state view that uses the update-request layout and makes its empty button start a
 * manual upgrade check.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.view.View;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.empty.RequestEmptyView;
import com.zallemex.story.navigation.controllers.AppUpgradeManager;

public class UpdateRequestView extends RequestEmptyView {
    public UpdateRequestView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        getEmptyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new AppUpgradeManager and checks with the view's own
                // context.
                AppUpgradeManager manager = new AppUpgradeManager();
                manager.checkUpgradeManually(getContext());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_request_update;
    }
}
