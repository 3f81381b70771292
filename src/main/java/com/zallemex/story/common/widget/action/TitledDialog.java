/*
 * Adds a title and a content area to ButtonsDialog by inflating a title layout into the custom
 * container. Subclasses such as MessageDialog and InputDialog inflate their own views into
 * getContentContainer. The custom container exists by the time initLayout runs, because the
 * ButtonsDialog constructor sets it up before this constructor body. setTitle(int) is overridden
 * to write into this layout's TextView; string titles go through setTitleText.
 */
package com.zallemex.story.common.widget.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallemex.story.R;

public class TitledDialog extends ButtonsDialog {

    private TextView titleView;
    private FrameLayout contentContainer;

    public TitledDialog(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout rootView = getCustomContainer();
        inflater.inflate(R.layout.mtd_view_alert_action_title_alert, rootView);

        // Found through the dialog because the inflated layout is already inside the content view
        // set by ButtonsDialog.
        titleView = (TextView) findViewById(R.id.tv_dialog_title);
        contentContainer = (FrameLayout) findViewById(R.id.fl_custom_content);
    }

    //--------------------------------------------------------------------------
    //-- Title --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    //--------------------------------------------------------------------------
    //-- Method --------------------------------------------------------------
    //--------------------------------------------------------------------------

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

}
