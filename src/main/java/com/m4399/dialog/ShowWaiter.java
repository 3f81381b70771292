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
     * This starts true so the first loop waits for the handler to report.
     */
    private boolean canShow = true;
    /**
     * The Handler binds to the looper of the thread that constructs this waiter, so execShow runs
     * there.
     */
    private Handler showHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            canShow = dialog.execShow();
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
            // Poll until the dialog shows or execShow refuses. Then hold the pool thread while it
            // is showing, so the next queued dialog waits for dismissal.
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
