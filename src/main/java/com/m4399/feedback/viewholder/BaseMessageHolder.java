/*
 * Shared base for client message rows. It finds the fail button, sending spinner and time label,
 * and sets them from the message status and time flag on each bind. Tapping the fail button opens
 * a confirm dialog built once per holder. Confirming switches the row to the sending look and
 * posts the currently bound message on the RxBus under "feedback_send_msg".
 */
package com.m4399.feedback.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.m4399.dialog.DialogResult;
import com.m4399.dialog.WithButtonsDialog;
import com.m4399.dialog.color.ButtonColorScheme;
import com.m4399.feedback.R;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DateUtils;

public class BaseMessageHolder extends RecyclerView.ViewHolder {

	public final ImageButton failButton;
	public final ProgressBar sendingProgress;
	public final TextView sendTime;
	protected FeedbackMessage message;
	/**
	 * Created lazily on the first tap and reused for later taps on this holder.
	 */
	private WithButtonsDialog resendDialog = null;

	public BaseMessageHolder(View itemView) {
		super(itemView);
		failButton = (ImageButton) itemView.findViewById(R.id.imgbtn_fail);
		sendingProgress = (ProgressBar) itemView.findViewById(R.id.progressbar_sending);
		sendTime = (TextView) itemView.findViewById(R.id.tv_send_time);

		failButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showResendDialog();
			}
		});
	}

	private void showResendDialog() {
		if (resendDialog == null) {
			resendDialog = new WithButtonsDialog(itemView.getContext());
			resendDialog.setButtonColors(ButtonColorScheme.Horizontal_Default);
			resendDialog.setCallback(new WithButtonsDialog.TwoButtonCallback() {

				@Override
				public DialogResult onLeft() {
					return DialogResult.Cancel;
				}

				@Override
				public DialogResult onRight() {
					failButton.setVisibility(View.GONE);
					sendingProgress.setVisibility(View.VISIBLE);
					// Sends whatever message was bound last, so a recycled holder resends its
					// current row.
					RxBus.get().post("feedback_send_msg", message);
					return DialogResult.OK;
				}
			});
		}
		// Stops a second show while the dialog is already up.
		if (resendDialog.isShowing()) return;
		resendDialog.showMessage("", "重新发送", "取消", "确定");
	}

	public void bind(FeedbackMessage message, boolean shouldShowTime) {
		this.message = message;
		updateStatus(message.getStatus());
		// Message times are seconds and are multiplied to milliseconds before formatting.
		setSendTime(DateUtils.getDatePopularDescription(message.getTime() * 1000L), shouldShowTime);
	}

	public void setSendTime(String sendTime, boolean shouldShowTime) {
		this.sendTime.setVisibility(shouldShowTime ? View.VISIBLE : View.GONE);
		// Text is only updated when shown; a hidden label keeps its old text.
		if (shouldShowTime) {
			this.sendTime.setText(sendTime);
		}
	}

	/**
	 * Status values other than 0 to 3 leave both indicators as they were.
	 */
	public void updateStatus(int status) {
		// 1: sending, 0/2: no indicator, 3: failed
		if (status == 1) {
			sendingProgress.setVisibility(View.VISIBLE);
			failButton.setVisibility(View.GONE);
		} else if (status == 2 || status == 0) {
			sendingProgress.setVisibility(View.GONE);
			failButton.setVisibility(View.GONE);
		} else if (status == 3) {
			failButton.setVisibility(View.VISIBLE);
			sendingProgress.setVisibility(View.GONE);
		}
	}
}
