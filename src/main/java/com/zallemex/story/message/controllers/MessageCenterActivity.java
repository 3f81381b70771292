package com.zallemex.story.message.controllers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.message.notification.UnreadCountDataProvider;

import org.json.JSONObject;

/**
 * 消息中心: one row per message class with its unread count; a row opens that class's list.
 */
public class MessageCenterActivity extends BaseToolBarActivity {

    /**
     * Message classes: 1 replies (types 4-7), 2 likes (types 0-3 and 9), 3 system notices (type 8).
     */
    private static final int[] NOTICE_CLASSES = {1, 2, 3};
    private static final int[] NOTICE_TITLES = {R.string.message_class_reply, R.string.message_class_praise, R.string.message_class_notice};

    private final TextView[] unreadViews = new TextView[NOTICE_CLASSES.length];
    private UnreadCountDataProvider unreadProvider = new UnreadCountDataProvider();

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_message_center;
    }

    @Override
    protected void initToolBar() {
        super.initToolBar();
        setTitle(getString(R.string.message_center_title));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_message_classes);
        for (int i = 0; i < NOTICE_CLASSES.length; i++) {
            final int noticeClass = NOTICE_CLASSES[i];
            View row = LayoutInflater.from(this).inflate(R.layout.mtd_view_message_center_item, container, false);
            ((TextView) row.findViewById(R.id.tv_message_class_title)).setText(NOTICE_TITLES[i]);
            unreadViews[i] = (TextView) row.findViewById(R.id.tv_message_class_num);
            row.setOnClickListener(v -> StoryNavigator.getInstance().openNoticeDetailList(this, noticeClass));
            container.addView(row);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are fetched again each time the screen shows, e.g. after reading a class's list.
        unreadProvider.reloadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onSuccess() {
                for (int i = 0; i < NOTICE_CLASSES.length; i++) {
                    int count = unreadProvider.getUnreadCount(NOTICE_CLASSES[i]);
                    unreadViews[i].setText(count > 99 ? "99+" : String.valueOf(count));
                    unreadViews[i].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error, int statusCode, String content, int errorCode, JSONObject errJson) {
            }
        });
    }

    @Override
    protected String getUmengPageTitle() {
        return "消息中心";
    }
}
