/*
 * Shows a small popup whose whole content view acts as a delete button: a click calls the
 * registered OnDeleteListener, if one is set, and then dismisses the popup. The window is sized to
 * wrap its content and is placed at screen coordinates computed from the anchor view.
 */
package com.zallemex.story.book.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zallemex.story.R;
import com.zallemex.story.book.helper.PopupWindowHelper;
import com.zallemex.story.helper.PopupHelper;

public class DeletePopup extends PopupHelper.PopupDelegate {
    private OnDeleteListener listener;

    public DeletePopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(View view) {
        // The click handler sits on the root view passed in, so a tap anywhere inside the popup
        // counts as a delete.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
                getPopupWindow().dismiss();
            }
        });
    }

    @Override
    protected void onPopupReady(PopupWindow popupWindow) {
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onShow(PopupWindow popupWindow, View anchor) {
        int[] posInfo = PopupWindowHelper.calculatePopupPosition(
                getContext(), anchor, popupWindow.getContentView());
        // START | TOP makes posInfo[0] and posInfo[1] offsets from the left and top of the window,
        // so the computed position is used as it is.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, posInfo[0], posInfo[1]);
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mtd_view_popwindow_myreading_delete;
    }

    @Override
    protected int getAnimationStyle() {
        return 0;
    }
}
