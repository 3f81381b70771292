/*
 * Loads the emoji group list through EmojiListLoader and, once it arrives, downloads each emoji
 * image into a private directory as "<id>.png", recording the image URL under the emoji id in
 * shared preferences. A failed load is retried while the network is up, or deferred to a
 * network-status subscription when it is down; both paths share one retry counter. Text is
 * rendered by matching bracket tokens, looking them up in the loader's pattern map and replacing
 * them with image spans built from a soft-reference bitmap cache. A span whose image is not on
 * disk yet stays plain text and starts a background download.
 */
package com.zallemex.story.comment.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.network.NetworkStats;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.BitmapUtils;
import com.m4399.framework.utils.DensityUtils;
import com.m4399.framework.utils.SharedPreferencesUtils;
import com.zallemex.story.R;
import com.zallemex.story.comment.data.EmojiListLoader;
import com.zallemex.story.comment.emoji.model.Emoji;
import com.zallemex.story.comment.emoji.model.EmojiGroup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmojiManager {
    /**
     * Every emoji image lives here as its id plus ".png"; download, save and lookup all build the
     * same path.
     */
    public static final String emojiDir = BaseApplication.getApplication()
            .getFilesDir().getPath() + "/emoji";
    /**
     * 表情分组的列表
     */
    private EmojiListLoader dataSource;
    /**
     * 订阅网络的Subscription, 网络结束后需要取消订阅
     */
    private Subscription networkSubscription;
    /**
     * 重试次数控制
     */
    private int retryCount = 0;
    /**
     * 网络图片下载器
     */
    private OkHttpClient httpClient;
    /**
     * Emoji图片缓存
     */
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * One-shot listener: it is called at most once and cleared after success, after an immediate
     * hit in load(), or when retrying is given up.
     */
    private OnCompleteListener completeListener;

    private static EmojiManager instance;
    /**
     * Shared by the first load and every retry, so the counter and listener handling apply to all
     * of them.
     */
    private ILoadPageEventListener loadListener = new ILoadPageEventListener() {
        @Override
        public void onBefore() {

        }

        @Override
        public void onSuccess() {
            // The listener runs before any image download starts, so early span building finds no
            // files and triggers per-emoji downloads itself.
            if (completeListener != null) {
                completeListener.onComplete();
                completeListener = null;
            }
            downloadEmojis();
            // Drops any pending network subscription so a later reconnect does not trigger another
            // load.
            unsubscribeNetwork();
        }

        @Override
        public void onFailure(Throwable throwable, int code, String content, int failureType, JSONObject jsonObject) {
            unsubscribeNetwork();
            if (NetworkStatusManager.checkIsAvalible()) {
                // Post-increment compares the old value, so retries run at counts 0 through 3:
                // four retries, then the listener is dropped. The counter is never reset and is
                // shared with network-triggered retries.
                if (retryCount++ <= 3) retryLoad();
                else completeListener = null;
            } else {
                // 注册网络监听
                registerNetworkListener();
                completeListener = null;
            }
        }
    };
    /**
     * Edge length in dp for emoji drawables; the constructor replaces this default with an integer
     * resource.
     */
    public int emojiSize = 20;

    private EmojiManager() {
        dataSource = new EmojiListLoader();
        httpClient = new OkHttpClient();
        bitmapCache = new HashMap<>();
        emojiSize = BaseApplication.getApplication().getResources().getInteger(R.integer.integer_20);
    }

    public void setCompleteListener(OnCompleteListener onCompleteListener) {
        this.completeListener = onCompleteListener;
    }

    public static EmojiManager getInstance() {
        if (instance == null) instance = new EmojiManager();
        return instance;
    }

    /**
     * 加载数据
     */
    public void load() {
        // When groups are already present, no request is made and the waiting listener is notified
        // at once.
        if (dataSource.isEmpty()) {
            dataSource.loadData(loadListener);
        } else {
            if (completeListener != null) {
                completeListener.onComplete();
                completeListener = null;
            }
        }
    }

    /**
     * 注册网络监听，一旦网络恢复可用自行再次加载
     */
    private void registerNetworkListener() {
        // Each registration replaces the stored subscription; events are handled on the main
        // thread.
        networkSubscription = NetworkStatusManager.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((networkStats) -> onNetworkStatusChanged(networkStats));
    }

    private void onNetworkStatusChanged(NetworkStats networkStats) {
        // A reconnect consumes the same retry budget as direct retries, and once the budget is
        // spent reconnects are ignored.
        if (networkStats != null
                && networkStats.networkAvalible()
                && retryCount++ <= 3) {
            retryLoad();
        }
    }

    private void unsubscribeNetwork() {
        if (networkSubscription != null
                && !networkSubscription.isUnsubscribed()) {
            networkSubscription.unsubscribe();
        }
    }

    private void retryLoad() {
        // Reloads only while the loader is still empty and its isDataLoaded() reports true.
        if (dataSource != null
                && dataSource.isEmpty()
                && dataSource.isDataLoaded()) {
            dataSource.loadData(loadListener);
        }
    }

    /**
     * 获取Emoji列表的数据
     * 外部使用
     */
    public List<EmojiGroup> getEmojiGroups() {
        return dataSource.getGroups();
    }

    /**
     * 下载Emoji表情到本地
     */
    private void downloadEmojis() {
        ArrayList<EmojiGroup> groups = dataSource.getGroups();
        for (int index = 0; index < groups.size(); index++) {
            EmojiGroup group = groups.get(index);
            List<Emoji> gifList = group.getEmojis();
            // The directory is checked and created inside the loop, before any file in it is
            // written.
            File emojiDir = new File(EmojiManager.emojiDir);
            if (!emojiDir.exists()) {
                emojiDir.mkdirs();
            }
            for (Emoji emoji : gifList) {
                if (needsDownload(emojiDir.getPath() + "/" + emoji.getId() + ".png", emoji.getId(), emoji.getUrl()))
                    downloadEmojiAsync(emoji, emojiDir.getPath() + "/" + emoji.getId() + ".png");
            }
        }
    }

    /**
     * 判断Emoji表情是否需要下载
     */
    private boolean needsDownload(String path, String id, String url) {
        File gifFile = new File(path);
        // Downloads when the file is missing or the URL stored for this id differs, so a changed
        // URL replaces the image. The URL is recorded only after a successful save.
        return !gifFile.exists() || !url.equals(SharedPreferencesUtils.getString(id, ""));
    }

    /**
     * 异步下载Emoji保存到本地
     */
    private void downloadEmojiAsync(Emoji emoji, String targetPath) {
        // Runs downloadEmoji on the io scheduler with an empty subscription; the subscriber is
        // never signalled.
        Observable
                .create(subscriber -> downloadEmoji(emoji, targetPath, subscriber))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 下载Emoji的同步方法。
     */
    private void downloadEmoji(Emoji emoji, String targetPath, Subscriber subscriber) {
        Request request = new Request.Builder()
                .url(emoji.getUrl()).build();
        try {
            // Executes synchronously on the io thread; the body is decoded to a Bitmap and
            // re-encoded as PNG whatever its original format.
            byte[] data = httpClient.newCall(request).execute().body().bytes();
            if (data != null && data.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (BitmapUtils.saveBitmapToFile(bitmap, new File(targetPath), Bitmap.CompressFormat.PNG)) {
                    bitmap.recycle();
                    // Recording the URL only after the file is written means a failed save is
                    // retried by needsDownload next time.
                    SharedPreferencesUtils.putString(emoji.getId(), emoji.getUrl());
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here.
            timber.log.Timber.e(e.getMessage());
        }
    }

    /**
     * 获取Emoji图片
     */
    public SpannableString getEmojiSpan(Context context, Emoji emoji) {
        // The span covers the whole pattern text; when no image is available yet the plain pattern
        // is returned and a download begins.
        SpannableString spannableString = new SpannableString(emoji.getPattern());
        String targetPath = emojiDir + "/" + emoji.getId() + ".png";
        Bitmap bitmap = loadBitmap(targetPath);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(bitmap);
            // The drawable is a square of emojiSize dp converted to pixels; EmojiSpan sizes and
            // centres itself from these bounds.
            drawable.setBounds(0, 0, DensityUtils.dip2px(context, emojiSize), DensityUtils.dip2px(context, emojiSize));
            EmojiSpan imageSpan = new EmojiSpan(drawable);
            spannableString.setSpan(imageSpan, 0, emoji.getPattern().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            downloadEmojiAsync(emoji, emojiDir + "/" + emoji.getId() + ".png");
        }
        return spannableString;
    }

    /**
     * 解析文本中的Emoji
     */
    public SpannableString parseEmojiText(Context context, String text) {
        SpannableString result = new SpannableString(text);
        Map<String, Emoji> emojiMap = dataSource.getPatternMap();
        // Matches "[", any one character, word characters, a digit, word characters, then "]". For
        // example "[:000]" matches as ":", "0", "0", "0", but "[:12]" does not, because after ":"
        // "1" "2" no character is left for the final \w+.
        Pattern pattern = Pattern.compile("\\[.\\w+\\d\\w+]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            String emojiStr = matcher.group();
            // Tokens are looked up by their exact text; tokens missing from the map stay plain
            // unless they are the unknown marker.
            Emoji emoji = emojiMap.get(emojiStr);
            if (emoji != null) {
                String emojiTargetPath = emojiDir + "/" + emoji.getId() + ".png";
                Bitmap bitmap = loadBitmap(emojiTargetPath);
                if (bitmap == null) {
                    downloadEmojiAsync(emoji, emojiTargetPath);
                    // The token stays plain text for this render; a later parse picks up the file
                    // once it is saved.
                    continue;
                }
                Drawable drawable = new BitmapDrawable(bitmap);
                drawable.setBounds(0, 0, DensityUtils.dip2px(context, emojiSize), DensityUtils.dip2px(context, emojiSize));
                EmojiSpan emojiSpan = new EmojiSpan(drawable);
                result.setSpan(emojiSpan, matcher.start(), matcher.start() + emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                if (isUnknownEmoji(emojiStr)) {
                    // The unknown marker is drawn with a bundled question-mark image instead of a
                    // downloaded one.
                    EmojiSpan emojiSpan = new EmojiSpan(context, R.mipmap.mtd_png_emoji_question);
                    result.setSpan(emojiSpan, matcher.start(), matcher.start() + emojiStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return result;
    }

    private Bitmap loadBitmap(String targetPath) {
        SoftReference<Bitmap> bitmapRef = bitmapCache.get(targetPath);
        // A missing entry, or one whose bitmap was reclaimed, is decoded again from disk.
        if (bitmapRef == null || bitmapRef.get() == null) {
            Bitmap bitmap = BitmapFactory.decodeFile(targetPath);
            // A missing or undecodable file is not cached, so the next call tries the disk again.
            if (bitmap == null) return null;
            else bitmapRef = new SoftReference<>(bitmap);
            bitmapCache.put(targetPath, bitmapRef);
        }
        return bitmapRef.get();
    }

    /**
     * Writes a bitmap supplied by the caller to the same "<id>.png" path on the io scheduler and
     * records its URL, so needsDownload then skips it.
     */
    public static void saveEmojiBitmap(final Bitmap bitmap, final Emoji emoji) {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                save((Subscriber) o);
            }

            public void save(Subscriber<? super Object> subscriber) {
                if (BitmapUtils.saveBitmapToFile(bitmap, new File(emojiDir + "/" + emoji.getId() + ".png"), Bitmap.CompressFormat.PNG)) {
                    SharedPreferencesUtils.putString(emoji.getId(), emoji.getUrl());
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 判断是否为未知表情
     */
    private boolean isUnknownEmoji(String emojiStr) {
        // Only the exact token "[:000]" counts as unknown.
        return "[:000]".equals(emojiStr);
    }

    /**
     * 匹配文本中的Emoji表情文本
     */
    public Matcher matchEmoji(String text) {
        // The same pattern as parseEmojiText but without CASE_INSENSITIVE; the caller iterates the
        // returned matcher.
        Pattern pattern = Pattern.compile("\\[.\\w+\\d\\w+]");
        return pattern.matcher(text);
    }

    private class EmojiSpan extends ImageSpan {
        public EmojiSpan(Drawable b) {
            super(b);
        }

        public EmojiSpan(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                int ascent = -bottom;
                fm.ascent = ascent;
                fm.top = ascent;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // 表情相对文字垂直居中
            int transY = ((y + fmPaint.descent + y + fmPaint.ascent) / 2) - drawable.getBounds().bottom / 2;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();

        }
    }

    public interface OnCompleteListener {
        void onComplete();
    }

}
