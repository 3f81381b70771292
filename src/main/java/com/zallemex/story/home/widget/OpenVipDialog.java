/*
 * Shows a prompt inviting the user to open a VIP membership. Agree opens the VIP center and
 * disagree does nothing more. Either button records an analytics click event with its own label,
 * and then the dialog closes. It reports a width ratio of 0.8 to its RatioDialog base.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.view.View;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.RatioDialog;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * Description: 开通会员提示框
 */
public class OpenVipDialog extends RatioDialog implements View.OnClickListener {
  public OpenVipDialog(Context context) {
    super(context);
    initLayout();
  }

  private void initLayout() {
    setContentBackground(null);
    View view = getLayoutInflater().inflate(R.layout.mtd_view_dialog_open_vip, null);
    setContentView(view);
    view.findViewById(R.id.btn_agree).setOnClickListener(this);
    view.findViewById(R.id.btn_disagree).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_agree:
        StoryNavigator.getInstance().openVipCenter(getContext(), null);
        UMengEventUtils.onEvent("open_vip_popup_window_click", "立即开通");
        break;
      case R.id.btn_disagree:
        UMengEventUtils.onEvent("open_vip_popup_window_click", "暂不开通");
        break;
    }
    // This runs after either branch, so both buttons close the dialog.
    dismiss();
  }

  @Override
  protected float getWidthRatio() {
    return 0.8f;
  }
}
