/*
 * Shows an optional full-screen ad image while the app starts, then hands control back to
 * SplashActivity to open its target page. When the activity is created, the cached ad image is
 * decoded on an IO thread. The main thread then asks for permissions, and only after they are
 * granted does it either run a three-second ad display with a countdown and skip button or wait
 * 600 ms. Every exit path (animation end, fallback timer, skip or image tap) goes through
 * dismissSplash. Tapping the image also opens the ad's destination after a short delay. onDestroy
 * releases the subscriptions, timer and decoded bitmap.
 */
package com.zallemex.story.navigation.controllers;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.BitmapUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.utils.StatusBarHelper;
import com.zallemex.story.R;
import com.zallemex.story.application.AppConfig;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.entity.SplashAdModel;
import com.zallemex.story.manager.PermissionHelper;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.manager.splash.SplashAdManager;

import common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Countdown splash advertising page
 */

public class SplashAdFragment extends Fragment implements View.OnClickListener {
    private ImageView splashAdImage;
    private View rootView = null;

    private CountDownTimer countDownTimer;
    /**
     * Written on an IO thread by loadSplashBitmap and read on the main thread by showSplashAd; it
     * stays null unless a usable bitmap was decoded.
     */
    private Bitmap splashBitmap;
    /**
     * Set only on the no-ad fallback path, so it can be null when dismissSplash or onDestroy run.
     */
    private Subscription countDownSubscription;
    private Subscription bitMapSubscription;
    /**
     * Looked up only when the ad is shown; the animation listener relies on showAdView having
     * assigned it first.
     */
    private ViewStub splashAdStub;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The emitted 0 only signals that decoding finished, so permission checks and the ad
        // decision always run after splashBitmap has been settled.
        bitMapSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                loadSplashBitmap();
                subscriber.onNext(0);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        jumpToOpenMainPage();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again if the fragment's view is recreated;
        // attachToRoot is false because the fragment manager attaches it.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.mtd_fragment_splash, container, false);
        }

        return rootView;
    }

    /**
     * Nothing continues until permissions succeed: no ad, no dismissal and no analytics init
     * happen unless the callback's onSuccess fires.
     */
    private void jumpToOpenMainPage() {
        PermissionHelper.getInstance().checkOrRequest(getActivity(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onSuccess() {
                Logger.d("onSuccess: ");
                showSplashAd();
                // The fragment may already be detached when the callback arrives, so the activity
                // is checked before the cast.
                if (getActivity() != null) {
                    ((SplashActivity) getActivity()).initAnalytics();
                }
            }

        });
    }

    private void loadSplashBitmap() {
        // Reset first so a stale bitmap never survives a run where no valid ad is cached.
        splashBitmap = null;
        if (SplashAdManager.getInstance().hasCachedAd()) {
            SplashAdModel model = SplashAdManager.getInstance().getValidAd();
            Bitmap bitmap = null;
            // A decode that runs out of memory is caught and leaves bitmap null, so the splash
            // falls back to the short timer instead of crashing.
            try {
                bitmap = BitmapFactory.decodeFile(SplashAdManager.getInstance().getImagePath(model));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            // Only a bitmap that BitmapUtils accepts is kept; anything else leaves splashBitmap
            // null.
            if (BitmapUtils.isAvailableBitmap(bitmap)) {
                splashBitmap = bitmap;
            }
        }
    }

    private void showSplashAd() {
        // The ad is shown only when an image was decoded and the app was not just installed or
        // upgraded, as judged by isVersionUnchanged.
        if (splashBitmap != null && isVersionUnchanged()) {
            showAdView(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Reveals the inflated ad layout once the hold animation starts; showAdView
                    // had left it invisible.
                    splashAdStub.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismissSplash();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Without an ad, the splash is held for 600 ms and then dismissed on the main thread.
            countDownSubscription = Observable.timer(600L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            dismissSplash();
                        }
                    });
        }
    }

    /**
     * Returns false when no previous version code is stored (0) or the current code is higher. For
     * example, stored 20 with current 21 gives false, and stored 20 with current 20 gives true.
     */
    private boolean isVersionUnchanged() {
        int lastVersionCode = SharedPreferencesUtils.getInt("pref.last.version.code", 0);
        if (0 == lastVersionCode) {
            return false;
        }
        int curVersionCode = AppConfig.getInstance().getVersionCode();
        if (curVersionCode > lastVersionCode) {
            return false;
        } else {
            return true;
        }
    }

    private void showAdView(Animation.AnimationListener listener) {
        // The stub exists only until inflate() runs. After that, setVisibility on the stub applies
        // to the inflated layout, which is how the listener later shows it.
        splashAdStub = (ViewStub) rootView.findViewById(R.id.splash_ad);
        splashAdStub.inflate();

        splashAdStub.setVisibility(View.INVISIBLE);
        splashAdImage = (ImageView) rootView.findViewById(R.id.iv_splash_ad);
        splashAdImage.setVisibility(View.VISIBLE);
        splashAdImage.setImageBitmap(splashBitmap);
        splashAdImage.setOnClickListener(this);

        View skipView = rootView.findViewById(R.id.view_skip);
        // On KitKat and later, the skip view is pushed down by the status bar height so it isn't
        // drawn under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) skipView.getLayoutParams();
            params.topMargin += StatusBarHelper.getStatusBarHeight(BunnyEarsStoryApplication.getInstance());
        }

        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(this);
        final TextView timeText = (TextView) rootView.findViewById(R.id.tv_time_show);
        // A 3999 ms span gives 3999 / 1000 = 3 on the first tick, so the label counts 3, 2, 1
        // instead of starting at 4.
        countDownTimer = new CountDownTimer(3999, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeText.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                timeText.setText("0");
            }
        };
        // The alpha runs from 1.0 to 1.0, so nothing visibly changes. The animation only serves as
        // a 3000 ms timer whose end callback dismisses the splash.
        AlphaAnimation anima = new AlphaAnimation(1.0f, 1.0f);
        LinearInterpolator inter = new LinearInterpolator();
        anima.setInterpolator(inter);
        anima.setDuration(3000);
        anima.setAnimationListener(listener);
        rootView.startAnimation(anima);
        countDownTimer.start();
    }

    /**
     * Reached from the animation end, the fallback timer and every click. It cancels the fallback
     * timer and asks the activity, if still attached, to open its target page.
     */
    private void dismissSplash() {
        if (null != countDownSubscription) {
            countDownSubscription.unsubscribe();
        }
        if (getActivity() != null) {
            ((SplashActivity) getActivity()).openTargetPage();
        }
    }

    @Override
    public void onClick(View view) {
        // Both the skip view and the ad image leave the splash, but only the image also records
        // the click event and opens the ad's destination.
        dismissSplash();
        if (view.getId() == R.id.iv_splash_ad) {
            UMengEventUtils.onEvent("open_screen_advertising_click");
            // The ad destination opens 500 ms after the splash's target page is requested.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpToAdTarget();
                }
            }, 500);
        }
    }

    private void jumpToAdTarget() {
        handleAdJump();
    }

    /**
     * Opens the page named by the current valid ad. The context is the foreground activity, or the
     * application if fetching it throws; with neither available, or with no valid ad, nothing
     * opens.
     */
    void handleAdJump() {
        ContextWrapper context;
        try {
            context = BaseApplication.getApplication().getCurActivity();
        } catch (Exception e) {
            Logger.e("context null", e.getMessage());
            context = BunnyEarsStoryApplication.getInstance();
        }
        if (context == null) {
            return;
        }
        Bundle bundle;
        SplashAdModel model = SplashAdManager.getInstance().getValidAd();
        if (model != null) {
            // Each jump type maps the ad's jump fields onto the bundle or item model that its page
            // reads. Unknown types do nothing.
            switch (model.getJumpType()) {
                case SplashAdModel.JUMP_TYPE_CATEGORY://跳转到分类
                    bundle = new Bundle();
                    bundle.putInt("intent.extra.category.id", model.getJumpId());
                    bundle.putString("intent.extra.category.title", model.getJumpName());
                    StoryNavigator.getInstance().openCategoryDetail(context, bundle);
                    break;
                case SplashAdModel.JUMP_TYPE_SPECIAL:
                    StoryNavigator.getInstance().openSpecialTopic(context, String.valueOf(model.getJumpId()), model.getJumpName());
                    break;
                case SplashAdModel.JUMP_TYPE_LINKS://内置浏览器入口
                    bundle = new Bundle();
                    bundle.putString("intent.extra.webview.title", model.getJumpName());
                    bundle.putString("intent.extra.webview.url", model.getJumpUrl());
                    bundle.putBoolean("intent.extra.webview.client.refresh", false);
                    bundle.putBoolean("intent.extra.is.fullscreen", model.getScreen());
                    StoryNavigator.getInstance().openWebView(context, bundle, new int[0]);
                    break;
                case SplashAdModel.JUMP_TYPE_VIP_CENTER:
                    StoryNavigator.getInstance().openVipCenter(context, null);
                    break;
                case SplashAdModel.JUMP_TYPE_BOOK:
                    //跳转到故事书详情
                    StoryListItemModel bookModel = new StoryListItemModel();
                    bookModel.setResourceId(String.valueOf(model.getJumpId()));
                    bookModel.setName(model.getJumpName());
                    bookModel.setType(0);
                    bookModel.setImageUrl(model.getJumpImageUrl());
                    bookModel.setMd5(model.getJumpMd5());
                    bookModel.setWatchNum(model.getJumpWatchNum());
                    Bundle bookBundle = new Bundle();
                    bookBundle.putSerializable("intent.extra.book", bookModel);
                    StoryNavigator.getInstance().openStoryBookReader(context, bookBundle);
                    break;
                case SplashAdModel.JUMP_TYPE_AUDIO:
                    // Type 1 marks audio, and the item is also passed as a one-entry list for
                    // openResource.
                    ArrayList<StoryListItemModel> models = new ArrayList<>();
                    StoryListItemModel classicItemModel = new StoryListItemModel();
                    classicItemModel.setResourceId(String.valueOf(model.getJumpId()));
                    classicItemModel.setName(model.getJumpName());
                    classicItemModel.setType(1);
                    classicItemModel.setSoundUrl(model.getJumpResourceUrl());
                    classicItemModel.setImageUrl(model.getJumpImageUrl());
                    classicItemModel.setSort(model.getJumpSort());
                    classicItemModel.setTime(model.getJumpTime());
                    classicItemModel.setWatchNum(model.getJumpWatchNum());
                    classicItemModel.setMd5(model.getJumpMd5());
                    classicItemModel.setUploader(model.getJumpUploader());
                    models.add(classicItemModel);
                    StoryNavigator.getInstance().openResource(context, classicItemModel, models);
                    break;
                case SplashAdModel.JUMP_TYPE_VIDEO:
                    //跳转到故事列表
                    StoryListItemModel storyListModel = new StoryListItemModel();
                    storyListModel.setResourceId(String.valueOf(model.getJumpId()));
                    storyListModel.setName(model.getJumpName());
                    storyListModel.setType(2);
                    storyListModel.setSoundUrl(model.getJumpResourceUrl());
                    storyListModel.setImageUrl(model.getJumpImageUrl());
                    storyListModel.setSort(model.getJumpSort());
                    storyListModel.setTime(model.getJumpTime());
                    storyListModel.setWatchNum(model.getJumpWatchNum());
                    storyListModel.setMd5(model.getJumpMd5());
                    storyListModel.setUploader(model.getJumpUploader());
                    StoryNavigator.getInstance().openResource(context, storyListModel, null);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // Stops pending decode and fallback callbacks so they can't reach a destroyed fragment,
        // then frees the bitmap and stops the countdown.
        if (null != countDownSubscription) {
            countDownSubscription.unsubscribe();
        }
        if (null != bitMapSubscription) {
            bitMapSubscription.unsubscribe();
        }
        if (splashBitmap != null) {
            BitmapUtils.recycleBitmap(splashBitmap);
            splashBitmap = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
