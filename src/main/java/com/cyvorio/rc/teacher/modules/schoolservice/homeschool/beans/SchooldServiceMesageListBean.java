/*
 * Parses one entry of the home-school message list from JSON into public fields. It converts the
 * second-based timestamps to milliseconds, always builds a DetailContentBean from the content
 * string, and builds a DetailReserchBean only when a research result is present.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SchooldServiceMesageListBean implements Serializable {

	public String messageId,typeName;
	public long createTime,endTime,startTime;
	public String issuer;

	/**
	 * 消息的类型
	 */
	public int type;
	/**
	 * 内容
	 */
	public DetailContentBean detailContent = null;
	/**
	 * 问卷调研结果
	 */
	public DetailReserchBean detailResearch = null;
	public int unReader;
	public String newComment,numReply;
	/**
	 * 需要回复班级消息，未回复人数
	 */
	public int noPartakeNum;
	/**
	 * 需要回复班级消息，全部人数
	 */
	public int allStudentNum;

	/**
	 * The object must be non-null, since every field is read from it directly.
	 */
	public SchooldServiceMesageListBean(JSONObject object){
		messageId = object.optString("id");
		typeName = object.optString("typeName");
		type = object.optInt("type",0);
		String content = object.optString("content");
		detailContent = new DetailContentBean(content);
		issuer = object.optString("issuer");
		// Server times are in seconds, so multiplying by 1000 gives milliseconds; for example
		// 1500000000 becomes 1500000000000. A missing key yields 0.
		createTime = object.optLong("createTime")  * 1000;
		endTime = object.optLong("endTime")  * 1000;
		startTime = object.optLong("startTime")  * 1000;
		unReader = object.optInt("unReader");
		newComment = object.optString("newComment");
		numReply = object.optString("numReply");
		noPartakeNum = object.optInt("noPartakeNum");
		allStudentNum = object.optInt("allStudentNum");
		// maxResult arrives as a JSON text, not a nested object. When it is empty or fails to
		// parse, detailResearch stays null.
		String maxResult = object.optString("maxResult");
		if (!TextUtils.isEmpty(maxResult)) {
			try {
				JSONObject object1 = new JSONObject(maxResult);
				detailResearch = new DetailReserchBean(object1);
			} catch (JSONException e) {
			}
		}
	}

}
