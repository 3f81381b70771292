/*
 * Modal loading dialog in Theme_Dialog; neither the back key nor a touch outside cancels it, so it
 * closes only through dismiss().
 */
package com.m4399.support.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.m4399.support.R;

/**
 * 通用加载中对话框：转圈和“加载中...”
 */
public class CommonLoadingDialog extends Dialog {

    public CommonLoadingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(View.inflate(context, R.layout.m4399_dialog_common_loading, null));
    }
}
