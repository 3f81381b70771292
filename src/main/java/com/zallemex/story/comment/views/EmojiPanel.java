/*
 * Shows emoji groups as category buttons above a paged emoji grid, and turns taps into edits of an
 * attached text field. refresh() asks EmojiManager to load. When it reports completion,
 * loadCategories rebuilds one NestRadioGroup button per group, using the group index as the button
 * id. Checking a button calls onCheckedChanged, which maps that id back into categories and resets
 * the adapter pages and the page indicator; swiping pages only moves the indicator. Emoji and
 * delete taps come back from EmojiPagerAdapter and act on the EditText given to setEditText, which
 * must be an EmojiEditText.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.m4399.framework.utils.DensityUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.common.widget.IndicatorView;
import com.zallemex.story.R;
import com.zallemex.story.comment.detail.EmojiPagerAdapter;
import com.zallemex.story.comment.emoji.model.DefaultEmojiGroup;
import com.zallemex.story.comment.emoji.model.Emoji;
import com.zallemex.story.comment.emoji.model.EmojiGroup;
import com.zallemex.story.comment.media.EmojiManager;
import com.zallemex.story.common.widget.Toaster;

import java.util.List;

/**
 *
 * 表情选择面板
 *
 */

public class EmojiPanel extends LinearLayout implements ViewPager.OnPageChangeListener, EmojiPagerAdapter.OnEmojiClickListener, NestRadioGroup.RadioCheckListener {

    private Context context;

    private NestRadioGroup radioGroup;
    private IndicatorView indicator;
    private ViewPager pager;

    private EmojiPagerAdapter emojiAdapter;

    private List<EmojiGroup> categories;
    private EditText editText;

    public EmojiPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * The pager's adapter is created once here; later only its pages are replaced.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.bai_f4f5f6));
        inflate(context, R.layout.mtd_view_emoji_panel, this);
        pager = (ViewPager) findViewById(R.id.emoji_pager);
        indicator = (IndicatorView) findViewById(R.id.emoji_indicator);
        indicator.setIndicatorStyle(R.drawable.mtd_drawable_emoji_panel_indicator);
        pager.setAdapter(emojiAdapter = new EmojiPagerAdapter(context));
        radioGroup = (NestRadioGroup) findViewById(R.id.emoji_category);
        radioGroup.setOnCheckedChangeListener(this);
        pager.addOnPageChangeListener(this);
        emojiAdapter.setEmojiClickListener(this);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        EmojiGroup pagerGroup = categories.get(checkedId);
        List<List<Emoji>> pagers = pagerGroup.getPages();
        updateIndicator(pagers.size(), 0);
        pager.setCurrentItem(0);
        emojiAdapter.setPages(pagers);
    }

    @Override
    public void onPageSelected(int position) {
        indicator.setIndicatorPosition(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    /**
     * Registering the listener before load() means a completion reported during the load call is
     * not missed.
     */
    public void refresh() {
        EmojiManager.getInstance().setCompleteListener(EmojiPanel.this::refreshIfAttached);
        EmojiManager.getInstance().load();
    }

    private void refreshIfAttached() {
        if (getContext() == null) return;
        loadCategories();
    }

    private void loadCategories() {

        // categories must be assigned before any button is added: adding the checked first button
        // makes the group call onCheckedChanged, which reads this list.
        categories = EmojiManager.getInstance().getEmojiGroups();
        // Old buttons are removed so repeated refreshes do not duplicate categories; removal also
        // detaches each button's check listener inside NestRadioGroup.
        radioGroup.removeAllViews();
        // Group 0's pages are shown first, matching the button checked below; the list needs at
        // least one group because index 0 is read directly.
        emojiAdapter.setPages(categories.get(0).getPages());
        // Each category cell is a fixed 44dp high by 51dp wide, converted to pixels once, outside
        // the loop.
        int height = DensityUtils.dip2px(context, 44);
        int width = DensityUtils.dip2px(context, 51);
        for (int i = 0; i < categories.size(); i++) {

            EmojiGroup category = categories.get(i);
            RelativeLayout layout = (RelativeLayout) inflate(context, R.layout.mtd_view_emoji_radio_button, null);
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_emoji_icon);
            // The RadioButton is expected as the first child of the inflated cell; NestRadioGroup
            // finds it by searching the cell.
            RadioButton radioButton = (RadioButton) layout.getChildAt(0);
            // Checking the first button before it is added makes NestRadioGroup.addView record it
            // as the checked id and fire onCheckedChanged with id 0.
            if (i == 0) {
                radioButton.setChecked(true);
            }

            // Only default groups get their icon from the first emoji's image; other groups keep
            // whatever the cell layout shows.
            if(category instanceof DefaultEmojiGroup) {
                ImageProvide.with(getContext()).load(category.getEmojis().get(0).getUrl()).into(imageView);
            }

            // The id equals the category index, which onCheckedChanged uses to look up the group;
            // it must be set before addView, which reads it.
            radioButton.setId(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
            layout.setLayoutParams(params);
            radioGroup.addView(layout);
        }
        updateIndicator(categories.get(0).getPages().size(), 0);
    }


    /**
     * Hides the indicator when a group has no pages; otherwise it sets a margin of 8, the dot
     * count and the selected dot.
     */
    private void updateIndicator(int count, int current) {
        if (count > 0) {
            indicator.setVisibility(VISIBLE);
            indicator.setIndicatorMargin(8);
            indicator.setCount(count);
            indicator.setIndicatorPosition(current);
        } else {
            indicator.setVisibility(GONE);
        }
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        if (editText == null) return;
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        String input = emoji.getPattern();
        int cursor = editText.getSelectionStart();
        // Compares the current length plus the pattern's length against the limit. For example,
        // with a limit of 140 and 135 characters, a 6-character pattern gives 141, so the
        // max-length toast is shown instead of inserting.
        if (editText.getText().length() + input.length() <= ((EmojiEditText) editText).getContentLimitLength()) {
            // The emoji span is inserted at the selection start without replacing any selected
            // text.
            editText.getText().insert(cursor, EmojiManager.getInstance().getEmojiSpan(getContext(), emoji));
        } else {
            Toaster.showToast(getContext(), getResources().getString(R.string.edit_maxlength, ((EmojiEditText) editText).getContentLimitLength()));
        }
    }

    @Override
    public void onDeleteClick() {
        if (editText == null) return;
        // Deletion is skipped when the field is empty or the cursor is at the start, where nothing
        // precedes it.
        if (!TextUtils.isEmpty(editText.getText().toString()) && editText.getSelectionStart() != 0) {
            // A single key-down DEL event is sent, so the EditText's own delete handling removes
            // the character or span before the cursor.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            editText.dispatchKeyEvent(event);
        }
    }
}
