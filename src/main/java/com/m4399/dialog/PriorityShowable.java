/*
 * Dialog that can wait in a priority queue. execShow does the real showing.
 */
package com.m4399.dialog;

/**
 * 可按优先级排队显示的对话框
 */
public interface PriorityShowable
{
    boolean isShowing();

    /**
     * 在排队线程通知后真正显示，返回是否显示了
     */
    boolean execShow();

    Priority getPriority();
}
