/*
 * Shows an age-based story list in a hosted AgeRecomFragment and nudges the user to log in or
 * complete their baby's info. RxBus events drive the flow: a prompt event runs the first-visit
 * check, a reload-success event slides in a short-lived tip, a cancel from the baby info editor
 * slides in the bottom bar, and a user change closes prompts and then opens the editor or applies
 * the child's age filter and title. The login dialog and baby info fragment are created on first
 * use and reused. The bottom bar's visibility keeps it from being shown or animated twice.
 */
package com.zallemex.story.home.controllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;

import com.m4399.framework.config.Config;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseToolBarActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.widget.action.AlertAction;
import com.zallemex.story.common.widget.action.MessageDialog;
import com.zallemex.story.entity.AgeRecomModel;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.mycenter.controllers.editInfo.EditBabyInfoFragment;

public class AgeRecomListActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Slide distance in pixels shared by the info bar, the list container and the age tip;
     * initData converts it from a dp resource integer for the current screen density.
     */
    private int animOffset;
    private View perfectInfoView;
    private View ageTipView;
    private View fragmentContainer;
    private AgeRecomFragment ageRecomFragment;
    private EditBabyInfoFragment babyInfoFragment;
    private MessageDialog ageDialog;
    /**
     * Toolbar title; it starts as the "name" extra and is replaced by the child's age model title
     * in setUserInfo.
     */
    private String recomTitle;

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);
        recomTitle = intent.getStringExtra("name");
        animOffset = DensityUtils.dip2px(this, getResources().getInteger(R.integer.integer_36));
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        perfectInfoView = findViewById(R.id.ll_perfect_info);

        ageTipView = findViewById(R.id.tv_age_tip);
        fragmentContainer = findViewById(R.id.fragment_container);

        // 年龄推荐列表
        ageRecomFragment = new AgeRecomFragment();
        startFragment(ageRecomFragment);

        // 底部的完善资料按钮
        perfectInfoView.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded with isRegistered so the same activity is not registered twice; onDestroy
        // unregisters it with the same guard.
        if (!RxBus.get().isRegistered(this))
            RxBus.get().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this))
            RxBus.get().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_agerecom_list;
    }

    @Override
    protected void initToolBar() {
        // After the base setup the toolbar is rebuilt with recomTitle, which initData reads from
        // the intent; setUserInfo calls the same helper again when the title changes.
        super.initToolBar();

        //动态设置不同的ToolBar*******************************************************************
        ToolbarHelper.setupWebViewToolbar(this, recomTitle);

    }

    /**
     * Empty and without a super call, so the base class's immersive-mode handling is not applied
     * to this screen.
     */
    @Override
    protected void resolveContentImmersiveMode() {
    }

    /**
     * 首次进入时提示登录或完善宝宝资料
     */
    private void showFirstVisitPrompt() {

        // The flag is cleared at the end of every call, so the dialog path runs at most once for
        // each time something sets it true. Cases: logged out with the flag set opens the login
        // dialog; logged in without a child opens the baby info editor; with the flag cleared
        // either case only shows the bar. Logged-in users who already have a child get nothing.
        boolean isAnimated = (Boolean) Config.getValue(PreferenceKey.IS_HOME_PAGE_TAG_AGE_ANIMATION);
        // 未登入
        if (!ConfigManager.getInstance().isLoggedIn()) {
            if (isAnimated) {
                showLoginDialog();
            } else {
                // Shown without animation, so a later showPerfectInfoBar call returns early
                // instead of sliding it in.
                perfectInfoView.setVisibility(View.VISIBLE);
            }
        }
        // 登入了
        else {

            if (ConfigManager.getInstance().getCurrentUser().getChild() == null) {
                if (isAnimated) {
                    showBabyInfoDialog();
                } else {
                    perfectInfoView.setVisibility(View.VISIBLE);
                }
            }
        }
        Config.setValue(PreferenceKey.IS_HOME_PAGE_TAG_AGE_ANIMATION, false);
    }

    private void showLoginDialog() {
        // Built once and reused; later calls only show the same dialog again.
        if (ageDialog == null) {
            ageDialog = new MessageDialog(this);

            ageDialog.setTitleVisibility(View.GONE);
            ageDialog.setMessage("登录后完成资料填写，可获得更适合宝宝的故事推荐哦~");
            ageDialog.clearActions();
            ageDialog.addAction(AlertAction.cancelBuilder(this)
                    .setCallback(this::onDialogCancel).build())
                    .addAction(AlertAction.defaultBuilder().setMessage("前往登录").setCallback(this::onDialogLogin).build());
            // The dismiss listener also fires after onDialogCancel's dismiss(). The visibility
            // check in showPerfectInfoBar makes the second call return early.
            ageDialog.setOnDismissListener((dialog) -> onDialogDismiss(dialog));
        }
        ageDialog.show();
    }

    private void onDialogCancel(AlertAction action) {
        UMengEventUtils.onEvent("age_recommended_landing_window_click", "取消");
        ageDialog.dismiss();
        showPerfectInfoBar();
    }

    private void onDialogLogin(AlertAction action) {
        // The dialog stays open here; setUserInfo dismisses it once the login changes the current
        // user.
        StoryNavigator.getInstance().openLogin(this, null);
        UMengEventUtils.onEvent("age_recommended_landing_window_click", "前往登录");
    }

    private void onDialogDismiss(DialogInterface dialogInterface) {
        // Only a still-logged-out user gets the bar when the dialog closes; after a successful
        // login setUserInfo hides the bar instead.
        if (!ConfigManager.getInstance().isLoggedIn()) {
            showPerfectInfoBar();
        }
    }

    private void showPerfectInfoBar() {

        // Returns early whenever the bar is already visible, including when showFirstVisitPrompt
        // showed it directly.
        if (perfectInfoView.getVisibility() == View.VISIBLE) return;

        perfectInfoView.setVisibility(View.VISIBLE);
        AnimatorSet as = new AnimatorSet();
        // Both views start shifted up by animOffset and slide down to their laid-out position
        // together over 400 ms, so the list moves in step with the bar.
        as.playTogether(
                ObjectAnimator.ofFloat(perfectInfoView, "translationY", -animOffset, 0),
                ObjectAnimator.ofFloat(fragmentContainer, "translationY", -animOffset, 0)  // 列表也要动
        );
        as.setDuration(400);
        as.start();

    }

    private void hideAgeTipDelayed() {

        // Runs 3000 ms after start: slides the tip up by its own measured height over 400 ms, then
        // marks it GONE so showAgeTip can run again on a later reload.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ageTipView, "translationY", 0, -ageTipView.getHeight());

        animator.setDuration(400);
        animator.setStartDelay(3000);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ageTipView.setVisibility(View.GONE);
            }
        });

    }

    private void showAgeTip() {

        // Skips while the tip is visible, so reload events during its roughly 3.8 s life (400 ms
        // in, 3000 ms wait, 400 ms out) show it only once.
        if (ageTipView.getVisibility() == View.VISIBLE) return;

        ageTipView.setVisibility(View.VISIBLE);
        // Slides in from -animOffset to 0; the end listener then starts the delayed hide.
        ObjectAnimator animator = ObjectAnimator.ofFloat(ageTipView, "translationY", -animOffset, 0);
        animator.setDuration(400);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideAgeTipDelayed();
            }
        });
        animator.start();

    }

    private void showBabyInfoDialog() {
        // One fragment instance is kept, and isAdded stops a second show while it is already
        // attached.
        if (babyInfoFragment == null) {
            babyInfoFragment = new EditBabyInfoFragment();
        }
        if (babyInfoFragment.isAdded()) {
            return;
        }
        try {
            // Any exception from show() is printed and dropped, so the editor simply does not
            // appear.
            babyInfoFragment.show(getSupportFragmentManager(), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Logged-out users get the login dialog and logged-in users the baby info editor; the
        // click is logged to analytics in both cases.
        if (v.getId() == R.id.ll_perfect_info) {

            // 未登入
            if (!ConfigManager.getInstance().isLoggedIn()) {
                showLoginDialog();
            } else {
                // 已登入
                showBabyInfoDialog();
            }

            UMengEventUtils.onEvent("age_recommended_at_the_bottom_click");
        }
    }


    /**
     * 当前用户变化后，更新提示与推荐列表
     *
     * @param key
     */
    @Subscribe(
            tags = {
                    @Tag("tag.current.user.changed")
            }
    )
    @Keep
    public void setUserInfo(Bundle key) {
        // Events for a logged-out user are ignored.
        if (!ConfigManager.getInstance().isLoggedIn()) {
            return;
        }

        if (ageDialog != null && ageDialog.isShowing()) {
            // Dismissing here fires onDialogDismiss, which now sees a logged-in user and does not
            // bring the bar back.
            ageDialog.dismiss();
        }
        if (this.perfectInfoView.getVisibility() == View.VISIBLE) {
            this.perfectInfoView.setVisibility(View.GONE);
        }
        if (ConfigManager.getInstance().getCurrentUser().getChild() == null) {  // 先等待界面弹出，后弹出补全信息界面
            // The delayed call is posted on the bar view, so it runs on the UI thread 500 ms after
            // the dismiss and hide above.
            perfectInfoView.postDelayed(() -> showBabyInfoDialogLater(), 500L);
        } else {
            // With a child, its age model id becomes the list filter and its title replaces the
            // toolbar title; a null model leaves both unchanged.
            AgeRecomModel ageRecomModel = ConfigManager.getInstance().getCurrentUser().getChild().getAgeRecomModel();
            if (ageRecomModel != null) {
                ageRecomFragment.setAgeFilter(ageRecomModel.getId());
                this.recomTitle = ageRecomModel.getTitle();
                ToolbarHelper.setupWebViewToolbar(this, this.recomTitle);
            }

        }
    }

    private void showBabyInfoDialogLater() {
        showBabyInfoDialog();
    }

    @Subscribe(tags = {
            @Tag("tag.age.recom.reload.success")
    })
    @Keep
    public void reloadSuccess(String data) {
        showAgeTip();

    }

    @Subscribe(tags = {
            @Tag("tag_update_babyinfo_cancel")
    })
    @Keep
    public void cancelUpdateBabyInfo(String data) {
        // Cancelling the baby info editor leaves the bottom bar as the way back to it.
        showPerfectInfoBar();
    }

    @Subscribe(tags = {
            @Tag("tag.age.recom.prompt")
    })
    @Keep
    public void promptIfFirstIn(String data) {
        // The preference flag inside showFirstVisitPrompt decides between a dialog and the plain
        // bar.
        showFirstVisitPrompt();
    }

    /**
     * Returns the current title, which setUserInfo may have replaced after a login.
     */
    public String getRecomTitle() {
        return recomTitle;
    }
}
