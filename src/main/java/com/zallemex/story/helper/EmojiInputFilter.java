/*
 * Input filter that rejects any inserted text containing a character in the matched emoji ranges
 * and shows a toast instead.
 */
package com.zallemex.story.helper;

import timber.log.Timber;

import android.text.InputFilter;
import android.text.Spanned;

import com.m4399.framework.BaseApplication;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.Toaster;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiInputFilter implements InputFilter {
    /**
     * Matches UTF-16 surrogate pairs whose high half is D83C or D83D, plus the single-unit block
     * U+2600 to U+27FF.
     */
    private Pattern emojiPattern = Pattern.compile(
            "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Matcher emojiMatcher = emojiPattern.matcher(source);
        if (emojiMatcher.find()) {
            Timber.d("source: " + source.toString() + " is match.");
            Toaster.showToast(BaseApplication.getApplication(), R.string.emoji_nonsupport);
            // Returning an empty string drops the whole inserted chunk, including any non-emoji
            // characters in it.
            return "";
        }
        return source;
    }

}
