/*
 * Length filter that reports the would-be length of every edit to a listener before the standard
 * LengthFilter truncates it.
 */
package com.zallemex.story.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthFilter extends InputFilter.LengthFilter {
    private final int maxLength;
    private LengthChangeListener listener;

    public MaxLengthFilter(int maxLength) {
        super(maxLength);
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Length after the edit: replacing 2 of 5 chars with 4 gives 5 - 2 + 4 = 7, which may
        // exceed maxLength.
        int result = dest.length() - (dend - dstart) + (end - start);

        if (listener != null) {
            listener.onLengthChanged(maxLength, result);
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }

    public void setOnLengthChangeListener(LengthChangeListener listener) {
        this.listener = listener;
    }

    public interface LengthChangeListener {
        public void onLengthChanged(int max, int current);
    }
}
