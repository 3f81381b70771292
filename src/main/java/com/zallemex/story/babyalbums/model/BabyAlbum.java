/*
 * Holds an album: id, name, thumbnail, url, update time, its template and a list of picture paths.
 * It is filled from server JSON by parse, sent by SaveAlbumRequest and passed between screens as a
 * Parcelable. The pics list is a single owned list that parse, setPics and clear change in place.
 * addPic caps it at AlbumSettings.getMaxSelectable() and skips empty paths, while setPics copies
 * without those checks. parse writes into the existing template object instead of replacing it. An
 * album counts as empty exactly when its id is empty.
 */
package com.zallemex.story.babyalbums.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.babyalbums.util.AlbumSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精彩相册
 */
public class BabyAlbum extends ServerModel implements Parcelable, Serializable {
  /**
   * 相册 ID
   */
  private String id;
  /**
   * 缩略图
   */
  private String pic;
  /**
   * 相册名称
   */
  private String name;
  /**
   * 相册 url
   */
  private String url;
  /**
   * 更新时间
   */
  private long updateTime;
  /**
   * 相册模板
   */
  private AlbumTemplate template = new AlbumTemplate();
  /**
   * 相册包含的图片
   */
  private List<String> pics = new ArrayList<>(AlbumSettings.getMaxSelectable());

  public BabyAlbum() {
    super();
  }

  @Override
  public void parse(JSONObject jsonObject) {
    id = JSONUtils.getString("id", jsonObject);
    url = JSONUtils.getString("url", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    // The server key "utime" maps to updateTime.
    updateTime = JSONUtils.getLong("utime", jsonObject);

    JSONObject tplJSONObject = JSONUtils.getJSONObject("tplInfo", jsonObject);
    // Parses into the current template instance, so an object handed in through setTemplate is
    // modified rather than replaced.
    template.parse(tplJSONObject);

    // Cleared first so that parsing the same album again, as SaveAlbumRequest does with its
    // response, does not append duplicate paths.
    pics.clear();
    JSONArray picsJSONArray = JSONUtils.getJSONArray("pics", jsonObject);
    int length = picsJSONArray.length();
    for (int i = 0; i < length; i++) {
      // Goes through addPic, so the cap and empty-path filter apply. For example, with a cap of 9
      // and 12 entries, only the first 9 are kept.
      addPic(JSONUtils.getString(i, picsJSONArray));
    }
  }

  @Override
  public boolean isEmpty() {
    return TextUtils.isEmpty(id);
  }

  @Override
  public void clear() {
    id = null;
    pic = null;
    name = null;
    url = null;
    updateTime = 0L;
    template.clear();
    pics.clear();
  }

  public String getId() {
    return id;
  }

  public String getPic() {
    return pic;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  public long getUpdateTime() {
    return updateTime;
  }

  public List<String> getPics() {
    return pics;
  }

  public AlbumTemplate getTemplate() {
    return template;
  }

  public void setTemplate(AlbumTemplate template) {
    this.template = template;
  }

  public void addPic(String path) {
    // The cap is read on every call, so a new maxPicNum from AlbumListRequest applies at once. If
    // the cap drops below the current size, existing paths stay, but no more are added.
    if (pics.size() >= AlbumSettings.getMaxSelectable()) {
      return;
    } else if (TextUtils.isEmpty(path)) {
      return;
    }

    pics.add(path);
  }

  /**
   * Copies the entries into the owned list without applying the cap or the empty-path filter, and
   * null or empty input just clears it. Pass a list other than the one getPics returns, because
   * this list is cleared before copying.
   */
  public void setPics(List<String> pics) {
    this.pics.clear();
    if (pics == null || pics.size() == 0) {
      return;
    }

    this.pics.addAll(pics);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the reads in BabyAlbum(Parcel): four strings, the long, the
    // template, then the string list.
    dest.writeString(this.id);
    dest.writeString(this.pic);
    dest.writeString(this.name);
    dest.writeString(this.url);
    dest.writeLong(this.updateTime);
    dest.writeParcelable(this.template, flags);
    dest.writeStringList(this.pics);
  }

  protected BabyAlbum(Parcel in) {
    this.id = in.readString();
    this.pic = in.readString();
    this.name = in.readString();
    this.url = in.readString();
    this.updateTime = in.readLong();
    this.template = in.readParcelable(AlbumTemplate.class.getClassLoader());
    // Replaces the list created by the field initializer with a new list read from the parcel.
    this.pics = in.createStringArrayList();
  }

  public static final Creator<BabyAlbum> CREATOR = new Creator<BabyAlbum>() {
    @Override
    public BabyAlbum createFromParcel(Parcel source) {
      return new BabyAlbum(source);
    }

    @Override
    public BabyAlbum[] newArray(int size) {
      return new BabyAlbum[size];
    }
  };
}
