/*
 * A framed dialog with a title and message area and either one button or a left/right pair.
 * initViews inflates the body, keeps its views and routes every button click to onClick. onClick
 * sets mDialogResult from a default or from the matching callback and then dismisses, which ends a
 * showDialog wait. showMessage fills the texts and blocks until dismissal, returning that result.
 * setCallback and setButtonColors switch to the two-button layout.
 */
package com.m4399.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.dialog.ResourceIds.LayoutIds;
import com.m4399.dialog.ResourceIds.StyleIds;
import com.m4399.dialog.ResourceIds.ViewIds;
import com.m4399.dialog.color.ButtonColorScheme;

/**
 * 按钮对话框。
 * 
 */
public class WithButtonsDialog extends FramedDialog implements View.OnClickListener
{
	// views for title
	protected LinearLayout contentTop;
	protected ImageButton closeButton;

	// views for message
	protected TextView titleView;
	protected TextView msgView;
	protected TextView contentView;

	// views for buttons
	protected Button oneButton;
	protected LinearLayout twoButtonsLayout;
	protected Button leftButton;
	protected Button rightButton;
	protected ProgressBar rightLoading;
	protected View splitView;

	/**
	 * Read by the single button; when it is null, that button yields Cancel.
	 */
	protected NegativeCallback oneButtonCallback;
	protected TwoButtonCallback twoButtonCallback;

	public WithButtonsDialog(Context context)
	{
		super(context, StyleIds.Theme_Dialog);
		this.initViews();
	}

	private void initViews()
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(LayoutIds.m4399_view_dialog_with_buttons, null);

		contentTop = (LinearLayout) rootView.findViewById(ViewIds.ll_dialog_content_top);
		closeButton = (ImageButton) rootView.findViewById(ViewIds.btn_close);
		splitView = rootView.findViewById(ViewIds.v_split_button);
		oneButton = (Button) rootView.findViewById(ViewIds.btn_one);
		twoButtonsLayout = (LinearLayout) rootView.findViewById(ViewIds.ll_two_buttons);
		leftButton = (Button) rootView.findViewById(ViewIds.btn_dialog_horizontal_left);
		rightButton = (Button) rootView.findViewById(ViewIds.btn_dialog_horizontal_right);
		rightLoading = (ProgressBar) rootView.findViewById(ViewIds.pb_dialog_horizontal_right_loading);

		closeButton.setOnClickListener(this);
		oneButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		titleView = (TextView) rootView.findViewById(ViewIds.tv_dialog_title);
		msgView = (TextView) rootView.findViewById(ViewIds.tv_dialog_msg);
		contentView = (TextView) rootView.findViewById(ViewIds.tv_dialog_content);

		// Goes through FramedDialog.setContentView, so the body is appended inside the frame
		// rather than replacing it.
		setContentView(rootView);
	}

	@Override
	public void onClick(View v)
	{
		if (v == closeButton)
		{
			// Leaves mDialogResult as it was, so showDialog returns the last value set, or null if
			// none was set.
			this.dismiss();
		} else if (v == oneButton)
		{
			mDialogResult = DialogResult.Cancel;
			if (this.oneButtonCallback != null)
			{
				mDialogResult = this.oneButtonCallback.onCancel();
			}
			this.dismiss();
		} else if (v == leftButton)
		{
			mDialogResult = DialogResult.Cancel;
			if (this.twoButtonCallback != null)
			{
				mDialogResult = this.twoButtonCallback.onLeft();
			}
			this.dismiss();
		} else if (v == rightButton)
		{
			// The right button defaults to OK. Only this branch may leave the dialog open, when
			// shouldDismissOnRightClick returns false; showDialog then keeps waiting.
			mDialogResult = DialogResult.OK;
			if (this.twoButtonCallback != null)
			{
				mDialogResult = this.twoButtonCallback.onRight();
			}
			if (this.shouldDismissOnRightClick())
			{
				this.dismiss();
			}
		}
	}
	
	public void setButtonColors(ButtonColorScheme colorScheme) {
		leftButton.setTextColor(getContext().getResources().getColor(colorScheme.getLeftColor()));
		rightButton.setTextColor(getContext().getResources().getColor(colorScheme.getRightColor()));
		// The colors apply to the button pair, so the two-button layout is shown as well.
		setButtonMode(2);
	}
	
	/**
	 * 显示信息
	 */
	public DialogResult showMessage(String title, String message, String leftString, String rightString)
	{
		this.bindText(title, message, leftString, rightString);
		// Blocks in a nested message loop until dismiss; the result comes from whichever button
		// closed the dialog.
		return super.showDialog();
	}

	/**
	 * 设置标题，内容和按钮
	 */
	private void bindText(String title, String message, String leftString, String rightString)
	{
		// With both texts, the title and message get separate views. With exactly one, a single
		// content view shows it. With neither, all three views are hidden. Text is parsed as HTML,
		// so tags are rendered.
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message))
		{
			titleView.setVisibility(View.VISIBLE);
			msgView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			titleView.setText(Html.fromHtml(title));
			msgView.setText(Html.fromHtml(message));
		} else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message))
		{
			titleView.setVisibility(View.GONE);
			msgView.setVisibility(View.GONE);
			contentView.setVisibility(View.GONE);
		} else
		{
			titleView.setVisibility(View.GONE);
			msgView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			String msg = TextUtils.isEmpty(title) ? message : title;
			contentView.setText(Html.fromHtml(msg));
		}

		// 设置按钮文字
		oneButton.setText(leftString);
		leftButton.setText(leftString);
		rightButton.setText(rightString);
	}

	protected void setButtonMode(int buttonNumber)
	{
		// Any value other than 1 shows the pair, so 0 or 3 act like 2.
		if (buttonNumber == 1)
		{
			oneButton.setVisibility(View.VISIBLE);
			twoButtonsLayout.setVisibility(View.GONE);
		} else
		{
			oneButton.setVisibility(View.GONE);
			twoButtonsLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置按钮回调
	 */
	public void setCallback(TwoButtonCallback twoButtonCallback)
	{
		this.twoButtonCallback = twoButtonCallback;
		this.setButtonMode(2);
	}

	/**
	 * Override to return false to keep the dialog open after the right button's callback runs.
	 */
	protected boolean shouldDismissOnRightClick()
	{
		return true;
	}

	public interface NegativeCallback
	{
		public DialogResult onCancel();
	}

	public interface TwoButtonCallback
	{
		public DialogResult onLeft();

		public DialogResult onRight();
	}

}
