/*
 * Outcome of a dialog, returned by ButtonListener's click callbacks.
 */
package com.m4399.dialog;

/**
 * 对话框的结果
 */
public enum DialogResult
{
    OK,
    Cancel
}
