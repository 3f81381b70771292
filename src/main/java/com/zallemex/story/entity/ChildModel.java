package com.zallemex.story.entity;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The signed-in user's baby: nickname, birthday (yyyyMMdd), sex (1 boy, 2 girl), the age as the
 * server words it (e.g. "3岁") and the age group's recommendation entry.
 * JSON: {nickname, birthday, sex, age, ageRecom:{id, title, pic}}.
 */
@SuppressWarnings("serial")
public class ChildModel extends ServerModel implements Serializable {
    private String nickname;
    private String birthday;
    private int sex;
    private String age;
    private AgeRecomModel ageRecomModel;

    public String getNickname() {
        return nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    /**
     * Null when the reply has no usable age recommendation.
     */
    public AgeRecomModel getAgeRecomModel() {
        return ageRecomModel;
    }

    @Override
    public void parse(JSONObject info) {
        nickname = JSONUtils.getString("nickname", info);
        birthday = JSONUtils.getString("birthday", info);
        sex = JSONUtils.getInt("sex", info, 1);
        age = JSONUtils.getString("age", info);
        ageRecomModel = null;
        if (info != null && info.has("ageRecom")) {
            AgeRecomModel recom = new AgeRecomModel();
            recom.parse(JSONUtils.getJSONObject("ageRecom", info));
            ageRecomModel = recom.isEmpty() ? null : recom;
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(nickname) && TextUtils.isEmpty(birthday);
    }

    @Override
    public void clear() {
        nickname = null;
        birthday = null;
        sex = 1;
        age = null;
        ageRecomModel = null;
    }
}
