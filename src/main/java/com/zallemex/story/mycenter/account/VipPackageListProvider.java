/*
 * Loads VIP packages together with the sections shown alongside them. parseResponseData fills
 * packages from "list" and superiorities from "vipSuperiority". It builds displayItems in a fixed
 * order: one SectionHolderModel for "newSpecial", then one SectionModel per entry of vipCard's
 * data. isEmpty never reports empty and clearAllData clears nothing, so each further load appends
 * to the lists already held.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.models.BaseModel;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.home.model.ChargeableItem;
import com.zallemex.story.mycenter.pay.PicTextModel;
import com.zallemex.story.mycenter.pay.SectionHolderModel;
import com.zallemex.story.mycenter.pay.SectionModel;
import com.zallemex.story.mycenter.pay.VipPackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPackageListProvider extends SignedDataProvider implements IPageDataProvider {

    private List<VipPackage> packages = new ArrayList<>();
    /**
     * Holds two kinds of models, the holder section first and then the vipCard sections, so
     * readers must check each item's type.
     */
    private List<BaseModel> displayItems = new ArrayList<>();
    private List<PicTextModel> superiorities = new ArrayList<>();

    public VipPackageListProvider() {

    }

    public List<VipPackage> getPackages() {
        return packages;
    }

    public List<BaseModel> getDisplayItems() {
        return displayItems;
    }

    public List<PicTextModel> getSuperiorities() {
        return superiorities;
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        // "list" is read without a has check, unlike the optional keys below.
        JSONArray jsonArray = JSONUtils.getJSONArray("list", jsonObject);
        for (int i = 0; i < jsonArray.length(); i++) {
            VipPackage vipPackage = new VipPackage();
            vipPackage.parse(JSONUtils.getJSONObject(i, jsonArray));
            packages.add(vipPackage);
        }

        // Every newSpecial entry goes into a single holder with a fixed title. The holder is added
        // as one display item even when its array is empty.
        if(jsonObject.has("newSpecial")){
            JSONArray newArray = JSONUtils.getJSONArray("newSpecial",jsonObject);
            SectionHolderModel holderModel = new SectionHolderModel();
            holderModel.setTitle("VIP专享新上架");
            for (int i = 0; i < newArray.length(); i++) {
                ChargeableItem item = new ChargeableItem();
                item.parse(JSONUtils.getJSONObject(i, newArray));
                holderModel.getItems().add(item);
            }
            displayItems.add(holderModel);
        }

        if(jsonObject.has("vipCard")){
            JSONObject vipObject = JSONUtils.getJSONObject("vipCard",jsonObject);
            // vipCard's entries are nested under its own "data" key, and each one becomes a
            // separate display item.
            JSONArray vipArray = JSONUtils.getJSONArray("data",vipObject);

            for (int i = 0; i < vipArray.length(); i++) {
                SectionModel model = new SectionModel();
                model.parse(JSONUtils.getJSONObject(i,vipArray));
                displayItems.add(model);
            }
        }
        // Superiorities are kept apart from displayItems and exposed through getSuperiorities.
        if(jsonObject.has("vipSuperiority")){
            JSONArray vipSuperiority = JSONUtils.getJSONArray("vipSuperiority",jsonObject);
            for (int i = 0; i < vipSuperiority.length(); i++) {
                PicTextModel model = new PicTextModel();
                model.parse(JSONUtils.getJSONObject(i,vipSuperiority));
                superiorities.add(model);
            }
        }
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        // Sends the parent's start key like the other paged providers, though results are never
        // cleared here.
        params.put("startKey", getStartKey());
        super.buildRequestParams(uri, params);
    }

    @Override
    public boolean isEmpty() {
        // Always false, so even a response with no packages is treated as having data.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/order/vipPackageList.html", 1, l);
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
