/*
 * Holds the check-in state for the task page, parsed from a server JSON object: whether today is
 * signed, today's and tomorrow's rewards, the signed-day count, a description and the per-day
 * reward list. SignInHeaderHolder reads it to draw the header and writes todaySigned and signedDay
 * back after a successful check-in.
 */
package com.zallemex.story.mycenter.adapter.task;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到实体
 */

public class SignInInfo extends ServerModel {
    private boolean todaySigned = false;//今天是否已签到
    private int todayTubi = 0;//当天签到获取的土币
    private int tomorrowTubi = 0;//明天签到获取的土币
    private int signedDay = 0;//已经签到的天数
    private String desc;//描述
    /**
     * Index 0 holds the reward for day 1.
     */
    private ArrayList<Integer> tubiValueList = new ArrayList<>();//连续签到土币列表

    public boolean isTodaySigned() {
        return todaySigned;
    }

    public void setTodaySigned(boolean todaySigned) {
        this.todaySigned = todaySigned;
    }

    public void setSignedDay(int signedDay) {
        this.signedDay = signedDay;
    }

    public int getTodayTubi() {
        return todayTubi;
    }

    public int getTomorrowTubi(){
        return tomorrowTubi;
    }

    public int getSignedDay() {
        return signedDay;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<Integer> getTubiValueList() {
        return tubiValueList;
    }

    @Override
    public void parse(JSONObject object) {
        this.todaySigned = JSONUtils.getBoolean("todaySigned",object);
        this.todayTubi = JSONUtils.getInt("todayTubi",object);
        this.tomorrowTubi = JSONUtils.getInt("tomorrowTubi",object);
        this.signedDay = JSONUtils.getInt("signedDay",object);
        this.desc = JSONUtils.getString("desc",object);
        // The rewards arrive as an object keyed by day number: {"1":5,"2":10} gives [5, 10]. Keys
        // are read from 1 up to the object's length, so a gap such as {"1":5,"3":10} reads "1" and
        // "2", prints the JSONException for the missing "2" and yields [5].
        JSONObject tubiObj = JSONUtils.getJSONObject("tubiValueList",object);
        for (int i = 0; i < tubiObj.length(); i++) {
            try {
                tubiValueList.add(tubiObj.getInt(""+(i+1)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // The header hides its check-in block when this is true.
        return todayTubi == 0 && tubiValueList.isEmpty();
    }

    @Override
    public void clear() {
        this.todaySigned = false;
        this.todayTubi = 0;
        this.signedDay = 0;
        this.desc = "";
        this.tubiValueList.clear();
    }
}
