/*
 * Maps each skinnable XML attribute name to the code that re-applies it to a view, such as
 * background, text color, image, list divider, tab layout colors, progress bar color and refresh
 * colors. Each constant's apply looks up the named resource through the ResourceManager that
 * SkinManager holds at call time. It sets the resource only when the lookup returns something and
 * the view is of a type the constant supports. Any Throwable thrown inside an apply is caught and
 * dropped, so a failed lookup or cast leaves the view as it was.
 */
package com.m4399.support.skin2.attr;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.SlidingTabLayout;
import com.m4399.support.skin2.ResourceManager;
import com.m4399.support.skin2.SkinManager;
import com.m4399.support.widget.PtrSwipeRefreshLayout;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * 换肤属性
 */
public enum SkinAttrType {

    //BackGround
    BACKGROUND("background") {
        // Tries the name as a drawable first and falls back to a color of the same name, so one
        // attribute covers both kinds of background.
        @Override
        public void apply(View view, String resName){
            try {
                Drawable drawable = getResourceManager().getDrawableByName(resName);
                if (drawable != null) {
                    // Padding is read before the background is replaced and written back after,
                    // because setting a background can replace the view's padding with the
                    // drawable's own padding.
                    int left = view.getPaddingLeft();
                    int top = view.getPaddingTop();
                    int right = view.getPaddingRight();
                    int bottom = view.getPaddingBottom();
                    // setBackground exists only from API 16, so older devices go through
                    // setBackgroundDrawable; both branches then restore the same saved padding.
                    if (Build.VERSION.SDK_INT < 16) {
                        view.setBackgroundDrawable(drawable);
                        view.setPadding(left, top, right, bottom);
                    } else {
                        view.setBackground(drawable);
                        view.setPadding(left, top, right, bottom);
                    }
                } else {
                    // A color of -1 is taken as no result, and then the background is left as it
                    // was.
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        int left = view.getPaddingLeft();
                        int top = view.getPaddingTop();
                        int right = view.getPaddingRight();
                        int bottom = view.getPaddingBottom();
                        view.setBackgroundColor(color);
                        view.setPadding(left, top, right, bottom);
                    }
                }
            } catch (Throwable e){
            }
        }
    },

    //textColor
    COLOR("textColor"){
        // Applies a ColorStateList so pressed and disabled states keep their colors. The view is
        // cast without a type check, so on a non-TextView the ClassCastException is swallowed and
        // nothing changes.
        @Override
        public void apply(View view, String resName) {
            try {
                ColorStateList textColor=getResourceManager().getColorStateList(resName);
                if (textColor == null) {
                    return;
                }
                ((TextView) view).setTextColor(textColor);
            } catch (Throwable e){
            }
        }
    },

    //drawable
    SRC("src"){
        // Only ImageView is handled; a null drawable keeps the current image.
        @Override
        public void apply(View view, String resName) {
            if(view instanceof ImageView) {
                try {
                    Drawable drawable=getResourceManager().getDrawableByName(resName);
                    if (drawable == null) {
                        return;
                    }
                    ((ImageView) view).setImageDrawable(drawable);
                } catch (Throwable e){
                }
            }
        }
    },

    /**
     * Only ListView dividers are replaced; other views and missing drawables are ignored.
     */
    DIVIDER("divider") {
        @Override
        public void apply(View view, String resName) {
            try {
                if (view instanceof ListView) {
                    Drawable dividerDrawable = getResourceManager().getDrawableByName(resName);
                    if (dividerDrawable == null) {
                        return;
                    }
                    ((ListView) view).setDivider(dividerDrawable);
                }
            } catch (Throwable e){
            }
        }
    },

    /**
     * Handles both tab layout kinds with the same color lookup; other view types and a color of -1
     * are ignored.
     */
    FLYCO_TL_INDICATOR_COLOR("tl_indicator_color"){
        @Override
        public void apply(View view, String resName) {
            try {
                if(view instanceof SlidingTabLayout) {
                    SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        slidingTabLayout.setIndicatorColor(color);
                    }
                }else if(view instanceof CommonTabLayout){
                    CommonTabLayout commonTabLayout=((CommonTabLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        commonTabLayout.setIndicatorColor(color);
                    }
                }
            } catch (Throwable e){
            }
        }
    },

    /**
     * Selected-tab text color, with the same view-type and -1 checks as the indicator color.
     */
    FLYCO_TL_TEXT_SELECT_COLOR("tl_textSelectColor"){
        @Override
        public void apply(View view, String resName) {
            try {
                if(view instanceof SlidingTabLayout) {
                    SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        slidingTabLayout.setTextSelectColor(color);
                    }
                }else if(view instanceof CommonTabLayout){
                    CommonTabLayout commonTabLayout= ((CommonTabLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        commonTabLayout.setTextSelectColor((color));
                    }
                }
            } catch (Throwable e){
            }
        }
    },

    /**
     * The style comes from a string resource and only the exact strings "0", "1" and "2" are
     * passed on; any other value, including null, leaves the style unchanged. Only
     * SlidingTabLayout is handled here.
     */
    FLYCO_TL_INDICATOR_STYLE("tl_indicator_style"){
        @Override
        public void apply(View view, String resName) {
            try {
                if (view instanceof SlidingTabLayout) {
                    SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) view);
                    String style =  getResourceManager().getString(resName);
                    if("0".equals(style)) {
                        slidingTabLayout.setIndicatorStyle(0);
                    }else if("1".equals(style)) {
                        slidingTabLayout.setIndicatorStyle(1);
                    }else if("2".equals(style)) {
                        slidingTabLayout.setIndicatorStyle(2);
                    }

                }

            } catch (Throwable e){
            }
        }
    },

    /**
     * Unselected-tab text color, applied to both tab layout kinds and skipped when the lookup
     * gives -1.
     */
    FLYCO_TL_TEXT_UNSELECT_COLOR("tl_textUnselectColor"){
        @Override
        public void apply(View view, String resName) {
            try {
                if(view instanceof SlidingTabLayout) {
                    SlidingTabLayout slidingTabLayout = ((SlidingTabLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        slidingTabLayout.setTextUnselectColor(color);
                    }
                }else if(view instanceof CommonTabLayout){
                    CommonTabLayout commonTabLayout=((CommonTabLayout) view);
                    if(getResourceManager().getColor(resName)!=-1) {
                        commonTabLayout.setTextUnselectColor(getResourceManager().getColor(resName));
                    }
                }
            } catch (Throwable e){
            }
        }
    },

    /**
     * Sets the bar color of a ProgressWheel; other views are ignored.
     */
    MAT_PROGRESS_BAR_COLOR("matProg_barColor"){
        @Override
        public void apply(View view, String resName) {
            try {
                if(view instanceof ProgressWheel) {
                    ProgressWheel progressWheel= (ProgressWheel) view;
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        progressWheel.setBarColor(color);
                    }
                }
            } catch (Throwable e){

            }
        }
    },

    /**
     * Sets a single scheme color on the refresh layout, replacing any list of colors it had.
     */
    PTR_SWIPE_REFRESH_LAYOUT_SCHEME_COLOR("ptr_swipe_refresh_layout_schemeColor"){
        @Override
        public void apply(View view, String resName) {
            try {
                if(view instanceof PtrSwipeRefreshLayout) {
                    PtrSwipeRefreshLayout swipeRefreshLayout= ((PtrSwipeRefreshLayout) view);
                    int color = getResourceManager().getColor(resName);
                    if (color != -1) {
                        swipeRefreshLayout.setColorSchemeColors(color);
                    }
                }
            } catch (Throwable e){

            }
        }
    }

    ;
    /**
     * The XML attribute name the constant is built with, returned by getAttrType.
     */
    String attrType;

    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    public String getAttrType() {
        return attrType;
    }

    /**
     * Resolved on every call rather than stored in the constant, so apply always uses whatever
     * manager SkinManager holds at that moment.
     */
    public ResourceManager getResourceManager() {
        return SkinManager.getInstance().getResourceManager();
    }

    /**
     * Resolves resName and sets the result on view when the view type fits, doing nothing
     * otherwise.
     */
    public abstract void apply(View view, String resName);
}
