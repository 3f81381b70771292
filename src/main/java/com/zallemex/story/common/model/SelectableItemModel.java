/*
 * Describes one selectable option: a numeric code, a label, an optional hint and level, a selected
 * flag and an untyped extra object. The shorter constructors each delegate down to the
 * six-argument one, filling hint with null, level with 0, selected with false and extra with null.
 * The label alone decides emptiness, and parse reads nothing, so instances get their values only
 * from the constructors and setters.
 */
package com.zallemex.story.common.model;

import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;

import java.io.Serializable;

import org.json.JSONObject;

public class SelectableItemModel extends ServerModel implements Serializable {
    /** 唯一标识 */
    private int code;
    /** 选项内容 */
    private String label;
    /** 提示信息 */
    private String hint;
    /** 级别 */
    private int level;
    /** 是否选中 */
    private boolean selected;
    /** 扩展字段 */
    private Object extra;

    public SelectableItemModel(int code,String label){
        this(code,label,null);
    }

    public SelectableItemModel(int code,String label,String hint){
        this(code,label,hint,0);
    }

    public SelectableItemModel(int code,String label,String hint,int level){
        this(code,label,hint,level,false,null);
    }

    public SelectableItemModel(int code,String label,String hint,int level,boolean selected,Object extra){
        this.code = code;
        this.label = label;
        this.hint = hint;
        this.level = level;
        this.selected = selected;
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(label);
    }

    @Override
    public void clear() {
        this.code = 0;
        // With the label nulled, isEmpty turns true after clear.
        this.label = null;
        this.hint = null;
        this.level = 0;
        this.selected = false;
        this.extra = null;
    }

    @Override
    public void parse(JSONObject jsonObject) {

    }
}
