/*
 * Shows the last page of a book being read, switching between a default view with a publish button
 * and a success view inflated from a ViewStub once the book is published. On each resume the
 * hosting BookPagesReadingActivity decides which view to show through isPublished. RxBus events
 * switch views while the page is open: the publish-success tag shows the success view and the
 * record tag brings back the default one. The fragment and its share statistic helper are
 * registered on the bus in onCreate and unregistered in onDestroy. While the default view is
 * showing, a sound plays each time the page becomes visible to the user.
 */
package com.zallemex.story.book.controllers;

import timber.log.Timber;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.ImageUtils;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.audio.AudioPlayer;
import com.zallemex.story.book.helper.ReadingShareStatisticHelper;
import com.zallemex.story.common.widget.ShareDialog;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.manager.router.StoryNavigator;
import com.zallemex.story.thirdparty.share2.MediaImage;
import com.zallemex.story.thirdparty.share2.ShareMessage;

public class PageReadingLastFragment extends BaseFragment {
    private String bookId;
    private String bookTitle;
    private String bookSubtitle;
    /**
     * Set in onStop and cleared by the next onUserVisible call, so the first visibility callback
     * after the fragment stops neither plays nor pauses the sound.
     */
    private boolean skipVisibility;
    private ReadingShareStatisticHelper statisticHelper = new ReadingShareStatisticHelper();

    private ImageView publishButton;
    private View defaultView;
    private ViewStub successStub;
    /**
     * Stays null unless the fragment is attached to a BookPagesReadingActivity, and then onResume
     * does nothing; the share and cover handlers use it without a null check.
     */
    private BookPagesReadingActivity bookActivity;

    private ImageView avatarView;
    private TextView nickView;
    private ImageView coverView;
    private LottieAnimationView lottieView;
    private ImageView bgImage;
    private ImageView shareButton;
    private LottieAnimationView animationView;
    private AudioPlayer soundPlayer;

