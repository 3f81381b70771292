/*
 * Sends an unlock request for the special whose id was set with setId and ignores the response
 * body, so callers learn the result only through the listener given to loadData.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class SpecialUnlockProvider extends SignedDataProvider implements IPageDataProvider {

    private String id;

    public SpecialUnlockProvider() {
    }

    @Override
    protected void parseResponseData(JSONObject response) {

    }

    /**
     * Must be called before loadData, since buildRequestParams reads the id when the request is
     * built.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", this.id);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/special/specialUnlock.html", 2, listener);
    }

    @Override
    protected void clearAllData() {
    }

    /**
     * Reports non-empty whatever happened, as no data is kept.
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
