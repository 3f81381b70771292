/*
 * Loads the charge information for one special. setId must be called before loadData because the
 * id is sent as a request parameter, and each response is parsed into a fresh AudioListUnitModel.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.entity.AudioListUnitModel;

import org.json.JSONObject;

/**
 *
 * 收费
 */
public class SpecialChargeProvider extends SignedDataProvider {

    private String id;
    private AudioListUnitModel audioListUnit;

    public SpecialChargeProvider() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public AudioListUnitModel getAudioListUnit() {
        return audioListUnit;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", this.id);
        super.buildRequestParams(url, params);
    }

    @Override
    protected void parseResponseData(JSONObject response) {
        // A new model per response replaces the previous one; getAudioListUnit returns null until
        // the first response arrives.
        this.audioListUnit = new AudioListUnitModel();
        this.audioListUnit.parse(response);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.6/special/SpecialCharge.html", 1, listener);
    }

    @Override
    protected void clearAllData() {

    }

    /**
     * Reports non-empty whatever was parsed, and clearAllData keeps the last model.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }
}
