/*
 * Shows a client text message on top of the base status and time handling. The content is rendered
 * as HTML with its line breaks kept, and a long press copies the displayed text.
 */
package com.m4399.feedback.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.feedback.R;
import com.m4399.feedback.model.FeedbackMessage;

public class TextMessageHolder extends BaseMessageHolder implements View.OnLongClickListener {

	public final TextView textView;

	public TextMessageHolder(View itemView) {
		super(itemView);
		textView = (TextView) itemView.findViewById(R.id.tv_message);
		textView.setClickable(true);
		textView.setOnLongClickListener(this);
	}

	/**
	 * Null or empty input becomes an empty string. With fromHtml, "a\nb" becomes "a<br>b" and
	 * renders on two lines; without it, each newline turns into two spaces.
	 */
	private CharSequence formatText(String msg, boolean fromHtml) {
		if (TextUtils.isEmpty(msg)) {
			msg = "";
		}
		return fromHtml ? Html.fromHtml(msg.replace("\n", "<br>")) : msg.replace("\n", "  ");
	}

	private void showText(String text) {
		textView.setText(formatText(text, true));
	}

	@Override
	public void bind(FeedbackMessage message, boolean shouldShowTime) {
		super.bind(message, shouldShowTime);
		showText(message.getContent());
	}

	private void copyMessageText() {
		// Copies the rendered text, so any HTML tags are already gone.
		String content = textView.getText().toString();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager cmb = (ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText(content, content);
			cmb.setPrimaryClip(clipData);
		} else {
			android.text.ClipboardManager cmb = (android.text.ClipboardManager) itemView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(content);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (TextUtils.isEmpty(textView.getText().toString())) return false;
		copyMessageText();
		Toast.makeText(itemView.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
		// Returns false, so the long press is not consumed.
		return false;
	}
}
