/*
 * Shows the T-coin recharge page: a header with the signed-in user's avatar, nickname, balance and
 * VIP badge, a grid of recharge amounts loaded by TbOrderListProvider, a payment-method picker and
 * a recharge button. The provider's results arrive through onDataSetChanged, which sets the
 * selected product and fills the grid. Grid taps and the payment dialog then overwrite
 * selectedProductId, selectedProductPrice and payType, and the recharge button passes these to
 * PayManager. RxBus events refresh the header when the current user changes and update the stored
 * balance after a successful order, so the fragment registers in onCreate and unregisters in
 * onDestroy.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.config.Config;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.ImageUtils;
import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.base.LoadingNetworkFragment;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.account.TbOrderListProvider;
import com.zallemex.story.mycenter.adapter.TubiAmountAdapter;
import com.zallemex.story.mycenter.pay.RechargeOptionModel;
import com.zallemex.story.mycenter.widget.PaymentTypeDialog;
import com.zallemex.story.pay.PayManager;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

import java.util.Locale;

import timber.log.Timber;

public class MyTbiFragment extends LoadingNetworkFragment implements
        View.OnClickListener,
        GridViewLayout.OnItemClickListener,
        ToolbarHelper.OnMenuItemClickListener,
        PaymentTypeDialog.PaymentCallback {
    private ImageView avatarView;
    private TextView nickNameView;
    private ImageView vipIcon;
    private TextView balanceView;
    private TextView statusView;
    private ImageView vipAdView;
    private GridViewLayout rechargeGrid;
    private TubiAmountAdapter rechargeAdapter;
    private View rechargeOptionLayout;
    private ImageView payOptionIcon;
    private TextView payOptionText;
    private TextView rechargeButton;
    private TextView helpText;

    /**
     * Payment method code sent to PayManager. It starts from the stored PAY_OPTION_TYPE preference
     * and is replaced whenever the dialog reports a choice.
     */
    private int payType;
    private PaymentTypeDialog payOptionDialog;
    private TbOrderListProvider provider;
    private WechatMiniProgramAction miniProgramAction;
    /**
     * Read from the launch arguments and given to the provider once, when the provider is created.
     */
    private String goodsPrice;
    /**
     * Id and price of the highlighted recharge option. They are set from the provider's selected
     * item, replaced on each grid tap, and stay null until one of those runs.
     */
    private String selectedProductId;
    private String selectedProductPrice;

    @Override
    protected IPageDataProvider getPageDataProvider() {
        return getTbOrderListProvider();
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        goodsPrice = bundle.getString("intent.extra.goods.price");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets the @Subscribe methods below receive bus events; the check keeps the
        // fragment from being registered twice.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        // The mini-program helper is created only after the help text has been tapped, so it may
        // not exist here; release it and clear the reference.
        if (miniProgramAction != null) {
            miniProgramAction.release();
            miniProgramAction = null;
        }
    }

    @Override
    protected void initToolBar() {
        setTitle("我的T币");
        setupMainToolBar();
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_nav_detail, this);
    }

    protected TbOrderListProvider getTbOrderListProvider() {
        // Lazily created, and the price is applied only at creation. initData must therefore have
        // set goodsPrice before the first call, or the provider keeps a null price.
        if (provider == null) {
            provider = new TbOrderListProvider();
            provider.setPrice(goodsPrice);
        }
        return provider;
    }

    @Override
    protected void onDataSetChanged() {
        // Relies on the provider's selected index pointing into its item list. The id and price
        // taken here become the default choice before any tap.
        int index = provider.getSelectedIndex();
        selectedProductId = provider.getItems().get(index).getOptionId();
        selectedProductPrice = provider.getItems().get(index).getPrice();
        rechargeAdapter.setStyle(provider.getSelectedIndex());
        rechargeAdapter.replaceAll(provider.getItems());

        //判断顶部特权位广告显示逻辑
        boolean isNotVipPerson = false;
        // The ad is shown only when it has a picture and the user is not isVip2; in every other
        // case it stays hidden.
        if (provider.getVipAd() != null && !TextUtils.isEmpty(provider.getVipAd().getPic()) && !ConfigManager.getInstance().isVip2()) {
            isNotVipPerson = true;

        }
        // The picture is loaded whenever one exists, even for VIP users whose ad view is then set
        // to GONE.
        if (provider.getVipAd() != null && !TextUtils.isEmpty(provider.getVipAd().getPic()))
            ImageLoadHelper.loadImage(provider.getVipAd().getPic(), getContext(), vipAdView);
        vipAdView.setVisibility(isNotVipPerson ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        avatarView = (ImageView) mainView.findViewById(R.id.iv_user_avatar);
        nickNameView = (TextView) mainView.findViewById(R.id.tv_user_nick);
        vipIcon = (ImageView) mainView.findViewById(R.id.iv_user_vip);
        balanceView = (TextView) mainView.findViewById(R.id.tv_user_tubi);
        statusView = (TextView) mainView.findViewById(R.id.tv_user_status);

        vipAdView = (ImageView) mainView.findViewById(R.id.iv_vip_ad);
        rechargeGrid = (GridViewLayout) mainView.findViewById(R.id.gv_tubi_value);
        rechargeAdapter = new TubiAmountAdapter(getContext());
        rechargeGrid.setAdapter(rechargeAdapter);
        rechargeGrid.setOnItemClickListener(this);

        rechargeOptionLayout = mainView.findViewById(R.id.ll_recharge_option);
        payOptionIcon = (ImageView) mainView.findViewById(R.id.iv_option_icon);
        payOptionText = (TextView) mainView.findViewById(R.id.tv_recharge_option);
        rechargeButton = (TextView) mainView.findViewById(R.id.btn_tubi_recharge);
        helpText = (TextView) mainView.findViewById(R.id.tv_tubi_help);

        payOptionDialog = new PaymentTypeDialog(getContext());
        payOptionDialog.setCallback(this);
        // The stored method is read before refreshPayOption so the label and icon match the last
        // saved choice as soon as the page opens.
        payType = (Integer) Config.getValue(PreferenceKey.PAY_OPTION_TYPE);
        refreshPayOption();
        refreshUserInfo();

        rechargeButton.setOnClickListener(this);
        rechargeOptionLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        statusView.setOnClickListener(this);
        helpText.setOnClickListener(this);
        vipAdView.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        boolean isLogin = ConfigManager.getInstance().isLoggedIn();
        if (isLogin) {
            UserModel userModel = ConfigManager.getInstance().getCurrentUser();
            ImageUtils.loadImage(getContext(),
                    avatarView,
                    userModel.getHeadImageUrl(),
                    R.mipmap.mtd_png_mycenter_user_default);
            statusView.setVisibility(View.GONE);
            nickNameView.setVisibility(View.VISIBLE);
            nickNameView.setText(userModel.getNickName());
            balanceView.setVisibility(View.VISIBLE);
            // Two decimals under the Chinese locale; for example, a bean value of 12.5 is shown as
            // "余额：12.50T币".
            balanceView.setText(String.format(Locale.CHINA, "%s%.2f%s", "余额：", userModel.getBean(), "T币"));
            statusView.setVisibility(View.GONE);
            vipIcon.setVisibility(userModel.isVip() ? View.VISIBLE : View.GONE);
        } else {
            avatarView.setImageResource(R.mipmap.mtd_png_mycenter_user_login);
            statusView.setVisibility(View.VISIBLE);
            nickNameView.setVisibility(View.GONE);
            balanceView.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs, so a double tap cannot start two
        // payments or open two screens.
        if (ClickUtils.isFastDoubleClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.iv_user_avatar:
            case R.id.tv_user_status:
                // Only logged-out users are sent to login; a tap while logged in does nothing.
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    StoryNavigator.getInstance().openLogin(getContext(), null);
                }
                break;
            case R.id.ll_recharge_option:
                payOptionDialog.show();
                UMengEventUtils.onEvent("payment_method_click");
                break;
            case R.id.btn_tubi_recharge:
                Timber.e("进入充值流程.....");
                // Uses whatever product and payment type are currently selected; the 1 is passed
                // unchanged as a fixed argument.
                PayManager.getInstance().startPay(getActivity(), selectedProductId, selectedProductPrice, 1, payType);
                UMengEventUtils.onEvent("t_currency_recharge_button_click");
                break;
            case R.id.tv_tubi_help:
                if (miniProgramAction == null) {
                    miniProgramAction = new WechatMiniProgramAction(getContext());
                }
                miniProgramAction.openMiniProgram("我的t币页面底部");
                break;
            case R.id.iv_vip_ad:
                // The ad's title, type and subtitle are forwarded to openByType, with empty
                // strings and false for the remaining options.
                StoryNavigator.getInstance().openByType(getContext(), provider.getVipAd().getTitle(), provider.getVipAd().getType(),
                        provider.getVipAd().getSubtitle(), "", false, "", "", false);
                UMengEventUtils.onEvent("vip_advertising_bit_click", "t币充值顶部广告位");
                break;
            case R.id.iv_user_vip:
                StoryNavigator.getInstance().openVipCenter(getContext(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPaymentTypeSelected(int i) {
        switch (i) {
            case 77:
                Timber.e("MyTbiFragment 支付宝支付");
                break;
            case 89:
                Timber.e("MyTbiFragment 微信支付");
                break;
            case 111:
                Timber.e("MyTbiFragment 微信二维码支付");
                break;
            default:
                break;
        }
        // Any code is stored, but refreshPayOption updates the display only for 77, 89 and 111.
        // For other codes the previous label and icon remain.
        payType = i;
        refreshPayOption();
    }

    private void refreshPayOption() {
        // Each known code sets a matching label and small icon; any other value leaves both views
        // untouched.
        switch (payType) {
            case 77:
                payOptionText.setText("支付宝支付");
                payOptionIcon.setImageResource(R.mipmap.mtd_png_alipay_small);
                break;
            case 89:
                payOptionText.setText("微信支付");
                payOptionIcon.setImageResource(R.mipmap.mtd_png_wechatpay_small);
                break;
            case 111:
                payOptionText.setText("微信二维码支付");
                payOptionIcon.setImageResource(R.mipmap.mtd_png_qrcode_small);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        // The tapped option is looked up in the adapter's own data, which replaceAll filled from
        // the provider.
        RechargeOptionModel optionModel = rechargeAdapter.getData().get(position);
        selectedProductId = optionModel.getOptionId();
        selectedProductPrice = optionModel.getPrice();
        // The highlight uses the option's own getSelectedPosition rather than the tapped position,
        // so the two must agree for the right cell to light up.
        rechargeAdapter.setStyle(optionModel.getSelectedPosition());
        rechargeAdapter.notifyDataSetChanged();

        // The option's RMB value is attached to the analytics event.
        UMengEventUtils.onEvent("t_currency_recharge_face_value_click", optionModel.getRmb());
    }

    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void setUserInfo(Bundle bundle) {
        // Runs on each "current user changed" event, so login, logout or a profile change redraws
        // the header.
        this.refreshUserInfo();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_my_tubi;
    }


    @Override
    public void OnMenuItemClick(MenuItemWrapper item) {
        StoryNavigator.getInstance().openTbiDetail(getContext(), null);
        UMengEventUtils.onEvent("t_currency_detail_entry_click");
    }

    @Subscribe(tags = {@Tag("tag.order.status.success")})
    @Keep
    public void payOrderSuccess(Bundle bundle) {
        // Only orders whose goods type is 1 change the balance. The charged bean amount is written
        // to ConfigManager, and other order types are ignored here.
        int type = bundle.getInt("intent.extra.goods.type");
        if (type == 1) {
            float bean = bundle.getFloat("intent.extra.charge.bean");
            ConfigManager.getInstance().updateBean(bean);
        }
    }
}
