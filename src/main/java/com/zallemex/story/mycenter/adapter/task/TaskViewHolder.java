/*
 * Binds one TaskModel to a list row: logo, title, reward text and a status label. bindView picks
 * one of two title layouts by reward count. It then sets the status label from the task status,
 * the login state and TaskSubmitter's enabled flag. For "huodong/jump" tasks, showJoinStatus runs
 * last and overwrites what updateStatus wrote, so that call must stay after updateStatus.
 */
package com.zallemex.story.mycenter.adapter.task;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.manager.task.TaskSubmitter;

public class TaskViewHolder extends RecyclerQuickViewHolder {

    private ImageView logoView;
    private TextView titleView;
    private TextView statusView;
    private TextView tubiView;
    private View tubiBadgeView;
    private TextView centerTitleView;

    public TaskViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        logoView = (ImageView) findViewById(R.id.iv_logo);
        titleView = (TextView) findViewById(R.id.tv_title);
        centerTitleView = (TextView) findViewById(R.id.tv_title_center);
        tubiView = (TextView) findViewById(R.id.tv_tubi);
        statusView = (TextView) findViewById(R.id.tv_status);
        tubiBadgeView = findViewById(R.id.view_has_tubi);
    }

    public void bindView(TaskModel taskModel) {
        String logo = taskModel.getLogo();
        setImageUrl(logoView, logo, R.drawable.mtd_patch_imageview_placeholder);
        // A non-zero reward uses the top title and badge, so a count of 5 shows "+5兔币". A count of
        // 0 hides the badge and moves the title to the centered view.
        if(taskModel.getTubiCount() != 0) {
            tubiBadgeView.setVisibility(View.VISIBLE);
            centerTitleView.setVisibility(View.GONE);
            titleView.setText(taskModel.getTitle());
            tubiView.setText("+" + taskModel.getTubiCount() + "兔币");
        } else {
            tubiBadgeView.setVisibility(View.GONE);
            centerTitleView.setVisibility(View.VISIBLE);
            centerTitleView.setText(taskModel.getTitle());
        }

        // Runs for every task, including jump tasks that are relabeled on the next step.
        updateStatus(taskModel.getStatus());

        if("huodong/jump".equals(taskModel.getAction())) {
            showJoinStatus();
        }
    }

    private void updateStatus(int status) {
        // The locked label takes priority: if TaskSubmitter is disabled or no user is logged in,
        // the status value is ignored. Otherwise status 1 shows finished in the highlighted style,
        // and any other value, such as 0 or 2, shows unfinished.
        if (!TaskSubmitter.getInstance().getEnabled() || !ConfigManager.getInstance().isLoggedIn()) {
            statusView.setText(R.string.task_unlock_str);
            statusView.setBackgroundResource(R.drawable.mtd_drawable_mytask_list_textview_bg_status_n);
            statusView.setTextColor(getContext().getResources().getColor(R.color.bai_ffffff));
        } else if (status == 1) {
            statusView.setText(R.string.task_finish_str);
            statusView.setBackgroundResource(R.drawable.mtd_drawable_mytask_list_textview_bg_status_h);
            statusView.setTextColor(getContext().getResources().getColor(R.color.mytask_list_status_h));
        } else {
            statusView.setText(R.string.task_unfinish_str);
            statusView.setBackgroundResource(R.drawable.mtd_drawable_mytask_list_textview_bg_status_n);
            statusView.setTextColor(getContext().getResources().getColor(R.color.bai_ffffff));
        }
    }

    private void showJoinStatus() {
        // Uses the same highlighted background and text color as the finished state, with the join
        // text in place.
        statusView.setText(R.string.task_join_str);
        statusView.setBackgroundResource(R.drawable.mtd_drawable_mytask_list_textview_bg_status_h);
        statusView.setTextColor(getContext().getResources().getColor(R.color.mytask_list_status_h));
    }
}
