/*
 * Drives the task page header: the user avatar and nickname, the task lock state, and an
 * eight-slot daily check-in strip with its sign button. bind stores a SignInInfo and redraws the
 * header from it; the two click handlers then read and change that same stored object. Three
 * sources must agree: the SignInInfo, the login state in ConfigManager and the enabled flag in
 * TaskSubmitter, and together they choose the locked or unlocked look. ShopUnlockRequest unlocks
 * tasks and CheckInRequest signs in, and each success path updates the views in place.
 */
package com.zallemex.story.mycenter.adapter.task;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.task.TaskSubmitter;
import com.zallemex.story.mycenter.account.CheckInRequest;
import com.zallemex.story.mycenter.account.ShopUnlockRequest;
import com.zallemex.story.mycenter.controllers.mytask.DailySignSuccessDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 签到
 */

public class SignInHeaderHolder extends RecyclerQuickViewHolder {

    /**
     * Its selected state marks whether check-in data is present.
     */
    private View headerBgView;

    /**
     * Public, so code holding this holder can reach the button; its top margin is set in initView.
     */
    public Button backBtn;
    private TextView titleText;

    private View headerUserView;
    private TextView userNickText;
    private ImageView userAvatar;
    private ImageView userAvatarLock;

    private View dailySignView;//日常签到View
    private TextView signDescText;//签到描述文本
    private View signView1;
    private TextView signTubiText1;
    private TextView signDayText1;
    private View signView2;
    private TextView signTubiText2;
    private TextView signDayText2;
    private View signView3;
    private TextView signTubiText3;
    private TextView signDayText3;
    private View signView4;
    private TextView signTubiText4;
    private TextView signDayText4;
    private View signView5;
    private TextView signTubiText5;
    private TextView signDayText5;
    private View signView6;
    private TextView signTubiText6;
    private TextView signDayText6;
    private View signView7;
    private TextView signTubiText7;
    private TextView signDayText7;
    private View signView8;
    private TextView signTubiText8;
    private TextView signDayText8;

    /**
     * Selected means a check-in can be made; it is deselected once today is signed or while tasks
     * are locked.
     */
    private Button dailySignBtn;

    /**
     * The host fragment, used only to show the success dialog through its child fragment manager.
     */
    private Fragment fragment;

    /**
     * Set by bind and read by both click handlers, which change it in place after a successful
     * check-in.
     */
    private SignInInfo signInInfo;//签到信息

    public SignInHeaderHolder(Context context, View itemView,Fragment fragment) {
        super(context, itemView);
        this.fragment = fragment;
    }

