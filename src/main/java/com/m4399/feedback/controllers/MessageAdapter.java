/*
 * Feeds a RecyclerView of feedback chat messages. Each row's message is classified by its source
 * and type, given one of three holder kinds, and bound with a flag saying whether its timestamp is
 * shown. setMessages swaps in a list and triggers a full rebind; until then the adapter holds an
 * empty list, so getItemCount is 0. The time flag depends on the previous row, so the order of the
 * list decides which rows show times.
 */
package com.m4399.feedback.controllers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.m4399.feedback.R;
import com.m4399.feedback.model.FeedbackMessage;
import com.m4399.feedback.viewholder.ImageMessageHolder;
import com.m4399.feedback.viewholder.ServerMessageHolder;
import com.m4399.feedback.viewholder.TextMessageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class MessageAdapter extends RecyclerView.Adapter {

	public final int TYPE_UNKNOWN = 0;
	public final int TYPE_SERVER_MESSAGE = 1;
	public final int TYPE_CLIENT_TEXT = 2;
	public final int TYPE_CLIENT_IMAGE = 3;

	private List<FeedbackMessage> messages = Collections.emptyList();

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		switch (viewType) {
			case TYPE_SERVER_MESSAGE:
				return new ServerMessageHolder(inflater.inflate(R.layout.m4399_cell_feedback_server_msg_text, parent, false));

			case TYPE_CLIENT_TEXT:
				return new TextMessageHolder(inflater.inflate(R.layout.m4399_cell_feedback_client_msg_text, parent, false));

			case TYPE_CLIENT_IMAGE:
				return new ImageMessageHolder(inflater.inflate(R.layout.m4399_cell_feedback_client_msg_image, parent, false));
		}
		// Unknown types get a bare empty view so the RecyclerView still has a holder;
		// onBindViewHolder has no case for them, so the row stays blank.
		return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
	}

	@Override
	public int getItemViewType(int position) {
		FeedbackMessage msg = messages.get(position);
		// source: 1 = client, 2 = server; message type: 1 = text, 2 = image
		if (msg.getSource() == 1 && msg.getMsgType() == 1) {
			return TYPE_CLIENT_TEXT;
		} else if (msg.getSource() == 2) {
			return TYPE_SERVER_MESSAGE;
		} else if (msg.getSource() == 1 && msg.getMsgType() == 2) {
			return TYPE_CLIENT_IMAGE;
		}
		return TYPE_UNKNOWN;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The casts rely on getItemViewType giving the same type here that onCreateViewHolder used
		// to build this holder.
		switch (getItemViewType(position)) {
			case TYPE_SERVER_MESSAGE:
				((ServerMessageHolder) viewHolder).bind(messages.get(position), shouldShowTime(position));
				break;

			case TYPE_CLIENT_TEXT:
				((TextMessageHolder) viewHolder).bind(messages.get(position), shouldShowTime(position));
				break;

			case TYPE_CLIENT_IMAGE:
				((ImageMessageHolder) viewHolder).bind(messages.get(position), shouldShowTime(position));
				break;
		}
	}

	private boolean shouldShowTime(int position) {
		FeedbackMessage currentMessage = messages.get(position);
		boolean shouldShowTime = true;
		// The first row always shows its time.
		if (position != 0) {
			FeedbackMessage previousMessage = messages.get(position - 1);
			Date currentTime = new Date(currentMessage.getTime() * 1000L);
			Date previousTime = new Date(previousMessage.getTime() * 1000L);
			// Times are seconds scaled to milliseconds; the gap is divided as integers into whole
			// 5-minute blocks, and the time shows only when more than one block passed: a 540 s
			// gap gives 1 (hidden), 600 s gives 2 (shown).
			int intervalMin = (int) Math.ceil((currentTime.getTime() - previousTime.getTime()) / 1000 / 5 / 60);
			shouldShowTime = intervalMin > 1;
		}
		return shouldShowTime;
	}

	@Override
	public int getItemCount() {
		return messages.size();
	}

	/**
	 * Keeps the given list reference and rebinds every row.
	 */
	public void setMessages(ArrayList<FeedbackMessage> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}
}
