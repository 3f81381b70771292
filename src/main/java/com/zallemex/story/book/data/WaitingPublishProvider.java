/*
 * Sends a number to the waitePublish endpoint, ignoring the response and keeping no data. The
 * number is fixed at construction.
 */
package com.zallemex.story.book.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class WaitingPublishProvider extends SignedDataProvider implements IPageDataProvider {
    /**
     * Set only by the constructor and sent as the "num" parameter on every load.
     */
    private int num;

    public WaitingPublishProvider(int num) {
        this.num = num;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject jsonData) {

    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, because nothing is stored.
        return false;
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected void buildRequestParams(String url, android.support.v4.util.ArrayMap params) {
        params.put("num", num);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/diyBook/waitePublish.html", 2, listener);
    }
}
