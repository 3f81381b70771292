/*
 * Router callback that saves a child's nickname, birthday and sex: run copies them from the route
 * data map into an UpdateChildInfoProvider and starts the load with this object as listener. The
 * provider is created once in the constructor and reused by every run. The load's three lifecycle
 * steps each post their own RxBus tag. Success also shows a toast and posts a current-user-changed
 * event.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.router.Router;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.support.utils.HttpResultTipUtils;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.mycenter.account.UpdateChildInfoProvider;

import java.util.Map;

import org.json.JSONObject;

/**
 * 宝宝信息回调
 */

public class BabyInfoSaveCallback extends Router.RouterCallback implements ILoadPageEventListener {


    private String nickname;
    private String birthday;
    private int sex;
    private UpdateChildInfoProvider request;

    public BabyInfoSaveCallback() {
        request = new UpdateChildInfoProvider();
    }

    @Override
    public void run(Map<String, Object> data) {
        nickname = (String) data.get("intent.extra.baby.nickname");
        birthday = (String) data.get("intent.extra.baby.birthday");
        // The value is cast to Integer and auto-unboxed into an int, so the map must hold a
        // non-null Integer under this key or a NullPointerException is thrown.
        sex = (Integer) data.get("intent.extra.baby.sex");

        request.setNickname(nickname);
        request.setBirthday(birthday);
        request.setSex(sex);

        request.loadData(this);
    }


    @Override
    public void onBefore() {
        RxBus.get().post("tag.update.babyinfo.before", "");
    }

    @Override
    public void onSuccess() {
        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), "保存成功");
        // Subscribers get "true" when the provider reports a child and an empty string otherwise.
        RxBus.get().post("tag.update.babyinfo.success", request.isHasChild() ? "true" : "");
        RxBus.get().post("tag.current.user.changed", new Bundle());
    }

    @Override
    public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject responseJson) {
        Toaster.showToast(BunnyEarsStoryApplication.getInstance(), HttpResultTipUtils.getFailureTip(BunnyEarsStoryApplication.getInstance(), e, statusCode, content));
        RxBus.get().post("tag.update.babyinfo.failure", "");

    }
}
