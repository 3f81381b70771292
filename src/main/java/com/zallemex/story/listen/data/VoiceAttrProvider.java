/*
 * Fetches a voice entry's "manuscript" text from the voiceAttr endpoint through the signed request
 * base class. setVoiceId has to be called before loadData, because buildRequestParams adds it as
 * "id" before the parent builds its parameters. parseResponseData stores the field for
 * getManuscript. isEmpty always returns false, and clearAllData leaves the last manuscript in
 * place until a new response is parsed.
 */
package com.zallemex.story.listen.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class VoiceAttrProvider extends SignedDataProvider implements IPageDataProvider {

    private String voiceId;
    private String manuscript;

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public String getManuscript() {
        return manuscript;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject js) {
        manuscript = JSONUtils.getString("manuscript", js);
    }

    @Override
    protected void buildRequestParams(String relativeUrl, android.support.v4.util.ArrayMap param) {
        param.put("id", voiceId);
        super.buildRequestParams(relativeUrl, param);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.8/voice/voiceAttr.html", 1, listener);
    }

}
