// Stand-in for Android-PickerView (com.bigkoo.pickerview), which no registry serves: the chosen date.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** v is the view the picker was shown for. */
    void onTimeSelect(Date date, View v);
}
