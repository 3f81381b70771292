/*
 * Holds one second-level category parsed from JSON and passes it between screens as a Parcelable;
 * parse and the Parcel pair fill the same four fields.
 */
package com.zallemex.story.home.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;

import org.json.JSONObject;

/**
 * 二级分类: one entry of a category group's "list" in category/index.html. A blank instance pads
 * the label grid and is empty.
 */
public class Category extends ServerModel implements Parcelable {
    private int id;
    private String name;
    private String pic;
    private int type;

    public Category() {
    }

    /**
     * Reads in the order writeToParcel writes them (id, name, pic, type); changing one side alone
     * would shift every later field.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pic = in.readString();
        type = in.readInt();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        id = JSONUtils.getInt("id", jsonObject);
        name = JSONUtils.getString("name", jsonObject);
        pic = JSONUtils.getString("pic", jsonObject);
        type = JSONUtils.getInt("type", jsonObject);
    }

    @Override
    public boolean isEmpty() {
        // Only the name counts, so a blank padding instance is empty, while id 0 with a name is
        // not.
        return TextUtils.isEmpty(name);
    }

    @Override
    public void clear() {
        id = 0;
        name = null;
        pic = null;
        type = 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pic);
        dest.writeInt(type);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, such as one carried in an Intent or
     * Bundle.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
