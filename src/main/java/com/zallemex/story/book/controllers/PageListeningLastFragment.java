/*
 * Shows the last page of the page-listening screen: the book cover, a read button, a play-again
 * button and, in user mode, a praise control with Lottie animations. newInstance writes the
 * ShareItem, the guideline percent and the mode into the arguments, and initData reads them back.
 * The mode picks both the layout and the sound. Each time the page becomes visible it loads and
 * plays a bundled sound clip, and it pauses the clip when the page is hidden. Praise counts come
 * from the hosting BookPagesListeningActivity, and the page talks to the rest of the screen
 * through RxBus tags.
 */
package com.zallemex.story.book.controllers;

import android.animation.Animator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.constraint.Guideline;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.audio.AudioPlayer;
import com.zallemex.story.book.model.ShareItem;
import com.zallemex.story.book.views.PageListeningPraiseLayout;
import com.zallemex.story.manager.SoundEffectPlayer;
import com.zallemex.story.manager.router.StoryNavigator;

public class PageListeningLastFragment extends BaseFragment {
    private ImageView coverImage;
    private ImageView readButton;
    private ImageView playAgainButton;
    private PageListeningPraiseLayout praiseLayout;

    private ShareItem pageData;
    /**
     * Fraction applied to the guide_top guideline in initView.
     */
    private float guidePercent;
    /**
     * Stays null when the host is not a BookPagesListeningActivity; praise binding is then
     * skipped.
     */
    private BookPagesListeningActivity listeningActivity;
    private LottieAnimationView aquaticAnimation;
    private LottieAnimationView praiseAnimation;
    private boolean userMode;

