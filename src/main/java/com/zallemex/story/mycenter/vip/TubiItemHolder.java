/*
 * Grid cell for one recharge option. It shows the getRmb value and the price in yuan, and marks
 * itself checked and selected when its position matches the model's selected position.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.m4399.support.widget.GridViewLayout;
import com.zallemex.story.R;
import com.zallemex.story.mycenter.pay.RechargeOptionModel;

public class TubiItemHolder extends GridViewLayout.GridViewLayoutViewHolder {

    private CheckBox amountCheckBox;
    private TextView tubiCount;
    private TextView countUnit;
    private TextView tubiAmount;

    public TubiItemHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        amountCheckBox = (CheckBox) findViewById(R.id.cb_amount);
        tubiCount = (TextView) findViewById(R.id.tv_tubi_count);
        countUnit = (TextView) findViewById(R.id.tv_count_unit);
        tubiAmount = (TextView) findViewById(R.id.tv_tubi_amount);
    }

    public void bindData(RechargeOptionModel optionModel, int position) {
        tubiCount.setText(optionModel.getRmb());
        // The price gets the yuan suffix appended; for example, 6 becomes "6元".
        tubiAmount.setText(optionModel.getPrice() + "元");
        // Each cell compares its own position with the selected index held by the model. For
        // example, a selected index of 2 checks only the cell at position 2 and sets the selected
        // state on its three text views.
        amountCheckBox.setChecked(optionModel.getSelectedPosition() == position);
        tubiCount.setSelected(optionModel.getSelectedPosition() == position);
        countUnit.setSelected(optionModel.getSelectedPosition() == position);
        tubiAmount.setSelected(optionModel.getSelectedPosition() == position);
    }
}
