/*
 * Wraps a view that takes part in skinning, together with a flag saying whether its children are
 * included and an optional tag. Equality compares only the wrapped view, so lookups that rely on
 * equals find an entry by its view.
 */
package com.m4399.support.skin2.attr;

import android.text.TextUtils;
import android.view.View;

public class SkinViewType {

    private View view;
    private String tag;
    private boolean includeChildren;


    public SkinViewType(View view) {
        this.tag="";
        this.view=view;
        this.includeChildren=false;
    }

    public SkinViewType(View view, boolean includeChildren) {
        this.tag="";
        this.view=view;
        this.includeChildren=includeChildren;
    }

    /**
     * The tag is kept only when it is non-empty and starts with "skin:", and then it is also
     * written onto the view with setTag; otherwise it stays "" and the view's tag is not touched.
     */
    public SkinViewType(View view, boolean includeChildren, String tag) {
        this.tag="";
        this.view=view;
        this.includeChildren=includeChildren;
        if(!TextUtils.isEmpty(tag)&&tag.startsWith("skin:")){
            this.tag=tag;
            view.setTag(this.tag);
        }
    }

    public View getView() {
        return view;
    }

    public String getTag() {
        return tag;
    }

    public boolean isIncludeChildren() {
        return includeChildren;
    }

    /**
     * Two wrappers are equal only when both hold non-null views that are equal; a wrapper whose
     * view is null equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(null==obj) return false;

        if(obj instanceof SkinViewType){
            SkinViewType o=(SkinViewType)obj;
            if(this.getView()==null||o.getView()==null){
                return false;
            }
            return o.getView().equals(this.getView());
        }else{
            return false;
        }
    }

}
