/*
 * Bottom sheet that lets the user pay for one audio item from the balance returned by getBean. The
 * constructor inflates a portrait or landscape layout and wires every click target. bindData then
 * fills in the price, balance and VIP tag from the model and the logged-in user. It also stores
 * one string resource id on the confirm button as both its text and its tag. onClick reads that
 * tag back to choose between logging in, the balance page or the unlock request. A successful
 * unlock refreshes the user center and broadcasts the unlocked id.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.provider.SpecialPayProvider;
import com.zallemex.story.manager.router.StoryNavigator;

import org.json.JSONObject;

/**
 * Description: 支付对话框
 */
public class PaymentDialog extends BottomSheetDialog implements View.OnClickListener {

  private View vipTagView;
  private TextView vipTagText;
  private TextView titleView;
  private TextView priceView;
  private TextView payInfoView;
  private TextView confirmButton;
  private AudioListUnitModel audioModel;

  public PaymentDialog(Context context) {
    this(context, R.style.BottomSheetDialog);
  }

  public PaymentDialog(Context context, int theme) {
    super(context, theme);
    initViews(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Status bar translucency needs KitKat or later, and getWindow() can return null, so both are
    // checked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getWindow() != null) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  private void initViews(Context context) {
    if (getWindow() != null) {
      getWindow().setWindowAnimations(R.style.popupWindowBottomShowAnim);
    }
    // Orientation is read once, at construction, so the layout chosen here stays even if the
    // device rotates while the dialog exists.
    int resId = context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE ? R.layout.mtd_view_pay_info_landscape
        : R.layout.mtd_view_pay_info;
    LayoutInflater inflater = LayoutInflater.from(context);
    View rootView = inflater.inflate(resId, null);
    vipTagView = rootView.findViewById(R.id.v_tag_open_vip);
    vipTagText = rootView.findViewById(R.id.tv_tag_open_vip);
    titleView = rootView.findViewById(R.id.tv_title);
    priceView = rootView.findViewById(R.id.tv_price);
    payInfoView = rootView.findViewById(R.id.tv_pay_info);
    confirmButton = rootView.findViewById(R.id.btn_confirm_buy);
    vipTagView.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    rootView.findViewById(R.id.v_close).setOnClickListener(this);
    rootView.findViewById(R.id.v_tag_parent).setOnClickListener(this);
    setContentView(rootView);
  }

  public void bindData(AudioListUnitModel model) {
    // With neither a normal nor a VIP price there is nothing to show, so the views and audioModel
    // keep whatever they held before.
    if (TextUtils.isEmpty(model.getPrice()) && TextUtils.isEmpty(model.getVipPrice())) {
      return;
    }
    audioModel = model;
    boolean isLogon = false;
    boolean isVip = false;
    if (ConfigManager.getInstance().isLoggedIn()) {
      isLogon = true;
      isVip = ConfigManager.getInstance().getCurrentUser().isVipAccess();
    }
    // A VIP user pays the VIP price when one is set, and everyone else pays the normal price. For
    // example, a VIP with vipPrice "5" and price "10" sees "5", while a VIP with an empty vipPrice
    // sees "10".
    String price = (isVip && !TextUtils.isEmpty(
        model.getVipPrice())) ? model.getVipPrice() : model.getPrice();
    // Only non-VIP users see the open-VIP tag, filled with the model's charge tip.
    vipTagView.setVisibility(isVip ? View.GONE : View.VISIBLE);
    if (!isVip) {
      vipTagText.setText(model.getChargeTip());
    }
    titleView.setText(getContext().getString(R.string.special_with_colon, model.getName()));
    priceView.setText(price);
    // Logged-out users are shown a balance of 0.
    payInfoView.setText(getContext().getString(R.string.pay_info_Tbi_left, isLogon
        ? ConfigManager.getInstance().getCurrentUser().getBean() : 0f));
    // The chosen id serves as both label and click tag. Logged out gives not_login_tip; otherwise
    // price "9.9" against a balance of 10 gives tbi_buy, and price "12" gives not_enough_Tbi_tip.
    // getCurrentUser() is reached only when logged in, because the first condition short-circuits.
    int tag = !isLogon ? R.string.not_login_tip :
        hasEnoughBalance(price, ConfigManager.getInstance().getCurrentUser().getBean())
            ? R.string.tbi_buy : R.string.not_enough_Tbi_tip;
    confirmButton.setText(tag);
    confirmButton.setTag(tag);
  }

  /**
   * Returns true only when price parses as a float no greater than bean. An empty price is never
   * affordable, and a non-numeric price makes Float.valueOf throw NumberFormatException.
   */
  private boolean hasEnoughBalance(String price, float bean) {
    if (TextUtils.isEmpty(price)) {
      return false;
    }
    return Float.valueOf(price) <= bean;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Opens the VIP center but leaves this sheet open.
      case R.id.v_tag_open_vip:
        StoryNavigator.getInstance().openVipCenter(getContext(), null);
        break;
      case R.id.btn_confirm_buy:
        // The tag is the string id set by bindData, so bindData must run before this button is
        // tapped; unboxing a null tag would throw.
        final int tag = (int) v.getTag();
        if (tag == R.string.not_login_tip) {
          StoryNavigator.getInstance().openLogin(getContext(), null);
          UMengEventUtils.onEvent("payment_button_click_click", "立即登录");
        } else if (tag == R.string.not_enough_Tbi_tip) {
          Bundle bundle = new Bundle();
          // Hands the displayed price string to the balance page under this extra key.
          bundle.putString("intent.extra.goods.price", priceView.getText().toString());
          StoryNavigator.getInstance().openMyTbi(getContext(), bundle);
          UMengEventUtils.onEvent("payment_button_click_click", "t币不足");
        } else {
          startUnlock(audioModel.getId());
          UMengEventUtils.onEvent("payment_button_click_click", "购买");
        }
        break;
      case R.id.v_close:
      // Both the close view and the tag's parent area dismiss the sheet.
      case R.id.v_tag_parent:
        dismiss();
        break;
    }
  }

  private void startUnlock(final String id) {
    final LoadingDialog loadingDialog = new LoadingDialog(getContext());
    // The loading dialog is shown only when the provider calls onBefore, and it is dismissed on
    // success or failure.
    loadingDialog.setCancelable(true);
    SpecialPayProvider specialPayProvider = new SpecialPayProvider();
    specialPayProvider.setId(id);
    specialPayProvider.loadData(new ILoadPageEventListener() {
      @Override
      public void onBefore() {
        loadingDialog.show();
      }

      @Override
      public void onSuccess() {
        loadingDialog.dismiss();
        Toaster.showToast(getContext(), R.string.buy_succeed);
        ConfigManager.getInstance().refreshMyCenter();
        // Posts the unlocked id on RxBus under this tag so subscribers can react; the sheet itself
        // stays open.
        RxBus.get().post("tag.special.unlock.success", id);
      }

      @Override
      public void onFailure(Throwable throwable, int i, String s, int i1, JSONObject jsonObject) {
        loadingDialog.dismiss();
        Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(), throwable, i,
            s));
      }
    });
  }
}
