/*
 * Fetches the user's profile and reads only its "child" object. The result is stored on
 * ConfigManager's current user, which is saved back with setCurrentUser. No request keys are added
 * beyond the base class.
 */
package com.zallemex.story.mycenter.account;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.providers.IPageDataProvider;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.entity.UserModel;

import org.json.JSONObject;

public class UserInfoRequest extends SignedDataProvider implements IPageDataProvider {

    public UserInfoRequest() {
    }

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        JSONObject childObj = JSONUtils.getJSONObject("child",jsonObject);
        ChildModel child = new ChildModel();
        // A ChildModel is built on every parse. When it reports isEmpty, null is stored instead,
        // so a reply without a child removes any child the user held before.
        child.parse(childObj);

        UserModel userModel = ConfigManager.getInstance().getCurrentUser();
        userModel.setChild(child.isEmpty() ? null : child);
        ConfigManager.getInstance().setCurrentUser(userModel);
    }

    @Override
    protected void buildRequestParams(String url, ArrayMap params) {

        super.buildRequestParams(url, params);
    }

    @Override
    public void loadData(ILoadPageEventListener listener) {
        super.loadData("app/android/v1.0/user/index.html",1,listener);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    protected int getApiType() {
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }


}
