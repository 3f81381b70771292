/*
 * Lazily builds and shows a PopupWindow whose layout, content setup, display and window dimming
 * are supplied by a PopupDelegate. An optional PopupListener hears show and dismiss events.
 * setDelegate must be called before showPopup, and the delegate's context must be an Activity
 * because dimWindow and restoreWindow cast it.
 */
package com.zallemex.story.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zallemex.story.book.helper.PopupWindowHelper;

public class PopupHelper {

    private Context context;
    private PopupWindow popupWindow;
    private PopupDelegate delegate;
    private PopupListener listener;

    public PopupHelper(Context context) {
        this.context = context;
    }

    /**
     * The window is created on the first call only; later calls reuse it without calling onCreate
     * or onPopupReady again. A delegate set after the first show therefore never receives the
     * window.
     */
    public void showPopup(View anchorView) {
        if (delegate == null)
            return;
        PopupWindow popup = popupWindow;
        if (popupWindow == null) {
            int layoutId = delegate.getLayoutId();
            // A layout id of zero or less stops the show without creating a window, so the next
            // call tries again.
            if (layoutId <= 0)
                return;
            View root = LayoutInflater.from(context).inflate(layoutId, null, false);
            popupWindow = popup = new PopupWindow(root);
            delegate.setPopupWindow(popupWindow);
            popup.setClippingEnabled(true);
            // The popup gets a background drawable and is set focusable and outside-touchable.
            popup.setBackgroundDrawable(new ColorDrawable());
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            if (delegate.getAnimationStyle() > 0) {
                popup.setAnimationStyle(delegate.getAnimationStyle());
            }
            delegate.onCreate(root);
            delegate.onPopupReady(popup);
            // The dismiss hook is registered after the delegate setup, so onPopupDismissed both
            // notifies the listener and undoes the dimming.
            popup.setOnDismissListener(this::onPopupDismissed);
        }

        // Show order is listener.onShown, onBeforeShow, dimming to 0.4 alpha, update, and then the
        // delegate's onShow, which is where the popup is actually placed.
        if (listener != null) {
            listener.onShown();
        }
        delegate.onBeforeShow();
        delegate.dimWindow();
        popup.update();
        delegate.onShow(popup, anchorView);
    }

    private void onPopupDismissed() {
        if (listener != null) {
            listener.onDismissed();
        }
        // Sets window alpha back to 1, matching the 0.4 dim applied in showPopup.
        delegate.restoreWindow();
    }

    public void setDelegate(PopupDelegate delegate) {
        this.delegate = delegate;
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public interface PopupListener {

        void onShown();

        void onDismissed();
    }

    /**
     * Supplies the popup's layout, animation style and lifecycle hooks; PopupHelper hands it the
     * created window through setPopupWindow.
     */
    public static abstract class PopupDelegate {

        private Context context;
        private PopupWindow popupWindow;

        public PopupDelegate(Context context) {
            this.context = context;
        }

        protected abstract int getLayoutId();

        protected abstract void onCreate(View popupRootView);

        protected abstract void onShow(final PopupWindow popup, View anchor);

        protected void onBeforeShow() {

        }

        protected abstract void onPopupReady(PopupWindow popupWindow);

        protected abstract int getAnimationStyle();

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }

        public void setPopupWindow(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
        }

        public Context getContext() {
            return context;
        }

        protected void dimWindow() {
            PopupWindowHelper.setWindowAlpha((Activity) context, 0.4f);
        }

        protected void restoreWindow() {
            PopupWindowHelper.setWindowAlpha((Activity) context, 1f);
        }
    }
}
