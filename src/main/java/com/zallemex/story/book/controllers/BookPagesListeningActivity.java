/*
 * Shows a book in listening mode on top of BookReaderActivity, which supplies the pager, audio
 * player, book loader and auto-turn state used here. initView finds the views, sets up the
 * one-shot praise Lottie animation, then calls loadBook to attach the click and praise listeners.
 * showBook adds the author header and the praise bar only when userBook is set. The instance is
 * registered on RxBus from onCreate until onDestroy, so it receives the read-again, praise and
 * user-changed events, and it posts a praise event after each like. Audio-state hooks from the
 * base class drive the play layout's animation and loading indicator.
 */
package com.zallemex.story.book.controllers;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.views.PageListeningPlayLayout;
import com.zallemex.story.book.views.PageListeningPraiseLayout;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.manager.SoundEffectPlayer;
import com.zallemex.story.manager.router.StoryNavigator;

import org.json.JSONObject;

/**
 * 绘本书页朗读Activity
 */

public class BookPagesListeningActivity extends BookReaderActivity {

    private PageListeningPlayLayout playLayout;
    private PageListeningPraiseLayout praiseLayout;
    private LottieAnimationView praiseAnimation;
    private ImageView readButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps the same instance from being registered twice; the matching unregister
        // is done in onDestroy.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }

