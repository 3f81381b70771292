// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview), which no registry serves:
// a date picker on Android's DatePicker, shown inside the decor view given to the builder or else in a
// dialog, that hands the chosen Date to the OnTimeSelectListener (own code).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private final TimePickerBuilder options;
    private final View contentView;
    private final DatePicker datePicker;
    private View clickView;
    private boolean keyBackCancelable = true;
    private Dialog dialog;

    public TimePickerView(TimePickerBuilder builder) {
        this.options = builder;
        View layout = null;
        if (builder.layoutRes != 0) {
            try {
                layout = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null, false);
            } catch (Resources.NotFoundException e) {
                layout = null;
            }
        }
        DatePicker found = layout == null ? null : findDatePicker(layout);
        if (found == null) {
            found = new DatePicker(builder.context, null, 0, android.R.style.Widget_DatePicker);
            found.setCalendarViewShown(false);
            if (layout instanceof ViewGroup) {
                ((ViewGroup) layout).addView(found, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                LinearLayout column = new LinearLayout(builder.context);
                column.setOrientation(LinearLayout.VERTICAL);
                if (layout != null) {
                    column.addView(layout);
                }
                column.addView(found);
                layout = column;
            }
        }
        this.contentView = layout;
        this.datePicker = found;
        if (builder.startDate != null) {
            datePicker.setMinDate(builder.startDate.getTimeInMillis());
        }
        if (builder.endDate != null) {
            datePicker.setMaxDate(builder.endDate.getTimeInMillis());
        }
        if (builder.date != null) {
            setDate(builder.date);
        }
        if (builder.customListener != null) {
            builder.customListener.customLayout(contentView);
        }
    }

    private static DatePicker findDatePicker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DatePicker found = findDatePicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setDate(Calendar date) {
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    /** Whether the back key closes the dialog. */
    public void setKeyBackCancelable(boolean isCancelable) {
        this.keyBackCancelable = isCancelable;
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
    }

    /** Shows the picker; v is handed back with the chosen date. */
    public void show(View v, boolean withAnim) {
        // withAnim is ignored here; the library's picker animates in when it is true.
        this.clickView = v;
        ViewGroup decorView = options.decorView;
        if (decorView != null) {
            if (contentView.getParent() == null) {
                decorView.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            contentView.setVisibility(View.VISIBLE);
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(options.context);
            dialog.setContentView(contentView);
            dialog.setCancelable(keyBackCancelable);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(options.outSideColor));
            }
        }
        dialog.show();
    }

    /** Hands the date now set in the picker to the listener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            // clear() leaves hour, minute and second at zero, so the Date is always local midnight
            // of the chosen day; the library's TimePickerView also reads its time wheels when
            // setType shows them.
            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            options.timeSelectListener.onTimeSelect(chosen.getTime(), clickView);
        }
    }
}
