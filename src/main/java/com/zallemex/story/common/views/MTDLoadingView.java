/*
 * Full-area status view that shows a looping frame animation while loading and, for errors, an
 * image, tip text and an optional action button. showLoading starts the animation and showError
 * maps the error to a state code, image message, tip and button; onClick reports that state
 * through OnViewClickListener. AnimationHandler owns the frame loop and the image switches, and
 * every image change is posted to it as a message code from 1 to 4. While attached, a network
 * status subscription taps the loading area whenever the network becomes available, which retries
 * only from the error or offline state.
 */
package com.zallemex.story.common.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.zallemex.story.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MTDLoadingView extends LinearLayout implements View.OnClickListener {

    /**
     * Created in init on the thread that builds the view, so its messages run on that thread's
     * looper. Code 1 draws one frame and reposts itself; 2 cancels pending frames and rewinds; 3
     * and 4 set the error and empty images.
     */
    protected static class AnimationHandler extends Handler {
        public static final int[] frames = new int[]{
                R.mipmap.mtd_png_loading_view_01,
                R.mipmap.mtd_png_loading_view_02,
                R.mipmap.mtd_png_loading_view_03,
                R.mipmap.mtd_png_loading_view_04,
                R.mipmap.mtd_png_loading_view_05,
                R.mipmap.mtd_png_loading_view_06,
                R.mipmap.mtd_png_loading_view_07,
                R.mipmap.mtd_png_loading_view_08,
                R.mipmap.mtd_png_loading_view_09,
                R.mipmap.mtd_png_loading_view_10,
                R.mipmap.mtd_png_loading_view_11,
                R.mipmap.mtd_png_loading_view_12
        };

        /**
         * Weak so the queued loop does not keep the ImageView alive; once it is collected the loop
         * ends because no next frame is posted.
         */
        private final WeakReference<ImageView> imageRef;
        private int frameIndex;
        private int frameDelay = 60;

        public AnimationHandler(ImageView imageView) {
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://play
                    ImageView img = imageRef.get();
                    if (img == null) {
                        break;
                    }
                    // The index advances before drawing, so a fresh loop starts on the second
                    // frame, and it wraps after the twelfth: 12 frames at 60 ms each is one cycle
                    // every 720 ms.
                    frameIndex++;
                    if (frameIndex >= frames.length) {
                        frameIndex = 0;
                    }
                    try {
                        img.setImageResource(frames[frameIndex]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Timber.e("handleMessage=Exception=" + e);
                    } catch (OutOfMemoryError e) {
                        Timber.e("handleMessage=OutOfMemoryError=" + e.getMessage());
                    }
                    sendEmptyMessageDelayed(1, frameDelay);
                    break;
                case 2://stop
                    removeMessages(1);
                    frameIndex = 0;
                    break;
                case 3: //错误
                    ImageView errorImg = imageRef.get();
                    if (errorImg == null) {
                        break;
                    }
                    errorImg.setImageResource(R.mipmap.mtd_png_loading_default_empty_cry);

                    break;
                case 4: //无内容
                    ImageView emptyImg = imageRef.get();
                    if (emptyImg == null) {
                        break;
                    }
                    emptyImg.setImageResource(R.mipmap.mtd_png_loading_default_empty_nothing);

                    break;
            }
        }
    }

    public interface OnViewClickListener {
        public void onViewClick(int state);
    }

    private AnimationHandler animationHandler;
    private OnViewClickListener listener;
    //0:正在加载；
    //257:加载出错
    //258:未登录
    //259:无网络
    private int state = 0;
    /**
     * Created on the first addSubscription and discarded by unsubscribeAll, so every attach starts
     * a fresh set.
     */
    private HashSet<Subscription> subscriptions;

    public void setListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    public MTDLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MTDLoadingView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        // Called from the constructors, so subclass overrides of getLayoutId and getAnimView run
        // before the subclass's own fields are set and must not rely on them.
        View.inflate(context, this.getLayoutId(), this);
        View btnResult = findViewById(R.id.btn_result);
        View layoutLoading = findViewById(R.id.layout_loading_view);
        // The button and loading area are optional, so a subclass layout may leave either out.
        if(btnResult != null) {
            btnResult.setOnClickListener(this);
        }
        if(layoutLoading != null) {
            layoutLoading.setOnClickListener(this);
        }
        animationHandler = new AnimationHandler(getAnimView());
    }

    protected ImageView getAnimView() {
        return (ImageView) findViewById(R.id.iv_loading_image);
    }

    protected TextView getTipView() {
        return (TextView) findViewById(R.id.tv_loading_tip);
    }

    protected Button getHandleButton() {
        return (Button) findViewById(R.id.btn_result);
    }

    protected int getDefaultBtnRes(){
        return R.drawable.mtd_drawable_common_btn_bg;
    }

    protected int getNetErrorBtnRes(){
        return R.drawable.mtd_drawable_common_btn_bg;
    }

    protected String getLoadingTip() {
        return getResources().getString(R.string.mtd_loading);
    }

    protected String getOfflineTip() {
        return getResources().getString(R.string.mtd_network_error_page_loading);
    }

    protected String getUnloginTip() {
        return getResources().getString(R.string.mtd_unlogin);
    }

    protected int getLayoutId() {
        return R.layout.mtd_view_request_loading;
    }

    public void showLoading() {
        this.getAnimView().setVisibility(VISIBLE);
        this.getTipView().setVisibility(VISIBLE);
        this.getTipView().setText(getLoadingTip());
        this.getHandleButton().setVisibility(GONE);

        // Dropping any queued frame first keeps a single loop running; two loops would advance
        // frames twice as fast.
        animationHandler.removeMessages(1);
        animationHandler.sendEmptyMessage(1);
        state = 0;
    }

    public void showError(Throwable throwable, int status, String message) {

        // Stop is queued before the image message, so pending frames are removed before the error
        // or empty image is set and no later frame overwrites it.
        animationHandler.sendEmptyMessage(2);

        if (throwable != null) {
            // With a throwable, a nonzero status is reported as an error (257) with the given
            // message and a refresh button, while status 0 counts as no network (259).
            if (status != 0) {
                state = 257;
                animationHandler.sendEmptyMessage(3);
                this.getTipView().setVisibility(VISIBLE);
                this.getTipView().setText(message);
                this.getHandleButton().setBackgroundResource(getDefaultBtnRes());
                this.getHandleButton().setVisibility(VISIBLE);
                this.getHandleButton().setText(R.string.mtd_refresh);
            } else {
                //网络异常
                state = 259;
                animationHandler.sendEmptyMessage(3);
                this.getTipView().setVisibility(VISIBLE);
                this.getTipView().setText(getOfflineTip());
                this.getHandleButton().setBackgroundResource(getNetErrorBtnRes());
                this.getHandleButton().setVisibility(VISIBLE);
                this.getHandleButton().setText(R.string.mtd_check_network);
            }
        } else {
            // Without a throwable: 99 is an empty result and leaves state unchanged, 799 is not
            // logged in (258), and any other status is an error (257). Example: showLoading then
            // showError(null, 99, msg) keeps state 0, so tapping the loading area does nothing.
            switch (status) {
                case 99:
                    //无内容
                    animationHandler.sendEmptyMessage(4);
                    this.getTipView().setVisibility(VISIBLE);
                    this.getTipView().setText(message);
                    this.getHandleButton().setVisibility(GONE);
                    break;
                case 799:
                    //未登录
                    state = 258;
                    animationHandler.sendEmptyMessage(3);
                    this.getTipView().setVisibility(VISIBLE);
                    this.getTipView().setText(getUnloginTip());
                    this.getHandleButton().setVisibility(GONE);
                    break;
                default:
                    //错误
                    state = 257;
                    animationHandler.sendEmptyMessage(3);
                    this.getTipView().setVisibility(VISIBLE);
                    this.getTipView().setText(message);
                    this.getHandleButton().setBackgroundResource(getDefaultBtnRes());
                    this.getHandleButton().setVisibility(VISIBLE);
                    this.getHandleButton().setText(R.string.mtd_refresh);

                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_result) {
            if (listener != null) {
                // The button reports whatever state is current, for example 258 or 259.
                listener.onViewClick(state);
            }
        } else if (v.getId() == R.id.layout_loading_view) {
            // Tapping the loading area retries only after an error or offline state, and both are
            // reported as 257.
            if (state == 257 || state == 259) {
                if (listener != null) {
                    listener.onViewClick(257);

                }
            }
        }
    }

    public void stopAnimation() {
        animationHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Observed on the main thread so the resulting performClick and listener call run on the
        // UI thread.
        addSubscription(NetworkStatusManager.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NetworkStats>() {
                    @Override
                    public void call(NetworkStats networkStats) {
                        onNetworkChanged(networkStats);
                    }
                }));
    }

    private void onNetworkChanged(NetworkStats networkStats) {
        boolean available = networkStats.networkAvalible();
        if (available) {
            View loadingView = findViewById(R.id.layout_loading_view);
            // The simulated tap goes through onClick, so it reaches the listener only when state
            // is 257 or 259.
            loadingView.performClick();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Ending the subscriptions here keeps a detached view from receiving network updates; the
        // set is rebuilt on the next attach.
        unsubscribeAll();
    }

    private void addSubscription(Subscription subscription) {
        if (subscription == null) {
            return;
        }

        if (subscriptions == null) {
            subscriptions = new HashSet<>();
        }

        subscriptions.add(subscription);
    }

    private void unsubscribeAll() {
        if (subscriptions == null) {
            return;
        }

        for (Subscription subscription : subscriptions) {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
        subscriptions.clear();
        subscriptions = null;
    }
}
