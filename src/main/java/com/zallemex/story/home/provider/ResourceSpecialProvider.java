/*
 * Loads the details of one resource, identified by the id given to the constructor and sent as the
 * id request parameter. The returned id, name, picture, instruction and share URL are stored in
 * fields read by the getters.
 */
package com.zallemex.story.home.provider;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class ResourceSpecialProvider extends SignedDataProvider {

    private String resourceId;

    private String id;
    private String name; // 资源名称
    private String pic;
    private String instruction;
    private String shareUrl;

    public ResourceSpecialProvider(String id) {
        this.resourceId = id;
    }

    @Override
    protected void parseResponseData(JSONObject data) {
        this.id = JSONUtils.getString("id", data);
        this.name = JSONUtils.getString("name", data);
        this.pic = JSONUtils.getString("pic", data);
        this.instruction = JSONUtils.getString("instruction", data);
        this.shareUrl = JSONUtils.getString("shareUrl", data);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {
        params.put("id", resourceId);
        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/resource/resourceSpecial.html", 1, listener);
    }

    /**
     * Nothing is cleared, so the last parsed values stay readable until a new response replaces
     * them.
     */
    @Override
    protected void clearAllData() {
    }

    /**
     * Reports non-empty whatever was parsed.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getPic() {
        return pic;
    }

    public String getInstruction() {
        return instruction;
    }
}
