/*
 * Static helpers that convert raw values into display or transfer forms: millisecond counts into
 * clock text, channel codes into share summaries, int arrays into lists, size strings into widths,
 * story items into a JSON array string and comma-prefixed Base64 text into a bitmap, plus two
 * regular-expression checks. The methods share no state.
 */
package com.zallemex.story.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.zallemex.story.R;
import com.zallemex.story.common.model.StoryListItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * 常用操作类
 */

public class CommonUtils {

    public static String formatDuration(long durationInSeconds) {
        // Divides by 1000, so input is read as milliseconds: 3723000 gives s=3, m=2, h=1 and "
        // 1:02:03", as %2d pads a one-digit hour with a space, not a zero.
        long seconds = durationInSeconds / 1000;
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / (60 * 60);
        if (h != 0) {
            return String.format("%2d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    public static String getShareSummary(Context context, String channelType) {
        int type = 0;
        try {
            // Null or non-numeric input throws NumberFormatException, which is swallowed, leaving
            // type 0 and the story summary; codes without a case below, such as 2, also keep it.
            type = Integer.valueOf(channelType);
        } catch (NumberFormatException e) {
        }

        int string = R.string.share_summary_story;
        switch (type) {
            case 1:
                string = R.string.share_summary_nursery_rhyme;
                break;
            case 3:
                string = R.string.share_summary_elocnte;
                break;
            case 4:
                string = R.string.share_summary_english;
                break;
            case 5:
                string = R.string.share_summary_radio;
                break;
            case 6:
                string = R.string.share_summary_picture_book;
                break;
            case 7:
                string = R.string.share_summary_scene;
                break;
            case 8:
                string = R.string.share_summary_manual_training;
                break;
            case 9:
                string = R.string.share_summary_stick_figure;
                break;
        }

        return context.getString(string);
    }

    /**
     * 将 int 数组转为 Integer 列表
     */
    public static ArrayList<Integer> toIntegerList(int[] intAry) {
        ArrayList<Integer> intergerList = null;
        // Null or empty input returns null, not an empty list.
        if (intAry != null && intAry.length > 0) {
            intergerList = new ArrayList<>();
            for (int i = 0; i < intAry.length; i++) {
                intergerList.add(intAry[i]);
            }
        }
        return intergerList;
    }

    public static int[] parseWidths(String[] wh) {
        int[] widths = new int[wh.length];

        for (int i = 0; i < wh.length; i++) {
            // Each entry is read as width x height, so 640x480 gives 640; a non-numeric width
            // throws NumberFormatException.
            String[] arr = wh[i].split("x");
            widths[i] = Integer.valueOf(arr[0]);
        }

        return widths;
    }

    public static String toJsonArray(List<StoryListItemModel> list) {
        // Null and empty lists both give an empty string, not an empty JSON array.
        if (list == null || list.isEmpty()) {
            return "";
        }

        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(list.get(i).toJson());
        }

        return array.toString();
    }

    public static Bitmap decodeBase64Image(String base64String) {
        Bitmap bitmap = null;

        try {
            // Only the text after the first comma is decoded; with no comma the index error is
            // caught, as is bad Base64, and null is returned.
            String base64 = base64String.split(",")[1];
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static boolean matchesRegex(final String regex, String mAnswer) {
        Boolean matches = false;
        // Null or empty inputs give false; otherwise the whole answer must match, not just part of
        // it.
        if (!TextUtils.isEmpty(regex) && !TextUtils.isEmpty(mAnswer)) {
            matches = Pattern.compile(regex).matcher(mAnswer).matches();
        }
        return matches;
    }

    public static boolean isNumeric(String str) {
        // Optional minus, digits, then an optional fraction with at least one digit: -12.5
        // matches, while 1., .5 and +1 do not.
        return Pattern.compile("-?[0-9]+(\\.[0-9]+)?").matcher(str).matches();
    }
}
