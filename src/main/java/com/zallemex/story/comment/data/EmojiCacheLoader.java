/*
 * Keeps emoji groups parsed by a subclass, indexes them into two lookup maps, and saves the raw
 * response as a private file so the groups can be rebuilt without a request. A subclass's
 * parseResponseData fills groups, then calls buildMaps and saveCache. getPatternMap reads the
 * cached file back through readCache and parseResponseData when the pattern map is still empty.
 * Both maps are ConcurrentHashMaps, and the cache write runs on an IO thread.
 */
package com.zallemex.story.comment.data;

import android.content.Context;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.api.SignedDataProvider;
import com.zallemex.story.comment.emoji.model.Emoji;
import com.zallemex.story.comment.emoji.model.EmojiGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class EmojiCacheLoader extends SignedDataProvider {

    /**
     * Filled by the subclass's parseResponseData; buildMaps walks it in order, so it must be
     * populated before the maps are built.
     */
    protected ArrayList<EmojiGroup> groups = new ArrayList<>();

    /**
     * Keyed by each emoji's pattern text exactly as getPattern returns it, because compiling with
     * LITERAL leaves pattern() equal to the input string.
     */
    private Map<String, Emoji> patternMap = new ConcurrentHashMap<>();
    /**
     * Maps each space-separated code from an emoji's unicode field to its name minus the first
     * character, so several codes can point to the same name.
     */
    private Map<String, String> aliasMap = new ConcurrentHashMap<>();

    protected abstract String getCacheFileName();

    public ArrayList<EmojiGroup> getGroups() {
        return groups;
    }

    @Override
    public boolean isEmpty() {
        return groups.isEmpty();
    }

    @Override
    protected void clearAllData() {
        groups.clear();
    }

    /**
     * Later emojis overwrite earlier entries with an equal pattern or code. For example, unicode
     * "a b" with name "e12" puts a→12 and b→12. Any exception ends the whole walk and leaves the
     * maps holding only the entries added so far; a null pattern or an empty name both throw.
     */
    protected void buildMaps() {
        try {
            for (int i = 0; i < groups.size(); i++) {
                EmojiGroup group = groups.get(i);
                for (int j = 0; j < group.getEmojis().size(); j++) {
                    Emoji emoji = group.getEmojis().get(j);
                    if (emoji != null) {
                        Pattern pattern = Pattern.compile(emoji.getPattern(), Pattern.LITERAL);
                        patternMap.put(pattern.pattern(), emoji);
                        String unicodeStr = emoji.getUnicode();
                        if (!TextUtils.isEmpty(unicodeStr)) {
                            String[] unicodes = unicodeStr.split(" ");
                            for (String unicode : unicodes) {
                                String name = emoji.getName().substring(1);
                                aliasMap.put(unicode, name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the provider loaded before parsing. When no cache file exists nothing happens and the
     * maps stay empty.
     */
    private void loadFromCache() {
        if (hasCacheFile(getCacheFileName())) {
            setDataLoaded();
            readCache();
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks and decodes it with the platform default charset.
     * It then hands the JSON to parseResponseData, which rebuilds groups and both maps.
     */
    private void readCache() {
        ByteArrayOutputStream outputStream = null;
        InputStream ins = null;
        // 读取失败时保持为 null
        String jsonStr = null;
        try {
            ins = BaseApplication.getApplication().openFileInput(getCacheFileName());
            if (ins == null) {
                jsonStr = "";
            } else {
                outputStream = new ByteArrayOutputStream();
                byte[] cache = new byte[1024];
                int length;
                while ((length = ins.read(cache)) != -1) {
                    outputStream.write(cache, 0, length);
                }
                jsonStr = outputStream.toString();
            }
        } catch (IOException e) {
            ExceptionUtils.throwActualException(e);
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = JSONUtils.parseJSONObjectFromString(jsonStr);
        parseResponseData(json);
    }

    /**
     * Loads synchronously from the cache file on the calling thread whenever the map is empty. If
     * no cache exists, the same empty map is returned and the next call tries again.
     */
    public Map<String, Emoji> getPatternMap() {
        if (patternMap == null || patternMap.isEmpty()) {
            loadFromCache();
        }
        return patternMap;
    }

    /**
     * Checks the app's internal files directory, the same place openFileInput and openFileOutput
     * use for this name.
     */
    protected boolean hasCacheFile(String fileName) {
        File file = new File(BaseApplication.getApplication().getFilesDir(), fileName);
        return file.exists();
    }

    /**
     * observeOn moves the write to the IO scheduler, so the caller returns before the file is
     * written. MODE_PRIVATE replaces any earlier file, the string is encoded with the default
     * charset, and write errors are only printed.
     */
    protected void saveCache(String data) {
        Observable.just(data)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        writeToFile((String) data);
                    }

                    public void writeToFile(String data) {
                        Context mContext = BaseApplication.getApplication();
                        FileOutputStream outStream = null;
                        try {
                            outStream = mContext.openFileOutput(getCacheFileName(), Context.MODE_PRIVATE);
                            outStream.write(data.getBytes());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected int getApiType() {
        return 3;
    }

}
