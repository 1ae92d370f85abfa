/*
 * Turns a server JSON response into a homework ranking page: class counts, the caller's own
 * ranking row, the list of ranked students, the question list and the homework details. parse
 * first steps into a "data" object if there is one. It then reads the counts and the caller's row
 * from "homeworkInfo" when that object exists, and from the same level otherwise. Every student
 * row, the caller's included, goes through the static parseUserInfo, which tries alternate key
 * spellings and tags the honor objects with fixed kind values.
 */
package com.cyvorio.rc.commons.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业排序数据
 */
public class OnlineRankInfo extends BaseObject {

	/**
	 * One student's row in a ranking; keys missing from the JSON leave fields at the values
	 * parseUserInfo gives for absence ("" for strings, 0 for numbers).
	 */
	public static class RankUserInfo implements Serializable {
		public String rank; // 排名
		public String headPhoto; // 头像地址
		public String headPhotoFrame; // 头像框图片地址
		public int vipType;
		public String userName; // 用户昵称
		public String gradeId;//年级id
		public String gradeName; //年级名称
		public String gradeIcon; //年级图标
		/**
		 * Starts at -1 and is overwritten only when the "integral" key is present, so -1 means the
		 * key was absent, while an explicit 0 stays 0.
		 */
		public int integral = -1; //积分
		/**
		 * parseUserInfo always overwrites this with optInt, which yields 0 for a missing key, so
		 * the -1 only survives on rows built some other way.
		 */
		public int leftMonthTime = -1;
		public String school; //学校
		public float rightRate; //	正确率
		public String sectionId; //习题id
		public String studentId;
		public int pkAddIntegral; //pk奖励
		public int winTimes; //连胜次数
		public String className;
		public String teacherName;
		public int spendTime ;//答题耗时
		public int addTime; //答题创建时间
		public boolean isVip; //是否是vip
		public String city;
		public String backgroundUrl;//背景
		public OnlineClassRankInfo.HonorObject themeObj;//荣誉墙主题
		public OnlineClassRankInfo.HonorObject backgroundObj;//荣誉墙背景
		public OnlineClassRankInfo.HonorObject frameObj;//荣誉墙头像框
		public boolean sticky;
	}

	public String className; // 班级名称
	public int studentNum; // 班级总人数
	public int submitNum;  // 班级提交人数
	public int articleNum; // 作品数
	public RankUserInfo userInfo; // 自己的排名信息
	public List<RankUserInfo> rankList;

	public List<QuestionInfo> questionList;// 习题列表
	public OnlineHomeworkInfo.HomeworkInfo homeworkInfo;



	/**
	 * Builds one row from a JSON object; optString yields "" for a missing key, and that empty
	 * value is what triggers each alternate spelling. Example: {"studentName":"Li"} with no
	 * "userName" gives userName "Li", and "gradeID" wins over "gradeId" unless it is empty.
	 */
	public static RankUserInfo parseUserInfo(JSONObject sub) {
		RankUserInfo userInfo = new RankUserInfo();
		userInfo.rank = sub.optString("rank");
		userInfo.headPhoto = sub.optString("headPhoto");
		if(TextUtils.isEmpty(userInfo.headPhoto)){
			userInfo.headPhoto = sub.optString("headIcon");
		}
		userInfo.headPhotoFrame = sub.optString("headPhotoFrame");
		userInfo.vipType = sub.optInt("vipType");
		userInfo.userName = sub.optString("userName");
		if(TextUtils.isEmpty(userInfo.userName)){
			userInfo.userName = sub.optString("studentName");
		}
		userInfo.gradeId = sub.optString("gradeID");
		if(TextUtils.isEmpty(userInfo.gradeId)){
			userInfo.gradeId = sub.optString("gradeId");
		}
		userInfo.gradeName = sub.optString("gradeName");
		userInfo.gradeIcon = sub.optString("gradeIcon");
		if(sub.has("integral")) {
			userInfo.integral = sub.optInt("integral");
		}
		userInfo.school = sub.optString("school");
		// optDouble yields NaN for a missing key, so rightRate becomes NaN rather than 0 when the
		// key is absent.
		userInfo.rightRate = (float) sub.optDouble("rightRate");
		userInfo.sectionId = sub.optString("sectionID");
		if(TextUtils.isEmpty(userInfo.sectionId)){
			userInfo.sectionId = sub.optString("sectionId");
		}
		userInfo.studentId = sub.optString("studentID");
		if(TextUtils.isEmpty(userInfo.studentId)){
			userInfo.studentId = sub.optString("studentId");
		}
		userInfo.pkAddIntegral = sub.optInt("pkAddIntegral");
		userInfo.winTimes = sub.optInt("winTimes");
		userInfo.className = sub.optString("className");
		userInfo.teacherName = sub.optString("teacherName");
		userInfo.spendTime = sub.optInt("spendTime");
		userInfo.addTime = sub.optInt("addTime");
		userInfo.isVip = sub.optInt("isVip") == 1;
		userInfo.city = sub.optString("city");
		userInfo.leftMonthTime = sub.optInt("leftMonthTime");
		userInfo.backgroundUrl = sub.optString("backgroundUrl");
		userInfo.sticky = sub.optInt("sticky") == 1;
		// Each honor object is created only when its key holds a JSON object, and is otherwise
		// left null; frame, background and theme get kinds 1, 3 and 2 so that later code can tell
		// their roles apart.
		if(sub.optJSONObject("frameObj")!=null){
			userInfo.frameObj = new OnlineClassRankInfo.HonorObject(sub.optJSONObject("frameObj"));
			userInfo.frameObj.kind = 1;
		}
		if(sub.optJSONObject("backgroundObj")!=null){
			userInfo.backgroundObj = new OnlineClassRankInfo.HonorObject(sub.optJSONObject("backgroundObj"));
			userInfo.backgroundObj.kind = 3;
		}
		if(sub.optJSONObject("themeObj")!=null){
			userInfo.themeObj = new OnlineClassRankInfo.HonorObject(sub.optJSONObject("themeObj"));
			userInfo.themeObj.kind = 2;
		}
		return userInfo;
	}