    @Override
    protected void initView() {
        headerBgView = findViewById(R.id.view_header_bg);
        backBtn = findViewById(R.id.back_btn);
        titleText = findViewById(R.id.tv_title);
        headerUserView = findViewById(R.id.view_mytask_header_user);
        headerUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserHeaderClick();
            }
        });
        userNickText = findViewById(R.id.tv_user_nick);
        userAvatar = findViewById(R.id.iv_user_avatar);
        userAvatarLock = findViewById(R.id.iv_user_avatar_lock);
        dailySignView = findViewById(R.id.view_daily_sign);
        dailySignBtn = findViewById(R.id.daily_sign_btn);
        dailySignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignClick();
            }
        });
        // Pushes the back button below the status bar: its top margin becomes the status bar
        // height plus the pixel value that DensityUtils gives for 16.
        ConstraintLayout.LayoutParams backLP = (ConstraintLayout.LayoutParams) backBtn.getLayoutParams();
        backLP.topMargin = StatusBarHelper.getStatusBarHeight(getContext())+ DensityUtils.dip2px(getContext(),16);

        signDescText = findViewById(R.id.tv_sign_desc);
        // Looks up the eight day slots so that bindSignDays can gather them into arrays.
        findSignDayViews();
    }

    /**
     * 绑定数据
     * @param signInInfo
     */
    public void bind(SignInInfo signInInfo){

        // Empty means there is no reward for today and no reward list. In that case the check-in
        // block is hidden, but the rest of the header is still filled.
        if(signInInfo.isEmpty()){
            dailySignView.setVisibility(View.GONE);
            headerBgView.setSelected(false);
        }else{
            dailySignView.setVisibility(View.VISIBLE);
            headerBgView.setSelected(true);
        }

        // Stored before the redraw so that later clicks act on this data.
        this.signInInfo = signInInfo;
        signDescText.setText(signInInfo.getDesc());
        updateUserHeader(signInInfo);
        bindSignDays(signInInfo.getSignedDay(),signInInfo.getTubiValueList());
    }

    /**
     * When logged out, opens login. When logged in with tasks locked, sends the unlock request.
     * When logged in and unlocked, does nothing.
     */
    private void onUserHeaderClick(){
        if(!ConfigManager.getInstance().isLoggedIn()){
            StoryNavigator.getInstance().openLogin(getContext(),null);
            return;
        }

        if(!TaskSubmitter.getInstance().getEnabled()) {
            UMengEventUtils.onEvent("task_set_clear_click");

            //解锁
            ShopUnlockRequest unlockRequest = new ShopUnlockRequest();
            unlockRequest.loadData(new ILoadPageEventListener() {
                @Override
                public void onSuccess() {
                    // Enables tasks before the refresh so that updateUserHeader picks the unlocked
                    // look. The bus post with tag.my.task.unlock and an empty Bundle lets other
                    // listeners react.
                    TaskSubmitter.getInstance().setEnabled(true);
                    Toaster.showToast(getContext(), R.string.task_unlock_success_tip);
                    RxBus.get().post("tag.my.task.unlock", new Bundle());
                    updateUserHeader(signInInfo);
                }
                @Override
                public void onFailure(Throwable e, int errorCode, String msg, int responseStatus, JSONObject headers) {
                    // Codes -103, -104 and 0 get the network error toast; any other code gets a
                    // fixed failure text.
                    if(errorCode==-103||errorCode==-104||errorCode==0) {
                        Toaster.showToast(getContext(), R.string.mtd_network_error);
                    }else{
                        Toaster.showToast(getContext(), "解锁失败");
                    }
                }

                @Override
                public void onBefore() {
                }
            });
        }
    }

    /**
     * 点击签到按钮
     */
    private void onSignClick(){
        // Does nothing when today is already signed or tasks are locked, so a request is only sent
        // in the unlocked, unsigned state.
        if(signInInfo.isTodaySigned()||!TaskSubmitter.getInstance().getEnabled()){
            return;
        }else{
            UMengEventUtils.onEvent("task_list_click", "签到");

            // The request is built with the current signed-day count; on success the new count is
            // read back from request.getDay().
            final CheckInRequest request = new CheckInRequest(signInInfo.getSignedDay());
            request.loadData(new ILoadPageEventListener() {
                @Override
                public void onSuccess() {
                    // Updates the shared SignInInfo first so that the button text, the strip and
                    // the dialog all read the new values. For example, if getDay() returns 3,
                    // bindSignDays lights slots 1 to 3.
                    signInInfo.setTodaySigned(true);
                    signInInfo.setSignedDay(request.getDay());
                    dailySignBtn.setSelected(false);
                    dailySignBtn.setText(getContext().getString(R.string.task_today_signed_btn,
                            signInInfo.getTomorrowTubi()));

                    bindSignDays(request.getDay(),signInInfo.getTubiValueList());

                    //签到成功弹窗
                    DailySignSuccessDialog dialog = new DailySignSuccessDialog();
                    dialog.coinCount  = signInInfo.getTodayTubi();
                    dialog.continuousDays = signInInfo.getSignedDay();
                    // The dialog is shown only while the fragment is attached, and any exception
                    // thrown by show is caught and printed instead of propagating.
                    if(fragment.isAdded()) {
                        try {
                            dialog.show(fragment.getChildFragmentManager(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, int errorCode, String msg, int responseStatus, JSONObject headers) {
                    // The toast text comes from HttpResultTipUtils, built from the throwable, the
                    // code and the message.
                    Toaster.showToast(getContext(), HttpResultTipUtils.getFailureTip(getContext(),e,errorCode,msg));
                }

                @Override
                public void onBefore() {

                }
            });
        }
    }

    /**
     * 更新用户头像信息
     */
    private void updateUserHeader(SignInInfo signInInfo){
        // When logged out, this always shows the locked look with a fixed avatar drawable and
        // skips the URL load.
        if(!ConfigManager.getInstance().isLoggedIn()){
            showLockedState();
            userAvatar.setImageResource(R.drawable.mtd_drawable_mytask_header_unlock_view_user_bg);
            return;
        }

        setImageUrl(userAvatar,
                ConfigManager.getInstance().getCurrentUser().getHeadImageUrl(),
                R.drawable.mtd_patch_imageview_placeholder);

        // When logged in, the TaskSubmitter enabled flag picks locked or unlocked; only the
        // unlocked look reads signInInfo.
        if(TaskSubmitter.getInstance().getEnabled()){
            showUnlockedState(signInInfo);
        }else{
            showLockedState();
        }
    }

    /**
     * 绑定每日签到view（日期，对应土币数）
     * @param index 已签到天数
     */
    private void bindSignDays(int index, ArrayList<Integer> tubiValues){
        // Parallel arrays: index i in each one refers to day i+1, so the loop can reach all three
        // through one index.
        final View [] views = new View[]{signView1,signView2,signView3,signView4,
                signView5,signView6,signView7,signView8};//日期对应的view

        final TextView [] tubiTexts = new TextView[]{signTubiText1,signTubiText2,signTubiText3,
                signTubiText4,signTubiText5,signTubiText6,signTubiText7,signTubiText8};//每日土币textview
        final TextView [] dayTexts = new TextView[]{signDayText1,signDayText2,signDayText3,
                signDayText4,signDayText5,signDayText6,signDayText7,signDayText8};//对应的日期textview

        // The loop runs over the reward count and is capped at eight slots. With 5 rewards, slots
        // 6 to 8 keep what they showed before; with 10 rewards, the loop stops after slot 8.
        for(int i=0;i<tubiValues.size();i++){
            if(i>=views.length){
                break;
            }
            //设置每日的土币数
            tubiTexts[i].setText("+"+tubiValues.get(i));

            //设置日期数
            if(i==tubiValues.size()-1){
                // The last reward's day gets a "+" suffix, so 7 rewards give 1天 to 6天 and then
                // 7天+. With more than eight rewards no slot reaches the last index, so no slot
                // gets the suffix.
                dayTexts[i].setText((i+1)+"天+");
            }else{
                dayTexts[i].setText((i+1)+"天");
            }

            //已签到
            if(index>i){
                // Days below the signed count are marked done. With index 3, slots 1 to 3 are
                // selected with white day text, and the rest are deselected and grey.
                views[i].setSelected(true);
                dayTexts[i].setTextColor(getContext().getResources().getColor(R.color.bai_ffffff));
            }else{
                views[i].setSelected(false);
                dayTexts[i].setTextColor(getContext().getResources().getColor(R.color.hui_b2b2b2));
            }
        }
    }

    /**
     * 显示锁定状态
     */
    private void showLockedState(){
        titleText.setText(R.string.task_header_lock_title);

        headerUserView.setSelected(false);

        userAvatarLock.setVisibility(View.VISIBLE);

        userNickText.setText(R.string.task_header_unlock_btn);
        userNickText.setTextColor(getContext().getResources().getColor(R.color.cheng_ffbc1a));

        // In the locked look the sign button shows the unlock text and is deselected, while
        // onSignClick ignores taps as long as tasks stay locked.
        dailySignBtn.setText(R.string.task_unlock_str);
        dailySignBtn.setSelected(false);
    }

    /**
     * 显示解锁状态
     */
    private void showUnlockedState(SignInInfo signInInfo){
        titleText.setText(R.string.task_header_unlock_title);

        headerUserView.setSelected(true);

        userAvatarLock.setVisibility(View.GONE);

        userNickText.setText(ConfigManager.getInstance().getCurrentUser().getNickName());
        userNickText.setTextColor(getContext().getResources().getColor(R.color.bai_ffffff));

        // When today is signed, a deselected button shows tomorrow's reward; otherwise a selected
        // button shows today's reward.
        if (signInInfo.isTodaySigned()) {
            dailySignBtn.setSelected(false);
            dailySignBtn.setText(getContext().getString(R.string.task_today_signed_btn,
                    signInInfo.getTomorrowTubi()));
        } else{
            dailySignBtn.setText(getContext().getString(R.string.task_today_unsign_btn,
                    signInInfo.getTodayTubi()));
            dailySignBtn.setSelected(true);
        }
    }

    private void findSignDayViews(){
        signView1 = findViewById(R.id.view_sign_1);
        signTubiText1 = findViewById(R.id.tv_sign_tubi_1);
        signDayText1 = findViewById(R.id.tv_sign_day_1);

        signView2 = findViewById(R.id.view_sign_2);
        signTubiText2 = findViewById(R.id.tv_sign_tubi_2);
        signDayText2 = findViewById(R.id.tv_sign_day_2);

        signView3 = findViewById(R.id.view_sign_3);
        signTubiText3 = findViewById(R.id.tv_sign_tubi_3);
        signDayText3 = findViewById(R.id.tv_sign_day_3);

        signView4 = findViewById(R.id.view_sign_4);
        signTubiText4 = findViewById(R.id.tv_sign_tubi_4);
        signDayText4 = findViewById(R.id.tv_sign_day_4);

        signView5 = findViewById(R.id.view_sign_5);
        signTubiText5 = findViewById(R.id.tv_sign_tubi_5);
        signDayText5 = findViewById(R.id.tv_sign_day_5);

        signView6 = findViewById(R.id.view_sign_6);
        signTubiText6 = findViewById(R.id.tv_sign_tubi_6);
        signDayText6 = findViewById(R.id.tv_sign_day_6);

        signView7 = findViewById(R.id.view_sign_7);
        signTubiText7 = findViewById(R.id.tv_sign_tubi_7);
        signDayText7 = findViewById(R.id.tv_sign_day_7);

        signView8 = findViewById(R.id.view_sign_8);
        signTubiText8 = findViewById(R.id.tv_sign_tubi_8);
        signDayText8 = findViewById(R.id.tv_sign_day_8);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from RxBus only when registered, so unregister is never called for a holder
        // that is not registered.
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
    }
}
