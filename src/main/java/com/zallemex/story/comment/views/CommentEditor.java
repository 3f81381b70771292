/*
 * A comment input with a text field, a send button and three panels (emoji, pictures, voice), each
 * inflated from a ViewStub on its first icon click. togglePanel switches between the soft keyboard
 * and a panel: it hides any other current panel, hides the keyboard, and shows the new panel after
 * an Rx timer on the main thread. Pictures come from an AlbumPhotoPicker. Its activity results
 * arrive as bus events while the view is attached, and onImagesSelected adds them to the picture
 * panel. replyType sets which icons show, the text limit, and whether pictures alone allow
 * sending. Send checks login and content before passing the pictures and text to the
 * ResultCallback.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;

import com.m4399.framework.ActivityResult;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.KeyboardUtils;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseActivity;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.comment.media.ResultCallback;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.helper.EmojiInputFilter;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class CommentEditor extends LinearLayout implements View.OnClickListener,
        AlbumPhotoPicker.ImagesSelectedListener {

    private ImageView addEmojiIcon;
    private ImageView addImageIcon;
    private ImageView addVoiceIcon;

    /**
     * Given to the picture panel when it is inflated.
     */
    private TextView imageCountView;
    private EmojiEditText editText;

    /**
     * Each stub is inflated only on its first use, and the matching panel field stays null until
     * then, hence the null checks throughout.
     */
    private ViewStub emojiPanelStub;
    private ViewStub picPanelStub;
    private ViewStub voicePanelStub;


    private EmojiPanel emojiPanel;
    private PicPanel picPanel;
    private VoicePanel voicePanel;
    private View voiceCover;


    private AlbumPhotoPicker imageHelper;

    /**
     * currentPanel is the last toggled panel; it is null before any toggle and after a touch on
     * the text field. lastClickedView is the view whose selected state shows an open panel; it
     * starts as the emoji icon.
     */
    private View currentPanel, lastClickedView;
    private Button sendButton;
    private Context context;

    /**
     * 0 allows sending with pictures and no text; 1 and 2 always require text. It defaults to 0.
     */
    private int replyType;

    /**
     * Updated by the picture panel's count listener and read by the text listener when replyType
     * is 0.
     */
    private int picCount;

    private ResultCallback sendListener;
    /**
     * Handed to VoicePanel only when that panel is first inflated, so it must be set before the
     * first voice click.
     */
    private VoicePanel.RecordListener recordListener;

    public CommentEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.mtd_view_comment_bar, this);
        setOrientation(LinearLayout.VERTICAL);
        setClickable(true);
        emojiPanelStub = (ViewStub) findViewById(R.id.emoji_panel_layout);
        picPanelStub = (ViewStub) findViewById(R.id.pic_panel_layout);
        voicePanelStub = (ViewStub) findViewById(R.id.voice_panel_layout);
        //一些控件
        addEmojiIcon = (ImageView) findViewById(R.id.add_emoji);
        addImageIcon = (ImageView) findViewById(R.id.add_image);
        imageCountView = (TextView) findViewById(R.id.image_count);
        editText = (EmojiEditText) findViewById(R.id.edit_text);
        editText.setFilters(new InputFilter[]{new EmojiInputFilter()});
        sendButton = (Button) findViewById(R.id.send_btn);
        addVoiceIcon = (ImageView) findViewById(R.id.add_voice);
        voiceCover = findViewById(R.id.voice_cover);
        lastClickedView = addEmojiIcon;
        addEmojiIcon.setOnClickListener(this);
        addImageIcon.setOnClickListener(this);
        addVoiceIcon.setOnClickListener(this);
        // Runs for every touch on the text field, not just taps.
        editText.setOnTouchListener(this::onEditorTouch);
        sendButton.setOnClickListener(this);

        editText.setOnTextChangeListener(new EmojiEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, with replyType 0, one picture and empty text, send stays enabled.
                if (replyType == 0) {
                    sendButton.setEnabled(s.length() > 0 || picCount > 0);
                } else {
                    sendButton.setEnabled(s.length() > 0);
                }
            }
        });

        // The context must be a BaseActivity, or this cast throws.
        imageHelper = new AlbumPhotoPicker((BaseActivity) context);
        imageHelper.setResultListener(this);

    }

    /**
     * Closes a visible panel and clears currentPanel, so the next icon click treats its panel
     * afresh. It always shows the keyboard and returns false, so the field still handles the touch
     * itself.
     */
    private boolean onEditorTouch(View v, MotionEvent event) {
        if (currentPanel != null && currentPanel.getVisibility() == VISIBLE) {
            currentPanel.setVisibility(View.GONE);
            lastClickedView.setSelected(false);
        }
        currentPanel = null;
        //永远不会拦截,总是显式键盘
        KeyboardUtils.showKeyboard(editText, context);
        return false;
    }


    @Override
    public void onClick(View v) {
        // Every clicked view, the send button included, becomes lastClickedView once the previous
        // one is deselected.
        if (v != lastClickedView) {
            lastClickedView.setSelected(false);
            lastClickedView = v;
        }
        switch (v.getId()) {
            case R.id.add_emoji:
                // The first click inflates the stub and then looks up the panel by id.
                if (emojiPanel == null) {
                    emojiPanelStub.setVisibility(VISIBLE);
                    initEmojiPanel();
                }
                // The emoji panel waits 250 ms and the others 100 ms.
                togglePanel(emojiPanel, 250);
                break;
            case R.id.add_image:
                if (picPanel == null) {
                    picPanelStub.setVisibility(VISIBLE);
                    initPicPanel();
                }
                togglePanel(picPanel, 100);
                break;
            case R.id.add_voice:
                if (voicePanel == null) {
                    voicePanelStub.setVisibility(VISIBLE);
                    initVoicePanel();
                }
                togglePanel(voicePanel, 100);
                UMengEventUtils.onEvent("voice_switch_keyboard_button_click");
                break;
            case R.id.send_btn:
                Timber.e("content: %s", editText.getText().toString());
                // A logged-out user gets the keyboard hidden and the login screen, and nothing is
                // sent.
                if (!ConfigManager.getInstance().isLoggedIn()) {
                    KeyboardUtils.hideKeyboard(context, editText);
                    StoryNavigator.getInstance().openLogin(context, null);
                } else {
                    // With replyType 0, only text counts until the picture panel exists; after
                    // that, pictures or text will do. Whitespace-only text is empty, so "   " with
                    // no pictures shows the toast.
                    if (replyType == 0) {
                        if (null == picPanel) { // picPanel 未初始化过,判断输入框没有空
                            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                                Toaster.showToast(context, R.string.comment_null_tip);
                                return;
                            }
                        } else {// picPanel 有初始化过,判输入框和图片都没有才算空
                            if (picPanel.getPicData().size() == 0 && TextUtils.isEmpty(editText.getText().toString().trim())) {
                                Toaster.showToast(context, R.string.comment_null_tip);
                                return;
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                            Toaster.showToast(context, R.string.comment_null_tip);
                            return;
                        }
                    }

                    // Without a send listener, valid input is dropped. The picture list is null if
                    // the panel was never inflated, and the text is passed untrimmed.
                    if (null != sendListener) {
                        KeyboardUtils.hideKeyboard(context, this);

                        sendListener.onResult(null != picPanel ? picPanel.getPicData() : null, editText.getText().toString());
                    }
                }
                break;
        }
    }


    private void togglePanel(final View panel, long delay) {
        // Switching to a different panel first hides the old one, the voice cover too, and brings
        // back the send button.
        if (null != currentPanel && panel != currentPanel) {
            currentPanel.setVisibility(View.GONE);
            voiceCover.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }

        currentPanel = panel;
        // A second click on the icon of a visible panel closes it and returns to the keyboard.
        if (currentPanel.getVisibility() == VISIBLE) {
            currentPanel.setVisibility(View.GONE);
            voiceCover.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            lastClickedView.setSelected(false);
            KeyboardUtils.showKeyboard(editText, getContext());
        } else {
            lastClickedView.setSelected(true);
            // A picture panel with pictures is shown after the delay. An empty one is not shown at
            // all: its icon is deselected and the picker opens after 100 ms. The panel appears
            // later, through the count listener, once pictures are added.
            if (currentPanel == picPanel) {
                if (picPanel.getPicData().size() > 0) {//图片不为空
                    Observable.timer(delay, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(time -> showViewNow(panel, time));

                } else {//图片为空
                    lastClickedView.setSelected(false);
                    Observable.timer(100, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::requestMoreImages);
                }
            } else {//direct show next panel
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(time -> showPanelAfterDelay(panel, time));
            }
            // The keyboard is hidden at once, while the panel is shown only when the timer fires.
            KeyboardUtils.hideKeyboard(getContext(), editText);
        }
    }

    /**
     * The timer value is unused.
     */
    private static void showViewNow(View panel, Long time) {
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for up to three pictures in total; for example, with one already added the picker
     * allows two more.
     */
    private void requestMoreImages(Long time) {
        imageHelper.pickMultiple(3 - picPanel.getPicData().size());
    }

    private void showPanelAfterDelay(View panel, Long time) {
        panel.setVisibility(View.VISIBLE);
        // The voice panel also shows the cover and hides the send button. INVISIBLE keeps the
        // button's space in the layout.
        if (currentPanel == voicePanel) {
            voiceCover.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initEmojiPanel() {
        emojiPanel = (EmojiPanel) findViewById(R.id.emoji_panel);
        emojiPanel.refresh();
        if (editText != null) {
            // Lets the emoji panel insert into this text field.
            emojiPanel.setEditText(editText);
        }
    }

    private void initPicPanel() {
        picPanel = (PicPanel) findViewById(R.id.pic_panel);
        picPanel.setNumText(imageCountView);
        picPanel.setChooseImageHelper(imageHelper);
        picPanel.setOnPicChangedListener(new PicPanel.PicCountListener() {
            @Override
            public void onPicCountChanged(int num) {
                picCount = num;
                if (replyType == 0) {
                    sendButton.setEnabled(picCount > 0 || editText.getText().length() > 0);
                    // With replyType 0, pictures arriving from the picker make the panel visible
                    // here.
                    if (picCount > 0) {
                        picPanel.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    private void initVoicePanel() {
        voicePanel = (VoicePanel) findViewById(R.id.voice_panel);
        voicePanel.setRecordListener(recordListener);
    }

    /**
     * @param replyType 回复类型
     */
    public void setReplyInfo(int replyType) {
        this.replyType = replyType;
        switch (replyType) {
            case 0:
                addImageIcon.setVisibility(View.VISIBLE);
                addVoiceIcon.setVisibility(View.GONE);
                editText.setContentLimitLength(500);
                break;
            case 1:
                addImageIcon.setVisibility(View.GONE);
                addVoiceIcon.setVisibility(View.GONE);
                editText.setContentLimitLength(200);
                break;
            case 2:
                addImageIcon.setVisibility(View.GONE);
                addVoiceIcon.setVisibility(View.VISIBLE);
                editText.setContentLimitLength(500);
                break;
        }
    }

    /**
     * Returns to keyboard mode with every inflated panel hidden and the emoji icon as
     * lastClickedView. currentPanel is not cleared.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        lastClickedView = addEmojiIcon;
        voiceCover.setVisibility(View.GONE);
        sendButton.setVisibility(View.VISIBLE);
        if (addVoiceIcon.getVisibility() == View.VISIBLE) {
            addVoiceIcon.setSelected(false);
        }
        if (null != editText) editText.requestFocus();
        KeyboardUtils.showKeyboard(editText, context);
        if (null != picPanel) picPanel.setVisibility(GONE);
        if (null != emojiPanel) emojiPanel.setVisibility(GONE);
        if (null != voicePanel) {
            voicePanel.setVisibility(GONE);
        }
    }

    /**
     * 点击开始录音
     */
    public void clickVoice() {
        // Goes through onClick's voice branch, so if the voice panel is already visible this
        // closes it again.
        setVisibility(VISIBLE);
        addVoiceIcon.performClick();
    }

    public void hidePanel() {
        // Until a panel has been toggled currentPanel is null, and there is no panel to hide.
        if (null != currentPanel) currentPanel.setVisibility(View.GONE);
        // Unlike hideCurrentPanel, this always hides the cover and deselects the icon, but it does
        // not bring back the send button.
        voiceCover.setVisibility(View.GONE);
        lastClickedView.setSelected(false);
    }

    public void setHint(String hint) {
        // Clears the text, so a new hint always starts an empty field.
        this.editText.setText("");
        editText.setSelection(editText.getText().length());
        // The maximum hint length is the length of the comment_hint_max_length string. For
        // example, if that string has 10 characters, a 15-character hint becomes its first 10
        // characters plus "...".
        if (hint.length() > context.getString(R.string.comment_hint_max_length).length()) {
            hint = hint.substring(0, context.getString(R.string.comment_hint_max_length).length())
                    + "...";
        }
        editText.setHint(hint);
    }

    public void setOnSendCommentListener(ResultCallback listener) {
        this.sendListener = listener;
    }

    /**
     * 状态重置,清除所有状态
     */
    public void reset() {
        // The text is cleared through setHint with the default hint, and send is disabled to match
        // the now empty input.
        hideCurrentPanel();
        if (null != picPanel && picPanel.getPicData().size() > 0) {
            picPanel.clearPics();
        }
        setHint(context.getString(R.string.comment_default_hint));
        sendButton.setEnabled(false);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(context, this);
    }

    public void hideCurrentPanel() {
        if (null != currentPanel && currentPanel.getVisibility() == VISIBLE) {
            currentPanel.setVisibility(View.GONE);
            lastClickedView.setSelected(false);
        }
    }

    public boolean isInputEmpty() {
        // Not trimmed, so whitespace counts as input here, unlike the send check.
        return TextUtils.isEmpty(editText.getText().toString());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!RxBus.get().isRegistered(this)) RxBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (RxBus.get().isRegistered(this)) RxBus.get().unregister(this);
    }

    @Keep
    @Subscribe(tags = {@Tag("onActivityResult")})
    public void onActivityResult(ActivityResult activityResult) {
        imageHelper.onActivityResult(activityResult.requestCode,
                activityResult.resultCode,
                activityResult.data);
    }

    @Override
    public void onImagesSelected(List<Uri> quires, List<String> paths) {
        // Only the paths are used. This relies on picPanel already being inflated, which the
        // picture icon path does before it opens the picker.
        picPanel.addPics(paths);
    }

    /**
     * True when the current panel is visible. Also true when the current panel is an empty, hidden
     * picture panel, which is the state after the picker was opened instead of the panel.
     */
    public boolean isPanelShowing() {
        if (currentPanel != null && (currentPanel.getVisibility() == VISIBLE
                || (picPanel != null
                && currentPanel == picPanel
                && picPanel.getVisibility() == GONE
                && picPanel.getPicData().size() == 0))) {
            return true;
        }
        return false;
    }

    public void setRecordListener(VoicePanel.RecordListener recordListener) {
        this.recordListener = recordListener;
    }
}
