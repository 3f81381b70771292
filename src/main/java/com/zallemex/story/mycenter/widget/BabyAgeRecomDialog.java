/*
 * A ratio dialog with a back button and a confirm button over a fixed guide layout. Either button
 * dismisses it; confirm first posts 0 on the RxBus tag for the application's current tab, so
 * subscribers to that tag receive it before the dialog closes.
 */
package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.rxbus.RxBus;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.RatioDialog;

public class BabyAgeRecomDialog extends RatioDialog implements View.OnClickListener {

    private TextView backButton;
    private TextView confirmButton;

    public BabyAgeRecomDialog(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        View root = getLayoutInflater().inflate(R.layout.mtd_view_baby_age_recom_guide, null);
        // findViewById on the dialog finds the buttons only after setContentView has installed the
        // inflated layout.
        setContentView(root);

        backButton = (TextView) findViewById(R.id.btn_back);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentBackground(ContextCompat.getDrawable(getContext(), R.drawable.mtd_drawable_edit_baby_info_bg));
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {

        } else if (v.getId() == R.id.btn_confirm) {
            RxBus.get().post("tag.application.current.tab", 0);
        }
        // Both buttons reach this line, so back has no effect beyond closing the dialog.
        dismiss();
    }
}
