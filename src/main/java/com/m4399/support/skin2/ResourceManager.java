/*
 * Looks up drawables, colors, strings, color state lists and dimensions by name in a given
 * package, optionally adding a suffix so one name picks a variant resource. Each getter builds the
 * name with appendSuffix, resolves it with getIdentifier and turns any failure into a fallback
 * value instead of throwing.
 */
package com.m4399.support.skin2;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class ResourceManager {
	private String suffix;
	private String packageName;
	private Resources resources;
	
	public ResourceManager(Resources resources, String packageName, String suffix) {
		this.resources = resources;
		this.packageName = packageName;
		// Null becomes empty, so appendSuffix then leaves names unchanged.
		if (suffix == null) {
			suffix = "";
		}
		this.suffix = suffix;
	}
	
	public Drawable getDrawableByName(String name) {
		try {
			name = appendSuffix(name);
			int id = resources.getIdentifier(name, "drawable", packageName);
			// An unknown name yields id 0, whose lookup throws and is caught to return null.
			return resources.getDrawable(id);
		} catch (Throwable e) {
			return null;
		}
		
	}
	
	public int getColor(String name) {
		try {
			name = appendSuffix(name);
			int id = resources.getIdentifier(name, "color", packageName);
			return resources.getColor(id);
		} catch (Throwable e) {
			return -1;
		}
	}
	
	public String getString(String name) {
		try {
			name = appendSuffix(name);
			int id = resources.getIdentifier(name, "string", packageName);
			return resources.getString(id);
		} catch (Throwable what) {
			return "";
		}
	}

    public ColorStateList getColorStateList(String name) {
        try {
            name = appendSuffix(name);
            int id = resources.getIdentifier(name, "color", packageName);
            return resources.getColorStateList(id);
        } catch (Throwable what) {
            return null;
        }
    }

	public int getDimen(String name) {
		try {
			name = appendSuffix(name);
			int id = resources.getIdentifier(name, "dimen", packageName);
			// The pixel size is truncated by the cast, so 12.7 becomes 12.
			return (int) resources.getDimension(id);
		} catch (Throwable what) {
			return 0;
		}
	}
	
	private String appendSuffix(String name) {
		// With suffix "night", the name "bg" resolves as "bg_night".
		if (!TextUtils.isEmpty(suffix)) {
			return name + "_" + suffix;
		}
		return name;
	}
}
