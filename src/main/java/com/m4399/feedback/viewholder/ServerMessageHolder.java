/*
 * Binds a server reply row: a formatted send time, shown or hidden by the adapter's flag, and
 * plain message text. Unlike the client rows it has no send status. Long-pressing the text copies
 * it to the clipboard and shows a toast.
 */
package com.m4399.feedback.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.feedback.R;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.framework.utils.DateUtils;

public class ServerMessageHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

	public final TextView messageView;
	public final TextView sendTimeView;

	public ServerMessageHolder(View itemView) {
		super(itemView);
		messageView = (TextView) itemView.findViewById(R.id.tv_message);
		sendTimeView = (TextView) itemView.findViewById(R.id.tv_send_time);
		messageView.setOnLongClickListener(this);
	}

	public void setSendTime(String sendTime, boolean shouldShowTime) {
		sendTimeView.setVisibility(shouldShowTime ? View.VISIBLE : View.GONE);
		if (shouldShowTime) {
			sendTimeView.setText(sendTime);
		}
	}

	public void bind(FeedbackMessage message, boolean shouldShowTime) {
		setSendTime(DateUtils.getDatePopularDescription(message.getTime() * 1000L), shouldShowTime);
		messageView.setText(message.getContent());
	}

	@Override
	public boolean onLongClick(View v) {
		// Empty text is not copied; both paths return false, so the long press is never consumed.
		if (TextUtils.isEmpty(messageView.getText().toString())) return false;
		copyText();
		Toast.makeText(itemView.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
		return false;
	}

	private void copyText() {
		String content = messageView.getText().toString();
		// The ClipData clipboard is used from Honeycomb on and the older text clipboard before it;
		// the text serves as both label and content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(content, content);
			cmb.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
	}
}
