/*
 * Feeds MessageItem data into a RecyclerQuickAdapter list and uses each item's type as its view
 * type. Type 8 gets the system-notice layout and a MessageResourceViewHolder. Every other type
 * gets the detail layout and a MessageTextViewHolder. Binding hands the item to the holder's bind.
 */
package com.zallemex.story.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;

public class MessageAdapter extends RecyclerQuickAdapter {
    public MessageAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }
    @Override
    protected RecyclerQuickViewHolder createItemViewHolder(View view, int viewType) {
        return createMessageViewHolder(view, viewType);
    }
    @Override
    protected void onBindItemViewHolder(RecyclerQuickViewHolder recyclerQuickViewHolder, int position, int index, boolean isScrolling) {
        bindMessageViewHolder((MessageViewHolder) recyclerQuickViewHolder, position, index, isScrolling);
    }
    protected MessageViewHolder createMessageViewHolder(View view, int viewType) {
        // 创建MessageViewHolder
        if (viewType == 8){//系统通知
            return new MessageResourceViewHolder(getContext(),view);
        }else {
            return new MessageTextViewHolder(getContext(),view);
        }
    }
    @Override
    protected int getViewType(int position) {
        // createMessageViewHolder and getItemLayoutID both receive this value, so the holder class
        // and the layout chosen for type 8 must change together.
        return ((MessageItem)getData().get(position)).getType();
    }
    protected void bindMessageViewHolder(MessageViewHolder viewHolder, int position, int dataIndex, boolean isFill) {
        // The item is looked up by dataIndex, not position; the holder was created for that item's
        // type.
        MessageItem item = (MessageItem) getData().get(dataIndex);
        viewHolder.bind(item);
    }

    @Override
    protected int getItemLayoutID(int i) {
        if (i == 8){
            return R.layout.mtd_view_message_system_notice_detail_list_item;
        }else {
            return R.layout.mtd_view_message_detail_list_item;
        }
    }
}
