/*
 * Parses a picture-book detail response from its "data" object into flat fields covering size,
 * counts, level, award, membership and price.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class BookDetailInfo extends BaseObject implements Serializable {

	public String bookId;
	public String imgUrl;
	public String bookName;
	public String boyRoleAvatarUrl;
	public String girlRoleAvatarUrl;
	public long bookSize;
	public int couponCnt;
	public int readCnt;
	public String category;
	public String bookDesc;
	public String needLevelName;
	public int needLevel;
	public String bookBag;
	public int awardType;
	public int awardCnt;
	public int isVip; //是否会员绘本
	public int status;
	public int needCouponCnt; //需要的卡券数
	public int integral; //需要的积分

	@Override
	public void parse(JSONObject data) {
		super.parse(data);
		// Fields are filled only when the response has a "data" key. Otherwise they keep their
		// defaults: null for strings and 0 for numbers.
		if (data.has("data")) {
			JSONObject info = data.optJSONObject("data");
			bookId = info.optString("bookId");
			imgUrl = info.optString("imgUrl");
			bookName = info.optString("bookName");
			// The avatar keys are read exactly as spelled, "boyRoleAvatorUrl" and
			// "girlRoleAvatorUrl", so a key renamed on either side would leave these fields empty.
			boyRoleAvatarUrl = info.optString("boyRoleAvatorUrl");
			girlRoleAvatarUrl = info.optString("girlRoleAvatorUrl");
			bookSize = info.optLong("bookSize");
			couponCnt = info.optInt("couponCnt");
			readCnt = info.optInt("readCnt");
			category = info.optString("category");
			bookDesc = info.optString("bookDesc");
			needLevelName = info.optString("needLevelName");
			needLevel = info.optInt("needLevel");
			bookBag = info.optString("bookBag");
			awardType = info.optInt("awardType");
			awardCnt = info.optInt("awardCnt");
			// Missing numeric keys read as 0, so an absent isVip or needCouponCnt cannot be told
			// apart from a real zero.
			isVip = info.optInt("isVip");
			status = info.optInt("status");
			needCouponCnt = info.optInt("needCouponCnt");
			integral = info.optInt("integral");
		}
	}
}
