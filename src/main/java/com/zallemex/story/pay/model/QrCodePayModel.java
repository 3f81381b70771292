/*
 * Holds the scan-payment order from the create-order reply and passes it between screens as a
 * Parcelable. parse fills the order id, the code URL (from the code_url key) and the price. The
 * Parcel constructor reads the three strings back in the order writeToParcel wrote them.
 */
package com.zallemex.story.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * Business：扫码支付接口返回的订单实体
 */
public class QrCodePayModel extends ServerModel implements Parcelable {

    private String orderId;
    private String codeUrl;
    private String price;

    public String getOrderId() {
        return orderId;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        orderId = JSONUtils.getString("orderId", jsonObject);
        codeUrl = JSONUtils.getString("code_url", jsonObject);
        price = JSONUtils.getString("price", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on orderId alone, as in PayOrderModel.
        return TextUtils.isEmpty(orderId);
    }

    @Override
    public void clear() {
        orderId = null;
        codeUrl = null;
        price = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order orderId, codeUrl, price must match the read order in the Parcel
        // constructor; changing one side alone mixes up the fields.
        dest.writeString(this.orderId);
        dest.writeString(this.codeUrl);
        dest.writeString(this.price);
    }

    /**
     * CreateOrderProvider uses this before parse fills the fields.
     */
    public QrCodePayModel() {
    }

    protected QrCodePayModel(Parcel in) {
        this.orderId = in.readString();
        this.codeUrl = in.readString();
        this.price = in.readString();
    }

    /**
     * Bundle.getParcelable uses this to rebuild the model in PayQrCodeFragment.
     */
    public static final Parcelable.Creator<QrCodePayModel> CREATOR = new Parcelable.Creator<QrCodePayModel>() {
        @Override
        public QrCodePayModel createFromParcel(Parcel source) {
            return new QrCodePayModel(source);
        }

        @Override
        public QrCodePayModel[] newArray(int size) {
            return new QrCodePayModel[size];
        }
    };
}
