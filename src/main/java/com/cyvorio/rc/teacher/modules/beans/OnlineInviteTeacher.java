/*
 * Turns the "data" array of a response into invited-teacher records. Each array element becomes
 * one InviteTeacherInfo, and the records are appended to inviteTeachers in array order after the
 * base class has parsed the response.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineInviteTeacher extends BaseObject {

	/**
	 * Starts empty and is only appended to, so parsing two responses into one instance leaves the
	 * second response's teachers after the first.
	 */
	public List<InviteTeacherInfo> inviteTeachers = new ArrayList<InviteTeacherInfo>();

	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		if (json == null) {
			return;
		}
		JSONArray dataJson = json.optJSONArray("data");
		if (dataJson != null && dataJson.length() > 0) {
			for (int i = 0; i < dataJson.length(); i++) {
				JSONObject classJson = (JSONObject) dataJson.optJSONObject(i);
				InviteTeacherInfo inviteTeacher = new InviteTeacherInfo();
				inviteTeacher.teacherId = classJson.optString("teacherId");
				inviteTeacher.userName = classJson.optString("userName");
				// Only status 2 counts as certified. A value of 0 or 1, or a missing field (which
				// optInt reads as 0), all give false.
				inviteTeacher.certified = classJson.optInt("certificateStatus") == 2;
				inviteTeacher.sex = classJson.optString("sex");
				inviteTeacher.headPhoto = classJson.optString("headPhoto");
				inviteTeacher.mobile = classJson.optString("mobile");
				inviteTeacher.subject = classJson.optString("kSubject");
				inviteTeachers.add(inviteTeacher);
			}
		}
	}

	public static class InviteTeacherInfo implements Serializable {
		public String teacherId;
		public String userName;
		public boolean certified;
		public String sex;
		public String headPhoto;
		public String mobile;
		public String subject;
	}

}
