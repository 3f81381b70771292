/*
 * Renders one selectable VIP package in a grid: title, price, a struck-through original price, a
 * subtitle and a recommend badge. bindData takes the cell's position and the grid's selected
 * position and drives every selection-related view from their equality, so the caller must re-bind
 * cells when the selection moves.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.VipPackage;

import java.util.Locale;

public class VipPackageViewHolder extends GridViewLayout.GridViewLayoutViewHolder {

    private CheckBox packageCheck;
    private TextView packageTitle;
    private TextView packagePrice;
    private TextView packageOriginalPrice;
    private TextView packageSubtitle;
    private ImageView recommendIcon;

    public VipPackageViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        packageCheck = (CheckBox) findViewById(R.id.cb_vip_package);
        packageTitle = (TextView) findViewById(R.id.tv_package_title);
        packagePrice = (TextView) findViewById(R.id.tv_package_price);
        packageOriginalPrice = (TextView) findViewById(R.id.tv_package_rmb);
        packageSubtitle = (TextView) findViewById(R.id.tv_vip_package_subtitle);
        // setFlags replaces the paint flags with strike-through plus anti-aliasing; because this
        // is done once here, every later binding draws the original price crossed out.
        packageOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        recommendIcon = (ImageView) findViewById(R.id.iv_vip_package_recom);
    }

    public void bindData(VipPackage packageItem, int position, int selectedPosition) {
        packageTitle.setText(packageItem.getTitle());
        packagePrice.setText(packageItem.getPrice());
        packageOriginalPrice.setText(String.format(Locale.CHINA, "原价:%s元", packageItem.getOriginalPrice()));
        packageSubtitle.setText(packageItem.getSubtitle());

        // The text is set before these checks, so an empty original price still gets formatted,
        // but the view's visibility follows whether the value is empty.
        setVisible(packageOriginalPrice, !TextUtils.isEmpty(packageItem.getOriginalPrice()));
        setVisible(packageSubtitle, !TextUtils.isEmpty(packageItem.getSubtitle()));
        setVisible(recommendIcon, packageItem.isRecommend());

        // Example: with selectedPosition 2, the cell at position 2 is checked and its title,
        // original price and subtitle are marked selected, while the cell at position 0 gets false
        // for all four.
        packageCheck.setChecked(selectedPosition == position);
        packageTitle.setSelected(selectedPosition == position);
        packageOriginalPrice.setSelected(selectedPosition == position);
        packageSubtitle.setSelected(selectedPosition == position);
    }

}
