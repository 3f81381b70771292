/*
 * Sends the child's nickname, birthday and sex. It then replaces the current user's child with the
 * child returned and stores the user again. Afterwards, isHasChild tells whether the user already
 * had a child before this update.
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

public class UpdateChildInfoProvider extends SignedDataProvider implements IPageDataProvider {

    private String nickname;
    private String birthday;

    private boolean hasChild;

    /**
     * Defaults to 1 when setSex is not called.
     */
    private int sex = 1;

    @Override
    protected void parseResponseData(JSONObject jsonObject) {
        //更新宝宝信息
        JSONObject childObj = JSONUtils.getJSONObject("child", jsonObject);
        ChildModel child = new ChildModel();
        child.parse(childObj);

        // A current user must exist in ConfigManager for this update to apply.
        UserModel user = ConfigManager.getInstance().getCurrentUser();
        // Checked before setChild, so it reflects the state before the update.
        hasChild = user.getChild() != null;
        user.setChild(child);
        // Stored back so that ConfigManager holds the user with the new child.
        ConfigManager.getInstance().setCurrentUser(user);
    }


    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    protected void buildRequestParams(String uri, ArrayMap params) {
        params.put("nickname", nickname);
        params.put("birthday", birthday);
        params.put("sex", sex);
        super.buildRequestParams(uri, params);
    }

    @Override
    protected void clearAllData() {

    }

    @Override
    public void loadData(ILoadPageEventListener l) {
        super.loadData("app/android/v1.0/user/updateChildInfo.html", 2, l);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    protected int getApiType() {
        return 4;
    }

    public boolean isHasChild() {
        return hasChild;
    }
}
