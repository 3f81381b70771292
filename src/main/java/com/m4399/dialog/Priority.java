package com.m4399.dialog;

/**
 * 对话框显示优先级
 */
public enum Priority
{
    /** 立即显示 */
    Normal,
    /** 排队显示，排在队首 */
    High
}
