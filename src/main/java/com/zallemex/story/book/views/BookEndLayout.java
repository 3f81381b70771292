/*
 * Shows the end-of-book screen: a looping Lottie animation over a blurred background, an auto-play
 * checkbox whose state is stored in Config, and one of two panels picked from the list given to
 * setBookRecommendList, either replay-only or with recommended books and a next-book button. When
 * auto-play is on, a 200 ms RxJava timer starts a one-second CountDownTimer that swaps digit
 * images on countDownView while an AnimatorSet pulses it. Below two seconds left it calls
 * onBookEnd and asks the BookEndListener to open the first recommended book. countDownMillis keeps
 * the remaining time across window detach and reattach, and resetCountDown puts it back to six
 * seconds.
 */
package com.zallemex.story.book.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.m4399.framework.config.Config;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.book.helper.BookImageLoader;
import com.zallemex.story.book.views.flipview.FlipView;
import com.zallemex.story.common.config.PreferenceKey;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.ImageLoadHelper;
import com.zallemex.story.home.decoration.PopupManager;
import com.zallemex.story.listen.views.ScalableImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.core.Logger;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public abstract class BookEndLayout extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Like adapter, nextBookView, nextLayout and countDownView, this is set only in the non-empty
     * branch of setBookRecommendList and stays null when the replay-only panel was inflated.
     */
    protected InterceptRecyclerView recyclerView;
    protected RecommendAdapter adapter;
    protected ImageView backgroundView;
    protected CheckBox autoCheckBox;
    protected String bookId;
    protected BookEndListener itemClickListener;
    protected ScalableImageView readAgainView;
    protected ScalableImageView nextBookView;
    protected View nextLayout;
    protected ImageView bookShadowView;
    protected ImageView countDownView;
    protected LottieAnimationView lastAnimView;
    protected ViewStub bottomStub;
    protected ViewStub rectNullStub;

    private TextView nextBookNameView;
    /**
     * Copy of the recommended books; item 0 is the book offered as next, both by the button and by
     * the countdown.
     */
    protected List<StoryListItemModel> bookList = new ArrayList<>();

    /**
     * Countdown state: timerSubscription is the pending 200 ms start delay, countDownTimer the
     * running tick source, and countDownPaused marks a countdown that was stopped only because the
     * view left the window.
     */
    private AnimatorSet animatorSet;
    private CountDownTimer countDownTimer;
    private Subscription timerSubscription;
    private boolean countDownPaused;

    private ImageView autoGuideView;
    /**
     * Remaining auto-play countdown time in milliseconds.
     */
    private long countDownMillis = 6000L;

    public BookEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lastAnimView = findViewById(R.id.iv_last);
        lastAnimView.setImageAssetsFolder("animation/read_last/images");
        lastAnimView.setAnimation("animation/read_last/data.json");
        lastAnimView.setScale(0.3f);
        lastAnimView.loop(true);

        backgroundView = findViewById(R.id.iv_background);
        autoGuideView = findViewById(R.id.iv_auto_guide);
        autoCheckBox = findViewById(R.id.btn_auto);

        // The saved choice is applied before setOnCheckedChangeListener below, so restoring it
        // shows no toast and starts no countdown.
        if ((boolean) Config.getValue(PreferenceKey.IS_READ_BOOK_AUTO)) {
            autoCheckBox.setChecked(true);
        }
        // The guide stays up while this preference is true; tapping it or toggling the checkbox
        // clears it for good.
        if((boolean)Config.getValue(PreferenceKey.IS_READ_AUTO_GUIDE_SHOW)){
            autoGuideView.setVisibility(VISIBLE);
        }
        autoGuideView.setOnClickListener(this::onAutoGuideClick);
        autoCheckBox.setOnCheckedChangeListener(this);
        bottomStub = findViewById(R.id.stub_bottom);
        rectNullStub = findViewById(R.id.stub_rect_null);
    }

    private void onAutoGuideClick(View view){
        autoGuideView.setVisibility(View.GONE);
        Config.setValue(PreferenceKey.IS_READ_AUTO_GUIDE_SHOW,false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (lastAnimView != null) {
            lastAnimView.playAnimation();
        }
        // Resumes a countdown that detach cut off. countDownMillis still holds the time left at
        // the last tick, so it continues rather than restarts: detached at about 3900 ms left, it
        // resumes showing digit 3.
        if (countDownPaused) {
            countDownPaused = false;
            startCountDown();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lastAnimView != null) {
            lastAnimView.pauseAnimation();
        }
        // Marks a pause only when a start delay or timer is pending. cancelCountDown nulls the
        // timer but keeps countDownMillis for the resume.
        if (countDownTimer != null || timerSubscription != null) {
            countDownPaused = true;
            cancelCountDown();
        }
    }

    /**
     * Expects a non-null list and one call per layout, since a ViewStub can be inflated only once.
     * An empty list inflates the replay-only panel; otherwise the panel with the recycler, replay
     * and next-book controls is inflated and filled, and the first book's name labels the next
     * button.
     */
    public void setBookRecommendList(List<StoryListItemModel> recommendBeans) {
        if (recommendBeans.isEmpty()) {
            rectNullStub.inflate();
            View readAgainView = findViewById(R.id.iv_read_again_null);
            readAgainView.setOnClickListener(this);
            findViewById(R.id.tv_read_again_null).setOnClickListener(this);
        } else {
            bottomStub.inflate();

            recyclerView = findViewById(R.id.recycler_view);
            adapter = new RecommendAdapter(recyclerView, getItemLayoutID());
            // Runs after the adapter is created, so subclasses can use both recyclerView and
            // adapter there.
            initRecommend();

            readAgainView = findViewById(R.id.iv_read_again);
            readAgainView.setOnClickListener(this);
            findViewById(R.id.tv_read_again).setOnClickListener(this);

            nextBookView = findViewById(R.id.iv_next_book);
            nextBookNameView = findViewById(R.id.tv_next_book_name);
            bookShadowView = findViewById(R.id.iv_book_shadow);
            nextLayout = findViewById(R.id.ll_read_next);
            nextLayout.setOnClickListener(this);
            countDownView = findViewById(R.id.iv_count_down);

            nextBookNameView.setText(recommendBeans.get(0).getName());
            bookList.clear();
            // bookList is cleared and refilled rather than replaced, then handed to the adapter.
            bookList.addAll(recommendBeans);
            adapter.replaceAll(bookList);
        }
    }

    public void setBookId(String id) {
        this.bookId = id;
    }

    public void setBackground(String url) {
        // Passes whatever bookId was set earlier through setBookId, or null if it never was.
        BookImageLoader.loadBlurredImage(getContext(), backgroundView, this.bookId, url);
    }

    public void setFlipView(FlipView flipView) {
        // recyclerView is null when the replay-only panel was inflated.
        if (recyclerView != null) {
            recyclerView.setFlipView(flipView);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click first stops and resets a running countdown, so a manual choice and the
        // automatic one can't both fire.
        resetCountDown();
        switch (v.getId()) {
            case R.id.iv_read_again_null:
            case R.id.iv_read_again:
            case R.id.tv_read_again_null:
            case R.id.tv_read_again:
                if (itemClickListener != null) {
                    itemClickListener.onReplayClick();
                    UMengEventUtils.onEvent("book_end_of_functional_operation_click", "重新播放");
                }
                break;
            case R.id.ll_read_next:
                if (itemClickListener != null) {
                    // ll_read_next exists only in the non-empty panel, so bookList has an item 0
                    // here; auto=false marks a manual choice.
                    itemClickListener.onNextBookClick(bookList.get(0), false);
                    UMengEventUtils.onEvent("book_end_of_functional_operation_click", "下一本");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the choice, hides the guide for good, and then starts or fully resets the
        // countdown.
        Config.setValue(PreferenceKey.IS_READ_BOOK_AUTO, isChecked);
        if(autoGuideView.getVisibility()==VISIBLE){
            autoGuideView.setVisibility(View.GONE);
            Config.setValue(PreferenceKey.IS_READ_AUTO_GUIDE_SHOW,false);
        }
        if (isChecked) {
            Toaster.showToast(getContext(), R.string.read_next_book_five_min);
            startCountDown();
            UMengEventUtils.onEvent("book_ending_page_automatic_play_click", "自动连播");
        } else {
            resetCountDown();
            UMengEventUtils.onEvent("book_ending_page_automatic_play_click", "取消连播");
        }
    }

    public void setOnItemClickListener(BookEndListener listener) {
        this.itemClickListener = listener;
    }

    protected void startCountDown() {
        // With no books it returns at once. countDownView and nextBookView are set only when books
        // exist, so everything below needs the non-empty panel.
        if (bookList.size() == 0) {
            return;
        }
        countDownView.setVisibility(VISIBLE);
        // Shows the digit for the current countDownMillis at once and hides the next-book cover
        // during the delay.
        updateCountDownImage(countDownMillis);
        nextBookView.setVisibility(GONE);

        // Pulse that scales countDownView 1 to 0.5 to 1 on both axes once per second, repeating
        // until cancelCountDown ends it.
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(countDownView, "scaleX", 1f, 0.5f, 1f);
        scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 0.5f, 1f);
        scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(scaleXAnim).with(scaleYAnim);
        animatorSet.setDuration(1000);
        // A still-pending start delay is dropped first, so two quick starts set off only one
        // timer.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
        // The real countdown begins after 200 ms, delivered on the main thread because it touches
        // views.
        timerSubscription = Observable.timer(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(this::onTimerStart, BookEndLayout::onError);
    }

    private void onTimerStart(Long aLong) {
        // Clearing the field marks the delay as done, so from here a detach is detected through
        // countDownTimer alone.
        timerSubscription = null;
        getCountDownTimer().start();
        // end() before start() finishes any earlier run of this set before restarting it.
        animatorSet.end();
        animatorSet.start();
    }

    private CountDownTimer getCountDownTimer() {
        // Built lazily from the current countDownMillis. After cancelCountDown nulls it, the next
        // start runs only the time that was left, ticking every 1000 ms.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(countDownMillis, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountDownImage(millisUntilFinished);
                    Logger.e("millsUtilFinished = %s, %s", millisUntilFinished, millisUntilFinished / 1000);
                    // Storing the remaining time on each tick is what lets a detach resume from
                    // where it stopped.
                    countDownMillis = millisUntilFinished;

                    // Trace from 6000 ms: ticks arrive a little under 6000, 5000, 4000, 3000 and
                    // 2000 ms, showing 5, 4, 3, 2 and then 1. The last of these is the first below
                    // the limit, and it posts the next-book step 2 ms later with auto=true.
                    if (millisUntilFinished < 2000L) {
                        countDownView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBookEnd();
                                if (itemClickListener != null) {
                                    itemClickListener.onNextBookClick(bookList.get(0), true);
                                }
                            }
                        }, 2);
                    }
                }

                @Override
                public void onFinish() {
                }
            };
        }
        return countDownTimer;
    }

    private void updateCountDownImage(long millsUtilFinished) {
        // Maps the remaining time to a digit image. Above 5 s and up to 6 s shows 5, each lower
        // second shows one less, and anything else, such as 1500 ms, shows 1.
        if (millsUtilFinished > 5000L && millsUtilFinished <= 6000L) {
            countDownView.setImageResource(R.mipmap.mtd_png_last_count_5);
        } else if (millsUtilFinished > 4000L && millsUtilFinished < 5000L) {
            countDownView.setImageResource(R.mipmap.mtd_png_last_count_4);
        } else if (millsUtilFinished > 3000L && millsUtilFinished < 4000L) {
            countDownView.setImageResource(R.mipmap.mtd_png_last_count_3);
        } else if (millsUtilFinished > 2000L && millsUtilFinished < 3000L) {
            countDownView.setImageResource(R.mipmap.mtd_png_last_count_2);
        } else {
            countDownView.setImageResource(R.mipmap.mtd_png_last_count_1);
        }
    }

    protected void cancelCountDown() {
        // Stops and nulls all three pieces. countDownMillis and countDownPaused are left as they
        // are, which detach relies on to resume later.
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (animatorSet != null) {
            animatorSet.end();
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    protected void resetCountDown() {
        // Full stop used by clicks and by unchecking. It restores the 6000 ms start value, clears
        // the pause flag so a reattach won't resume, and brings back the next-book cover; the null
        // checks cover the replay-only panel.
        countDownMillis = 6000;
        countDownPaused = false;
        cancelCountDown();
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
        }
        if (nextBookView != null) {
            nextBookView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called just before the listener is asked for the next book when the countdown runs out.
     */
    public abstract void onBookEnd();

    /**
     * Called once, right after the adapter is built in setBookRecommendList.
     */
    protected abstract void initRecommend();


    public void refreshRecommend() {
        // adapter is null until the non-empty panel has been built, so this does nothing before
        // that.
        if (adapter != null) {
            adapter.refreshData();
        }
    }

    private static void onError(Throwable error) {

    }


    /**
     * Override to use a different row layout; the value is passed to RecommendAdapter when the
     * panel is built.
     */
    protected int getItemLayoutID() {
        return R.layout.mtd_cell_rec_book_v;
    }



    private static class RecommendViewHolder extends RecyclerQuickViewHolder {
        ImageView coverView;
        ImageView tagView;
        View lockView;
        ImageView boutiqueIcon;

        public RecommendViewHolder(Context context, View itemView) {
            super(context, itemView);
        }

        @Override
        protected void initView() {
            coverView = findViewById(R.id.logo_image);
            tagView = findViewById(R.id.logo_image_tag);
            lockView = findViewById(R.id.logo_image_lock);
            boutiqueIcon = findViewById(R.id.iv_boutique_icon);
        }

        public void bindData(StoryListItemModel bean) {
            // The cover falls back to the placeholder drawable, lockView visibility follows
            // isFree(), and the charge value goes to ImageLoadHelper.loadBannerImage for
            // boutiqueIcon.
            setImageUrl(coverView,bean.getImageUrl(),R.drawable.mtd_patch_imageview_placeholder);
            setVisible(lockView,bean.isFree());
            ImageLoadHelper.loadBannerImage(boutiqueIcon,bean.getCharge());
        }
    }

    /**
     * All rows share one view type and the layout given at construction; createViewHolder and
     * bindViewHolder are typed hooks a subclass can override.
     */
    protected class RecommendAdapter extends RecyclerQuickAdapter {

        private int layoutId;

        public RecommendAdapter(RecyclerView recyclerView, int layoutId) {
            super(recyclerView);
            this.layoutId = layoutId;
        }

        @Override
        protected int getItemLayoutID(int viewType) {
            return layoutId;
        }

        protected RecommendViewHolder createViewHolder(View itemView, int viewType) {
            return new RecommendViewHolder(getContext(), itemView);
        }

        @Override
        protected RecyclerQuickViewHolder createItemViewHolder(View itemView, int viewType) {
            return createViewHolder(itemView, viewType);
        }

        @Override
        protected int getViewType(int position) {
            return 0;
        }

        @Override
        protected void onBindItemViewHolder(RecyclerQuickViewHolder holder, int position, int index, boolean payload) {
            bindViewHolder((RecommendViewHolder) holder, position, index, payload);
        }

        protected void bindViewHolder(RecommendViewHolder holder, int position, int index, boolean payload){
            // The item is taken from the adapter's data by index, not by position.
            holder.bindData((StoryListItemModel) getData().get(index));

        }

        public void refreshData() {
            // Runs PopupManager.enableAll over the current data, then redraws every row.
            PopupManager.enableAll(getData());
            notifyDataSetChanged();
        }
    }

    /**
     * auto is false for a tap on the next-book button and true when the countdown runs out.
     */
    public interface BookEndListener {
        void onReplayClick();

        void onNextBookClick(StoryListItemModel bean, boolean auto);
    }
}
