package com.m4399.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * 对话框等待显示逻辑
 *
 */
public class ShowWaiter implements Runnable
{

    private PriorityShowable dialog;
    /**
     * True until the handler has tried to show the dialog, so the first loop waits for that try;
     * a dialog closed before the next poll then still frees the pool thread.
     */
    private volatile boolean canShow = true;
    /**
     * The Handler binds to the looper of the thread that constructs this waiter, so execShow runs
     * there.
     */
    private Handler showHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            dialog.execShow();
            canShow = false;
        }
    };

    public ShowWaiter(PriorityShowable dialog)
    {
        this.dialog = dialog;
    }

    public PriorityShowable getDialog()
    {
        return dialog;
    }

    @Override
    public void run()
    {
        if (dialog == null || dialog.getPriority() == Priority.Normal)
            return;
        showHandler.sendEmptyMessage(0);
        try
        {
            // Poll until the dialog shows or the handler has tried to show it. Then hold the pool
            // thread while it is showing, so the next queued dialog waits for dismissal.
            while (!dialog.isShowing() && canShow)
                Thread.sleep(300);
            while (dialog.isShowing())
                Thread.sleep(1000);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
