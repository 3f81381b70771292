/*
 * An AppCompatEditText that forwards text changes to one listener and enforces a length limit, 500
 * by default, by deleting from the end. A paste sets a flag that the next onTextChanged consumes
 * by re-setting the text through EmojiManager, so pasted emoji codes are parsed and the cursor
 * lands after the pasted text.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.comment.media.EmojiManager;

public class EmojiEditText extends AppCompatEditText {

    private OnTextChangeListener textChangeListener;
    private int contentLimitLength = 500;
    /**
     * Set by a paste menu action and cleared on the next text change.
     */
    private boolean pasteFlag = false;

    public EmojiEditText(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置内容长度
     *
     * @param contentLimitLength
     */
    public void setContentLimitLength(int contentLimitLength) {
        this.contentLimitLength = contentLimitLength;
    }

    public int getContentLimitLength() {
        return contentLimitLength;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            pasteFlag = true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        //处理粘帖事件，防止整个内容都被选中
        if (pasteFlag) {
            pasteFlag = false;
            // The String overload below parses emoji. The flag is cleared first, so the nested
            // onTextChanged this causes skips this block.
            setText(text.toString());
            // Moves the cursor to the end of the pasted range, capped at the new length.
            if (start + after > length()) {
                setSelection(length());
            } else {
                setSelection(start + after);
            }
        }

        if (null != textChangeListener) {
            textChangeListener.onTextChanged(text, start, before, after);
        }

        // The listener sees the text before any trimming. Each deletion fires onTextChanged again,
        // so the check repeats until the length fits.
        checkContentLength(this, contentLimitLength);

    }

    /**
     * * 检测文本长度(中文和字母都算做一个字符)
     *
     * @param editText 编辑框
     * @param limit    长度限制
     */

    private void checkContentLength(final EditText editText, int limit) {
        String content = editText.getText().toString();
        // Length counts UTF-16 chars.
        if (content.length() > limit) {
            Toaster.showToast(getContext(), getResources().getString(R.string.edit_maxlength, limit));
            truncateTail(limit, content);
        }
    }


    /**
     * 清除最末尾的字符
     *
     * @param limit   限定长度
     * @param content 文本
     */
    protected void truncateTail(int limit, String content) {
        // If the last six chars hold an emoji match, they are deleted whole; otherwise the text is
        // cut at the limit. For example, with limit 500 and 503 chars ending in an emoji, 497
        // remain.
        String tailStr = content.substring(getText().length() - 6, getText().length());
        if (EmojiManager.getInstance().matchEmoji(tailStr).find() && !(content.length() - 6 == limit)) {//末尾6个字符中含emoji，且截断点不在limit处
            getText().delete(content.length() - 6, getText().length());
        } else {
            getText().delete(limit, getText().length());
        }
    }

    /**
     * 设置文本改变监听器
     *
     * @param listener 文本改变监听器
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setText(String text) {
        setText(EmojiManager.getInstance().parseEmojiText(getContext(), text));
    }

    public interface OnTextChangeListener {

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

}
