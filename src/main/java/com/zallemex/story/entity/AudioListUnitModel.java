/*
 * Serializable list unit filled either from JSON through parse or from a StoryInfo through
 * setData. While a ChargeExt is attached, share status, free count, price, VIP price and charge
 * tip are all read from it, and share status is also written to it. Without one, share status and
 * free count come from local fields and the three price strings are empty.
 */
package com.zallemex.story.entity;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.home.model.ChargeExt;
import com.zallemex.story.home.model.StoryInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class AudioListUnitModel implements Serializable {
	
	private int charge;
	private int freeNum;
	/**
	 * Default share status returned while no ChargeExt is attached.
	 */
	private int shareStatus = 1;
	private String shareUrl;
	private String squareImgUrl;
	private String dialogImgUrl;
	private String desc;
	private String id;
	private String name;
	private int type;
	private boolean loadChargeExt;
	private ChargeExt mChargeExtModel;
	
	public String getId() {
		return id;
	}
	public void setId(String specialId) {
		this.id = specialId;
	}
	public String getName() {
		return name;
	}
	public void setName(String specialName) {
		this.name = specialName;
	}
	public String getSquareImgUrl() {
		return squareImgUrl;
	}
	public void setSquareImgUrl(String squareImgUrl) {
		this.squareImgUrl = squareImgUrl;
	}
	public String getDialogImgUrl() {
		return dialogImgUrl;
	}
	public void setDialogImgUrl(String dialogImgUrl) {
		this.dialogImgUrl = dialogImgUrl;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String url) {
		this.shareUrl = url;
	}
	public int getShareStatus() {
		if (mChargeExtModel == null){
			return shareStatus;
		}else{
			return mChargeExtModel.getStatus();
		}
	}
	/**
	 * Writes to the same source getShareStatus reads, so a set followed by a get returns the same
	 * value. While a ChargeExt is attached, the local field is left untouched.
	 */
	public void setShareStatus(int shareStatus) {
		if(null != mChargeExtModel){
			mChargeExtModel.setStatus(shareStatus);
		}else{
			this.shareStatus = shareStatus;
		}
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCharge() {
		return charge;
	}
	public void setCharge(int charge) {
		this.charge = charge;
	}
	public ChargeExt getChargeExtModel() {
		return mChargeExtModel;
	}
	/**
	 * Attaching or removing a ChargeExt switches where the charge-related getters read from. A
	 * null value falls back to the local fields.
	 */
	public void setChargeExtModel(ChargeExt mChargeExtModel) {
		this.mChargeExtModel = mChargeExtModel;
	}
	/**
	 * Only stored and returned by isLoadChargeExt. Nothing else in this class reads it.
	 */
	public void setLoadChargeExt(boolean loadChargeExt) {
		this.loadChargeExt = loadChargeExt;
	}
	
	public boolean isLoadChargeExt(){
		return loadChargeExt;
	}
	
	public int getFreeNum(){
		if (mChargeExtModel == null){
			return freeNum;
		}else{
			return mChargeExtModel.getFreeNum();
		}
	}
	
	public String getPrice(){
		if (mChargeExtModel == null){
			return "";
		}
		return mChargeExtModel.getPrice();
	}
	
	public String getVipPrice(){
		if (mChargeExtModel == null){
			return "";
		}
		return mChargeExtModel.getVipPrice();
	}
	public String getChargeTip(){
		if (mChargeExtModel == null){
			return "";
		}
		return mChargeExtModel.getTip();
	}
	
	/**
	 * The name comes from "special_name". type, desc and the URLs are left unchanged. A ChargeExt
	 * is replaced only when "charge_ext" is present, otherwise the previous one stays. info must
	 * be non-null because has is called on it directly.
	 */
	public void parse(JSONObject info) {
		id = JSONUtils.getString("id", info);
		charge = JSONUtils.getInt("charge", info);
		name = JSONUtils.getString("special_name", info);
		if(info.has("charge_ext")){
			this.mChargeExtModel = new ChargeExt();
			this.mChargeExtModel.parse(JSONUtils.getJSONObject("charge_ext", info));
		}
	}
    
	/**
	 * type is always set to 3. The StoryInfo's ChargeExt, possibly null, is stored as is and then
	 * drives the charge getters.
	 */
	public void setData(StoryInfo storyInfo) {
		id = storyInfo.getId();
		name = storyInfo.getName();
		type = 3;
		desc = storyInfo.getInstruction();
		shareUrl = storyInfo.getShareUrl();
		squareImgUrl = storyInfo.getSquarePic();
		dialogImgUrl = storyInfo.getPic();
		charge = storyInfo.getCharge();
		this.mChargeExtModel = storyInfo.getChargeExt();
	}
}
