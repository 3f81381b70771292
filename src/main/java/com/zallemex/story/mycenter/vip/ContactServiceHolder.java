/*
 * Row holding a single contact-service text. Tapping it opens a WeChat mini program through
 * WechatMiniProgramAction.
 */
package com.zallemex.story.mycenter.vip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.thirdparty.miniprogram.WechatMiniProgramAction;

public class ContactServiceHolder extends RecyclerQuickViewHolder {

    private TextView contactService;

    public ContactServiceHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        contactService = (TextView) findViewById(R.id.tv_contact_service);
        contactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creates a new action with the holder's context on each tap and passes a fixed
                // label string.
                new WechatMiniProgramAction(getContext()).openMiniProgram("T币明细底部");
            }
        });
    }
}
