/*
 * Models one story list entry that can be filled from server JSON via parse, from a database row
 * via parseCursor, or built directly, and written back out with toJson. Its attached files exist
 * in two forms: resourceUrls as JSON array text and resourceList as parsed FileInfo objects, with
 * getResourceList building the list from the text when needed. equals, hashCode and isEmpty all
 * rest on resourceId. The selected flag from Selectable marks the entry in a list; toJson never
 * writes it, and neither parse nor parseCursor reads it.
 */
package com.zallemex.story.common.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.video.model.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共有故事 实体类
 */
public class StoryListItemModel
        extends ServerModel
        implements Selectable,Serializable{
    protected String name;
    protected String resourceId;
    /**
     * -1 is the starting type; parse sets it back to -1 when categoryType is 3, while clear sets
     * it to 0.
     */
    protected int type = -1;
    protected long watchNum;
    protected String imageUrl;
    protected String soundUrl;
    protected long time;
    protected String sort;
    protected String md5;
    protected String uploader;
    private int categoryType;
    protected String url;
    protected String downloadUrl;
    private String gifUrl;
    private List<FileInfo> resourceList;
    /**
     * JSON array text of the file list; parse and parseCursor set it, and getResourceList rebuilds
     * resourceList from it.
     */
    private String resourceUrls;
    /**
     * Starts true, and parse passes true as the fallback when the key is missing; isFree returns
     * the negation, so only a false value marks the item free.
     */
    protected boolean chargeStatus = true;
    protected int charge;

    private boolean selected;//选中的效果


    public StoryListItemModel() {
    }

    /**
     * Entries built this way keep type -1 and chargeStatus true, and have no name or resource
     * files.
     */
    public StoryListItemModel(String id,String picUrl,String dowLoadUrl){
        this.resourceId = id;
        this.imageUrl = picUrl;
        this.downloadUrl = dowLoadUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getCategoryType() {
        return categoryType;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getType(){
        return type;
    }

    public void setType(int type){
        this.type = type;
    }

    public long getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(long num) {
        this.watchNum = num;
    }

    public String getFormattedWatchNum(){
        return StringUtils2.formatCount(getWatchNum());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String url) {
        this.soundUrl = url;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSort() {
        return sort;
    }

    public void setUploader(String uploader) {
        this.uploader = uploader;
    }

    public String getUploader() {
        return uploader;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public boolean isChargeStatus() {
        return chargeStatus;
    }
    public boolean isFree(){return !chargeStatus;}
    public int getCharge() {
        return charge;
    }
    public void setChargeStatus(boolean charge) {
        this.chargeStatus = charge;
    }

    /**
     * Rebuilds from resourceUrls only when the list is null or empty, then keeps the result; after
     * parseCursor, which sets only the text, the first call does the parsing.
     */
    public List<FileInfo> getResourceList() {

        if (resourceList == null || resourceList.isEmpty()) {
            JSONArray jsonArray = JSONUtils.parseJSONArrayFromString(resourceUrls);
            // With no entries in the text, the current value is returned unchanged, which may be
            // null or an empty list.
            if(jsonArray.length() == 0){
                return resourceList;
            }
            List<FileInfo> miscFiles = new ArrayList<FileInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JSONUtils.getJSONObject(i, jsonArray);
                FileInfo miscFile = new FileInfo();
                miscFile.parse(object);
                miscFiles.add(miscFile);
            }

            this.resourceList = miscFiles;
        }
        return resourceList;
    }

    public void setResourceList(List<FileInfo> resourceList) {
        this.resourceList = resourceList;
    }

    public void setResourceUrls(String resourceUrls) {
        this.resourceUrls = resourceUrls;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Uses the same key names that parse reads ("storyType", "playNum", "pic"). "url" carries
     * soundUrl, not url. "resourceUrls" holds each FileInfo as {url, type, size}.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("id", resourceId);
            jsonObject.put("storyType", type);
            jsonObject.put("playNum", watchNum);
            jsonObject.put("pic", imageUrl);
            jsonObject.put("url", soundUrl);
            jsonObject.put("time", time);
            jsonObject.put("sort", sort);
            jsonObject.put("md5", md5);
            jsonObject.put("uploader", uploader);

            // toJson writes resourceList, not resourceUrls, so an entry loaded by parseCursor has
            // no "resourceUrls" key unless getResourceList ran first.
            jsonObject.put("resourceUrls", toJsonArray(resourceList));
            jsonObject.put("charge", charge);
            jsonObject.put("chargeStatus",chargeStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns null rather than an empty array for a null or empty list; JSONObject.put with a null
     * value removes the key, so toJson then omits it.
     */
    public static JSONArray toJsonArray(List<FileInfo> fileInfos) {
        if(fileInfos == null || fileInfos.isEmpty()){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < fileInfos.size(); i++) {
            jsonArray.put(fileInfos.get(i).toJson());
        }
        return jsonArray;
    }

    @Override
    public boolean isEmpty() {
        // A null or empty resourceId means empty, which is the same key that equals and hashCode
        // use.
        return TextUtils.isEmpty(resourceId);
    }

    @Override
    public void clear() {
        this.name = null;
        this.resourceId = null;
        this.imageUrl = null;
        this.type = 0;
        this.time = 0;
        this.soundUrl = null;
        this.md5 = null;
        this.uploader = null;
        this.categoryType = 0;
        this.url  = null;
        this.gifUrl = null;
        // Unlike the initial true, clear leaves chargeStatus false, so a cleared item reports
        // isFree as true.
        this.chargeStatus = false;
        this.charge = 0;
        this.resourceList = null;
        this.resourceUrls = null;
    }

    /**
     * Equality uses resourceId alone. Objects that are not a StoryListItemModel are never
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof StoryListItemModel))return false;
        return TextUtils.equals(this.resourceId, ((StoryListItemModel)obj).getResourceId());
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, with 0 for a null id, so equal items share a
        // hash code.
        return resourceId == null ? 0 : resourceId.hashCode();
    }

    @Override
    public String toString() {
        return "CommonStoryListItemModel{" +
                "name='" + name + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", type=" + type +
                ", watchNum=" + watchNum +
                ", imageUrl='" + imageUrl + '\'' +
                ", soundUrl='" + soundUrl + '\'' +
                ", time=" + time +
                ", sort='" + sort + '\'' +
                ", md5='" + md5 + '\'' +
                ", uploader='" + uploader + '\'' +
                ", categoryType=" + categoryType +
                ", url='" + url + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", mSelected=" + selected +
                '}';
    }

    @Override
    public void parse(JSONObject jsonObject) {

        this.name = JSONUtils.getString("name", jsonObject);
        this.resourceId = JSONUtils.getString("id", jsonObject);
        this.imageUrl = JSONUtils.getString("pic", jsonObject);
        this.type = JSONUtils.getInt("storyType",jsonObject);
        this.watchNum = JSONUtils.getLong("playNum", jsonObject);
        this.sort = JSONUtils.getString("sort", jsonObject);
        // time and soundUrl are read only for storyType 1 or 2, and for other types they keep
        // their previous values. This check uses storyType before the categoryType rule below can
        // reset type.
        if(type == 1 || type == 2){
            this.time = JSONUtils.getLong("time", jsonObject);
            this.soundUrl = JSONUtils.getString("url", jsonObject);
        }

        this.md5 = JSONUtils.getString("md5", jsonObject);
        this.uploader = JSONUtils.getString("uploader", jsonObject);
        this.categoryType = JSONUtils.getInt("type", jsonObject);
        if(this.categoryType == 3){
            this.type = -1;
        }
        // url reads the same "url" key as soundUrl, so for types 1 and 2 both hold the same text;
        // toJson writes soundUrl back under that key.
        this.url  = JSONUtils.getString("url",jsonObject);
        this.gifUrl = JSONUtils.getString("gif", jsonObject);

        JSONArray jsonArray = JSONUtils.getJSONArray("resourceUrls", jsonObject);

        // An empty array leaves resourceUrls and resourceList as they were; otherwise the text is
        // kept alongside the parsed list.
        if(jsonArray.length() != 0) {
            resourceUrls = jsonArray.toString();
            List<FileInfo> miscFiles = new ArrayList<FileInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = JSONUtils.getJSONObject(i, jsonArray);
                FileInfo miscFile = new FileInfo();
                miscFile.parse(object);
                miscFiles.add(miscFile);
            }

            this.resourceList = miscFiles;
        }
        charge = JSONUtils.getInt("charge",jsonObject);
        chargeStatus = JSONUtils.getBoolean("chargeStatus", jsonObject,true);
    }

    @Override
    public void parseCursor(Cursor cursor) {
        this.name = getString(cursor, "name");
        this.resourceId = getString(cursor, "resource_id");
        this.imageUrl = getString(cursor, "image_url");
        // The "type" column fills type, not categoryType, and categoryType, url and gifUrl are not
        // read from the cursor.
        this.type = getInt(cursor, "type");
        this.time = getLong(cursor, "time");
        this.soundUrl = getString(cursor, "sound_url");
        this.sort = getString(cursor, "sort");
        this.watchNum = getLong(cursor, "watch_num");
        this.uploader = getString(cursor, "uploader");
        this.md5 = getString(cursor, "md5");

        // Cursor.getColumnIndex returns -1 for a missing column, so rows from tables without these
        // columns leave those fields at their current values.
        if(cursor.getColumnIndex("resource_urls") != -1){
            resourceUrls = getString(cursor, "resource_urls");
        }
        if(cursor.getColumnIndex("charge") != -1){
             charge = getInt(cursor,"charge");
        }
        if(cursor.getColumnIndex("chargeStatus") != -1){
            chargeStatus = getBoolean(cursor,"chargeStatus");
        }


    }
}