	@Override
	public void parse(JSONObject jsonObject) {
		// The base class receives the whole response before the optional step into "data";
		// everything below reads from the inner object.
		super.parse(jsonObject);
		if(jsonObject.optJSONObject("data") != null){
			jsonObject = jsonObject.optJSONObject("data");
		}

		JSONObject homeworkJson = jsonObject.optJSONObject("homeworkInfo");
		JSONObject sub;
		// The counts and the caller's own row share one source object, so their keys must sit at
		// the same level.
		if(homeworkJson == null){
			sub = jsonObject;
		}else{
			sub = homeworkJson;
		}
		className = sub.optString("className");
		studentNum = sub.optInt("studentNum");
		articleNum = sub.optInt("articleNum");
		// has() checks only for presence, so a "tijiaoNum" of 0 still wins over a non-zero
		// "commitCnt".
		if(sub.has("tijiaoNum")) {
			submitNum = sub.optInt("tijiaoNum");
		}else if(sub.has("commitCnt")){
			submitNum = sub.optInt("commitCnt");
		}else{
			submitNum = sub.optInt("submitNum");
		}
		userInfo = parseUserInfo(sub);

		JSONObject obj = jsonObject.optJSONObject("personalData");
		if (obj != null) {
			// This replaces the rate parsed above with the one from personalData, keeping any
			// fraction such as 0.85.
			userInfo.rightRate = (float) obj.optDouble("rightRate", 0);
		}

		// The rank array comes from the first of "list", "commitRank" and "studentList" that is
		// present and non-empty.
		JSONArray ranks = jsonObject.optJSONArray("list");
		if(ranks == null || ranks.length() == 0) {
			ranks = jsonObject.optJSONArray("commitRank");
		}
		if(ranks == null || ranks.length() == 0) {
			ranks = jsonObject.optJSONArray("studentList");
			if(ranks!=null) {
				// Only the "studentList" fallback overrides studentNum. A 30-entry list sets it to
				// 30 whatever "studentNum" said, and entries that are not objects are counted here
				// even though the loop below skips them.
				studentNum = ranks.length();
			}
		}
		// rankList is always non-null after parse, and empty when no array was found.
		rankList = new ArrayList<RankUserInfo>();
		if(ranks != null) {
			for (int i = 0; i < ranks.length(); i++) {
				JSONObject info = ranks.optJSONObject(i);
				if (info == null) {
					continue;
				}
				RankUserInfo user = parseUserInfo(info);
				rankList.add(user);
			}
		}


		// 习题列表
		ranks = jsonObject.optJSONArray("questionList");
		// Unlike rankList, questionList stays null when "questionList" is absent or empty.
		if (ranks != null && ranks.length() > 0) {
			questionList = new ArrayList<QuestionInfo>();
			for (int i = 0; i < ranks.length(); i++) {
				QuestionInfo info = new QuestionInfo(ranks.optJSONObject(i));
				questionList.add(info);
			}
		}
		
		// The homework details are built only when "homeworkInfo" exists; when it does, this is
		// the same object the counts were read from.
		sub = jsonObject.optJSONObject("homeworkInfo");
		if (sub != null) {
			this.homeworkInfo = new OnlineHomeworkInfo.HomeworkInfo();
			homeworkInfo.subject = sub.optInt("subject");
			homeworkInfo.homeworkType = sub.optInt("homeworkType");
			// The id is looked up as "homeworkID", then "homeworkId" inside the homework object,
			// then "homeworkId" one level up.
			homeworkInfo.homeworkId = TextUtils.isEmpty(sub.optString("homeworkID")) ? sub.optString("homeworkId") : sub.optString("homeworkID");
			if (TextUtils.isEmpty(homeworkInfo.homeworkId)) {
				homeworkInfo.homeworkId = jsonObject.optString("homeworkId");
			}
			homeworkInfo.pubTime = sub.optLong("pubTime");
			homeworkInfo.sectionName = sub.optString("sectionName");
			
			// An empty or missing "sectionName" falls back to "title".
			if(TextUtils.isEmpty(homeworkInfo.sectionName)) {
				homeworkInfo.sectionName = sub.optString("title");
			}
			
			homeworkInfo.rightRate = (float) sub.optDouble("rightRate");
			homeworkInfo.questionNum = sub.optInt("questionNum");
			homeworkInfo.homeworkNum = sub.optInt("homeworkNum");
			homeworkInfo.tijiaoNum = sub.optInt("tijiaoNum");
			homeworkInfo.groupClassId = sub.optString("groupClassId");
			homeworkInfo.groupName = sub.optString("groupName");
			homeworkInfo.className = sub.optString("className");
			homeworkInfo.hasVoice = sub.optInt("hasVoice");
			homeworkInfo.teacherName = sub.optString("teacherName");
			homeworkInfo.showRed = sub.optInt("showRed") == 1;
			homeworkInfo.isToday = sub.optInt("isToday") == 1;
			homeworkInfo.status = sub.optInt("status");
			homeworkInfo.matchStatus = sub.optInt("matchStatus");
			homeworkInfo.matchName = sub.optString("matchName");
			homeworkInfo.matchTime = sub.optInt("matchTime");
			homeworkInfo.restTimes = sub.optInt("restTimes");
			homeworkInfo.questionType = sub.optString("questionType");
			// An absent or empty questionType becomes "0", so later code never sees an empty
			// string here.
			if(TextUtils.isEmpty(homeworkInfo.questionType)){
				homeworkInfo.questionType = "0";
			}
			homeworkInfo.examId = sub.optString("examId");
			homeworkInfo.examDuration = sub.optLong("examDuration");
			// The raw value is scaled by 1000; for example 90 becomes 90000, and a missing key
			// stays 0.
			homeworkInfo.examPreLeftTime = sub.optLong("examPreLeftTime")*1000;
			homeworkInfo.examTime = sub.optLong("examTime");
			homeworkInfo.examTitle = sub.optString("examTitle");
			homeworkInfo.examStatus = sub.optInt("examStatus");
			homeworkInfo.examRate = sub.optString("examRate");
			homeworkInfo.addCoin = sub.optString("addCoin");
			homeworkInfo.personalQusCount = sub.optInt("personalQusCount");
			homeworkInfo.endTime = sub.optLong("endTime");
			homeworkInfo.overTimeFlag = sub.optInt("overTimeFlag", 0);
			// A default of -1, not 0, lets callers tell a missing count from a real zero.
			homeworkInfo.toDoCnt = sub.optInt("toDoCnt", -1);
			homeworkInfo.overTimeCnt = sub.optInt("overTimeCnt", -1);
			homeworkInfo.onTime = sub.optInt("onTime");
			homeworkInfo.content = sub.optString("content");
			homeworkInfo.difficulty = sub.optInt("difficulty");
			homeworkInfo.videoName = sub.optString("videoName");
			homeworkInfo.videoUrl = sub.optString("videoUrl");
			homeworkInfo.source = sub.optString("source");
			homeworkInfo.videoCoverImg = sub.optString("videoCoverImg");
			JSONArray knowledges = sub.optJSONArray("knowledges");
			// knowledges is always a list, empty when the key is absent.
			List<String> lists = new ArrayList<>();
			if (knowledges != null) {
				for (int i = 0; i < knowledges.length(); i++) {
					lists.add(knowledges.optString(i));
				}
			}
			homeworkInfo.knowledges = lists;
			homeworkInfo.addIntegral = sub.optInt("addIntegral");
			homeworkInfo.spendTime = sub.optInt("spendTime");
			homeworkInfo.rank = sub.optInt("rank");
			homeworkInfo.teacherName = sub.optString("teacherName");
			homeworkInfo.voiceUrl = sub.optString("voiceUrl");
			homeworkInfo.voiceDuration = sub.optInt("voiceDuration");
			// ocrInfo stays unset unless "ocrInfo" holds a JSON object.
			if (sub.has("ocrInfo")) {
				JSONObject ocrObj = sub.optJSONObject("ocrInfo");
				if (ocrObj != null) {
					homeworkInfo.ocrInfo = new OnlineHomeworkInfo.OcrInfo(ocrObj);
				}
			}
		}
	}

}
