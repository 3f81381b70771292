/*
 * Base for models filled from server JSON via parse; compose yields null unless a subclass
 * overrides it.
 */
package com.m4399.framework.models;

import org.json.JSONObject;

public abstract class ServerModel extends BaseModel {

    /**
     * 将ServerModel中数据合成JSON对象
     */
    public JSONObject compose() {
        return null;
    }

    /**
     * 将JSON对象中的数据提取到Model中
     */
    public abstract void parse(JSONObject json);

}
