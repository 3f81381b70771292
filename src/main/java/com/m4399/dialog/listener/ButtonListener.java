/*
 * Each of the two button callbacks answers with a DialogResult.
 */
package com.m4399.dialog.listener;

import com.m4399.dialog.DialogResult;

/**
 * 对话框左右（取消、确定）按钮的回调
 */
public interface ButtonListener
{
    DialogResult onNegativeClick();

    DialogResult onPositiveClick();
}
