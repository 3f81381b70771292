/*
 * Extends Dialog with two ways of showing. Normal-priority dialogs show at once. Other priorities
 * go to the single-thread DialogExecutor, whose ShowWaiter later calls execShow. Both paths refuse
 * a dialog that is already showing or whose Activity is finishing. showDialog blocks the caller in
 * a nested Looper.loop; dismiss ends it by posting to LoopExitHandler, whose exception unwinds the
 * loop, and showDialog then returns mDialogResult as set by subclasses.
 */
package com.m4399.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

/**
 * 基础窗对话框
 * 
 */
public abstract class BaseDialog extends Dialog implements PriorityShowable
{
    /**
     * Returned by showDialog; subclasses must set it before calling dismiss, because dismiss is
     * what ends the wait.
     */
    protected DialogResult mDialogResult;
    private LoopExitHandler dismissHandler;

    public BaseDialog(Context context)
    {
        this(context, 0);
    }

    public BaseDialog(Context context, int theme)
    {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show()
    {
        if (!canShow())
        {
            return;
        }

        Priority priority = getPriority();
        if (priority == Priority.Normal)
        {
            super.show();
        } else {
            // Queued instead of shown; the waiter posts back to a Handler that calls execShow, so
            // the real show happens later and rechecks canShow.
            DialogExecutor.getInstance().execute(new ShowWaiter(this));
        }
    }

    private boolean canShow()
    {
        if (isShowing())
        {
            return false;
        }

        Context context = getContext();
        // Unwraps one theme wrapper so that a wrapped Activity is found; a context that is not an
        // Activity is always allowed.
        if (context instanceof ContextThemeWrapper)
        {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }

        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    private boolean canDismiss()
    {
        if (!isShowing())
        {
            return false;
        }

        Context context = getContext();
        if (context instanceof ContextThemeWrapper)
        {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }

        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    @Override
    public void dismiss()
    {
        try
        {
            if (!canDismiss())
            {
                return;
            }
            super.dismiss();
            // Wakes the loop in showDialog: the handler throws, which ends Looper.loop. The
            // handler is cleared afterwards so a later dismiss does not post again.
            if (this.dismissHandler != null)
            {
                Message m = this.dismissHandler.obtainMessage();
                this.dismissHandler.sendMessage(m);
            }
            dismissHandler = null;
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public DialogResult showDialog()
    {
        // Created on the calling thread, so its message is handled by the same loop that is
        // started below.
        if (dismissHandler == null)
            dismissHandler = new LoopExitHandler();
        this.show();
        try
        {
            Looper.getMainLooper();
            Looper.loop();
        } catch (RuntimeException e)
        {
            // thrown by LoopExitHandler to leave the nested loop after dismiss
        }
        return mDialogResult;
    }
    
    @Override
    public final boolean execShow()
    {
        // This is called from ShowWaiter's handler; the waiter stops polling once it has run.
        boolean canShow = canShow();
        if (canShow)
        {
            super.show();
        }
        return canShow;
    }

    @Override
    public Priority getPriority()
    {
        return Priority.Normal;
    }

    private static class LoopExitHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Loop breaking message. No reason to process it.
            throw new RuntimeException();
        }
    }


}
