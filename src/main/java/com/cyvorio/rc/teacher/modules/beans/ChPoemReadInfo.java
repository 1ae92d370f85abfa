/*
 * Parses a list of poem reading items. Each item reads its plain fields. When "subQuestionList" is
 * present, it builds the sub-questions and then passes them to OnlinePoemReadInfo.parseModules,
 * together with the item's "question" text parsed as JSON.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChPoemReadInfo extends BaseObject {

	public class PoemReadItemInfo{
        public String name;
        public String coverUrl;
        public ArrayList<String> questions = new ArrayList<>();
        public String videoId;
        public String coverImg;

		public String questionId; 
		public String question;
		public int questionType;
		public String title;
		public String author;
		public int poetryType;
		public String coverImage;
		public String courseSectionId;
		public String videoUrl;
		public int questionNum;
		public List<MultiQuestionInfo> subQuestions = new ArrayList<MultiQuestionInfo>();
		public OnlinePoemReadInfo onlineReadInfo = new OnlinePoemReadInfo();
		
		public PoemReadItemInfo(JSONObject json){
			questionId = json.optString("questionId");
			question = json.optString("question");
			questionType = json.optInt("questionType");
			title = json.optString("title");
			author = json.optString("author");
			poetryType = json.optInt("poetryType");
			coverImage = json.optString("cover_image");
			courseSectionId = json.optString("courseSectionId");
			videoUrl = json.optString("videoUrl");
			questionNum = json.optInt("questionNum");
			name = json.optString("name");
			coverUrl = json.optString("coverUrl");
			videoId = json.optString("videoId");
			coverImg = json.optString("coverImg");
			
			// The block needs only the key, not a non-empty array. With the key but no array,
			// subQuestions stays empty and the question text is still parsed.
			if(json.has("subQuestionList")){
				JSONArray jsonSubQuestions = json.optJSONArray("subQuestionList");
				if(jsonSubQuestions != null){
					for(int i=0;i<jsonSubQuestions.length();i++){
						MultiQuestionInfo item = new MultiQuestionInfo(jsonSubQuestions.optJSONObject(i));
						// Every sub-question is tagged with subject "1" before being handed on.
						item.subject = "1";
						subQuestions.add(item);
					}
				}
				try {
					// Sub-questions must be built first, since parseModules receives the filled
					// list. If "question" is not valid JSON, the exception is printed and
					// onlineReadInfo keeps its initial state.
					JSONObject contentData = new JSONObject(question);
					onlineReadInfo.parseModules(contentData, subQuestions);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public List<PoemReadItemInfo> items = new ArrayList<PoemReadItemInfo>();
	
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		// Checks only that "data" exists, then reads it as an array and appends one item per
		// entry.
		if(json.has("data")){
			JSONArray jsonArr = json.optJSONArray("data");
			for(int i=0;i<jsonArr.length();i++){
				PoemReadItemInfo item = new PoemReadItemInfo(jsonArr.optJSONObject(i));
				items.add(item);
			}
		}
	}
}
