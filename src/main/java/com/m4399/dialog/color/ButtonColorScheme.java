/*
 * Pairs the left and right button text colors of a dialog as color resource ids. Each constant
 * fixes both, and the getters return them unchanged.
 */
package com.m4399.dialog.color;

import com.m4399.dialog.ResourceIds.ColorIds;

/**
 * 对话框按钮文字颜色方案，值为颜色资源id
 */
public enum ButtonColorScheme
{
    /** 左边灰色（取消），右边绿色（确定） */
    Horizontal_Default(ColorIds.hui_959595, ColorIds.lv_54ba3d);

    private final int leftColor;
    private final int rightColor;

    ButtonColorScheme(int leftColor, int rightColor)
    {
        this.leftColor = leftColor;
        this.rightColor = rightColor;
    }

    public int getLeftColor()
    {
        return leftColor;
    }

    public int getRightColor()
    {
        return rightColor;
    }
}