    public static PageReadingLastFragment newInstance(String bookId, String bookTitle, String bookSubtitle) {
        final PageReadingLastFragment fragment = new PageReadingLastFragment();
        // The values go in the arguments, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putString("intent.extra.last.page.book.id", bookId);
        args.putString("intent.extra.last.page.book.title", bookTitle);
        args.putString("intent.extra.last.page.book.subtitle", bookSubtitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // The keys must match the ones written in newInstance; a missing key leaves the field
        // null.
        bookId = bundle.getString("intent.extra.last.page.book.id");
        bookTitle = bundle.getString("intent.extra.last.page.book.title");
        bookSubtitle = bundle.getString("intent.extra.last.page.book.subtitle");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookPagesReadingActivity) {
            bookActivity = (BookPagesReadingActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second onCreate from registering the same subscriber twice; onDestroy
        // uses the matching isRegistered check when unregistering.
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
        if (statisticHelper != null) {
            RxBus.get().register(statisticHelper);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_view_read_last_page;
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    @Override
    protected void initView(ViewGroup contentView, Bundle savedInstanceState) {
        bgImage = mainView.findViewById(R.id.iv_bg);
        publishButton = mainView.findViewById(R.id.iv_publish);
        animationView = mainView.findViewById(R.id.v_animator);
        defaultView = mainView.findViewById(R.id.ll_default);
        successStub = mainView.findViewById(R.id.v_publish_success);
        // 初始化lottie 动画
        animationView.setImageAssetsFolder("animation/read_last/images");
        animationView.setAnimation("animation/read_last/data.json");
        animationView.setScale(0.3f);
        // A repeat count of -1 makes the animation loop until onDestroy cancels it.
        animationView.setRepeatCount(-1);
        animationView.playAnimation();
        //点击事件
        publishButton.setOnClickListener(view -> onPublishClick(view));
    }

    private static void onPublishClick(final View view) {
        // Ignores taps that come too quickly after the last one, so a double tap posts only one
        // publish event.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Only posts the publish tag with an empty payload; the success view appears later, when
        // the publish-success tag reaches onPublishSuccess.
        RxBus.get().post("tag.book.pages.publish", "");
        UMengEventUtils.onEvent("readBook_done_send_click");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bookActivity != null) {
            if (bookActivity.isPublished()) {
                // Calls the bus handler directly with an unused argument, so returning to a page
                // that was already published shows the success view again.
                onPublishSuccess("");
            } else {
                showDefaultView();
            }
        }
    }

    @Override
    protected void onUserVisible(final boolean isVisibleToUser) {
        super.onUserVisible(isVisibleToUser);
        if (skipVisibility) {
            skipVisibility = false;
            return;
        }
        // Sound is tied to the default view only; once the success view is shown, visibility
        // changes neither play nor pause it.
        if (defaultView.getVisibility() == View.VISIBLE) {
            if (isVisibleToUser) {
                if (soundPlayer == null) {
                    soundPlayer = new AudioPlayer();
                }
                // The listener is replaced on every visible call, and playback starts only from
                // onPlayerPrepared, after load finishes preparing the resource.
                soundPlayer.setListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onPlayerPrepared(AudioPlayer player) {
                        player.play();
                    }

                    @Override
                    public void onPlayerError(AudioPlayer player) {

                    }

                    @Override
                    public void onCompleted(AudioPlayer player) {
                        Timber.e("soundPlayback complete ...");
                    }
                });
                // Builds an android.resource URI from the package name and the raw resource id of
                // the end sound.
                soundPlayer.load(getActivity(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.action_end));
            } else {
                if (soundPlayer != null) {
                    soundPlayer.pause();
                }
            }
        }
    }

    private void initSuccessView() {
        // avatarView works as an "already initialised" flag, so views are looked up, images loaded
        // and listeners set only once, however many publish-success events arrive.
        if (avatarView != null) {
            return;
        }
        // These ids can only be found after the ViewStub has been inflated, which is why
        // onPublishSuccess makes the stub visible before calling this method.
        avatarView = mainView.findViewById(R.id.iv_user_avatar);
        nickView = mainView.findViewById(R.id.tv_user_nick);
        coverView = mainView.findViewById(R.id.iv_book_cover);
        lottieView = mainView.findViewById(R.id.v_lottie);
        shareButton = mainView.findViewById(R.id.iv_share);

        // The current user's avatar and nickname fill the success view.
        final UserModel user = ConfigManager.getInstance().getCurrentUser();

        ImageUtils.loadImage(getActivity(), avatarView, user.getHeadImageUrl(), R.mipmap.mtd_png_mycenter_user_default);
        nickView.setText(user.getNickName());
        Glide.with(this)
                .load(bookId)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(coverView);

        // 初始化lottie 动画
        lottieView.setImageAssetsFolder("animation/aquatic/images");
        lottieView.setAnimation("animation/aquatic/data.json");
        lottieView.setScale(0.3f);
        lottieView.setRepeatCount(-1);
        lottieView.playAnimation();

        shareButton.setOnClickListener(view -> onShareClick(view));
        coverView.setOnClickListener(view -> onCoverClick(view));
    }

    private void onShareClick(View view) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        final ShareDialog shareDialog = new ShareDialog(getActivity());
        // The link is the configured share URL with the published id as a query parameter, for
        // example base + "?id=42" when getPublishedId returns "42".
        final String url = ConfigManager.getInstance().getMyBookShareUrl() + "?id=" + bookActivity.getPublishedId();
        final ShareMessage msg = new ShareMessage(url, bookTitle, "我在兔耳故事讲了一本绘本，快来听听吧~", new MediaImage(bookId));
        // The statistic helper is given the id and message before the dialog opens; it is
        // registered on the bus alongside this fragment.
        statisticHelper.startShare(bookActivity.getPublishedId(), msg);
        shareDialog.showShare(msg);
    }

    private void onCoverClick(View view) {
        final Bundle b = new Bundle();
        b.putString("intent.extra.book.id", bookActivity.getPublishedId());
        // The published id and the user flag 1 open the listening screen for the user's own book,
        // and the reading activity is then finished so Back does not return to it.
        b.putInt("intent.extra.book.isUser", 1);
        StoryNavigator.getInstance().openBookListening(getActivity(), b);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showDefaultView() {
        // Only acts when the default view is hidden, so repeated record events or resumes leave an
        // already visible default view alone.
        if (defaultView.getVisibility() == View.GONE) {
            successStub.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
        }
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.book.publish.success")})
    public void onPublishSuccess(String empty) {
        // Setting the stub to VISIBLE inflates it the first time, and initSuccessView must run
        // afterwards.
        bgImage.setImageResource(R.mipmap.mtd_png_pages_last_bg_user);
        defaultView.setVisibility(View.GONE);
        successStub.setVisibility(View.VISIBLE);
        initSuccessView();
    }

    @Keep
    @Subscribe(tags = {@Tag("tag.book.pages.record")})
    public void onRecord(final String none) {
        showDefaultView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView = null;
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }

        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }

        if (statisticHelper != null) {
            RxBus.get().unregister(statisticHelper);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reset in onDestroyView so that a newly created view does not skip its first visibility
        // callback.
        skipVisibility = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        skipVisibility = false;
    }
}
