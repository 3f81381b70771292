/*
 * Home-page banner that shows an image taken from a bound TypeItem. bindAd stores the item, makes
 * the view visible and loads its picture. Tapping the image opens the target described by the
 * item's title, type and subtitle. Tapping close hides the banner and saves the close time as a
 * preference. Both taps send an analytics event.
 */
package com.zallemex.story.home.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.m4399.framework.config.Config;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.util.ImageLoadHelper;
import com.zallemex.story.home.model.TypeItem;
import com.zallemex.story.manager.router.StoryNavigator;

/**
 * Description:  vip广告位置
 */
public class VipAdView extends ConstraintLayout implements View.OnClickListener {

    private TypeItem adInfo;
    private ImageView adImageView;
    private ImageView closeView;

    public VipAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // view and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.mtd_view_vip_ad, this, true);
        adImageView = (ImageView) findViewById(R.id.iv_ad);
        closeView = (ImageView) findViewById(R.id.iv_ad_close);
        adImageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad:
                // Relies on bindAd having run, since adInfo is set only there; the remaining
                // arguments are fixed empty strings and false.
                StoryNavigator.getInstance().openByType(getContext(),
                        adInfo.getTitle(), adInfo.getType(), adInfo.getSubtitle(), "", false, "", "",false);
                UMengEventUtils.onEvent("vip_advertising_bit_click", "vip首页广告位");
                break;
            case R.id.iv_ad_close:
                setVisibility(GONE);
                // Records when the banner was closed, as System.currentTimeMillis() milliseconds.
                Config.setValue(PreferenceKey.TIME_HOME_AD_CLOSE, System.currentTimeMillis());
                UMengEventUtils.onEvent("vip_ad_bit_deletion_click");
                break;
        }
    }

    public void bindAd(TypeItem data) {
        adInfo = data;
        // Visibility is reset here, so binding again shows the banner even after it was closed.
        setVisibility(VISIBLE);
        ImageLoadHelper.loadImage(data.getPic(), getContext(), adImageView);
    }

}
