/*
 * Bottom bar that shows price and VIP offers from a ChargeExt and routes taps to login, the VIP
 * center or a caller-supplied listener. setPayInfo picks which labels show from a type code and
 * whether the current user is a logged-in VIP. onClick checks login and VIP state again at tap
 * time. Once the ChargeExt status is 1, the bar fades and collapses its height before turning
 * GONE.
 */
package com.zallemex.story.home.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.home.model.ChargeExt;
import com.zallemex.story.manager.router.StoryNavigator;

public class BottomPayView extends LinearLayout implements View.OnClickListener{

    private TextView buyButton;
    private TextView priceText, originalPriceText;
    private View confirmButton;
    private View confirmIcon;
    private TextView confirmContent;
    /**
     * Receives the tapped view when a logged-in user taps the price or a VIP taps the confirm
     * button; when it is null those taps only log the event.
     */
    private OnClickListener showPayInfoListener;

    public BottomPayView(Context context, AttributeSet attrs){
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates into this LinearLayout itself; only the price text and the confirm button are wired
     * to onClick.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.mtd_view_bottom_pay, this);
        buyButton = (TextView) findViewById(R.id.tv_buy);
        priceText = (TextView) findViewById(R.id.tv_price);
        originalPriceText = (TextView) findViewById(R.id.tv_original_price);
        confirmButton = findViewById(R.id.v_buy_confirm);
        confirmIcon = findViewById(R.id.iv_buy_confirm_icon);
        confirmContent = (TextView) findViewById(R.id.tv_buy_confirm_content);
        // Strikes through the full price that type 3 shows beside a VIP price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        confirmButton.setOnClickListener(this);
        priceText.setOnClickListener(this);
    }

    /**
     * Null hides the bar at once, status 1 fades it, otherwise it turns visible and is filled per
     * type: 2 gives price plus a free-VIP offer, 3 a price with a VIP discount or VIP upsell, 4
     * only a full-width VIP button. Views a case leaves alone keep their state from an earlier
     * call, e.g. case 4 leaves confirmIcon as it was; other types change nothing.
     */
    public void setPayInfo(int type, ChargeExt chargeExt){
        if (chargeExt == null) {
            setVisibility(GONE);
            return;
        }
        if (chargeExt.getStatus() == 1) {
            fadeOut();
            return;
        }
        setVisibility(VISIBLE);

        boolean isLogin = ConfigManager.getInstance().isLoggedIn();
        // getCurrentUser is only called once isLoggedIn is true.
        boolean isVipUser = isLogin && ConfigManager.getInstance().getCurrentUser().isVipAccess();
        switch (type){
            case 2:
                buyButton.setVisibility(VISIBLE);
                priceText.setVisibility(VISIBLE);
                originalPriceText.setVisibility(GONE);
                confirmIcon.setVisibility(VISIBLE);
                confirmButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                buyButton.setText(R.string.buy_with_colon);
                priceText.setText(getContext().getString(R.string.price_T_bi, chargeExt.getPrice()) + " >");
                confirmContent.setText(getContext().getString(R.string.open_vip_for_free));
                break;
            case 3:
                confirmIcon.setVisibility(GONE);
                buyButton.setVisibility(VISIBLE);
                priceText.setVisibility(VISIBLE);
                confirmButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                if (isVipUser) {
                    buyButton.setText(R.string.discount_with_colon);
                    confirmContent.setText(getContext().getString(R.string.buy_immediately));
                    // Without a VIP price the VIP user sees the normal price with the " >" suffix;
                    // with one, the VIP price and the struck-through full price sit side by side
                    // without it.
                    if (TextUtils.isEmpty(chargeExt.getVipPrice())) {
                        originalPriceText.setVisibility(GONE);
                        priceText.setText(getContext().getString(R.string.price_T_bi, chargeExt.getPrice()) + " >");
                    } else {
                        originalPriceText.setVisibility(VISIBLE);
                        priceText.setText(getContext().getString(R.string.price_T_bi, chargeExt.getVipPrice()));
                        originalPriceText.setText(getContext().getString(R.string.price_T_bi, chargeExt.getPrice()));
                    }
                } else {
                    // A non-VIP user sees the normal price, and the confirm button offers the VIP
                    // price.
                    confirmIcon.setVisibility(VISIBLE);
                    originalPriceText.setVisibility(GONE);
                    buyButton.setText(R.string.buy_with_colon);
                    priceText.setText(getContext().getString(R.string.price_T_bi, chargeExt.getPrice()) + " >");
                    confirmContent.setText(getContext().getString(R.string.open_vip_for_discount, chargeExt.getVipPrice()));
                }
                break;
            case 4:
                buyButton.setVisibility(GONE);
                priceText.setVisibility(GONE);
                originalPriceText.setVisibility(GONE);
                // With the price labels gone the confirm button spans the bar; cases 2 and 3 set
                // it back to WRAP_CONTENT.
                confirmButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                confirmContent.setText(R.string.open_vip_for_free);
                break;
            default:
                break;
        }
    }

    /**
     * A price tap sends a logged-out user to login and otherwise calls the listener; a confirm tap
     * calls the listener only for a logged-in VIP and sends everyone else to the VIP center. Each
     * branch logs the same event name with a label for the branch taken.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_price:
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                    UMengEventUtils.onEvent("paid_special_purchase_button_click", "打开登录页");
                } else {
                    notifyPayInfoClick(v);
                    UMengEventUtils.onEvent("paid_special_purchase_button_click", "付费弹窗");
                }
                break;
            case R.id.v_buy_confirm:
                if (ConfigManager.getInstance().isLoggedIn() && ConfigManager.getInstance().getCurrentUser().isVipAccess()) {
                    notifyPayInfoClick(v);
                    UMengEventUtils.onEvent("pay_special_buy_now_button_click", "付费弹窗");
                } else {
                    StoryNavigator.getInstance().openVipCenter(getContext(), null);
                    UMengEventUtils.onEvent("pay_special_buy_now_button_click", "打开vip中心");
                }
                break;
            default:
                break;
        }
    }

    public void setShowPayInfoListener(OnClickListener showPayInfoListener) {
        this.showPayInfoListener = showPayInfoListener;
    }

    private void notifyPayInfoClick(View v) {
        if (showPayInfoListener != null) {
            showPayInfoListener.onClick(v);
        }
    }

    /**
     * Returns at once if already GONE; otherwise waits 1000 ms, then over 500 ms fades alpha from
     * 1 to 0 while shrinking the height by the same fraction.
     */
    public void fadeOut(){
        if (getVisibility() == GONE) {
            return;
        }
        final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.setStartDelay(1000);
        // Both are read before the delay: the measured height drives the shrink, and the
        // layout-params height, which may be WRAP_CONTENT, is what onAnimationEnd restores.
        final int originalHeight = getHeight();
        final int originalParamsHeight = getLayoutParams().height;
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = getAnimatedHeight(originalHeight, alphaAnimator.getAnimatedFraction());
                requestLayout();
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                // A later show starts from full alpha and the height the view had before.
                setAlpha(1.0f);
                getLayoutParams().height = originalParamsHeight;
            }
        });
        alphaAnimator.start();
    }

    /**
     * Height left at a fraction: 120 px at fraction 0.25 gives 120 - 30 = 90, and 0 at the end. A
     * height of 0, as before the first layout, comes back unchanged.
     */
    private int getAnimatedHeight(int originHeight, float animFraction) {
        if (originHeight > 0) {
            return originHeight - (int) (originHeight * animFraction);
        }
        return originHeight;
    }

}
