/*
 * Base for dialogs drawn inside a common frame layout. The constructor inflates the frame and
 * makes its inner LinearLayout the window content; setContentView then adds views into that layout
 * instead of replacing it. Before each show, the window width is set to a ratio of the screen's
 * shorter side, so the width stays the same in portrait and landscape.
 */
package com.m4399.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.m4399.dialog.ResourceIds.LayoutIds;
import com.m4399.dialog.ResourceIds.ViewIds;

/**
 * 带框的对话框
 * 
 */
public abstract class FramedDialog extends BaseDialog
{
	private LinearLayout contentLayout;
	
	public FramedDialog(Context context, int theme)
	{
		super(context, theme);
		this.initView();
	}
	
    private void initView()
	{
        final LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(LayoutIds.m4399_view_dialog_common_base, null);
		contentLayout = (LinearLayout) rootView.findViewById(ViewIds.ll_dialog_parent);
		
		this.setCanceledOnTouchOutside(false);
		// Must call super here, since this class's own setContentView appends to contentLayout,
		// which is not attached yet.
		super.setContentView(contentLayout);
	}
	
	protected void updateWindowWidth()
	{
        // Example: a 1080x1920 screen gives a shorter side of 1080, and 1080 times 0.90 gives 972
        // pixels.
        int screenWidth = (int) (getScreenMinSize(getContext()) * getWidthRatio());

        final Window dialogWindow = getWindow();
        final WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = screenWidth;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
	}
	
	/**
     * 获取屏幕短的一边
     *
     * @param context 上下文对象
     * @return 屏幕边界
     */
    public int getScreenMinSize(Context context)
    {
    	int sWidth = context.getResources().getDisplayMetrics().widthPixels;
    	int sHeight = context.getResources().getDisplayMetrics().heightPixels;
        return sWidth < sHeight ? sWidth : sHeight;
    }
    
	@Override
	public void setContentView(View view)
	{
		contentLayout.addView(view);
	}
	
	@Override
	public void show()
	{
		updateWindowWidth();
		super.show();
	}

	protected float getWidthRatio() {
		return 0.90F;
	}
}
