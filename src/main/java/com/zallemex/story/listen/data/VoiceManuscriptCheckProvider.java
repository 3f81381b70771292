/*
 * Asks the checkVoiceManuscript endpoint about one voice entry through the signed request base
 * class and keeps the response's "status" boolean, read through isValid. setVoiceId has to be
 * called before loadData, because buildRequestParams adds it as "id" ahead of the parent's
 * parameters. Until a response is parsed, valid stays false. clearAllData does not reset it, so
 * the earlier result stays until the next response replaces it.
 */
package com.zallemex.story.listen.data;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;

import org.json.JSONObject;

public class VoiceManuscriptCheckProvider extends SignedDataProvider implements IPageDataProvider {

    private boolean valid;
    private String voiceId;

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public boolean isValid() {
        return valid;
    }

    public String getVoiceId() {
        return voiceId;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    protected void parseResponseData(JSONObject js) {
        valid = JSONUtils.getBoolean("status", js);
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
        super.loadData("app/android/v1.0/voice/checkVoiceManuscript.html", 1, listener);
    }
}
