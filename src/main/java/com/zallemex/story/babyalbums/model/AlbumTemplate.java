/*
 * Holds an album template (id, name, thumbnail pic, url), filled from a server JSON object by
 * parse and passed between components as a Parcelable or Serializable. A template counts as empty
 * exactly when its id is empty, so one with a name but no id still reports empty. clear resets all
 * four fields to null.
 */
package com.zallemex.story.babyalbums.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 相册模板
 */
public class AlbumTemplate extends ServerModel implements Parcelable, Serializable, Cloneable {
  private String id;
  /**
   * 模板名称
   */
  private String name;
  /**
   * 模板缩略图片
   */
  private String pic;
  /**
   * 模板 URL
   */
  private String url;

  @Override
  public void parse(JSONObject jsonObject) {
    id = JSONUtils.getString("id", jsonObject);
    name = JSONUtils.getString("name", jsonObject);
    pic = JSONUtils.getString("pic", jsonObject);
    url = JSONUtils.getString("url", jsonObject);
  }

  @Override
  public boolean isEmpty() {
    // Only the id decides emptiness; name, pic and url are not checked.
    return TextUtils.isEmpty(id);
  }

  @Override
  public void clear() {
    id = null;
    pic = null;
    name = null;
    url = null;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getPic() {
    return pic;
  }

  public String getUrl() {
    return url;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Made public and delegated upward. Implementing Cloneable is what lets Object.clone copy the
    // object instead of throwing CloneNotSupportedException.
    return super.clone();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order id, name, pic, url must match the reads in the Parcel constructor, or fields
    // come back swapped.
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.pic);
    dest.writeString(this.url);
  }

  public AlbumTemplate() {
  }

  protected AlbumTemplate(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.pic = in.readString();
    this.url = in.readString();
  }

  /**
   * Parcelable requires this static CREATOR to rebuild instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<AlbumTemplate> CREATOR = new Parcelable.Creator<AlbumTemplate>() {
    @Override public AlbumTemplate createFromParcel(Parcel source) {
      return new AlbumTemplate(source);
    }

    @Override public AlbumTemplate[] newArray(int size) {
      return new AlbumTemplate[size];
    }
  };
}