        // Cancelling and dropping the listeners stops onAnimationEnd, which touches praiseLayout,
        // from running after destruction; nulling the field makes this block run at most once.
        if (praiseAnimation != null) {
            praiseAnimation.cancelAnimation();
            praiseAnimation.removeAllAnimatorListeners();
            praiseAnimation = null;
        }

    }

    @Override
    protected void initData(Intent savedInstanceState) {
        super.initData(savedInstanceState);

    }

    @Override
    protected void showAudioPlaying() {
        playLayout.startPlayAnimation();
    }

    @Override
    protected void showAudioPaused() {
        playLayout.resetPlayAnimation();
    }

    @Override
    protected void showAudioLoading() {
        playLayout.startLoading(userBook);
    }

    @Override
    protected void hideAudioLoading() {
        playLayout.stopLoading(userBook);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_activity_book_pages_listening;
    }

    @Override
    protected boolean isListeningMode() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // The control starts selected, and toggleTurnMode derives autoPlay from this selection, so
        // the first tap switches to manual turning.
        playControl.setSelected(true);
        playLayout = (PageListeningPlayLayout) findViewById(R.id.v_play_layout);
        readButton = (ImageView) findViewById(R.id.iv_to_read);
        praiseLayout = (PageListeningPraiseLayout) findViewById(R.id.ll_praise);

        praiseAnimation = (LottieAnimationView) findViewById(R.id.v_animator);
        // Paths are relative to the app assets. Scale 0.3 shrinks the drawing, and a repeat count
        // of 0 plays it once, so onAnimationEnd fires after a single run.
        praiseAnimation.setImageAssetsFolder("animation/praise/images");
        praiseAnimation.setAnimation("animation/praise/data.json");
        praiseAnimation.setScale(0.3f);
        praiseAnimation.setRepeatCount(0);

        // This must come after the findViewById calls above, because loadBook attaches listeners
        // to those views.
        loadBook();

    }

    @Override
    protected void showBook() {
        super.showBook();
        // Header-only play layout, author icon and praise bar are shown only when userBook is set;
        // otherwise the layout keeps its default look.
        if (userBook) {
            playLayout.showHeaderOnly();
            playLayout.setUserIcon(book.getHeadImg());
            praiseLayout.setVisibility(View.VISIBLE);
            praiseLayout.bindData(bookId, book.getLikeNum(), book.isLikeStatus());
        }

    }

    private void loadBook() {
        playControl.setOnClickListener(v -> toggleTurnMode(v));

        playLayout.setOnClickListener(v -> onPlayClick(v));
        readButton.setOnClickListener(v -> onBackClicked(v));

        //绑定点赞事件
        praiseLayout.setOnPraisedListener(new PageListeningPraiseLayout.PraiseListener() {
            @Override
            public void onPraiseStart() {
                //播放点赞声音
                SoundEffectPlayer.getInstance().play(BookPagesListeningActivity.this, R.raw.mtd_praised);
                // The overlay is made visible just before playing; the animator listener below
                // hides it again when the run ends.
                praiseAnimation.setVisibility(View.VISIBLE);
                praiseAnimation.playAnimation();
            }

            @Override
            public void onPraiseEnd() {
                //点赞完成  刷新
                RxBus.get().post("tag.book.pages.praise", "");
                UMengEventUtils.onEvent("book_turn_page_read_click", "点赞");
            }
        });

        //绑定点赞动画执行回调
        praiseAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the single run finishes, the overlay is hidden and the praise layout shows
                // its icon again.
                praiseAnimation.setVisibility(View.GONE);
                praiseLayout.showIcon();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * 切换翻页模式 自动和手动
     */
    private void toggleTurnMode(View view) {
        // The new selection is the source of truth, and autoPlay is copied from it on the next
        // line.
        playControl.setSelected(!playControl.isSelected());
        autoPlay = playControl.isSelected();
        if (autoPlay) {
            // When a turn was already waiting as auto mode is switched on, autoTurnTask is posted
            // at once instead of staying pending.
            if (pageTurnPending) {
                delayHandler.post(autoTurnTask);
            }
            Toaster.showToast(this, "自动翻书模式");
        } else {
            Toaster.showToast(this, "手动翻书模式");
        }
        UMengEventUtils.onEvent("book_turn_page_read_click", "翻页切换按钮");
    }

    /**
     * 播放暂停按钮点击事件
     */
    private void onPlayClick(View v) {
        // Toggles playback: pause if audio is playing, otherwise play the page the pager currently
        // shows.
        if (isAudioPlaying()) {
            pausePlayer();
        } else {
            playPage(pageViewPager.getCurrentItem());
        }
        UMengEventUtils.onEvent("book_turn_page_read_click", "播放按钮");
    }

    /**
     * 去读按钮点击
     */
    private void onBackClicked(View v) {
        // Logged in: open the reading screen for this book id and finish this one. Logged out:
        // open login and stay here, so onUserChanged can reload the like state after login.
        if (ConfigManager.getInstance().isLoggedIn()) {
            //登录状态
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.book.id", book.getId());
            StoryNavigator.getInstance().openBookReading(this, bundle);
            finish();
        } else {
            //未登录状态 弹出登录
            StoryNavigator.getInstance().openLogin(this, null);
        }

        UMengEventUtils.onEvent("book_turn_page_read_click", "去读按钮");
    }

    /**
     * 重新阅读  翻回到指定页
     */
    @Subscribe(tags = {@Tag("tag.book.pages.read.again")})
    @Keep
    public void onReadAgain(String page) {
        // The page string goes through Integer.valueOf, so non-numeric text throws
        // NumberFormatException. For example, "0" jumps straight to the first page, and false
        // skips the scroll animation.
        pageViewPager.setCurrentItem(Integer.valueOf(page),false);
    }

    /**
     * 简单点赞
     */
    @Subscribe(tags = {@Tag("tag.book.pages.praise.last")})
    @Keep
    public void performPraise(String data) {
        // praiseLayout is assigned only in initView, so an event that arrives before then is
        // ignored.
        if (praiseLayout != null) {
            praiseLayout.toggleLocal();
        }
    }

    /**
     * 获取点赞数
     */
    public long getPraiseCount() {
        // Falls back to 0 when the praise layout has not been created yet.
        long praiseCount = 0;
        if (praiseLayout != null) {
            praiseCount = praiseLayout.getPraiseCount();
        }
        return praiseCount;
    }


    /**
     * 是否已点赞
     */
    public boolean isPraised() {
        // Falls back to false when the praise layout has not been created yet.
        boolean praised = false;
        if (praiseLayout != null) {
            praised = praiseLayout.isPraised();
        }
        return praised;
    }

    /**
     * 登录成功
     */
    @Subscribe(tags = {@Tag("tag.current.user.changed")})
    @Keep
    public void onUserChanged(Bundle bundle) {
        if (ConfigManager.getInstance().isLoggedIn()) {
            // Reloads the book after login so the like count and status are the new user's.
            // onFailure is empty, so on failure the current praise display stays as it was.
            bookLoader.reloadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {
                }

                @Override
                public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {

                }

                @Override
                public void onSuccess() {
                    //点赞数重置
                    praiseLayout.updatePraise(bookLoader.getDiyBook().getLikeNum(), bookLoader.getDiyBook().isLikeStatus());

                    // Posted only after praiseLayout holds the reloaded values, so subscribers see
                    // the refreshed state.
                    RxBus.get().post("tag.book.praise.last.reload", "");
                }
            });
        }
    }

}
