/*
 * Creates an order on the server and keeps the reply in a model chosen by pay type. Callers set
 * the goods id, goods type, pay type and price, then call loadData. buildRequestParams sends those
 * four values, and parseResponseData fills one of three models, which the three getters expose.
 */
package com.zallemex.story.pay.provider;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.pay.model.PayOrderModel;
import com.zallemex.story.pay.model.QrCodePayModel;
import com.zallemex.story.pay.model.WeChatPayParams;

import org.json.JSONObject;

/**
 * Business：创建订单接口（阿里与微信支付集成）
 */
public class CreateOrderProvider extends SignedDataProvider implements IPageDataProvider {

    // 请求参数
    private String goodsId;
    private int goodsType;
    private int payType;
    private String price;

    /**
     * A reply fills only the model that matches payType; the other two keep what they held, which
     * is null after clearAllData.
     */
    private PayOrderModel aliOrder;
    private WeChatPayParams otherOrder;
    private QrCodePayModel qrCodeModel;

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public PayOrderModel getAliOrder() {
        return aliOrder;
    }

    public WeChatPayParams getOtherOrder() {
        return otherOrder;
    }

    public QrCodePayModel getQrCodeModel() {
        return qrCodeModel;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("goodsId", goodsId);
        params.put("goodsType", goodsType);
        params.put("payType", payType);
        params.put("price", price);
        // The four order fields are added before the base class adds its own parameters.
        super.buildRequestParams(url, params);
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // payType selects the parser: 77 fills aliOrder (the PayOrderModel that AliPayHelper.pay
        // takes), 89 fills otherOrder, and any other value, including an unset 0, fills
        // qrCodeModel.
        switch (payType) {
            case 77:
                aliOrder = new PayOrderModel();
                aliOrder.parse(jsonObject);
                break;
            case 89:
                otherOrder = new WeChatPayParams();
                otherOrder.parse(jsonObject);
                break;
            default:
                qrCodeModel = new QrCodePayModel();
                qrCodeModel.parse(jsonObject);
                break;
        }
    }

    @Override
    protected void clearAllData() {
        aliOrder = null;
        otherOrder = null;
        qrCodeModel = null;
    }

    @Override
    public boolean isEmpty() {
        // Always returns false, whatever was parsed.
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/order/createOrder.html", 2, listener);
    }
}
