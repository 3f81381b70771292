/*
 * Shows a small rounded dialog titled for debug mode, whose cancel and confirm buttons report to a
 * DebugModeListener. onCreate removes the title bar and inflates the layout. It then labels and
 * styles the buttons through initViews, and sizes the window with a white rounded background.
 */
package cn.m4399.analy.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.analy.R;

public class DebugModeDialog extends Dialog implements View.OnClickListener {

    public DebugModeListener listener;

    public DebugModeDialog(Context context) {
        super(context);
    }

    /**
     * The layout must be inflated first, because each findViewById searches the content view, and
     * the labels set here replace any text the layout holds.
     */
    public final void initViews() {
        TextView title = (TextView) findViewById(R.id.analytics_debug_mode_title);
        title.setText("调试模式");
        TextView cancel = (TextView) findViewById(R.id.analytics_debug_mode_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(this);
        TextView confirm = (TextView) findViewById(R.id.analytics_debug_mode_track);
        confirm.setText("开启");
        confirm.setOnClickListener(this);

        // setBackground exists from API 16 and older systems use setBackgroundDrawable. Each
        // button gets its own drawable so the two do not share pressed state.
        if (Build.VERSION.SDK_INT >= 16) {
            cancel.setBackground(createSelectorBackground());
            confirm.setBackground(createSelectorBackground());
        } else {
            cancel.setBackgroundDrawable(createSelectorBackground());
            confirm.setBackgroundDrawable(createSelectorBackground());
        }

    }

    /**
     * normalDrawable, grey, is shown while pressed, and pressDrawable, white, in every other
     * state.
     */
    public final StateListDrawable createSelectorBackground() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(Color.parseColor("#dddddd"));

        GradientDrawable pressDrawable = new GradientDrawable();
        pressDrawable.setShape(GradientDrawable.RECTANGLE);
        pressDrawable.setColor(Color.WHITE);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
        // The empty state set matches every state, and StateListDrawable takes the first match, so
        // this entry has to come after the pressed one.
        stateListDrawable.addState(new int[]{}, pressDrawable);

        return stateListDrawable;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing until setListener is called, and the dialog never dismisses itself
        // here.
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.analytics_debug_mode_cancel) {
            listener.onCancel(this);
        } else if (v.getId() == R.id.analytics_debug_mode_track) {
            listener.onConfirm(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as it does here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.analytics_debug_mode_dialog_content);

        initViews();

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // At density 2.0 this gives 540 by 320 px.
            params.width = dp2px(getContext(), 270);
            params.height = dp2px(getContext(), 160);
            window.setAttributes(params);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.WHITE);
            drawable.setCornerRadius(dp2px(getContext(), 7));
            window.setBackgroundDrawable(drawable);
        }
    }

    public void setListener(DebugModeListener listener) {
        this.listener = listener;
    }

    /**
     * Multiplies by screen density and adds 0.5 before the truncating cast, which rounds: 7 dp at
     * density 1.5 is 10.5 + 0.5 = 11 px.
     */
    public final int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public interface DebugModeListener {

        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

}
