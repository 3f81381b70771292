package com.m4399.support.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.utils.ImageProvide;

/**
 * RecyclerQuickAdapter 框架中 RecyclerQuickViewHolder 扩展，增加缓存机制
 */
public abstract class RecyclerQuickViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Untyped payload for the bound item; null until setData is called.
     */
    private Object data;
    /**
     * Holds views by id and is filled lazily by findViewById. It is a field initializer, so it
     * already exists when the constructor calls initView.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public RecyclerQuickViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;

        // Runs inside the base constructor, before any subclass field initializers or subclass
        // constructor body. initView must not rely on subclass fields having their declared
        // values, and anything it assigns to a subclass field that has an initializer is
        // overwritten afterwards.
        initView();
    }

    /**
     * 返回构造时传入的context
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    /**
     * 在构造时执行一些初始化的操作，如：{@link #findViewById(int)}
     */
    protected abstract void initView();


    /**
     * Returns the view from the cache or from itemView, and stores only non-null hits, so an id
     * missing from the layout is searched again on every call. The cast is unchecked: asking for
     * the wrong view type fails with ClassCastException where the result is cast or assigned, not
     * here.
     */
    protected <T extends View> T findViewById(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, view);
            }
        }
        return (T) view;
    }

    /**
     * 返回view
     *
     * @param viewId view的id
     * @return view
     */
    public <T extends View> T getView(int viewId) {
        return findViewById(viewId);
    }

    /**
     * 设置文本
     *
     * @param viewId        view的id
     * @param stringResId   字符串资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setText(int viewId, int stringResId) {
        // Like every id-based setter here, a view id absent from the layout makes the call do
        // nothing while still returning this for chaining.
        return setText((TextView) findViewById(viewId), stringResId);
    }

    /**
     * 设置文本
     *
     * @param view          view
     * @param stringResId   字符串资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setText(TextView view, int stringResId) {
        if (view == null) {
            return this;
        }
        // An unknown string id is not skipped like a missing view: getString throws
        // Resources.NotFoundException.
        view.setText(getContext().getString(stringResId));
        return this;
    }

    /**
     * 设置文本
     *
     * @param viewId        view的id
     * @param sequence      字符序列
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setText(int viewId, CharSequence sequence) {
        return setText((TextView) findViewById(viewId), sequence);
    }

    /**
     * 设置文本
     *
     * @param view          view
     * @param sequence      字符序列
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setText(TextView view, CharSequence sequence) {
        if (view == null) {
            return this;
        }
        view.setText(sequence);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId                view的id
     * @param drawableResId         图片资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageResource(int viewId, int drawableResId) {
        return setImageResource((ImageView) findViewById(viewId), drawableResId);
    }

    /**
     * 设置图片
     *
     * @param view                  view
     * @param drawableResId         图片资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageResource(ImageView view, int drawableResId) {
        if (view == null) {
            return this;
        }
        view.setImageResource(drawableResId);
        return this;
    }

    /**
     * 设置图片路径
     *
     * @param viewId                    view的id
     * @param url                       图片路径
     * @param placeholderDrawableResId  占位的图片id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageUrl(int viewId, String url, int placeholderDrawableResId) {
        return setImageUrl(viewId, url, placeholderDrawableResId, false);
    }

    /**
     * 设置图片路径
     *
     * @param view                      view
     * @param url                       图片路径
     * @param placeholderDrawableResId  占位的图片id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageUrl(ImageView view, String url, int placeholderDrawableResId) {
        return setImageUrl(view, url, placeholderDrawableResId, false);
    }

    /**
     * 设置图片路径
     *
     * @param viewId                    view的id
     * @param url                       图片路径
     * @param placeholderDrawableResId  占位的图片id
     * @param isWebPAnim                是否是webp动画（未使用）
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageUrl(int viewId, String url, int placeholderDrawableResId, boolean isWebPAnim) {
        return setImageUrl((ImageView) findViewById(viewId), url, placeholderDrawableResId, isWebPAnim);
    }

    /**
     * 设置图片路径，以Bitmap方式加载
     *
     * @param view                      view
     * @param url                       图片路径
     * @param placeholderDrawableResId  占位的图片id
     * @param isWebPAnim                是否是webp动画（未使用）
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageUrl(ImageView view, String url, int placeholderDrawableResId, boolean isWebPAnim) {
        ImageProvide
                .with(context)
                .load(url)
                .asBitmap()
                .placeholder(placeholderDrawableResId)
                .into(view);
        return this;
    }

    /**
     * 设置背景颜色
     *
     * @param viewId    view的id
     * @param color     颜色资源id
     * @return  RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setBackgroundColor(int viewId, int color) {
        return setBackgroundColor(findViewById(viewId), color);
    }

    /**
     * 设置背景颜色
     *
     * @param view      view
     * @param color     颜色资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setBackgroundColor(View view, int color) {
        if (view == null) {
            return this;
        }
        // Here color is a color resource id resolved through Resources, not an ARGB value as in
        // setTextColor. An id that does not resolve makes getColor throw
        // Resources.NotFoundException.
        view.setBackgroundColor(context.getResources().getColor(color));
        return this;
    }

    /**
     * 设置背景资源
     *
     * @param viewId       view的id
     * @param drawableResId drawable资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setBackgroundResource(int viewId, int drawableResId) {
        return setBackgroundResource(findViewById(viewId), drawableResId);
    }

    /**
     * 设置背景资源
     *
     * @param view          view
     * @param drawableResId drawable资源id
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setBackgroundResource(View view, int drawableResId) {
        if (view == null) {
            return this;
        }
        view.setBackgroundResource(drawableResId);
        return this;
    }

    /**
     * 设置文本颜色
     *
     * @param viewId    view的id
     * @param color     颜色值
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setTextColor(int viewId, int color) {
        return setTextColor((TextView) findViewById(viewId), color);
    }

    /**
     * 设置文本颜色
     *
     * @param view  view
     * @param color 颜色值
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setTextColor(TextView view, int color) {
        if (view == null) {
            return this;
        }
        view.setTextColor(color);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId        view的id
     * @param drawable      图片
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageDrawable(int viewId, Drawable drawable) {
        return setImageDrawable((ImageView) findViewById(viewId), drawable);
    }

    /**
     * 设置图片
     *
     * @param view      view
     * @param drawable  图片
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageDrawable(ImageView view, Drawable drawable) {
        if (view == null) {
            return this;
        }
        view.setImageDrawable(drawable);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId  view的id
     * @param bitmap  图片
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        return setImageBitmap((ImageView) findViewById(viewId), bitmap);
    }

    /**
     * 设置图片
     *
     * @param view  view
     * @param bitmap    图片
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setImageBitmap(ImageView view, Bitmap bitmap) {
        if (view == null) {
            return this;
        }
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 设置透明度
     *
     * @param viewId    view的id
     * @param alpha     透明度值
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setAlpha(int viewId, float alpha) {
        return setAlpha(findViewById(viewId), alpha);
    }

    /**
     * 设置透明度
     *
     * @param view  view
     * @param alpha 透明度值
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setAlpha(View view, float alpha) {
        if (view == null) {
            return this;
        }
        // View.setAlpha exists from API 11. Below that, a zero-length AlphaAnimation from alpha to
        // alpha stands in. setFillAfter keeps its result after it ends; without it the view would
        // draw fully opaque again at once. This path changes only drawing, and any later animation
        // started on the view replaces it.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        }
        return this;
    }

    /**
     * 设置可见状态
     *
     * @param viewId    view的id
     * @param visible   是否可见
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setVisible(int viewId, boolean visible) {
        return setVisible(findViewById(viewId), visible);
    }

    /**
     * 设置可见状态
     *
     * @param view      view
     * @param visible   是否可见
     * @return RecyclerQuickViewHolder
     */
    public RecyclerQuickViewHolder setVisible(View view, boolean visible) {
        if (view == null) {
            return this;
        }
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 当view回收时调用，仅用于RecyclerView
     */
    public void onViewRecycled() {

    }

    /**
     * 当view依附到parent时调用，仅用于RecyclerView
     */
    public void onViewAttachedToWindow() {

    }

    /**
     * 当view从parent分离时调用，仅用于RecyclerView
     */
    public void onViewDetachedFromWindow() {

    }

    /**
     * 当列表中有用户可见事件时，被调用
     * @param isVisibleToUser 是否是用户可见
     */
    public void onUserVisible(boolean isVisibleToUser) {

    }

    /**
     * 销毁时调用，清除view缓存
     */
    public void onDestroy() {
        // Only drops cached references. A later findViewById looks views up in itemView again and
        // refills the cache.
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