    /**
     * Set in onStop so that the next visibility callback is swallowed once.
     */
    private boolean skipVisibleUpdate;
    private AudioPlayer audioPlayer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BookPagesListeningActivity) {
            listeningActivity = (BookPagesListeningActivity) context;
        }
    }

    @Override
    protected boolean isSupportToolBar() {
        return false;
    }

    public static PageListeningLastFragment newInstance(ShareItem data, float guidePercent,
                                                        boolean isReaderMode) {
        PageListeningLastFragment fragment = new PageListeningLastFragment();
        // data needs at least one page, because initView loads the cover from getPages().get(0).
        // The values go in the arguments, so a fragment that the system recreates gets them back.
        Bundle args = new Bundle();
        args.putSerializable("intent.extra.book.data", data);
        args.putFloat("intent.extra.guide.percent", guidePercent);
        args.putBoolean("intent.extra.book.reader.mode", isReaderMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        // getLayoutID reads userMode, so it relies on initData having run first.
        pageData = (ShareItem) bundle.getSerializable("intent.extra.book.data");
        guidePercent = bundle.getFloat("intent.extra.guide.percent");
        userMode = bundle.getBoolean("intent.extra.book.reader.mode");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume makes the praise count and state match the activity's values
        // again.
        if (praiseLayout != null && listeningActivity != null) {
            praiseLayout.bindData(pageData.getKey(), listeningActivity.getPraiseCount(),
                    listeningActivity.isPraised());
        }
    }

    @Override
    protected void onUserVisible(boolean visible) {
        super.onUserVisible(visible);
        // 不触发逻辑
        if (skipVisibleUpdate) {
            skipVisibleUpdate = false;
            return;
        }

        if (visible) {
            // One player is reused for the page's life. The listener is replaced on each show,
            // playback starts only once the clip is prepared, and completion and errors are
            // ignored.
            if (audioPlayer == null) {
                audioPlayer = new AudioPlayer();
            }

            audioPlayer.setListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onPlayerPrepared(AudioPlayer player) {
                    player.play();
                }

                @Override
                public void onCompleted(AudioPlayer player) {
                }

                @Override
                public void onPlayerError(AudioPlayer player) {
                }
            });
            // User mode and reader mode each load a different bundled clip.
            if (userMode) {
                audioPlayer.load(getActivity(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131689480"));
            } else {
                audioPlayer.load(getActivity(), Uri.parse("android.resource://" + getContext().getPackageName() + "/2131689479"));
            }
        } else if (audioPlayer != null) {
            // Hiding only pauses the player; it is released in onDestroy.
            audioPlayer.pause();
        }
    }

    @Override
    protected int getLayoutID() {
        return userMode ?
                R.layout.mtd_view_listen_last_page_user : R.layout.mtd_view_listen_last_page;
    }

    @Override
    protected void initView(ViewGroup rootContainer, Bundle savedInstanceState) {
        Guideline guide = (Guideline) mainView.findViewById(R.id.guide_top);
        guide.setGuidelinePercent(guidePercent);

        coverImage = (ImageView) mainView.findViewById(R.id.iv_book_cover);
        playAgainButton = (ImageView) mainView.findViewById(R.id.iv_play_again);
        readButton = (ImageView) mainView.findViewById(R.id.iv_to_read);
        // The read button needs instance state. Play-again only posts a bus event, so a static
        // method is enough.
        readButton.setOnClickListener(PageListeningLastFragment.this::onReadClick);
        playAgainButton.setOnClickListener(PageListeningLastFragment::onPlayAgainClick);

        // The cover is the first page's image, center-cropped, with a placeholder shown while it
        // loads.
        Glide.with(this)
                .load(pageData.getPages().get(0).getImgUrl())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.mtd_patch_imageview_placeholder)
                .into(coverImage);

        // The praise views exist only in the user layout.
        if (userMode) {
            initPraiseViews();
        }
    }

    private void onReadClick(View view) {
        // When logged in, this opens the reading screen and finishes the current activity.
        // Otherwise it opens login and logs an analytics event.
        if (ConfigManager.getInstance().isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putString("intent.extra.book.id", pageData.getId());
            StoryNavigator.getInstance().openBookReading(getActivity(), bundle);

            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            StoryNavigator.getInstance().openLogin(getActivity(), null);
            UMengEventUtils.onEvent("readBook_done_click", "我也要读");
        }
    }

    private static void onPlayAgainClick(View view) {
        // Posts the read-again tag with payload "0" for whoever listens on the bus.
        RxBus.get().post("tag.book.pages.read.again", "0");
        UMengEventUtils.onEvent("readBook_done_click", "封面");
    }

    private void initPraiseViews() {
        praiseAnimation = (LottieAnimationView) mainView.findViewById(R.id.v_animator);
        // Each view lookup is null-checked because the layout may not contain it.
        if (praiseAnimation != null) {
            praiseAnimation.setImageAssetsFolder("animation/praise/images");
            praiseAnimation.setAnimation("animation/praise/data.json");
            praiseAnimation.setScale(0.3f);
            // The praise animation plays once. When it ends it hides itself and shows the praise
            // icon again.
            praiseAnimation.setRepeatCount(0);
            praiseAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    praiseAnimation.setVisibility(View.GONE);
                    if (praiseLayout != null) {
                        praiseLayout.showIcon();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        praiseLayout = (PageListeningPraiseLayout) mainView.findViewById(R.id.ll_praise);
        if (praiseLayout != null) {
            praiseLayout.setOnPraisedListener(new PageListeningPraiseLayout.PraiseListener() {
                @Override
                public void onPraiseStart() {
                    // On praise start, a sound plays and the praise animation is shown. On praise
                    // end, "tag.book.pages.praise.last" is posted and an analytics event is
                    // logged.
                    SoundEffectPlayer.getInstance().play(getActivity(), R.raw.mtd_praised);

                    if (praiseAnimation != null) {
                        praiseAnimation.setVisibility(View.VISIBLE);
                        praiseAnimation.playAnimation();
                    }
                }

                @Override
                public void onPraiseEnd() {
                    RxBus.get().post("tag.book.pages.praise.last", "");
                    UMengEventUtils.onEvent("readBook_done_click", "点赞");
                }
            });
        }

        aquaticAnimation = (LottieAnimationView) mainView.findViewById(R.id.v_lottie);
        if (aquaticAnimation != null) {
            aquaticAnimation.setImageAssetsFolder("animation/aquatic/images");
            aquaticAnimation.setAnimation("animation/aquatic/data.json");
            aquaticAnimation.setScale(0.3f);
            // This animation loops without end and starts at once; it is cancelled in onDestroy.
            aquaticAnimation.setRepeatCount(-1);// 设置为永久播放
            aquaticAnimation.loop(true);
            aquaticAnimation.playAnimation();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!RxBus.get().isRegistered(this)) {
            RxBus.get().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RxBus.get().isRegistered(this)) {
            RxBus.get().unregister(this);
        }

        // Animations are cancelled and their references dropped, listeners are removed from the
        // praise animation, and the audio player is released.
        if (aquaticAnimation != null) {
            aquaticAnimation.cancelAnimation();
            aquaticAnimation = null;
        }

        if (praiseAnimation != null) {
            praiseAnimation.cancelAnimation();
            praiseAnimation.removeAllAnimatorListeners();
            praiseAnimation = null;
        }

        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    @Subscribe(
            tags = {
                    @Tag("tag.book.pages.praise")
            }
    )
    @Keep
    public void performPraise(String data) {
        // Toggles the praise state locally when another part of the screen posts
        // "tag.book.pages.praise".
        if (praiseLayout != null) {
            praiseLayout.toggleLocal();
        }
    }

    @Subscribe(
            tags = {
                    @Tag("tag.book.praise.last.reload")
            }
    )
    @Keep
    public void praiseRefresh(String data) {
        // Rebinds the praise views from the activity's current count and state, in the same way as
        // onResume.
        if (praiseLayout != null && listeningActivity != null) {
            praiseLayout.bindData(pageData.getKey(), listeningActivity.getPraiseCount(),
                    listeningActivity.isPraised());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        skipVisibleUpdate = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a flag left by onStop does not swallow a visibility callback after the
        // view is rebuilt.
        skipVisibleUpdate = false;
    }
}
